/*
 * Click listener that marks the activity as editing and then dismisses the dialog.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class AdNewPostActivity$67 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Dialog dialog;

    public AdNewPostActivity$67(AdNewPostActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Set before dismiss so that $69, which skips the price summary while isEditing is true,
        // sees it.
        this.activity.isEditing = true;
        this.dialog.dismiss();
    }
}
