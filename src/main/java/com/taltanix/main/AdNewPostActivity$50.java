package com.taltanix.main;

import android.view.View;

import com.taltanix.util.Utility;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Publish button: with the form valid, the ad is set for sale as the own ads' status changes are
 * sent (a PUT of {"status": "forsale"} through PutSketch), and the answer's id and adUrl go to the published dialog.
 */
class AdNewPostActivity$50 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$50(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final AdNewPostActivity activity = this.activity;
        activity.hideKeyboard();
        if (!activity.isFormValid()) {
            return;
        }
        // execute() queues it behind the field changes still being sent (putPost's serial executor).
        activity.new PutSketch(new JSONObject(Collections.singletonMap("status", "forsale"))) {
            @Override
            public void onPostExecute(JSONObject result) {
                if (client != null && client.responseCode == 200) {
                    activity.showPublishedDialog(result.optString("id"), result.optString("adUrl"));
                } else {
                    Utility.showErrorFromJson(result, activity);
                }
            }
        }.execute();
    }
}
