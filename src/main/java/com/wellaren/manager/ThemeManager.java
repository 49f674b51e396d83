/*
 * Derives the theme from the config's PrimaryBgColor. Exactly "DARK" gives DARK, and any other
 * value, including null, gives LIGHT.
 */
package com.wellaren.manager;

import com.wellaren.data.AppConfig;

public final class ThemeManager {

	public enum ThemeType {
		DARK, LIGHT
	}

	public final AppConfig.Theme theme;

	public ThemeManager(AppConfig.Theme theme) {
		this.theme = theme;
	}

	public ThemeType getThemeType() {
		return "DARK".equals(theme.PrimaryBgColor) ? ThemeType.DARK : ThemeType.LIGHT;
	}
}
