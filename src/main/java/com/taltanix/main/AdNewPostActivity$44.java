/*
 * Finishes opening a section once its animation ends: the header turns white, its title black,
 * focused and scrolled into view, its arrow (child 2) points up, and formData's openSection takes
 * the header's tag.
 */
package com.taltanix.main;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.TextView;

import java.util.Objects;

class AdNewPostActivity$44 implements Animation.AnimationListener {
    public final AdNewPostActivity activity;
    public final LinearLayout layout;

    public AdNewPostActivity$44(AdNewPostActivity activity, LinearLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        LinearLayout layout = this.layout;
        AdNewPostActivity activity = this.activity;
        layout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        TextView textView = (TextView) layout.getChildAt(1);
        textView.setTextColor(activity.getResources().getColor(R.color.black));
        textView.requestFocus();
        activity.scrollToViewIfHidden(textView);
        ((ImageView) layout.getChildAt(2)).setImageResource(R.drawable.up_arrow);
        try {
            // The tag is stored as text, so a null tag is stored as the string "null".
            activity.formData.put("openSection", layout.getTag() + "");
            Objects.toString(layout.getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the end of the animation matters; repeat and start do nothing.
     */
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
