/*
 * Click listener for the permission dialog's negative button; it only dismisses the dialog it was
 * built with.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

public class CheckPermission$1
    implements android.view.View.OnClickListener {

    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

    public CheckPermission$1(Dialog dialog1) {
        dialog = dialog1;
    }
}
