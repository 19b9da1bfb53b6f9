/*
 * Click listener that turns the clicked view's tag into text and passes it to
 * CarPager.openWhatsApp with the pager.
 */
package com.taltanix.main;

import android.view.View;

class CarPager$19 implements View.OnClickListener {
    public final CarPager pager;

    public CarPager$19(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder tagBuilder = new StringBuilder();
        tagBuilder.append("");
        // Appending to "" converts any tag type; a null tag becomes the text "null".
        tagBuilder.append(view.getTag());
        String tag = tagBuilder.toString();
        CarPager.openWhatsApp(this.pager, tag);
    }
}
