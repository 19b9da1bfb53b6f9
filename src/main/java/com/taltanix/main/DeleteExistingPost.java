/*
 * Sends a DELETE request for an ad item in the background and, when the server reports success or
 * a 404 status, starts a new sketch. The caller sets activity, url and sketchOperation before
 * execute. onPreExecute shows a blocking loading dialog that onPostExecute dismisses. Any other
 * answer shows an error only when the response code is 410.
 */
package com.taltanix.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import org.json.JSONObject;

public class DeleteExistingPost extends AsyncTask<Void, Void, JSONObject> {
    public Dialog progressDialog;
    public RestClient client;
    public String url;
    public Activity activity;
    public SketchOperation sketchOperation;

    @Override
    public final JSONObject doInBackground(Void... arg0) {
        // Starts as an empty object so onPostExecute gets a non-null result even when the request
        // fails.
        JSONObject jsonResult = new JSONObject();
        try {
            String fullUrl = Url.adItemUrl+url;
            client = new RestClient(fullUrl);

        try {
            jsonResult = client.delete(fullUrl);
            String result = jsonResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResult;
    }

    @Override
    public final void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        try {
            // A 404 status is handled like success, so a post already gone on the server still
            // leads to a new sketch.
            if ((result != null && result.has("success") && result.getBoolean("success")) || (result!=null && result.has("status") && result.getInt("status") == 404)) {
                // The cast to UserOptions happens only when Utility.pendingUuid contains
                // UserOptions; the sketch preview is then hidden.
                if(Utility.pendingUuid.contains("UserOptions")) {
                    ((UserOptions)activity).sketchAvailableImage.setVisibility(View.GONE);
                }
                try {
                    sketchOperation.new CreateSketch().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // If the RestClient was never built, reading responseCode throws and the outer
                // catch logs it.
                if (client.responseCode == 410) {
                    Utility.showErrorFromJson(result, activity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Not cancelable, so the user cannot dismiss it before onPostExecute runs.
        progressDialog = new Dialog(activity, com.rey.material.R.style.Material_App);
        progressDialog.setContentView(R.layout.transloading);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
