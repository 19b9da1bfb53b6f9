/*
 * Handles the pull-to-refresh gesture on the pager's ScrollView by calling b() on the hosting
 * activity's back-press dispatcher.
 */
package com.taltanix.main;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class CarPager$1 implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    public final CarPager pager;

    public CarPager$1(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        this.pager.activity.getOnBackPressedDispatcher().b();
        // Only when refreshView.g() returns true is the pull view put back to RESET; otherwise its
        // state is left as it is.
        if(refreshView.g()) {
            refreshView.setState(PullToRefreshBase.State.RESET);
        }

    }
}
