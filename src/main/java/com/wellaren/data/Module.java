package com.wellaren.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A module of the app: a web page ("Web") or a forum ("Forum").
 */
public final class Module {

	private final long id;
	private final String guid;
	private final String title;
	private final String type;
	private final String url;
	private final Web web;

	public Module(JSONObject data) throws JSONException {
		id = data.getLong("id");
		guid = data.getString("guid");
		title = data.getString("title");
		type = data.getString("type");
		url = data.optString("url", null);
		JSONObject webData = data.optJSONObject("web");
		web = webData == null ? null : new Web(webData.getString("type"), webData.getString("data"));
	}

	public long getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	/** The forum's address, for a forum module. */
	public String getUrl() {
		return url;
	}

	public Web getWeb() {
		return web;
	}
}
