package com.taltanix.util;

import android.app.Activity;
import android.view.View;

import com.rey.material.app.Dialog;

import java.util.Date;

/**
 * "Close" in the do-you-like-the-app dialog: recorded as a cancel, which Search asks again after
 * 30 days instead of 270.
 */
class Utility$8 implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;

    public Utility$8(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Utility.saveRateAlertAction("Cancel-LikeApp " + new Date().getTime());
        dialog.dismiss();
    }
}
