/*
 * Click listener that sends the captured text as plain text to one named app package. The chooser
 * is launched only after getPackageInfo confirms the app exists, and the activity then finishes. A
 * missing app leaves the activity open and shows the appNotInstalled toast.
 */
package com.taltanix.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class AdNewPostActivity$60 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final String shareText;

    public AdNewPostActivity$60(AdNewPostActivity activity, String shareText) {
        this.activity = activity;
        this.shareText = shareText;
    }

    @Override
    public final void onClick(View view) {
        AdNewPostActivity activity = this.activity;
        // The flags are raised first, so they stay set even when the share fails for a missing
        // app.
        activity.isFirstLoad = true;
        Utility.isSyncing = true;
        PackageManager packageManager = this.activity.getPackageManager();

        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // Throws NameNotFoundException when the Twitter app is absent. The share is then
            // skipped and a toast shown.
            packageManager.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
            // Restricting the intent to this package makes the chooser offer only that app.
            intent.setPackage("com.twitter.android");
            intent.putExtra("android.intent.extra.TEXT", this.shareText);
            activity.startActivity(Intent.createChooser(intent, "Share with"));
            // Finishing right after starting the chooser means the user does not return to this
            // screen.
            activity.finish();
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
        }

    }
}
