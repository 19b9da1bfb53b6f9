/*
 * Click listener that closes the Dialog handed to its constructor, no matter which view was
 * clicked.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

class CarPager$18 implements View.OnClickListener {
    public final Dialog dialog;

    public CarPager$18(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
