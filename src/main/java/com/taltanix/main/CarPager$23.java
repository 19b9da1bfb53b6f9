/*
 * Click listener that passes the clicked view unchanged to CarPager.opengmail.
 */
package com.taltanix.main;

import android.view.View;

class CarPager$23 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$23(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        this.pager.opengmail(view);
    }
}
