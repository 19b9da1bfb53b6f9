/*
 * Click listener for the permission dialog's positive button. It dismisses the dialog and then
 * opens the system app-details settings screen for the activity's own package, where permissions
 * can be granted.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rey.material.app.Dialog;

public class CheckPermission$2
    implements android.view.View.OnClickListener {

    public final Dialog dialog;
    public final Activity activity;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        // The data URI is "package:" followed by this app's package name, which selects the app to
        // show.
        intent.setData(Uri.parse((new StringBuilder()).append("package:").append(activity.getPackageName()).toString()));
        // These are FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_NO_HISTORY and
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS. Settings opens in its own task, is not kept in
        // history and stays out of recents.
        intent.addFlags(0x10000000);
        intent.addFlags(0x40000000);
        intent.addFlags(0x800000);
        activity.startActivity(intent);
    }

    public CheckPermission$2(Activity activity1, Dialog dialog1) {
        dialog = dialog1;
        activity = activity1;
    }
}
