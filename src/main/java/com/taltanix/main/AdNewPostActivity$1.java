/*
 * Handles the system back action on the ad posting screen. It clears focus, cancels every task in
 * pendingUploads, and starts a getsketchfromBackpress task when formData has no "images" key. It
 * then may set Utility.isSyncing, hides the keyboard and finishes the activity. The callback is
 * built enabled, so it takes the back press once registered.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.activity.OnBackPressedCallback;

import com.taltanix.util.Utility;

class AdNewPostActivity$1 extends OnBackPressedCallback {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$1(AdNewPostActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        try {
            if (activity.getCurrentFocus() != null)
                activity.getCurrentFocus().clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            for (AsyncTask at : activity.pendingUploads) {
                at.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!activity.formData.has("images")) {
            try {
                activity.new getsketchfromBackpress().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (activity.isDraftSaved && activity.adId != null && !activity.adId.startsWith("sketch-")) {
            Utility.isSyncing = true;
        }
        activity.hideKeyboard();
        // If the id begins with "sketch-" and the user type is not "dealer",
        // Activity_first_adpost_view is started before finishing; otherwise the activity only
        // finishes.
        if (activity.adId != null && activity.adId.startsWith("sketch-") && !Utility.getUserType().equalsIgnoreCase("dealer")) {
            Intent afterAdSubmission2 = new Intent(activity, Activity_first_adpost_view.class);
            activity.startActivity(afterAdSubmission2);
            activity.finish();
        } else
            activity.finish();
    }
}
