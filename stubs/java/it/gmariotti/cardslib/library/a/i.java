/*
 * Stand-in for the card library's header (stubs/): a card made with a layout that the card view
 * inflates, a title in A, and a(View) to bind the inflated view.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i extends b_2 {

	public final int layoutId;
	protected String A;

	public i(Context context, int layoutId) {
		super(context);
		this.layoutId = layoutId;
	}

	public void a(String title) {
		A = title;
	}

	public void a(View view) {
	}
}
