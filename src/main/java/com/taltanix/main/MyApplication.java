package com.taltanix.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.appnexus.opensdk.ANGDPRSettings;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanlerex.userreport.UserReport;
import com.taltanix.models.CarObjBean;
import com.welredor.android.WelredorSdk;
import com.garvolix.taltanix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application. Its static context fields are set first in onCreate, before anything touches
 * Utility, whose static initializers read MyApplication.c. Analytics go to Firebase Analytics and,
 * once a tracker exists, to Google Analytics; collection follows the consent stored by CMPconfig.
 */
public class MyApplication extends Application {

    public static Context c;
    public static Context appContext;
    public static Context context;
    public static MyApplication instance;

    public static String deviceName = "";
    /** Set false by Search's consent callback for a logged-out user. */
    public static boolean k;

    public static GoogleAnalytics googleAnalytics;
    public static Tracker tracker;
    public static FirebaseAnalytics firebaseAnalytics;
    public static DataSync dataSync;

    public UserReport userReport;
    public WelredorSdk welredor;

    /** Work run once a login attempt has finished. */
    public interface DataSync {
        void sync();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        c = getApplicationContext();
        appContext = c;
        context = c;
        deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        userReport = new UserReport();
        welredor = new WelredorSdk(this);
        initialize();
    }

    public static MyApplication getApp() {
        return instance;
    }

    public UserReport getUserReport() {
        return userReport;
    }

    public WelredorSdk getWelredor() {
        return welredor;
    }

    /**
     * Creates the Firebase and Google Analytics instances once; collection stays off until
     * setupTracking finds the consent CMPconfig stores.
     */
    public void initialize() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(c != null ? c : this);
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
        // CMPconfig applies the consent to it before any tracker is asked for.
        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(c != null ? c : this);
        }
    }

    /**
     * Applies the stored analytics consent ("EnableFirebase", written by CMPconfig) to Firebase and
     * Google Analytics.
     */
    public static void setupTracking() {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(c).getBoolean("EnableFirebase", false);
        getAnalytics().setAnalyticsCollectionEnabled(enabled);
        if (googleAnalytics != null) {
            googleAnalytics.setAppOptOut(!enabled);
        }
    }

    /** Passes the stored TCF consent on to the ad SDK. */
    public static void updateANGDPRSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        ANGDPRSettings.setConsentRequired(c, prefs.getInt("IABTCF_gdprApplies", 1) == 1);
        ANGDPRSettings.setConsentString(c, prefs.getString("IABTCF_TCString", ""));
    }

    public static void setLocale(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static FirebaseAnalytics getAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(c);
        }
        return firebaseAnalytics;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return getAnalytics();
    }

    /** The Google Analytics tracker, created on first use with the stored opt-out applied. */
    public Tracker getTracker() {
        if (tracker == null) {
            if (googleAnalytics == null) {
                googleAnalytics = GoogleAnalytics.getInstance(c != null ? c : this);
            }
            googleAnalytics.setAppOptOut(!PreferenceManager.getDefaultSharedPreferences(c).getBoolean("EnableFirebase", false));
            tracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public static void logEvent(Bundle params, String eventName) {
        getAnalytics().logEvent(eventName, params);
    }

    public static void logAnalyticsEvent(Bundle params, String eventName) {
        logEvent(params, eventName);
    }

    public static void logItemEvent(Bundle params, String eventName) {
        logEvent(params, eventName);
    }

    /** A Google Analytics event; skipped while no tracker exists (no analytics consent yet). */
    public static void trackEvent(String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public static void sendGaEvent(String category, String action, String label) {
        trackEvent(category, action, label);
    }

    /** The same category/action/label event, sent to Firebase as well as Google Analytics. */
    public static void showFirebaseEventsTypes(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("event_category", category);
        params.putString("event_action", action);
        params.putString("event_label", label);
        logEvent(params, "button_clicks");
        trackEvent(category, action, label);
    }

    public static void trackScreen(String screenName, String screenClass) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
        logEvent(params, FirebaseAnalytics.Event.SCREEN_VIEW);
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void logScreenView(String screenName, String screenClass) {
        trackScreen(screenName, screenClass);
    }

    public static void trackScreenView(String screenName, String screenClass) {
        trackScreen(screenName, screenClass);
    }

    /**
     * Logs a list of ads as one event with an items array; startIndex is the list position of the
     * first ad.
     */
    public static void trackItems(List<CarObjBean> cars, String listName, int startIndex, String eventName) {
        ArrayList<Parcelable> items = new ArrayList<>();
        int index = startIndex;
        for (CarObjBean car : cars) {
            Bundle item = getItemBundle(car.makeName + " " + car.modelName, car.subtype, car.makeName,
                    car.modelName, car.year, "", car.price, car.model);
            item.putLong(FirebaseAnalytics.Param.INDEX, index++);
            items.add(item);
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, listName);
        params.putParcelableArray(FirebaseAnalytics.Param.ITEMS, items.toArray(new Parcelable[0]));
        logEvent(params, eventName);
    }

    public static void logItemListEvent(List<CarObjBean> cars, String listName, int startIndex, String eventName) {
        trackItems(cars, listName, startIndex, eventName);
    }

    public static void logViewItemList(List<CarObjBean> cars, String listName, int startIndex, String eventName) {
        trackItems(cars, listName, startIndex, eventName);
    }

    public static void trackSelectItem(List<CarObjBean> cars, String listName, int startIndex, String eventName) {
        trackItems(cars, listName, startIndex, eventName);
    }

    /** One ad as an analytics item. Values are taken as text, whatever type the caller holds. */
    public static Bundle getItemBundle(Object itemName, Object category, Object make, Object model,
                                       Object year, Object seller, Object price, Object itemId) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(itemName));
        item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, String.valueOf(category));
        item.putString(FirebaseAnalytics.Param.ITEM_BRAND, String.valueOf(make));
        item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, String.valueOf(model));
        item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY2, String.valueOf(year));
        item.putString(FirebaseAnalytics.Param.AFFILIATION, String.valueOf(seller));
        item.putString(FirebaseAnalytics.Param.PRICE, String.valueOf(price));
        item.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(itemId));
        return item;
    }

    public static Bundle buildItemBundle(String itemName, String category, String make, String model,
                                         String year, String seller, String price, String itemId) {
        return getItemBundle(itemName, category, make, model, year, seller, price, itemId);
    }

    /** An ad as an analytics item, for the vehicle-info link: price with its currency. */
    public static Bundle createItem(Object itemName, Object price, Object currency, Object description,
                                    Object shortDescription, Object seller, Object sellerCompany, Object itemId) {
        Bundle item = new Bundle();
        item.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(itemName));
        item.putString(FirebaseAnalytics.Param.PRICE, String.valueOf(price));
        item.putString(FirebaseAnalytics.Param.CURRENCY, String.valueOf(currency));
        item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, String.valueOf(description));
        item.putString(FirebaseAnalytics.Param.ITEM_VARIANT, String.valueOf(shortDescription));
        item.putString(FirebaseAnalytics.Param.AFFILIATION, String.valueOf(seller));
        item.putString(FirebaseAnalytics.Param.ITEM_BRAND, String.valueOf(sellerCompany));
        item.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(itemId));
        return item;
    }
}
