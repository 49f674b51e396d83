/*
 * Wraps the config's own module list without copying it, so indexes match those used by
 * MainActivity. Lookup by id is a linear scan that returns the first match.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import java.util.List;

public final class ModuleManager {

	public final List<Module> modules;

	public ModuleManager(List<Module> modules) {
		this.modules = modules;
	}

	public Module getModule(long id) {
		for (Module module : modules) {
			if (module.getId() == id)
				return module;
		}
		// An unknown id gives null, and getWeb then throws NullPointerException.
		return null;
	}

	public Web getWeb(long id) {
		return getModule(id).getWeb();
	}
}
