/*
 * Runs one favorites request off the UI thread and applies its result on the UI thread, with the
 * request chosen by actionType. onPreExecute shows a transparent loading dialog. doInBackground
 * runs fetchData, and if the reply carries an expired_token or invalid_token error it refreshes
 * the access token and repeats fetchData once. onPostExecute dismisses the dialog, then either
 * records an analytics event and clears favorite lists, or shows the server error. For a 422
 * status it also resets the matching search result row. Callers must set adInfo, and for the
 * clear-all action also allFragment and soldFragment, before execute.
 */
package com.taltanix.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncActionForAd extends AsyncTask {

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole
     * request.
     */
    public Dialog loadingDialog;
    public int actionType;
    public Activity activity;
    /**
     * Rebuilt on every fetchData call, so the token retry uses the same URL again.
     */
    public String requestUrl;
    public MarkAdInfo adInfo;
    /**
     * Used only by the clear-all branch of onPostExecute, where both are cast to FavoritePager and
     * must be set by the caller.
     */
    public Fragment allFragment;
    public Fragment soldFragment;

    public AsyncActionForAd(Activity activity, int actionType, MarkAdInfo adInfo) {
        this.requestUrl = "";
        this.activity = activity;
        this.actionType = actionType;
        this.adInfo = adInfo;
    }

    /**
     * Leaves every field null or zero, and fetchData reads adInfo in each branch, so fields must
     * be assigned before the task runs.
     */
    public AsyncActionForAd() {
    }

    public final JSONObject fetchData() {

        RestClient client;
        HashMap<String, String> credentials = new HashMap<>();
        // Starts as an empty object so the caller gets a non-null result even when the request
        // throws.
        JSONObject responseJson = new JSONObject();

        // Code 768 removes one favorite with a DELETE whose ad id is in the query string.
        if (actionType == 768) {
            requestUrl = Url.favoriteUrl+"?ad_id="+adInfo.adId;
            client = new RestClient(requestUrl);
            try {
                responseJson = client.delete(requestUrl);
                responseJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 625) {
            requestUrl = Url.favoriteItemUrl;
            client = new RestClient(requestUrl);
            credentials.put("ad_id", ""+adInfo.adId);
            try {
                // The ad id is sent both as the last path segment and in the body map. The page
                // view is sent only when the status code is exactly 200.
                responseJson = client.putMap(requestUrl+adInfo.adId, credentials);
                if (client.responseCode == 200) {
                    Utility.sendPageView(MyApplication.appContext, "favorite-android", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other code clears a whole list. adUrl "ads" clears both the forsale and sold
            // lists with two DELETE calls; any other value clears only sold. An empty requestUrl2
            // means the second call is skipped.
            String requestUrl2 = "";
            if ("ads".equalsIgnoreCase(adInfo.adUrl)) {
                requestUrl = Url.favoritesUrl + "?status=" + "forsale";
                requestUrl2 = Url.favoritesUrl + "?status=" + "sold";
            } else {
                requestUrl = Url.favoritesUrl + "?status=" + "sold";
            }
            client = new RestClient(requestUrl);
            try {
                responseJson = client.delete(requestUrl);
                responseJson.toString();
                if (requestUrl2.length() > 0) {
                    // When two calls are made, only the second reply is returned to onPostExecute.
                    responseJson = client.delete(requestUrl2);
                }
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

            // The token is refreshed at most once. If the refresh fails or throws, the first reply
            // is returned unchanged.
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
    public final void onPostExecute(Object object) {
        JSONObject result = (JSONObject) object;
        // Kept in a local so the error branch can check its type for SearchResult.
        Activity activity = this.activity;
        // Dismissal is wrapped in try because the dialog's window may no longer be attached by the
        // time the result arrives.
        super.onPostExecute(result);
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MarkAdInfo info = this.adInfo;
        try {
            String error = "";
            // A reply counts as success only when a "success" field reads "true", ignoring case. A
            // missing field falls through to the error check.
            if (result != null && result.has("success") && result.getString("success").equalsIgnoreCase("true")) {
                if (actionType == 625) {
                    MyApplication.trackEvent("Suosikit", "Lisää suosikkeihin", "");
                } else if (actionType == 768) {
                    MyApplication.trackEvent("Suosikit", "Poista suosikeista", "");
                } else {
                    // For adUrl "ads", seen ids are cleared and both pagers are emptied. For
                    // "sold", only the sold pager is emptied. Any other value does nothing.
                    Fragment fragment = soldFragment;
                    if (info.adUrl.equalsIgnoreCase("ads")) {
                        Utility.seenIds.clear();
                        ((FavoritePager) allFragment).clearFavourites();
                        ((FavoritePager) fragment).clearFavourites();
                        MyApplication.trackEvent("Suosikit", "Poista suosikeista - All", "");
                    } else if (info.adUrl.equalsIgnoreCase("sold")) {
                        ((FavoritePager) fragment).clearFavourites();
                        MyApplication.trackEvent("Suosikit", "Poista suosikeista - Sold", "");
                    }
                }
            } else if (result != null && result.has("error")) {
                try {
                    error = error + result.get("error");
                    // Status is compared as text, so a numeric 422 and the string "422" both
                    // match.
                    if ("422".equalsIgnoreCase("" + result.get("status"))) {
                        // Removes the ad's id, as a string, from the shared seenIds set.
                        Utility.seenIds.remove(""+info.adId);
                        if (activity instanceof SearchResult) {
                            // info.position must index the adapter's current items. The row's
                            // isDamaged flag is reset, then both the list and the visible pagers
                            // are refreshed.
                            CarObjBean carObj = ((CarObjBean) ((SearchResult) activity).resultAdapter.getItem(info.position));
                            carObj.isDamaged = false;
                            ((SearchResult) activity).resultAdapter.notifyDataSetChanged();
                            ((SearchResult) activity).updateVisiblePagers(info.position, false);
                        }
                    }
                } catch (Exception eX) {
                    eX.printStackTrace();
                }

                // A toast appears only when the error text is not blank. A reply with neither
                // success nor error shows nothing.
                if (error.trim().length() > 0) {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }


    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // The dialog is cancelable, but dismissing it does not stop the background request.
        loadingDialog = new Dialog(activity, com.rey.material.R.style.Material_App);
        loadingDialog.setContentView(R.layout.transloading);
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
}
