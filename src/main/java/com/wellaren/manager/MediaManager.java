package com.wellaren.manager;

/**
 * Holds the media that the player screen plays.
 */
public final class MediaManager {

	public String url;
	public String title;
	public boolean video;

	public void setMedia(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
