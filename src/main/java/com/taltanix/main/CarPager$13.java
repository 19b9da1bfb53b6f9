/*
 * Click listener that lets a tap on a row flip its switch by finding sw_allowoffer in the clicked
 * view's parent, which must be a LinearLayout or the cast throws.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

class CarPager$13 implements View.OnClickListener {
    public CarPager$13() {
    }

    @Override
    public final void onClick(View view) {
        ((Switch)((LinearLayout)view.getParent()).findViewById(R.id.sw_allowoffer)).toggle();
    }
}
