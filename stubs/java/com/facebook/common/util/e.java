/*
 * Stand-in for the image library's URI helper (stubs/): the URI of a drawable resource of the app.
 */
package com.facebook.common.util;

import android.net.Uri;

public class e {

	public static final String SCHEME = "res";

	public static Uri a(int resId) {
		return new Uri.Builder().scheme(SCHEME).path(String.valueOf(resId)).build();
	}
}
