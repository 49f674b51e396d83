package com.wellaren.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The app's data file, assets/app.json: its theme and its modules.
 */
public final class AppConfig {

	public final Theme theme = new Theme();
	public final List<Module> modules = new ArrayList<Module>();

	public AppConfig(Context context) throws IOException, JSONException {
		JSONObject data = new JSONObject(new Scanner(context.getAssets().open("app.json"), "UTF-8")
				.useDelimiter("\\A").next());

		JSONObject themeData = data.getJSONObject("theme");
		theme.PrimaryBgColor = themeData.getString("PrimaryBgColor");
		theme.ActionBarBgColor = themeData.getString("ActionBarBgColor");

		JSONArray moduleData = data.getJSONArray("modules");
		for (int i = 0; i < moduleData.length(); i++) {
			modules.add(new Module(moduleData.getJSONObject(i)));
		}
	}

	public static final class Theme {
		/** "DARK" for the dark theme, any other value for the light one. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}
}
