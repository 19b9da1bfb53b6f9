/*
 * Click listener that reads the clicked view's tag as text and asks CarPager.askBeforeCall to
 * confirm a call to it.
 */
package com.taltanix.main;

import android.view.View;

class CarPager$21 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$21(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder tagBuilder = new StringBuilder();
        tagBuilder.append("");
        tagBuilder.append(view.getTag());
        String tag = tagBuilder.toString();
        // A missing tag becomes "null", not "", so it still passes this check.
        if(!tag.equals("")) {
            this.pager.askBeforeCall(tag);
        }

    }
}
