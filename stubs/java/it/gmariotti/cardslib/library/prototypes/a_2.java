/*
 * Stand-in for the card library's card with a list (stubs/): A() builds the header and the rows
 * that CardViewNative draws; subclasses give them through a(), c(), d() and a(c, View).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	public i header;
	public List<c> rows;

	public a_2(Context context) {
		super(context);
	}

	public void A() {
		b();
		header = a();
		rows = c();
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract View a(c row, View view);

	public abstract int d();

	/** Whether the card shows a progress bar while it loads; CardViewNative here shows none. */
	public void a(boolean useProgressBar) {
	}

	/** A row of the list. */
	public interface c {
	}

	/** Called when a row is tapped. */
	public interface d {
		void a(c row);
	}

	/** A row made with its parent card, with the listener that its tap reaches. */
	public static class a_3 implements c {

		public d listener;

		public a_3(b_2 parentCard) {
		}

		public void a(d listener) {
			this.listener = listener;
		}
	}
}
