/*
 * Builds a themed SimpleDialog whose built dialog spans the full width and wraps its content
 * height.
 */
package com.taltanix.main;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder whose positive and negative callbacks both only dismiss the fragment.
 */
class AdNewPostActivity$65 extends SimpleDialog.Builder {

    @Override
    public final void onPositiveActionClicked(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public final void onNegativeActionClicked(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public final void onBuildDone(Dialog dialog) {
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants: full width, with
        // height sized to content.
        dialog.layoutParams(-1, -2);
    }

    public AdNewPostActivity$65(int theme) {
        super(theme);
    }
}
