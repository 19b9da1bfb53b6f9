/*
 * Base activity that keeps process-wide state in Utility and in the shared session-manager
 * instance in step with the activity lifecycle. onStart and onStop count started activities in
 * Utility.pendingRequestCount, and when the count reaches zero onStop clears favourites and sets
 * flags. onCreate and onDestroy count sessions, and onDestroy may relaunch Search. The class also
 * shows the welcome and login dialogs, hides the keyboard on taps outside a focused text field and
 * copies a GPS fix after request 503. An inner task loads accessory groups from a cache file or
 * the network into Utility.pendingItems.
 */
package com.taltanix.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.taltanix.main.InAppWeb;
import com.taltanix.main.MyApplication;
import com.taltanix.main.Search;
import com.taltanix.models.AcsrsFullObjAdPost;
import com.garvolix.taltanix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

import userauthentication.LoginFragment;
import userauthentication.WelcomeFragment;

public class BaseFragmentActivity extends AppCompatActivity implements  WelcomeFragment.OnFragmentInteractionListener, LoginFragment.OnFragmentInteractionListener, LocationChangeListener {



    /**
     * Not assigned in this class; every use here checks it for null first.
     */
    public GPSTracker gpsTracker;

    public static String getCurrentDate() {
        // Locale.US keeps the digits ASCII whatever the device locale, so stored dates compare
        // consistently as strings in showWelcomeIfNeeded.
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return localSimpleDateFormat.format(new Date());
    }

    @Override
    public void onLocationChanged() {
        // Location updates stop after the first change report.
        if(this.gpsTracker != null){

            this.gpsTracker.stopLocationUpdates();
        }

    }

    @Override
    public final void openScreen(String identity, HashMap params, FragmentActivity fActivity) {
        // params and fActivity are ignored; the call is routed to onLoginChoice with an empty
        // actparam.
        onLoginChoice(identity,"");
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {

        // Focus is captured before dispatch so the check runs only when a text field was focused
        // at the time of the tap. w below is read again after dispatch and may be a different
        // view.
        View view = this.getCurrentFocus();
        boolean execOK = false ;
        try {
            execOK = super.dispatchTouchEvent(event);
            // Hide the keyboard when the user taps outside the focused text field
            if (view instanceof EditText) {
                View w = this.getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into w's parent coordinates for comparison with
                // its bounds. For w at left 20 and screen x 20, a raw x of 10 gives x = 10 + 20 -
                // 20 = 10, which is left of the field.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];
                // Only ACTION_UP hides the keyboard, so a drag that ends outside the field also
                // hides it. Exceptions are logged and the dispatch result is still returned.
                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  execOK;
    }

    @Override
    public final void onLoginChoice(String identity, String actparam) {
        // WELCOME shows only while isTrackingEnabled is false. LOGIN sets that flag, and this
        // class never clears it, so welcome requests are ignored after a login dialog. Unknown
        // identities do nothing.
        if("WELCOME".equalsIgnoreCase(identity)) {
            if (!Utility.isTrackingEnabled) {
                final WelcomeFragment welcomeFrag = WelcomeFragment.newInstance(0, actparam);
                welcomeFrag.show(getSupportFragmentManager(), "dialog");
            }
        }
        else if("LOGIN".equalsIgnoreCase(identity)) {

            final LoginFragment loginF = new LoginFragment();
            Utility.isTrackingEnabled = true;
            Bundle ParamList = new Bundle();

            ParamList.putString("actparam", actparam);
            loginF.setArguments(ParamList);

            loginF.show(getSupportFragmentManager(), "dialog");

        }
        else if("FORGOTPASS".equalsIgnoreCase(identity)) {
            openInAppForgotWeb();
        }



    }

    /**
     * Tries an external ACTION_VIEW for the reset URL first. Only when no app handles it does it
     * fall back to InAppWeb, passing the same URL under the shareurl extra.
     */
    private void openInAppForgotWeb() {
        String inAppUrl = Url.forgotPasswordUrl;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(inAppUrl));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent inAppWeb = new Intent();
            inAppWeb.setClass(this, InAppWeb.class);
            inAppWeb.putExtra("shareurl", Url.forgotPasswordUrl);
            startActivity(inAppWeb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Copies the tracker's last fix into the pending favourite coordinates and stops updates.
        // A latitude of zero is treated as no fix.
        if(requestCode == 503){
            if(this.gpsTracker != null) {
                if (gpsTracker.location != null) {
                    // Latitude is refreshed from location before the zero test, so a current fix
                    // counts even if latitude was 0 before.
                    gpsTracker.latitude = gpsTracker.location.getLatitude();
                }

                if (gpsTracker.latitude != 0) {
                    if (gpsTracker.location != null) {
                        gpsTracker.latitude = gpsTracker.location.getLatitude();
                    }
                    Utility.pendingFavLat = "" + gpsTracker.latitude;
                    if (gpsTracker.location != null) {
                        gpsTracker.longitude = gpsTracker.location.getLongitude();
                    }
                    // Longitude keeps its previous value when location is null.
                    Utility.pendingFavLng = "" + gpsTracker.longitude;
                    gpsTracker.stopLocationUpdates();
                }
            }
            if (gpsTracker != null && gpsTracker.location != null) {
                gpsTracker.latitude = gpsTracker.location.getLatitude();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getApplication();
            // Lazily create the shared session manager
            if (GoogleAnalyticsSessionManager.instance == null) {
                GoogleAnalyticsSessionManager manager = new GoogleAnalyticsSessionManager();
                manager.sessionCount = 0;
                manager.targetClass = null;
                GoogleAnalyticsSessionManager.instance = manager;
            }
            // The instance is created on first use with a count of 0 and no targetClass. Each
            // created activity adds one session, and onDestroy subtracts one without going below
            // zero.
            GoogleAnalyticsSessionManager.instance.sessionCount++;
            ((MyApplication) getApplication()).initialize();
            MyApplication.setupTracking();
        }
        catch(Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            GoogleAnalyticsSessionManager manager = GoogleAnalyticsSessionManager.instance;
            // If no instance exists, the resulting exception is only logged.
            manager.sessionCount = Math.max(manager.sessionCount - 1, 0);
        }
        catch(Exception e){
            e.printStackTrace();

        }

        // Runs only when no activity is between onStart and onStop. onStop has already decremented
        // the counter by the time onDestroy runs.
        if (Utility.pendingRequestCount == 0) {

            GoogleAnalyticsSessionManager manager = GoogleAnalyticsSessionManager.instance;
            Class<?> cls = manager.targetClass;
            int cnt = manager.sessionCount;
            // With more than one session left and a target class recorded, the loop steps the
            // count down to exactly 0, so 3 reaches 0 after three passes.
            if(cnt > 1 && cls != null){
                while (GoogleAnalyticsSessionManager.instance.sessionCount > 0) {
                    GoogleAnalyticsSessionManager.instance.sessionCount =
                            Math.max(GoogleAnalyticsSessionManager.instance.sessionCount - 1, 0);
                }
            }
            try {
                // Search is relaunched only after onResume has recorded targetClass and the pending
                // token names one of these screens.
                if(cls != null &&
                        (
                                "Savedsearch".equalsIgnoreCase(Utility.pendingToken) ||
                                        "Favourites".equalsIgnoreCase(Utility.pendingToken) ||
                                        "OwnAdActivity".equalsIgnoreCase(Utility.pendingToken)
                        )
                ){
                    Intent searchInent = new Intent(this, Search.class).putExtra("isCallCMP", false);
                    startActivity(searchInent);

                }
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {

        try {
            // The flag is cleared before the fetch, so user info is requested once and later
            // resumes skip it.
            if (Utility.isAdsEnabled && Utility.getRefreshToken().length() > 0) {
                Utility.isAdsEnabled = false;
                new GetUserinfo(this).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.onResume();

            // Guests, meaning no refresh token or user id "0", get the daily welcome check unless
            // pendingUuid is SplashScreen.
            if ((Utility.getRefreshToken().length() == 0 || Utility.getUserId().equalsIgnoreCase("0")) && !"SplashScreen".equalsIgnoreCase(Utility.pendingUuid))
                showWelcomeIfNeeded();

            // pendingUuid also picks the transition: anim_actup with stay for CarAdviewSingle,
            // otherwise pull_in_from_left with push_out_to_left.
            if (Utility.pendingUuid.equalsIgnoreCase("CarAdviewSingle"))
                overridePendingTransition(R.anim.anim_actup, R.anim.stay);
            else
                overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_left);

            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            // A null or empty process list makes the lookup throw. The error is logged and
            // targetClass keeps its previous value.
            try {
                // What gets stored is the class of the process-info object, so targetClass serves as a
                // set or unset marker for onDestroy.
                ActivityManager.RunningAppProcessInfo foregroundTaskInfo = am.getRunningAppProcesses().get(0);
                Class<?> clazz = foregroundTaskInfo.getClass();
                GoogleAnalyticsSessionManager.instance.targetClass = clazz;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When no date is stored yet, today's date is only recorded and nothing is shown. After that
     * the dialog appears on the first call of each new day. The date is saved even when
     * isTrackingEnabled suppresses the dialog. The comparison is plain string equality, so any
     * different date counts as new, earlier or later.
     */
    public final void showWelcomeIfNeeded() {

        String oncedaydate = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        oncedaydate  = prefs.getString("oncedaydate", "");

        // Show the welcome dialog at most once per day
        if(oncedaydate.trim().length() == 0){
            String curDate = getCurrentDate();
            Utility.saveOncePerDayDate(curDate);
        }
        else if(!oncedaydate.equals(getCurrentDate())) {



            if(!Utility.isTrackingEnabled) {
                final WelcomeFragment welcomeFrag = WelcomeFragment.newInstance(0, "WEL");
                welcomeFrag.show(getSupportFragmentManager(), "dialog");
            }

            String currentDate = getCurrentDate();

            Utility.saveOncePerDayDate(currentDate);

        }


    }


    @Override
    public final void onStart() {
        try {
            // The increment here pairs with the decrement in onStop. If isEnabled is set, this
            // start clears it and sets isPremium.
            ++Utility.pendingRequestCount;
            if(Utility.isEnabled){
                Utility.isEnabled = false;
                Utility.isPremium = true;
            }
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStop() {
        // When the last started activity stops, favourites are replaced with an empty list,
        // isEnabled and hasPendingAction are set and GPS updates stop. The !isEnabled check keeps
        // this from repeating until onStart clears isEnabled again.
        --Utility.pendingRequestCount;
        if(Utility.pendingRequestCount == 0 && !Utility.isEnabled){
            Utility.favoriteItems = new ArrayList<>();
            Utility.isEnabled = true;
            Utility.hasPendingAction = true;
            if(this.gpsTracker != null){
                this.gpsTracker.stopLocationUpdates();
            }
        }
        super.onStop();
    }

    /**
     * A non-static inner task, so it holds the activity, which it uses for the cache file. Its
     * output goes to Utility.pendingItems and the accessories field. doInBackground returns null,
     * so onPostExecute receives null.
     */
    public class GetaccessoriesAndStore extends AsyncTask<String, Integer, ArrayList<AcsrsFullObjAdPost>>{

        /**
         * Set before execute to try the cache file first. It is cleared when the file is missing,
         * empty or unreadable, which switches to the network path.
         */
        public boolean useCache = false;

        @Override
        public final void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        public final ArrayList<AcsrsFullObjAdPost> doInBackground(String... arg0) {

            if (useCache) {

                try {
                    File accFile = AccessoriesCache.getCacheFile(BaseFragmentActivity.this);
                    if (accFile.exists()) {


                        if (accFile.length() > 0) {

                            try {
                                FileInputStream fisAcs = new FileInputStream(accFile);
                                // The buffer is sized from available() and filled by one read
                                // call, and new String uses the platform default charset.
                                int size = fisAcs.available();
                                byte[] buffer = new byte[size];
                                fisAcs.read(buffer);
                                fisAcs.close();

                                String textJson = new String(buffer);
                                this.accessories = new JSONArray(textJson);

                            } catch (IOException e) {
                                e.printStackTrace();
                                this.accessories = null;
                                useCache = false;
                            } catch (Exception e) {

                                e.printStackTrace();
                                this.accessories = null;
                                useCache = false;
                            }
                            // A cache file that fails to parse leaves accessories null and clears
                            // useCache, so a network fetch follows.
                            Objects.toString(this.accessories);
                        } else {
                            useCache = false;
                        }
                    } else useCache = false;
                } catch (Exception e) {
                    useCache = false;
                    e.printStackTrace();
                }


            }


            boolean cacheSaved = false;
            if (!useCache) {
                // With no access token yet, one is refreshed before the fetch.
                if (Utility.getAccessToken().length() == 0) Utility.refreshAccessToken();


                String optionsUrl = Url.optionsUrl + "accessories";
                RestClient rest = new RestClient(optionsUrl);
                String jarray = rest.fetchJsonArrayString(optionsUrl);


                try {


                    // A null response skips parsing and saving, leaving accessories unchanged and
                    // cacheSaved false.
                    if (jarray != null) {
                        this.accessories = new JSONArray("" + jarray);
                        // The parsed array is written to the cache, and cacheSaved decides below
                        // whether the save time is stored.
                        cacheSaved = AccessoriesCache.saveCache(BaseFragmentActivity.this, "" + this.accessories);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    cacheSaved = false;
                }


            }


            // Each group needs a string under the current language code, an accessories array and
            // an "en" name. A missing key throws, is logged and ends the work with the groups read
            // so far kept.
            if (this.accessories != null && this.accessories.length() > 0) {
                try {

                    Utility.pendingItems.clear();
                    for (int i = 0; i < this.accessories.length(); i++) {
                        AcsrsFullObjAdPost accObj = new AcsrsFullObjAdPost();
                        // adPostId holds the localized name and note holds the English name, which
                        // the ordering loop matches on.
                        accObj.adPostId = this.accessories.getJSONObject(i).getString(Utility.languageCode);
                        accObj.options = this.accessories.getJSONObject(i).getJSONArray("accessories");
                        accObj.note = this.accessories.getJSONObject(i).getString("en");

                        Utility.pendingItems.add(accObj);

                    }

                    // Move the main accessory groups to the front of the list
                    for (int i = 0; i < Utility.pendingItems.size(); i++) {
                        // Each matching group is swapped into its fixed slot when the list is long
                        // enough: Safety 0, Interior and comforts 1, Electronics 2, Other 3.
                        AcsrsFullObjAdPost accItemObj = (AcsrsFullObjAdPost) Utility.pendingItems.get(i);

                        if (Utility.pendingItems.size() > 0 && "Safety".equalsIgnoreCase(accItemObj.note)) {
                            Collections.swap(Utility.pendingItems, i, 0);
                        } else if (Utility.pendingItems.size() > 1 && "Interior and comforts".equalsIgnoreCase(accItemObj.note)) {
                            Collections.swap(Utility.pendingItems, i, 1);
                        }

                        if (Utility.pendingItems.size() > 2 && "Electronics".equalsIgnoreCase(accItemObj.note)) {
                            Collections.swap(Utility.pendingItems, i, 2);
                        }

                        if (Utility.pendingItems.size() > 3 && "Other".equalsIgnoreCase(accItemObj.note)) {
                            Collections.swap(Utility.pendingItems, i, 3);
                        }

                        // Recheck the group that was swapped into this index.
                        AcsrsFullObjAdPost movedObj = (AcsrsFullObjAdPost) Utility.pendingItems.get(i);
                        // Going back one index re-examines the group just swapped in, so it too
                        // reaches its slot. Notes [Interior and comforts, X, Safety] end as
                        // [Safety, Interior and comforts, X].
                        if (movedObj != accItemObj && !accItemObj.note.equalsIgnoreCase(movedObj.note)) {
                            i--;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // After this, pendingItems is non-null, though it may be empty.
            if (Utility.pendingItems == null || Utility.pendingItems.size() == 0) {

                Utility.pendingItems = new ArrayList<>();
            }

            // The save time is stored under accessories_time only after a network fetch whose
            // cache write succeeded. commit writes synchronously on this background thread.
            if (cacheSaved) {
                Date d = new Date();
                long nowTime = d.getTime();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("accessories_time", nowTime);
                edit.commit();
            }


            return null;
        }

        @Override
        public final void onPostExecute(ArrayList<AcsrsFullObjAdPost> result) {

            super.onPostExecute(result);

        }

        /**
         * Holds the last parsed accessory array from the cache or the network. It stays null when
         * neither produced one.
         */
        public JSONArray accessories = null;
    }

}
