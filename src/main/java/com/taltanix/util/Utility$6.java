package com.taltanix.util;

import android.app.Activity;
import android.view.View;

import com.rey.material.app.Dialog;

import java.util.Date;

/**
 * "Yes" in the do-you-like-the-app dialog: records the answer and opens the app's store page.
 */
class Utility$6 implements View.OnClickListener {

    public final Activity activity;
    public final Dialog dialog;

    public Utility$6(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Utility.saveRateAlertAction("Yes-LikeApp " + new Date().getTime());
        dialog.dismiss();
        Utility.openUrlInBrowser(activity, "market://details?id=" + activity.getPackageName());
    }
}
