/*
 * Toggles a seller list between showing its first two rows and showing all of them. The expanded
 * state is a Boolean tag: it is read from the clicked view and written to toggleText, so the
 * listener must sit on toggleText itself for the state to flip. After collapsing it scrolls back
 * to locationCity when that view has left the visible area.
 */
package com.taltanix.main;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.taltanix.R;

class CarPager$20 implements View.OnClickListener {
    public final CarPager pager;
    public final LinearLayout container;
    public final TextView toggleText;

    public CarPager$20(CarPager pager, LinearLayout container, TextView toggleText) {
        this.pager = pager;
        this.container = container;
        this.toggleText = toggleText;
    }

    @Override
    public final void onClick(View view) {
        CarPager carPager = this.pager;
        LinearLayout sellers = this.container;
        TextView toggle = this.toggleText;
        // The tag must be a non-null Boolean, or the cast and unboxing throw.
        boolean expanded = ((Boolean)view.getTag()).booleanValue();
        byte firstHidden = 2;
        int index;
        // The first two children always stay visible; the rest are shown or hidden
        if(expanded) {
            for(index = 2; index < sellers.getChildCount(); ++index) {
                // 8 is View.GONE, so hidden rows take no space; 0 is View.VISIBLE.
                sellers.getChildAt(index).setVisibility(8);
            }

            toggle.setVisibility(0);
            toggle.setText(carPager.getResources().getString(R.string.lbl_showamoresellers));
            toggle.setTag(Boolean.FALSE);
            // CarPager$24 runs 100 ms later and scrolls so that locationCity comes back into view.
            View target = carPager.locationCity;
            Rect visibleRect = new Rect();
            carPager.scrollView.getRefreshableView().getHitRect(visibleRect);
            if(!target.getLocalVisibleRect(visibleRect)) {
                (new Handler()).postDelayed(new CarPager$24(carPager, target), 100L);
            }
        } else {
            for(index = firstHidden; index < sellers.getChildCount(); ++index) {
                sellers.getChildAt(index).setVisibility(0);
            }

            toggle.setVisibility(0);
            toggle.setText(carPager.getResources().getString(R.string.lbl_hidesellers));
            toggle.setTag(Boolean.TRUE);
        }

    }
}
