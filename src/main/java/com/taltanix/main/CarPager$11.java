/*
 * Click listener that closes the pager's askFavDialog, reading the field at click time rather than
 * capturing the dialog.
 */
package com.taltanix.main;

import android.view.View;

class CarPager$11 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$11(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        this.pager.askFavDialog.dismiss();
    }
}
