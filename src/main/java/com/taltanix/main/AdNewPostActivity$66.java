/*
 * Click listener for the price range dialog's confirm action. It applies the two price fields
 * through applyPriceRange, which also receives the dialog and summary view, and then resets the
 * price row's background.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

class AdNewPostActivity$66 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final EditText minPriceEditText;
    public final EditText maxPriceEditText;
    public final Dialog dialog;
    public final TextView summaryTextView;
    public final RelativeLayout priceLayout;

    public AdNewPostActivity$66(AdNewPostActivity activity, EditText minPriceEditText, EditText maxPriceEditText, Dialog dialog, TextView summaryTextView, RelativeLayout priceLayout) {
        this.activity = activity;
        this.minPriceEditText = minPriceEditText;
        this.maxPriceEditText = maxPriceEditText;
        this.dialog = dialog;
        this.summaryTextView = summaryTextView;
        this.priceLayout = priceLayout;
    }

    @Override
    public final void onClick(View view) {
        AdNewPostActivity.applyPriceRange(this.activity, this.minPriceEditText, this.maxPriceEditText, this.dialog, this.summaryTextView);
        // Runs after applyPriceRange; the row turns white whether or not that call changed
        // anything, replacing any colour previously set on it.
        int color = this.activity.getResources().getColor(R.color.white);
        this.priceLayout.setBackgroundColor(color);
    }
}
