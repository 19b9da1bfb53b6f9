/*
 * Runnable that smoothly scrolls the pager's scroll view to the y value CarPager.getOffsetInGroup
 * writes into offset for the target within its parent, keeping the horizontal position at 0.
 */
package com.taltanix.main;

import android.graphics.Point;
import android.view.View;

class CarPager$24 implements Runnable {
    public final CarPager pager;
    public final View target;

    public CarPager$24(CarPager pager, View target) {
        this.pager = pager;
        this.target = target;
    }

    @Override
    public final void run() {
        Point offset = new Point();
        CarPager carPager = this.pager;
        CarPager.getOffsetInGroup(carPager.scrollView, this.target.getParent(), this.target, offset);
        this.pager.scrollView.getRefreshableView().smoothScrollTo(0, offset.y);
    }
}
