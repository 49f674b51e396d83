package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageHelper {

	/**
	 * Returns an Accept-Language value for the app's current locale, e.g. "de-AT,de;q=0.8".
	 */
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String tag = locale.toLanguageTag();
		return tag.equals(locale.getLanguage()) ? tag : tag + "," + locale.getLanguage() + ";q=0.8";
	}
}
