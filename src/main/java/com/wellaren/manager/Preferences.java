/*
 * Reads the user's settings from the default SharedPreferences. Downloading on Wi-Fi only counts
 * as off until the user sets it.
 */
package com.wellaren.manager;

import android.content.SharedPreferences;

/**
 * The user's settings.
 */
public final class Preferences {

	private final SharedPreferences preferences;

	public Preferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isDownloadOnWifiOnly() {
		return preferences.getBoolean("download_on_wifi_only", false);
	}
}
