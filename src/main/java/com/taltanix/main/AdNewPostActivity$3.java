/*
 * Makes a span of text act as a link: a tap opens a fixed web page in a browser through
 * Utility.openUrlInBrowser.
 */
package com.taltanix.main;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class AdNewPostActivity$3 extends ClickableSpan {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$3(AdNewPostActivity adNewPostActivity) {
        this.activity = adNewPostActivity;
    }

    @Override
    public final void onClick(View view) {
        Utility.openUrlInBrowser(this.activity, "https://www.publisher.example/markkinapaikkaehdot/");
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        // Replaces the default link look: no underline, and the colorControlActivated colour from
        // the activity's resources.
        textPaint.setUnderlineText(false);
        textPaint.setColor(this.activity.getResources().getColor(R.color.colorControlActivated));
    }
}
