package com.taltanix.main;

import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;

/** Vierittää listan annettuun positioon tarvittaessa. */
public final class ScrollToPositionRunnable implements Runnable {
	public final int kind;
	public final OnBackPressedCallback target;
	public final int position;

	public ScrollToPositionRunnable(
			OnBackPressedCallback target,
			int position,
			int kind
	) {
		this.kind = kind;
		this.target = target;
		this.position = position;
	}

	@Override
	public void run() {
		// Kinds 0 to 2 expect a FavMainActivity$5 target; any other kind expects a SearchResult$4.
		switch (this.kind) {
			case 0: {
					FavMainActivity$5 anonymousClass5 = (FavMainActivity$5) this.target;
				FavMainActivity activity = anonymousClass5.mainActivity;
				int visibleStart = activity.forSalePager.listView.getFirstVisiblePosition();
				int visibleEnd   = activity.forSalePager.listView.getLastVisiblePosition();
				// Scrolls only when the position is off screen. A position equal to the last
				// visible index also counts as off screen.
				if (this.position < visibleStart || this.position >= visibleEnd) {
					// The selection is posted as kind 2, so it runs later on the UI thread.
					activity.forSalePager.listView.post(new ScrollToPositionRunnable(anonymousClass5, this.position, 2));
				}

				return;
			}
			case 1: {
					FavMainActivity$5 anonymousClass5 = (FavMainActivity$5) this.target;
				ListView lv = anonymousClass5.mainActivity.soldPager.listView;
				lv.setSelection(this.position);
				return;
			}
			case 2: {
					FavMainActivity$5 anonymousClass5 = (FavMainActivity$5) this.target;
				ListView lv = anonymousClass5.mainActivity.forSalePager.listView;
				lv.setSelection(this.position);
				return;
			}
			default: {
					SearchResult$4 anonymousClass5 = (SearchResult$4) this.target;
				ListView lv = anonymousClass5.outer.listView;
				lv.setSelection(this.position);
				return;
			}
		}
	}
}
