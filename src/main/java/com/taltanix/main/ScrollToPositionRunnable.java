/*
 * Runnable that moves a list to a position, with kind choosing the list. Kind 0 checks the active
 * favourites list and, when needed, posts a kind 2 copy back to that list. Kinds 1 and 2 select
 * the position in the expired or the active favourites list. Every other kind selects it in
 * SearchResult's list.
 */
package com.taltanix.main;

import android.app.Activity;
import android.widget.ListView;

/** Vierittää listan annettuun positioon tarvittaessa. */
public final class ScrollToPositionRunnable implements Runnable {
	public final int kind;
	public final Activity target;
	public final int position;

	public ScrollToPositionRunnable(
			Activity target,
			int position,
			int kind
	) {
		this.kind = kind;
		this.target = target;
		this.position = position;
	}

	@Override
	public void run() {
		// Kinds 0 to 2 expect a FavMainActivity target; any other kind expects a SearchResult.
		switch (this.kind) {
			case 0: {
				FavMainActivity activity = (FavMainActivity) this.target;
				int visibleStart = activity.activeFavList.favListView.getFirstVisiblePosition();
				int visibleEnd   = activity.activeFavList.favListView.getLastVisiblePosition();
				// Scrolls when the position is above the first visible row or at or past the last
				// visible one. Example: with rows 5 to 12 visible, position 12 still scrolls while
				// position 8 does not.
				if (this.position < visibleStart || this.position >= visibleEnd) {
					activity.activeFavList.favListView.post(new ScrollToPositionRunnable(activity, this.position, 2));
				}

				return;
			}
			case 1: {
				ListView lv = ((FavMainActivity) this.target).expiredFavList.favListView;
				lv.setSelection(this.position);
				return;
			}
			case 2: {
				ListView lv = ((FavMainActivity) this.target).activeFavList.favListView;
				lv.setSelection(this.position);
				return;
			}
			default: {
				ListView lv = ((SearchResult) this.target).resultList;
				lv.setSelection(this.position);
				return;
			}
		}
	}
}
