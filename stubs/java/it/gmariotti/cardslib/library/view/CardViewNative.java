/*
 * Stand-in for the card library's card view (stubs/): draws a card with a list, its header layout
 * inflated and bound, then one row per list object inflated from d() and bound; a tap on a row
 * reaches that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {

	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		if (!(card instanceof a_2))
			return;
		a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (list.header != null) {
			View header = inflater.inflate(list.header.layoutId, this, false);
			list.header.a(header);
			addView(header);
		}
		if (list.rows == null)
			return;
		for (final a_2.c row : list.rows) {
			View view = list.a(row, inflater.inflate(list.d(), this, false));
			if (row instanceof a_2.a_3) {
				final a_2.a_3 item = (a_2.a_3) row;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (item.listener != null)
							item.listener.a(item);
					}
				});
			}
			addView(view);
		}
	}

	/** Replaces the card shown and draws the new one. */
	public void a(b_2 card) {
		setCard(card);
	}
}
