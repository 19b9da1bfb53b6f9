package com.taltanix.main;

import android.os.AsyncTask;
import android.view.View;

import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONObject;

/**
 * Publish button: with the form valid, the ad is set for sale as the own ads' status changes are
 * sent (a PUT of {"status": "forsale"}), and the answer's id and adUrl go to the published dialog.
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
        new AsyncTask<String, Void, JSONObject>() {
            public RestClient client;

            @Override
            protected JSONObject doInBackground(String... args) {
                JSONObject response = new JSONObject();
                try {
                    String url = Url.adItemUrl + activity.adId;
                    client = new RestClient(url);
                    JSONObject sendJson = new JSONObject();
                    sendJson.put("status", "forsale");
                    response = client.putJson(url, sendJson);
                    // One retry, after a successful token refresh.
                    if (client.responseCode == 401 && Utility.refreshAccessToken()) {
                        response = client.putJson(url, sendJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (client != null && client.responseCode == 200) {
                    activity.showPublishedDialog(result.optString("id"), result.optString("adUrl"));
                } else {
                    Utility.showErrorFromJson(result, activity);
                }
            }
        }.execute();
    }
}
