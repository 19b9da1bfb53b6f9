/*
 * Key listener for the price range dialog that treats releasing the back key like confirming. It
 * makes the same applyPriceRange call as $66, but without the background reset.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

class AdNewPostActivity$68 implements DialogInterface.OnKeyListener {
    public final AdNewPostActivity activity;
    public final EditText minPriceEditText;
    public final EditText maxPriceEditText;
    public final Dialog dialog;
    public final TextView summaryTextView;

    public AdNewPostActivity$68(AdNewPostActivity activity, EditText minPriceEditText, EditText maxPriceEditText, Dialog dialog, TextView summaryTextView) {
        this.activity = activity;
        this.minPriceEditText = minPriceEditText;
        this.maxPriceEditText = maxPriceEditText;
        this.dialog = dialog;
        this.summaryTextView = summaryTextView;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Back key released
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            AdNewPostActivity.applyPriceRange(this.activity, this.minPriceEditText, this.maxPriceEditText, this.dialog, this.summaryTextView);
            // Returning true consumes the release, so the dialog's own back handling does not also
            // run for it.
            return true;
        } else {
            // The back key's press and every other key return false and get default handling.
            return false;
        }
    }
}
