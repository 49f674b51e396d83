/*
 * Records each opened module as true under "visited." plus its guid, for example "visited.abc",
 * written in the background by apply.
 */
package com.wellaren.manager;

import android.content.SharedPreferences;

/**
 * Remembers which modules the user has opened.
 */
public final class VisitManager {

	private final SharedPreferences preferences;

	public VisitManager(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setVisited(String guid) {
		preferences.edit().putBoolean("visited." + guid, true).apply();
	}
}
