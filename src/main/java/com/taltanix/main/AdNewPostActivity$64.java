/*
 * Click listener that dismisses the dialog passed to its constructor, independent of the
 * activity's own dialog field.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class AdNewPostActivity$64 implements View.OnClickListener {
    public final Dialog dialog;

    public AdNewPostActivity$64(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
