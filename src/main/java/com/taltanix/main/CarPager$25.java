/*
 * Animation listener that sets the container to View.GONE only when the animation ends, so it
 * keeps its space during the animation; start and repeat events do nothing.
 */
package com.taltanix.main;

import android.view.animation.Animation;
import android.widget.LinearLayout;

class CarPager$25 implements Animation.AnimationListener {
    public final LinearLayout container;

    public CarPager$25(LinearLayout container) {
        this.container = container;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.container.setVisibility(8);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
