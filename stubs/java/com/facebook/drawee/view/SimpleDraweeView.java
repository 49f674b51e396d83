/*
 * Stand-in for the image library's image view (stubs/): shows the image of its controller's URI, a
 * drawable of the app for a "res" URI, any other URI through ImageView's own URI loading.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.util.e;

public class SimpleDraweeView extends ImageView {

	private Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Controller getController() {
		return controller;
	}

	public void setController(Controller controller) {
		if (controller == this.controller)
			return;
		this.controller = controller;
		if (e.SCHEME.equals(controller.uri.getScheme()))
			setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
		else
			setImageURI(controller.uri);
	}

	/** What the view shows: the image's URI. */
	public static final class Controller {

		public final Uri uri;

		public Controller(Uri uri) {
			this.uri = uri;
		}
	}
}
