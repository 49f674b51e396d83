/*
 * Works with files in a folder of the public Downloads directory named by the app_name string. The
 * folder path is rebuilt on each call and not cached. getDownloadUri gives a file URI inside that
 * folder for a chosen name.
 */
package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.cisco.ccna.answers.R;

import java.io.File;

/**
 * The app's download folder, a folder named after the app in the public downloads.
 */
public final class FileManager {

	private final Context context;

	public FileManager(Context context) {
		this.context = context;
	}

	private File getDownloadFolder() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				context.getString(R.string.app_name));
	}

	public void createDownloadFolder() {
		// The result of mkdirs is not checked, so a folder that already exists makes no
		// difference.
		getDownloadFolder().mkdirs();
	}

	public String getDownloadFileName(String contentDisposition, String url, String mimetype) {
		// URLUtil.guessFileName takes the URL first and the disposition second, the reverse of
		// this method's order. It picks a name from the disposition, the URL and the MIME type.
		return URLUtil.guessFileName(url, contentDisposition, mimetype);
	}

	public Uri getDownloadUri(String fileName) {
		return Uri.fromFile(new File(getDownloadFolder(), fileName));
	}
}
