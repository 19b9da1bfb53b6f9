/*
 * Hides or unhides a single ad through the hidden-ads endpoint on a background thread, using the
 * same loading dialog and single token-refresh retry as the favorites task. actionType 756 sends a
 * DELETE to hiddenAdUrl/<carAd.model>. Code 644 fetches the same URL and parses the response body.
 * Any other code returns an empty object and makes no request. onPostExecute dismisses the dialog,
 * does nothing more on success, and shows a toast for either an "ERROR" status with error_messages
 * or a 422 status with an error field.
 */
package com.taltanix.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.taltanix.models.CarObjBean;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncActionForHideAd extends AsyncTask {

    public Dialog loadingDialog;
    public final Activity activity;
    public final int actionType;
    /**
     * Its model field supplies the path segment for both action types.
     */
    public final CarObjBean carAd;
    /**
     * Overwritten on each fetchData call.
     */
    public String requestUrl = "";

    public AsyncActionForHideAd(Activity activity, int actionType, CarObjBean carAd) {
        this.activity = activity;
        this.actionType = actionType;
        this.carAd = carAd;
    }

    public final JSONObject fetchData() {
        RestClient client;
        // Stays empty when actionType matches neither code or the request throws. doInBackground
        // then sees no error and retries nothing.
        JSONObject responseJson = new JSONObject();

        if (actionType == 756) {
            requestUrl = Url.hiddenAdUrl+"/"+carAd.model;
            client = new RestClient(requestUrl);
            try {
                responseJson = client.delete(requestUrl);
                responseJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 644) {
            requestUrl = Url.hiddenAdUrl+"/"+carAd.model;
            client = new RestClient(requestUrl);
            try {
                client.fetchJsonObject();
                // The reply is parsed from the client's stored responseBody rather than from a
                // return value. A body that is not valid JSON throws, which is caught, and the
                // empty object is returned.
                responseJson = new JSONObject(client.responseBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return responseJson;
    }

    @Override
    public final Object doInBackground(Object[] params) {

        JSONObject responseData = new JSONObject();
        try {
            responseData = fetchData();

            // Retries fetchData once after a successful token refresh. Otherwise the first reply
            // is returned.
            if (responseData.has("error") && (responseData.getString("error").equalsIgnoreCase("expired_token") || responseData.getString("error").equalsIgnoreCase("invalid_token"))) {
                boolean tokenSuccess = false;
                try {
                    tokenSuccess = Utility.refreshAccessToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tokenSuccess) {
                    responseData = fetchData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseData;
    }

    @Override
    public final void onPostExecute(Object responseObject) {
        JSONObject responseJson = (JSONObject) responseObject;
        super.onPostExecute(responseObject);
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On success nothing is shown beyond closing the dialog.
            if (responseJson != null && responseJson.has("success") && responseJson.getString("success").equalsIgnoreCase("true")) {
            } else if (responseJson != null && responseJson.has("status") && responseJson.getString("status").equalsIgnoreCase("ERROR")) {
                String result = "";
                // Only this nested shape is read. A status of ERROR without result.error_messages
                // produces no toast.
                if(responseJson.has("result") && responseJson.getJSONObject("result").has("error_messages")){
                    JSONObject errorJson =  responseJson.getJSONObject("result").getJSONObject("error_messages");
                    Iterator<String> iter = errorJson.keys();
                    // only the first readable error message is shown
                    while (iter.hasNext()) {
                        String key = iter.next();
                        try {
                            // If reading a key throws, the loop moves on to the next key instead
                            // of stopping.
                            result = result + errorJson.get(key);
                            break;
                        } catch (Exception eX){
                            eX.printStackTrace();
                        }
                    }
                }
                if (result.trim().length() > 0) {
                    Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                }
            } else if (responseJson != null && responseJson.has("status")) {
                String result = "";
                // Any status other than ERROR or 422 is ignored silently.
                if("422".equalsIgnoreCase(responseJson.getString("status"))){
                    if (responseJson != null && responseJson.has("error")) {
                        try {
                            result = result + responseJson.get("error");
                        } catch (Exception eX) {
                            eX.printStackTrace();
                        }
                        if (result.trim().length() > 0) {
                            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Cancelable, but dismissing it leaves the request running.
        loadingDialog = new Dialog(activity, com.rey.material.R.style.Material_App);
        loadingDialog.setContentView(R.layout.transloading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
}
