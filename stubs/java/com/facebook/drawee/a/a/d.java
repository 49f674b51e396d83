/*
 * Stand-in for the image library's controller builder (stubs/): a(request) sets the image's URI,
 * a(oldController) the controller to reuse when it shows the same image, c() builds.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class d extends com.facebook.drawee.c.b_2 {

	private Uri uri;
	private SimpleDraweeView.Controller oldController;

	public d a(Uri request) {
		uri = request;
		return this;
	}

	public d a(SimpleDraweeView.Controller oldController) {
		this.oldController = oldController;
		return this;
	}

	public SimpleDraweeView.Controller c() {
		if (oldController != null && oldController.uri.equals(uri))
			return oldController;
		return new SimpleDraweeView.Controller(uri);
	}
}
