/*
 * Runnable that smoothly scrolls the activity's NestedScrollView by the offset accumulateOffset
 * finds for the target view.
 */
package com.taltanix.main;

import android.graphics.Point;
import android.view.View;

import androidx.core.widget.NestedScrollView;

class AdNewPostActivity$43 implements Runnable {
    public final AdNewPostActivity activity;
    public final View target;

    public AdNewPostActivity$43(AdNewPostActivity activity, View target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void run() {
        Point point = new Point();
        AdNewPostActivity activity = this.activity;
        NestedScrollView scrollView = activity.scrollView;
        // accumulateOffset fills point for the target, starting from its parent.
        AdNewPostActivity.accumulateOffset(scrollView, this.target.getParent(), this.target, point);
        // smoothScrollBy takes deltas: x returns to 0 and y moves to point.y, e.g. scrollY 400 and
        // point.y 900 scroll by 500.
        activity.scrollView.smoothScrollBy(0 - activity.scrollView.getScrollX(), point.y - activity.scrollView.getScrollY());
    }
}
