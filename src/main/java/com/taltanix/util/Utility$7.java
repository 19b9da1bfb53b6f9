package com.taltanix.util;

import android.app.Activity;
import android.view.View;

import com.rey.material.app.Dialog;

import java.util.Date;

/**
 * "No" in the do-you-like-the-app dialog: records the answer and closes the dialog.
 */
class Utility$7 implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;

    public Utility$7(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Utility.saveRateAlertAction("No-LikeApp " + new Date().getTime());
        dialog.dismiss();
    }
}
