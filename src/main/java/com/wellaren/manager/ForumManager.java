/*
 * Keeps one ForumInfo per module id, created on first use from that module's URL, and fills it
 * through blocking JSON requests. The requests cover config, sign-in (session and user),
 * statistics and sign-out. One name and password pair, set by callers, serves every forum's
 * sign-in. Every request goes through call, which adds the X-Session header once a session exists.
 * Because calls block on the network, callers run them off the main thread, as SignInTask does.
 */
package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.entity.forum.ForumInfo;
import com.wellaren.entity.forum.ForumStatistics;
import com.wellaren.manager.forum.ServiceResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Talks to the forums of the app's forum modules over HTTP, in JSON.
 */
public class ForumManager {

	/**
	 * Volatile because the main thread sets these while a background thread reads them in
	 * loadUser.
	 */
	public volatile String userName;
	public volatile String password;

	private final ModuleManager moduleManager;
	private final String userAgent;
	/**
	 * Read and written only inside the synchronized getForum.
	 */
	private final Map<Long, ForumInfo> forums = new HashMap<Long, ForumInfo>();

	public ForumManager(ModuleManager moduleManager, String userAgent) {
		this.moduleManager = moduleManager;
		this.userAgent = userAgent;
	}

	/**
	 * Synchronized so that threads asking for the same id share one ForumInfo. An id with no
	 * module throws NullPointerException from getUrl.
	 */
	public synchronized ForumInfo getForum(long moduleId) {
		ForumInfo forum = forums.get(moduleId);
		if (forum == null) {
			forum = new ForumInfo(moduleId, moduleManager.getModule(moduleId).getUrl());
			forums.put(moduleId, forum);
		}
		return forum;
	}

	/**
	 * A false "success" throws IOException carrying the forum's message. A missing "config" object
	 * throws JSONException. Absent flags stay null, which ForumInfo's checks read as not set.
	 */
	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		ForumInfo forum = getForum(moduleId);
		JSONObject response = call(forum, "/config", null);
		if (!response.getBoolean("success"))
			throw new IOException(response.optString("message"));

		JSONObject data = response.getJSONObject("config");
		ForumInfo.Config config = new ForumInfo.Config();
		config.signUpFlag = data.optString("signUpFlag", null);
		config.memberListFlag = data.optString("memberListFlag", null);
		config.guestSearchFlag = data.optString("guestSearchFlag", null);
		config.messageFlag = data.optString("messageFlag", null);
		config.conversationFlag = data.optString("conversationFlag", null);
		config.restrictedFlag = data.optString("restrictedFlag", null);
		// The whole Config is published at once, so readers never see one that is half filled.
		forum.config = config;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Signs in with the credentials held here and keeps the forum's user; with none, the user
	 * stays null.
	 */
	public ServiceResult<ForumInfo.User> loadUser(long moduleId) throws IOException, JSONException {
		// With no credentials, no request is sent and the result has success false, message null
		// and no data.
		if (!hasCredentials())
			return new ServiceResult<ForumInfo.User>();

		ForumInfo forum = getForum(moduleId);
		// The old session is dropped first so that the sign-in request carries no X-Session
		// header.
		forum.session = null;
		JSONObject response = call(forum, "/signin",
				new JSONObject().put("userName", userName).put("password", password));
		// On failure the previous forum.user is left as it was.
		ServiceResult<ForumInfo.User> result = result(response);
		if (result.success) {
			JSONObject data = response.getJSONObject("user");
			ForumInfo.User user = new ForumInfo.User();
			user.userName = data.getString("userName");
			user.userId = data.getString("userId");
			user.avatarUrl = data.optString("avatarUrl", null);
			// A success answer lacking "session" throws JSONException here, leaving the session
			// null and forum.user unchanged.
			forum.session = response.getString("session");
			forum.user = result.data = user;
		}
		return result;
	}

	/**
	 * Ends the forum's session; true when the forum did.
	 */
	public boolean signOut(long moduleId) {
		ForumInfo forum = getForum(moduleId);
		try {
			// Without a session this sends nothing and returns false. The empty JSON body makes
			// the request a POST.
			return forum.session != null && call(forum, "/signout", new JSONObject()).getBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		} finally {
			// The session is cleared on every path, including a failed request or an exception.
			// forum.user is not touched.
			forum.session = null;
		}
	}

	/**
	 * There is no success check: success and message are copied, and data is filled whenever a
	 * "statistics" object is present.
	 */
	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject response = call(getForum(moduleId), "/statistics", null);
		ServiceResult<ForumStatistics> result = result(response);
		JSONObject data = response.optJSONObject("statistics");
		if (data != null) {
			result.data = new ForumStatistics();
			result.data.totalThreads = number(data, "totalThreads");
			result.data.totalPosts = number(data, "totalPosts");
			result.data.totalMembers = number(data, "totalMembers");
			result.data.activeMembers = number(data, "activeMembers");
			result.data.totalOnline = number(data, "totalOnline");
			result.data.guestOnline = number(data, "guestOnline");
		}
		return result;
	}

	/**
	 * Returns null when the key is missing or JSON null. For {"totalPosts":12}, totalPosts is 12
	 * and the other figures are null.
	 */
	private static Long number(JSONObject data, String name) throws JSONException {
		return data.isNull(name) ? null : data.getLong(name);
	}

	/**
	 * A missing "success" reads as false, and a missing "message" reads as null.
	 */
	private static <T> ServiceResult<T> result(JSONObject response) {
		ServiceResult<T> result = new ServiceResult<T>();
		result.success = response.optBoolean("success");
		result.message = response.optString("message", null);
		return result;
	}

	/**
	 * Sends a request to the forum, with the open session and the body as JSON when there is one,
	 * and returns the forum's JSON answer, error answers included.
	 */
	private JSONObject call(ForumInfo forum, String path, JSONObject body) throws IOException, JSONException {
		// The path is appended to the forum's URL as it stands, with no separator added.
		HttpURLConnection connection = (HttpURLConnection) new URL(forum.url + path).openConnection();
		try {
			// Connecting and reading each get 10 seconds. A timeout raises SocketTimeoutException,
			// which is an IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("User-Agent", userAgent);
			if (forum.session != null)
				connection.setRequestProperty("X-Session", forum.session);
			// With no body the request stays a GET. setDoOutput turns it into a POST.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request. Reading the error stream for status 400 and above
			// still parses the forum's JSON error answer.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			// The "\\A" delimiter reads the whole stream as one token. An empty body throws
			// NoSuchElementException, and non-JSON text throws JSONException.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			// Disconnecting in finally releases the connection on success and on every exception.
			connection.disconnect();
		}
	}
}
