/*
 * Click listener bound to the one Dialog passed to its constructor. It dismisses that instance,
 * not whatever adapter.dialog holds at click time.
 */
package com.taltanix.util;

import android.view.View;

import com.rey.material.app.Dialog;

class OwnAdsAdapter$23 implements View.OnClickListener {
    public final Dialog dialog;

    public OwnAdsAdapter$23(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
