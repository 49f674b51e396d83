/*
 * Stand-in for the image library's image view (stubs/): shows the image of its controller's URI, a
 * drawable of the app for a "res" URI; an http or https image is fetched and decoded off the main
 * thread, and shown if its controller is still the last one set; any other URI goes through
 * ImageView's own URI loading.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.util.e;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

	private Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(final Controller controller) {
		if (controller == this.controller)
			return;
		this.controller = controller;
		String scheme = controller.uri.getScheme();
		if (e.SCHEME.equals(scheme))
			setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
		else if ("http".equals(scheme) || "https".equals(scheme))
			fetch(controller);
		else
			setImageURI(controller.uri);
	}

	private void fetch(final Controller controller) {
		setImageDrawable(null);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(controller.uri.toString()).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					main.post(new Runnable() {
						@Override
						public void run() {
							if (controller == SimpleDraweeView.this.controller)
								setImageBitmap(bitmap);
						}
					});
				} catch (Exception ex) {
					Log.w("SimpleDraweeView", ex);
				}
			}
		}).start();
	}

	/** What the view shows: the image's URI. */
	public static final class Controller {

		public final Uri uri;

		public Controller(Uri uri) {
			this.uri = uri;
		}
	}
}
