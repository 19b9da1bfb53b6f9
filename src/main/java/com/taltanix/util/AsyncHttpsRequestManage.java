/*
 * Fetches a JSON array from one URL on a background thread and passes it to a CompleteTaskListner
 * on the main thread, optionally behind a cancelable transparent loading dialog. On a 401 it
 * refreshes the access token and repeats the fetch once. doInBackground never returns null,
 * because any body that fails to parse becomes an empty array, so the listener is always called
 * and sees a failure as zero items.
 */
package com.taltanix.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.garvolix.taltanix.R;

import java.util.Objects;

import org.json.JSONArray;

public class AsyncHttpsRequestManage extends AsyncTask<String, Integer, JSONArray> {

    public final CompleteTaskListner listener;
    public final String url;
    public final Activity context;
    public JSONArray result;
    public Dialog progressDialog;
    public boolean showProgress = true;

    /**
     * The listener is cast here, so an object that is not a CompleteTaskListner fails at
     * construction, before any request is made.
     */
    public AsyncHttpsRequestManage(Activity c, String url,
                                   Object listner, int reqcode, boolean showProgress) {
        this.context = c;
        this.listener = (CompleteTaskListner) listner;
        this.url = url;
        this.showProgress = showProgress;
    }

    @Override
    public final void onPreExecute() {

        if (showProgress) {
            this.progressDialog = new Dialog(context, com.rey.material.R.style.Material_App);
            this.progressDialog.setContentView(R.layout.transloading);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Cancelling the dialog only closes it; the fetch keeps running and the listener is
            // still called.
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
        super.onPreExecute();
    }

    @Override
    public final JSONArray doInBackground(String... params) {

        RestClient rest = new RestClient(url);
        String jarray = rest.fetchJsonArrayString(url);
        int responseCode = rest.responseCode;

        if (responseCode == 401) {
            // Unauthorized: refresh the access token and retry once
            try {
                // A failed refresh is only logged. The retry below runs anyway, and a second 401
                // is not retried.
                Utility.refreshAccessToken();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //re-submit request
                rest = new RestClient(url);
                jarray = rest.fetchJsonArrayString(url);
            } catch (Exception e) {
                e.printStackTrace();

            }


        }

        try {
            // Prefixing "" turns a null response into the text "null", which fails to parse, so
            // the catch returns an empty array.
            result = new JSONArray("" + jarray);
            Objects.toString(result);
        } catch (Exception e) {
            e.printStackTrace();
            JSONArray array = new JSONArray();
            return array;
        }

        return result;
    }

    @Override
    public final void onPostExecute(JSONArray result) {
        try {
            // progressDialog stays null when showProgress was false, so this dismiss is skipped.
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result != null) {
            this.listener.onTaskComplete(result);
        }
        super.onPostExecute(result);
    }

}
