package com.taltanix.main;

import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog builder whose callbacks b and f both only dismiss the fragment.
 */
class AdNewPostActivity$65 extends SimpleDialog.Builder {

    @Override
    public final void b(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public final void f(DialogFragment fragment) {
        fragment.dismiss();
    }

    @Override
    public final void j(Dialog dialog) {
        dialog.i(-1, -2);
    }

    public AdNewPostActivity$65(int theme) {
        super(theme);
    }
}
