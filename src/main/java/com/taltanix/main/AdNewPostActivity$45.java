/*
 * Finishes collapsing a section when its animation ends: with sectionId 35 the view with
 * containerId is hidden, the header turns grey and its arrow (child 2) points down.
 */
package com.taltanix.main;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;

class AdNewPostActivity$45 implements Animation.AnimationListener {
    public final AdNewPostActivity activity;
    public final int containerId;
    public final LinearLayout header;
    public final int sectionId;

    /**
     * Argument order is activity, sectionId, containerId, header, which differs from the field
     * order.
     */
    public AdNewPostActivity$45(AdNewPostActivity activity, int sectionId, int containerId, LinearLayout header) {
        this.activity         = activity;
        this.sectionId        = sectionId;
        this.containerId      = containerId;
        this.header           = header;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Any other sectionId leaves every view untouched at the end of the animation.
        if (this.sectionId == 35) {
            // GONE rather than INVISIBLE, so the collapsed container takes no space.
            this.activity.findViewById(this.containerId).setVisibility(View.GONE);
            this.header.setBackgroundColor(this.activity.getResources().getColor(R.color.parentgrey));
            ((ImageView) this.header.getChildAt(2)).setImageResource(R.drawable.down_arrow);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
