/*
 * Saves each forum's user name and password in SharedPreferences under keys built from its module
 * id. For module 5 these are "forum.5.userName" and "forum.5.password". The getters return null
 * when nothing has been saved.
 */
package com.wellaren.manager;

import android.content.SharedPreferences;

import com.wellaren.entity.forum.ForumInfo;

/**
 * Keeps the user name and password of each forum; null clears them.
 */
public final class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public String getUserName(ForumInfo forum) {
		return preferences.getString("forum." + forum.moduleId + ".userName", null);
	}

	public String getPassword(ForumInfo forum) {
		return preferences.getString("forum." + forum.moduleId + ".password", null);
	}

	public void setUserName(ForumInfo forum, String userName) {
		// apply writes to disk in the background, while getString sees the new value at once.
		// Putting null removes the key.
		preferences.edit().putString("forum." + forum.moduleId + ".userName", userName).apply();
	}

	public void setPassword(ForumInfo forum, String password) {
		preferences.edit().putString("forum." + forum.moduleId + ".password", password).apply();
	}
}
