/*
 * Runs at process start, before any activity, building the config and the managers that screens
 * reach by casting getApplicationContext. The order matters: moduleManager and userAgent must
 * exist before ForumManager, which takes both. The credential store, the settings and the visit
 * record share one default SharedPreferences.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.wellaren.data.AppConfig;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.ThemeManager;
import com.wellaren.manager.VisitManager;

/**
 * The app's Application: reads the app's data file at start and holds the managers that the
 * screens share.
 */
public class ApplicationContext extends Application {

	public AppConfig appConfig;
	public ModuleManager moduleManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public ThemeManager themeManager;
	public FileManager fileManager;
	public Preferences preferences;
	public VisitManager visitManager;
	public MediaManager mediaManager;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();

		// Any IOException or JSONException from reading or parsing app.json is rethrown unchecked,
		// which ends the app's start.
		try {
			appConfig = new AppConfig(this);
		} catch (Exception ex) {
			// The app has nothing to show without its data file.
			throw new IllegalStateException("assets/app.json", ex);
		}

		// On Android "8.0", for example, this gives "Mozilla/5.0 (Linux; Android 8.0) " followed
		// by the package name, and the forum receives it on every request.
		userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") " + getPackageName();
		// Its keys are kept apart by the prefixes "forum." and "visited." and by the key
		// "download_on_wifi_only".
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		moduleManager = new ModuleManager(appConfig.modules);
		forumManager = new ForumManager(moduleManager, userAgent);
		credentialStore = new CredentialStore(shared);
		themeManager = new ThemeManager(appConfig.theme);
		fileManager = new FileManager(this);
		preferences = new Preferences(shared);
		visitManager = new VisitManager(shared);
		mediaManager = new MediaManager();
	}
}
