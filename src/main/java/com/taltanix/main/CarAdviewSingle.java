/*
 * Shows a single car ad, chosen by an ad identifier or a VIN passed in the launching Intent.
 * onCreate checks the network, opens the local Database, registers the back callback and sets the
 * shared search flags from the stored user, then builds the query and starts GetsingleidDetails.
 * That task shows a loading dialog and calls the car search URL on a background thread, retrying
 * once after a token refresh on 401. It then parses the first element of the returned JSON array.
 * On success a CarPager is added to R.id.carframe and its loader is started; otherwise a toast is
 * shown and the activity closes.
 */
package com.taltanix.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.taltanix.handler.Database;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullCarObj;
import com.taltanix.models.FullUser;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarAdviewSingle extends BaseFragmentActivity {

    public Database database;
    /**
     * Query text placed after "?" on the search URL, for example "vin=ABC123". It stays empty when
     * neither extra is present, and in that case no task is started.
     */
    public String query;
    public FullUser user;

    public CarAdviewSingle() {
        query = "";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stores this screen's name in Utility.pendingUuid; onResume sets it again, so it holds
        // this name whenever the activity comes back to the foreground.
        Utility.pendingUuid = "CarAdviewSingle";
        // Without a network the activity shows a toast and finishes before any layout is set; the
        // return skips all remaining setup.
        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent startIntent = getIntent();
        // The theme is applied before setContentView when either extra is present, so the layout
        // inflates with R.style.MyActivityTheme.
        if (startIntent != null && startIntent.getExtras() != null
                && (startIntent.getExtras().get("fullAdId") != null || startIntent.getExtras().containsKey("vin")))
            setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.caradviewsingle_layout);
        database = new Database(CarAdviewSingle.this);
        database.openDatabase();
        getOnBackPressedDispatcher().addCallback(this, new CarAdviewSingle$1(this));
        // A non-empty refresh token counts as logged in. Only then is the user read from the
        // Database, and isSearchActive becomes true only for user type "D" (case ignored).
        if (Utility.getRefreshToken().length() > 0) {
            user = database.getUser(Utility.getUserId());
            if (user.userType != null && user.userType.equalsIgnoreCase("D")) {
                Utility.isSearchActive = true;
            } else {
                Utility.isSearchActive = false;
            }
            Utility.lastQuery = user.gender;
        } else {
            Utility.lastQuery = "";
        }
        Object obj = getIntent();
        if (obj != null) {
            if (((Intent) (obj)).getExtras() != null) {
                // fullAdId is checked first, so it wins when both extras are present. An id of
                // "42" gives the query "identificationList=42".
                if (((Intent) (obj)).getExtras().get("fullAdId") != null) {
                    setTheme(R.style.MyActivityTheme);
                    query = (new StringBuilder()).append("identificationList=").append(((Intent) (obj)).getExtras().getString("fullAdId")).toString();
                    new GetsingleidDetails().execute(new String[0]);
                } else
                if (((Intent) (obj)).getExtras().containsKey("vin")) {
                    setTheme(R.style.MyActivityTheme);
                    query = (new StringBuilder()).append("vin=").append(((Intent) (obj)).getExtras().getString("vin")).toString();
                    new GetsingleidDetails().execute(new String[0]);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        Utility.pendingUuid = "CarAdviewSingle";
        super.onResume();
    }

    /**
     * Assigned in onPreExecute so that onDestroy can reach the task's loading dialog.
     */
    private GetsingleidDetails detailsTask;

    @Override
    public void onDestroy() {
        // A dialog still showing is dismissed so its window does not outlive the activity.
        if (detailsTask != null && detailsTask.progressDialog != null && detailsTask.progressDialog.isShowing())
            detailsTask.progressDialog.dismiss();
        super.onDestroy();
    }

    public class GetsingleidDetails extends AsyncTask<String, String, CarObjBean> {

        public Dialog progressDialog;
        /**
         * Kept as a field so that onPostExecute can read responseCode and responseBody from the
         * last request made.
         */
        public RestClient restClient;

        @Override
        public final CarObjBean doInBackground(String as[]) {
            CarObjBean carobjbean = null;
            try {
                String s = (new StringBuilder()).append(Url.carSearchUrl).append("?").append(query).toString();
                restClient = new RestClient(s);
                String s1 = restClient.fetchJsonArrayString(s);
                // Retry once after refreshing the access token
                if (restClient.responseCode == 401) {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception exception1) {
                        exception1.printStackTrace();
                    }
                    restClient = new RestClient(s);
                    s1 = restClient.fetchJsonArrayString(s);
                }
                // Only a 200 response is parsed. A null body or an empty array leaves the result
                // null.
                if (restClient.responseCode == 200) {
                    FullCarObj fullcarobj = new FullCarObj();
                    if (s1 != null) {
                        JSONArray jsonarray = new JSONArray((new StringBuilder()).append(s1).append("").toString());
                        if (jsonarray.length() > 0)
                            carobjbean = fullcarobj.parseCar(jsonarray.getJSONObject(0));
                    }
                }
            } catch (Exception exception) {
                // Any network or JSON exception is printed, and the method returns null.
                exception.printStackTrace();
            }
            return carobjbean;
        }

        @Override
        public final void onPostExecute(CarObjBean carobjbean) {
            super.onPostExecute(carobjbean);
            if (progressDialog != null && !CarAdviewSingle.this.isFinishing())
                progressDialog.dismiss();
            // 200 with a parsed car shows the pager. 200 with no car, or any other code, shows
            // nodatafound and finishes.
            if (restClient.responseCode == 200) {
                if (carobjbean != null) {
                    CarPager carpager = CarPager.newInstance(carobjbean, 0, 1);
                    // commitAllowingStateLoss lets the fragment be added even if the activity's
                    // state has already been saved.
                    getSupportFragmentManager().beginTransaction().add(R.id.carframe, carpager).commitAllowingStateLoss();
                    (new Handler()).postDelayed(new CarAdviewSingle$GetsingleidDetails$1(carpager), 100L);
                } else {
                    Toast.makeText(CarAdviewSingle.this, (new StringBuilder()).append("").append(getString(R.string.nodatafound)).toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                JSONObject jsonobject;
                try {
                    // The error body is parsed as a JSON object; if parsing fails the object is
                    // null and key inspection is skipped.
                    jsonobject = new JSONObject(restClient.responseBody);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    jsonobject = null;
                }
                if (jsonobject != null) {
                    // Reads the first entry other than "status"; its value is not used further
                    Iterator<String> iterator = jsonobject.keys();
                    while (iterator.hasNext()) {
                        String s = iterator.next();
                        try {
                            if (!"status".equalsIgnoreCase(s)) {
                                Objects.toString(jsonobject.get(s));
                                break;
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                // The same toast and finish follow every non-200 response, whatever the error body
                // contained.
                Toast.makeText(CarAdviewSingle.this, (new StringBuilder()).append("").append(getString(R.string.nodatafound)).toString(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public final void onPreExecute() {
            detailsTask = this;
            // A full-screen Material_App dialog with a transparent background shows the
            // transloading layout. Being cancelable, it can be dismissed with back while the task
            // keeps running.
            progressDialog = new Dialog(CarAdviewSingle.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            // The dialog is shown only while the activity is not finishing.
            if (!CarAdviewSingle.this.isFinishing())
                progressDialog.show();
        }

    }

}
