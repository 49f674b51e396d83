/*
 * Stand-in for the card library's card (stubs/): not the library itself, only the members that the
 * app calls. A card remembers the context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {

	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}
}
