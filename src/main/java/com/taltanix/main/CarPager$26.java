/*
 * Expand-or-collapse toggle for a content section, driven by the content's current visibility
 * instead of a stored flag. Expanding hides the header and rotates the arrow to 180 degrees;
 * collapsing shows the header and rotates it back, each over 300 ms while the matching animation
 * plays on the content.
 */
package com.taltanix.main;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

class CarPager$26 implements View.OnClickListener {
    public final LinearLayout content;
    public final LinearLayout header;
    public final ImageView arrow;
    public final Animation collapseAnimation;
    public final Animation expandAnimation;

    public CarPager$26(LinearLayout content, LinearLayout header, ImageView arrow, Animation collapseAnimation, Animation expandAnimation) {
        this.content = content;
        this.header = header;
        this.arrow = arrow;
        this.collapseAnimation = collapseAnimation;
        this.expandAnimation = expandAnimation;
    }

    @Override
    public final void onClick(View view) {
        boolean expand;
        if(this.content.getVisibility() == 0) {
            expand = false;
        } else {
            expand = true;
        }

        if(expand) {
            // 4 is View.INVISIBLE, so the header keeps its space while hidden.
            this.header.setVisibility(4);
            this.arrow.animate().rotation(180.0F).setDuration(300L).start();
            // Content must be visible before expandAnimation starts, or nothing would be drawn.
            this.content.setVisibility(0);
            LinearLayout expanding = this.content;
            expanding.startAnimation(this.expandAnimation);
        } else {
            this.header.setVisibility(0);
            this.arrow.animate().rotation(0.0F).setDuration(300L).start();
            LinearLayout collapsing = this.content;
            // Content is not hidden here, so until something hides it, getVisibility() stays 0 and
            // the next click collapses again instead of expanding.
            collapsing.startAnimation(this.collapseAnimation);
        }
    }
}
