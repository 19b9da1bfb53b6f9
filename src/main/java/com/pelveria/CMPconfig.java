/*
 * Turns a consent result into stored consent state and applies it to the ad, analytics, tracking
 * and login features. handleConsents reads the GDPR vendor grants and the TCF data map. It builds
 * a JSON object of per-vendor, per-purpose and per-special-feature flags, each with an "accepted"
 * subset, and writes the accepted vendors and the whole object to two files in the cache
 * directory. It then passes the object to applyConsentSettings, which uses only the accepted
 * subsets to set SDK switches and several default-SharedPreferences flags. isPurposeConsentGranted
 * and isWelredorAllowed read two of those flags back, and readVendorConsentFromCache reads the
 * vendor file.
 */
package com.pelveria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appnexus.opensdk.ANDSASettings;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.SDKSettings;
import com.lanlerex.userreport.UserReport;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltanix.main.MyApplication;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The state it shares lives in the default
 * SharedPreferences, the two cache files and MyApplication's static fields.
 */
public class CMPconfig {

    // Handles all the consent data received
    public static void handleConsents(final Activity activity, SPConsents consent) {

        // Sections are added to this object only when their source data exists. A missing grants
        // map or TC data map therefore leaves those keys out, and applyConsentSettings then falls
        // back to empty sets for them.
        JSONObject jsonRootObject = new JSONObject();

        // The full map records every vendor's granted flag, while the accepted map holds only
        // granted vendors. Later checks use has() on the accepted map and never read the values.
        JSONObject jsonVendorsConsentObject = new JSONObject();
        JSONObject jsonVendorsAcceptedObject = new JSONObject();

        JSONObject jsonPurposesConsentObject = new JSONObject();
        JSONObject jsonSpecialFeaturesConsentObject = new JSONObject();

        JSONObject jsonPurposesAcceptedObject = new JSONObject();
        JSONObject jsonSpecialFeaturesAcceptedObject = new JSONObject();

        try {
            // If the consent, its GDPR part or its consent body is null, nothing is written or
            // applied, so previously stored preferences stay in effect.
            if (null != consent && null != consent.getGdpr() && null != consent.getGdpr().getConsent()) {

                Map<String, GDPRPurposeGrants> grants = consent.getGdpr().getConsent().getGrants();

                if (grants != null) {
                    for (Map.Entry<String, GDPRPurposeGrants> entry : grants.entrySet()) {
                        String keyVendorID = entry.getKey();
                        GDPRPurposeGrants valueAllow = entry.getValue();
                        // A JSONException on one vendor is printed and the loop continues with the
                        // next vendor.
                        try {
                           jsonVendorsConsentObject.put(keyVendorID, valueAllow.getGranted());

                           // accepted
                           if (valueAllow.getGranted()) {
                               jsonVendorsAcceptedObject.put(keyVendorID, true);
                           }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    jsonRootObject.put("IABTCF_Vendors", jsonVendorsConsentObject);
                    jsonRootObject.put("IABTCF_Vendors_accepted", jsonVendorsAcceptedObject);
                    // Only the accepted subset is written to VendorConsentAccepted.txt, as the
                    // object's JSON text; readVendorConsentFromCache returns that text.
                    saveVendorConsentToCache(activity, jsonVendorsAcceptedObject+"");
                }

                // purposes & features
                Map mapTCFData = consent.getGdpr().getConsent().getTcData();
                if (mapTCFData != null) {

                    // The TC string is copied into the default preferences under the same key.
                    // commit writes synchronously before the purposes are parsed.
                    if (mapTCFData.containsKey("IABTCF_TCString") && mapTCFData.get("IABTCF_TCString") != null) {
                        String IABTCF_TCString =  mapTCFData.get("IABTCF_TCString") + "";
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                        editor.putString("IABTCF_TCString", IABTCF_TCString);
                        editor.commit();
                    }

                    if (mapTCFData.containsKey("IABTCF_PurposeConsents")) {
                        String IABTCF_PurposeConsents =  mapTCFData.get("IABTCF_PurposeConsents") + "";
                        // Quote characters are removed so that only the bit characters are walked.
                        // Each remaining character is one purpose, numbered from 1.
                        IABTCF_PurposeConsents = IABTCF_PurposeConsents.replaceAll("\"", "");

                        // For example, "1101" yields purposes {1:true, 2:true, 3:false, 4:true}
                        // and accepted {1, 2, 4}. Any character other than '1' counts as false,
                        // and the keys are strings.
                        int i = 1;
                        for (char c : IABTCF_PurposeConsents.toCharArray()) {
                            String value = c+"";
                            jsonPurposesConsentObject.put(i+"", value.equalsIgnoreCase("1") ? true : false);
                            if (value.equalsIgnoreCase("1") ? true : false) {
                                jsonPurposesAcceptedObject.put(i+"", true);
                            }
                            i++;
                        }
                        jsonRootObject.put("IABTCF_Purposes", jsonPurposesConsentObject);
                        jsonRootObject.put("IABTCF_Purposes_accepted", jsonPurposesAcceptedObject);
                    }

                    if (mapTCFData.containsKey("IABTCF_SpecialFeaturesOptIns")) {
                        String IABTCF_SpecialFeaturesOptIns =  mapTCFData.get("IABTCF_SpecialFeaturesOptIns") + "";
                        IABTCF_SpecialFeaturesOptIns = IABTCF_SpecialFeaturesOptIns.replaceAll("\"", "");
                        // Uses the same numbering as the purposes: for "01", feature 1 is false,
                        // feature 2 is true and only "2" is accepted.
                        int i = 1;
                        for (char c : IABTCF_SpecialFeaturesOptIns.toCharArray()) {
                            String value = ""+c;
                            jsonSpecialFeaturesConsentObject.put(i+"", value.equalsIgnoreCase("1") ? true : false);
                            if (value.equalsIgnoreCase("1") ? true : false) {
                                jsonSpecialFeaturesAcceptedObject.put(i+"", true);
                            }
                            i++;
                        }
                        jsonRootObject.put("IABTCF_special_features", jsonSpecialFeaturesConsentObject);
                        jsonRootObject.put("IABTCF_special_features_accepted", jsonSpecialFeaturesAcceptedObject);
                    }
                }

                // save the full consent data and apply it
                saveConfigToCache(activity, jsonRootObject+"");
                // Applying runs after the cache write, so the settings come from the same object
                // that was saved. applyConsentSettings catches its own exceptions.
                applyConsentSettings(activity, jsonRootObject);
                jsonRootObject.toString();
            }
        } catch (Exception e) {
            // Any exception here, such as a JSONException from the root puts, is only printed.
            // Whatever was written or applied before it stays.
            e.printStackTrace();
        }
    }

    // save vendor consent data
    public static void saveVendorConsentToCache(Context context, String data) {
        // FileOutputStream truncates an existing file, so each call replaces the previous vendor
        // set. getBytes uses the platform default charset.
        FileOutputStream fos = null;
        try {
            File cacheDir = context.getCacheDir();
            File file = new File(cacheDir, "VendorConsentAccepted.txt");
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            System.out.println("File saved in cache: " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when the write fails; a close error is
            // only printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // read vendor consent data
    public static String readVendorConsentFromCache(Context context) {
        FileInputStream fis = null;
        // Returns an empty string when the file is missing or when reading fails before the first
        // byte. If reading fails partway, it returns the bytes read so far.
        StringBuilder data = new StringBuilder();
        try {
            File cacheDir = context.getCacheDir();
            File file = new File(cacheDir, "VendorConsentAccepted.txt");

            if (file.exists()) {
                fis = new FileInputStream(file);
                int character;
                while ((character = fis.read()) != -1) {
                    // Each byte is cast to one char, which reproduces the saved text when that
                    // text is ASCII.
                    data.append((char) character);
                }
                System.out.println("File retrieved from cache: " + file.getAbsolutePath());
            } else {
                System.out.println("File not found in cache.");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    // save data in cache
    public static void saveConfigToCache(Context context, String data) {
        FileOutputStream fos = null;
        try {
            File cacheDir = context.getCacheDir();
            // Overwritten on every handleConsents call that reaches the save step, including when
            // every section is absent and the text is just {}.
            File file = new File(cacheDir, "CMPconfigInfo.txt");
            fos = new FileOutputStream(file);
            fos.write(data.getBytes());
            System.out.println("File saved in cache: " + file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // check purpose consent is allowed or not
    public static boolean isPurposeConsentGranted() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        // applyConsentSettings sets this true only when purposes 2 and 3 were both accepted. It
        // reads false before any consent has been applied.
        boolean PurposeConsent =  sharedpreferences.getBoolean("PurposeConsent", false);
        return PurposeConsent;
    }

    // check welredor consent is allowed or not
    public static boolean isWelredorAllowed() {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
        // Set by applyConsentSettings from one vendor ID on every apply. It defaults to false
        // until then.
        boolean allowWelredor =  sharedpreferences.getBoolean("allowWelredor", false);
        return allowWelredor;
    }

    /**
     * Uses only the three *_accepted sections of the object from handleConsents. Each missing
     * section stays an empty object, so every check below takes its denied or default branch.
     * consentDetailsReport records each decision, but this method neither returns it nor stores
     * it.
     */
    public static void applyConsentSettings(Activity activity, JSONObject jsonObject) {

        try {

            // The empty defaults let the has() checks below run when a section is absent.
            JSONObject vendor_consent = new JSONObject();
            JSONObject purpose_consent = new JSONObject();
            JSONObject vendorFeatures_consent = new JSONObject();
            JSONObject consentDetailsReport = new JSONObject();

            // If reading one section fails, that section and the ones after it keep their empty
            // defaults, and the method continues.
            try {
                if (jsonObject.has("IABTCF_Vendors_accepted")) {
                    vendor_consent = jsonObject.getJSONObject("IABTCF_Vendors_accepted");
                    consentDetailsReport.put("vendorConsentAccepted", vendor_consent);
                }
                if (jsonObject.has("IABTCF_Purposes_accepted")) {
                    purpose_consent = jsonObject.getJSONObject("IABTCF_Purposes_accepted");
                    consentDetailsReport.put("purposeConsentAccepted", purpose_consent);
                }
                if (jsonObject.has("IABTCF_special_features_accepted")) {
                    vendorFeatures_consent = jsonObject.getJSONObject("IABTCF_special_features_accepted");
                    consentDetailsReport.put("specialFeaturesConsentAccepted", vendorFeatures_consent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Store purpose consent used for banner ad custom targeting
            if (purpose_consent.has("2") && purpose_consent.has("3") ) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor.putBoolean("PurposeConsent", true);
                editor.commit();
                consentDetailsReport.put("bannerAdCustomTrgaet_RE", true);
            } else {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor.putBoolean("PurposeConsent", false);
                editor.commit();
                consentDetailsReport.put("bannerAdCustomTrgaet_RE", false);
            }

            // Disable DoNotTrack when any purpose is accepted
            if ( purpose_consent.has("1") || purpose_consent.has("2") || purpose_consent.has("3")|| purpose_consent.has("4")|| purpose_consent.has("5")|| purpose_consent.has("6")|| purpose_consent.has("7")|| purpose_consent.has("8")|| purpose_consent.has("9")|| purpose_consent.has("10")|| purpose_consent.has("11")
            ) {
                // Reached when any purpose key from 1 to 11 was accepted. An accepted set holding
                // only keys above 11 takes the else branch and keeps do-not-track on.
                SDKSettings.setDoNotTrack(false);
                consentDetailsReport.put("SDKSettings.setDoNotTrack", false);
            } else {
                // DoNotTrack by-default
                SDKSettings.setDoNotTrack(true);
                consentDetailsReport.put("SDKSettings.setDoNotTrack", true);
            }

            // Set Anonymous Tracking false when vendor 5e7ced57b8e05c4854221bb8 is accepted
            UserReport userReport = MyApplication.instance.userReport;
            // Anonymous tracking is turned off only when this one vendor is in the accepted set;
            // otherwise it is turned back on.
            if (vendor_consent.has("5e7ced57b8e05c4854221bb8")) {
                userReport.setAnonymousTracking(false);
                consentDetailsReport.put("UserReport.setAnonymousTracking", false);
            } else {
                userReport.setAnonymousTracking(true);
                consentDetailsReport.put("UserReport.setAnonymousTracking", true);
            }
            MyApplication.instance.userReport = userReport;

            try {
                ArrayList<Integer> purposeList = new ArrayList<Integer>();

                // Maps consent to the transparency purpose numbers in a fixed order: purpose 4
                // gives 1, purpose 2 gives 2, and special feature 1 gives 3. For example, purposes
                // {2, 4} with feature 1 give [1, 2, 3], and no matches give an empty list.
                if (purpose_consent.has("4")) {
                    purposeList.add(1);
                }
                if (purpose_consent.has("2")) {
                    purposeList.add(2);
                }
                if (vendorFeatures_consent.has("1")) {
                    purposeList.add(3);
                }

                // set data to library
                ANDSASettings.setDSARequired(1);
                ANDSASettings.setPubRender(2);
                // The list holds a single entry whose purposes come from the mapping above. The
                // report stores the same entry as text.
                ArrayList<ANDSATransparencyInfo> list = new ArrayList<>();
                list.add(new ANDSATransparencyInfo("autos.example", purposeList));
                ANDSASettings.setTransparencyList(list);
                consentDetailsReport.put("ANDSASettings.setTransparencyList", "autos.example "+purposeList+"");

            } catch (Exception e) {
                // A failure in the DSA block is only printed, and the analytics and login steps
                // below still run.
                e.printStackTrace();
            }

            // Store Welredor permission
            boolean WelredorConsent = vendor_consent.has("5f369a02b8e05c2f2d546a40") ? true : false;
            // Read back by isWelredorAllowed.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            // Written on every apply, so a later consent that lacks this vendor resets the flag to
            // false.
            editor.putBoolean("allowWelredor", WelredorConsent);
            editor.commit();
            consentDetailsReport.put("WelredorStartConsent", WelredorConsent ? true : false);

            // Set Firebase
            SharedPreferences.Editor editor_Firebase = null;

            JSONObject jsonObjAnalyticsStorage = new JSONObject();

            // The calls in both branches below require a non-null instance here. consentStatusMap
            // gathers all four consent types, which are then passed in one setConsent call.
            FirebaseAnalytics analytics = MyApplication.getFirebaseAnalytics();
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentStatusMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

            // Analytics is enabled only when this vendor and special features 1 and 2 are all
            // accepted. Missing any one of them leads to the deny branch.
            if (vendor_consent.has("5f1b2fbeb8e05c306643bad4") && vendorFeatures_consent.has("1") && vendorFeatures_consent.has("2") ) {

                // Enable services
                editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor_Firebase.putBoolean("EnableFirebase", true);
                editor_Firebase.commit();
                analytics.setAnalyticsCollectionEnabled(true);

                // Enable GA as well
                try {
                    // The Google Analytics instance is created from the activity only if none
                    // exists yet. A new tracker is made on each granting apply.
                    if (MyApplication.googleAnalytics == null) {
                        MyApplication.googleAnalytics = GoogleAnalytics.getInstance(activity);
                    }
                    MyApplication.googleAnalytics.setAppOptOut(false);
                    MyApplication.tracker = MyApplication.googleAnalytics.newTracker(R.xml.global_tracker);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                consentStatusMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);

                consentDetailsReport.put("FirebaseAnalytics.setAnalyticsCollectionEnabled", true);
                consentDetailsReport.put("GoogleAnalytics.setAppOptOut", false);

                // Firebase
                jsonObjAnalyticsStorage.put("ANALYTICS_STORAGE", "GRANTED");
            } else {

                editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
                editor_Firebase.putBoolean("EnableFirebase", false);
                editor_Firebase.commit();
                analytics.setAnalyticsCollectionEnabled(false);
                // The deny branch never creates the instance, so opt-out is set only if an earlier
                // grant created one. The report records opt-out true either way.
                if (MyApplication.googleAnalytics != null) {
                    MyApplication.googleAnalytics.setAppOptOut(true);
                }

                consentDetailsReport.put("FirebaseAnalytics.setAnalyticsCollectionEnabled", false);
                consentDetailsReport.put("GoogleAnalytics.setAppOptOut", true);

                // Disable
                jsonObjAnalyticsStorage.put("ANALYTICS_STORAGE", "DENIED");

                consentStatusMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
            }

            // Ad storage, user data and personalization consent
            if (vendor_consent.has("5f1b2fbeb8e05c306643bad4") && vendorFeatures_consent.has("1") && vendorFeatures_consent.has("2") && vendor_consent.has("5f1aada6b8e05c306c0597d7")) {
                // Ad consent needs everything the analytics grant needs plus a second vendor. All
                // three ad types are granted or denied together.
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);

                jsonObjAnalyticsStorage.put("AD_STORAGE", "GRANTED");
                jsonObjAnalyticsStorage.put("AD_USER_DATA", "GRANTED");
                jsonObjAnalyticsStorage.put("AD_PERSONALIZATION", "GRANTED");
            } else {
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
                consentStatusMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);

                jsonObjAnalyticsStorage.put("AD_STORAGE", "DENIED");
                jsonObjAnalyticsStorage.put("AD_USER_DATA", "DENIED");
                jsonObjAnalyticsStorage.put("AD_PERSONALIZATION", "DENIED");
            }

            // Runs after all four consent types are in the map, so analytics and ad consent reach
            // Firebase in a single call.
            analytics.setConsent(consentStatusMap);

            // enable UserID set
            try {
                // Runs only when the refresh token is non-blank, whatever the analytics consent.
                // Dealers get Utility.bytesToHex of Utility.sha256Bytes of the user ID, sellers
                // get the same of the UUID, and any other type sets no user ID. A null token
                // throws, and the catch below prints it.
                if (Utility.getRefreshToken().trim().length() > 0) {
                    String userType = Utility.getUserType();
                    if ("dealer".equalsIgnoreCase(userType)) {
                        String userid = Utility.bytesToHex(Utility.sha256Bytes(Utility.getUserId()));
                        if (userid != null) {
                            analytics.setUserId(userid);
                        }
                    } else if ("seller".equalsIgnoreCase(userType)) {
                        String userid = Utility.bytesToHex(Utility.sha256Bytes(Utility.getUuid()));
                        if (userid != null) {
                            analytics.setUserId(userid);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                MyApplication.firebaseAnalytics = analytics;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stores the four Firebase consent states as the same GRANTED and DENIED strings that
            // were passed to setConsent.
            consentDetailsReport.put("FirebaseAnalytics permission", jsonObjAnalyticsStorage);

            // record which login providers are consented
            consentDetailsReport.put("Facebook", vendor_consent.has("6373bbf7836c13052fd486cc") ? true : false);
            consentDetailsReport.put("Google",  vendor_consent.has("5f1b2fbeb8e05c306643bad4") ? true : false);
            consentDetailsReport.put("Apple", vendor_consent.has("5ed6252db8e05c4a1e720f28") ? true : false);
            consentDetailsReport.put("Linkedin",  vendor_consent.has("5f1b2fbeb8e05c306f2a1ed6") ? true : false);

            // Facebook Login allow
            boolean FacebookLoginEnable = vendor_consent.has("6373bbf7836c13052fd486cc") ? true : false;
            // Each login flag is rewritten on every apply with its own commit, so a withdrawn
            // vendor turns the matching login off.
            editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor_Firebase.putBoolean("FacebookLoginEnable", FacebookLoginEnable ? true : false);
            editor_Firebase.commit();

            // Google Login allow
            boolean GoogleLoginEnable = vendor_consent.has("5f1b2fbeb8e05c306643bad4") ? true : false;
            // Uses the same vendor ID as the analytics condition, so accepting that vendor alone
            // enables Google login even when analytics stays off.
            editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor_Firebase.putBoolean("GoogleLoginEnable", GoogleLoginEnable ? true : false);
            editor_Firebase.commit();

            // Apple Login allow
            boolean AppleLoginEnable = vendor_consent.has("5ed6252db8e05c4a1e720f28") ? true : false;
            editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor_Firebase.putBoolean("AppleLoginEnable", AppleLoginEnable ? true : false);
            editor_Firebase.commit();

            // Linkedin Login allow
            boolean LinkedinLoginEnable = vendor_consent.has("5f1b2fbeb8e05c306f2a1ed6") ? true : false;
            editor_Firebase = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).edit();
            editor_Firebase.putBoolean("LinkedinLoginEnable", LinkedinLoginEnable ? true : false);
            editor_Firebase.commit();

        } catch (Exception e) {
            // An unexpected exception stops the remaining steps. Preferences already committed and
            // SDK settings already made are kept.
            e.printStackTrace();
        }
    }
}
