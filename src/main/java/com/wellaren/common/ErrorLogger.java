package com.wellaren.common;

import android.util.Log;

/**
 * Logs the exceptions that the app catches.
 */
public final class ErrorLogger {

	private static final String TAG = "WellaRen";

	public static void log(Exception ex) {
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}
}
