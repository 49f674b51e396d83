package com.wellaren.entity.forum;

/**
 * One forum module: its address, the config and user loaded from it, and the open session.
 */
public final class ForumInfo {

	public final long moduleId;
	public final String url;
	public volatile String session;
	public volatile Config config;
	public volatile User user;

	public ForumInfo(long moduleId, String url) {
		this.moduleId = moduleId;
		this.url = url;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canGuestSearch() {
		return config != null && "1".equals(config.guestSearchFlag);
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageFlag);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationFlag);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restrictedFlag);
	}

	/** The forum's settings; each flag is "1" when set. */
	public static final class Config {
		public String signUpFlag;
		public String memberListFlag;
		public String guestSearchFlag;
		public String messageFlag;
		public String conversationFlag;
		public String restrictedFlag;
	}

	public static final class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}
}
