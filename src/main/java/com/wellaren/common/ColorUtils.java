package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {

	/**
	 * Returns the colour that reads on the given background: white on a dark one, black on a light
	 * one.
	 */
	public static int getFrontColor(int backgroundColor) {
		int brightness = (299 * Color.red(backgroundColor) + 587 * Color.green(backgroundColor)
				+ 114 * Color.blue(backgroundColor)) / 1000;
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
