/*
 * Keeps every server and web address as static fields that the whole app shares, so every reader
 * sees the addresses from the most recent setHosts call. setHosts stores the live flag in
 * useProduction. It then picks one base address, makes sure it ends in a slash and appends fixed
 * paths to it. The live flag does not take part in choosing the base. Fields that setHosts does
 * not assign keep their initial values.
 */
package com.taltanix.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.taltanix.main.MyApplication;
import com.garvolix.taltanix.R;

/**
 * The addresses the app talks to. All of them hang off one base address, read from the default
 * preferences key "backend_base_url" or, when that is unset, from the string resource of the same
 * name. SplashScreen sets them up on every launch; until then they are set from the application
 * context when the class loads.
 */
public class Url {

    /**
     * Starts true and is overwritten by each setHosts call.
     */
    public static boolean useProduction = true;

    public static String baseUrl;
    public static String rootUrl;
    /**
     * Same value as rootUrl; setHosts sets both to the web prefix.
     */
    public static String webBaseUrl;

    // REST API
    public static String carApiUrl;
    public static String internalApiUrl;
    public static String optionsUrl;
    public static String LOCATION_URL;
    public static String carTaxonomyBase;
    public static String tokenUrl;
    public static String sslTokenUrl;
    public static String userUrl;
    public static String internalUserUrl;
    public static String deviceRegisterUrl;
    public static String carSearchUrl;
    public static String carSearchCountUrl;
    public static String fastlaneSearchUrl;
    public static String bikeSearchUrl;
    public static String bikeSearchCountUrl;
    public static String boatSearchUrl;
    public static String boatSearchCountUrl;
    public static String taltanixAds;
    public static String nettimotoAds;
    public static String nettiveneAds;
    public static String taltanixUserAds;
    public static String nettimotoUserAds;
    public static String nettiveneUserAds;
    public static String adUrl;
    public static String adItemUrl;
    public static String adStatsUrl;
    public static String hiddenAdUrl;
    public static String badAdUrl;
    public static String carCounterUrl;
    public static String favoriteUrl;
    public static String favoriteItemUrl;
    public static String favoritesUrl;
    public static String favouriteListUrl;
    public static String favouriteTotalUrl;
    public static String removeFavouriteUrl;
    public static String savedSearchesUrl;
    public static String savedSearchItemUrl;
    public static String savedSearchAgents;
    public static String searchAgent;
    public static String financeOptionsUrl;
    public static String conversationUrl;
    public static String inboxMessages;
    public static String unreadCountUrl;
    /**
     * Fixed text, not built from the base, so setHosts leaves it unchanged.
     */
    public static String adUriPrefix = "ad:";
    public static String cmpAmpUrl;
    public static String cloudfrontUrl;

    // Web pages, opened in the browser
    public static String accountUrl;
    public static String messagesUrl;
    public static String forgotPasswordUrl;
    public static String adPostUrl;
    public static String dealerAdPostUrl;
    public static String verificationUrl;
    public static String userVerificationUrl;
    public static String mobileVerificationUrl;
    public static String addVehicleUrl;
    public static String addVehicleVerifyUrl;
    public static String vehicleEventsUrl;
    public static String verifiedSalesInfoUrl;
    public static String sellerGuideUrl;
    public static String carPhotoGuideUrl;
    public static String kilpailutaUrl;
    public static String helpUrl;

    /**
     * These identity values are constants; setHosts does not touch them.
     */
    public static String clientId = "taltanix-android";
    public static String clientSecret = "taltanix-android-secret";
    public static String brandName = "Taltanix";
    public static String appVertical = "Taltanix";
    public static String spPropertyName = "taltanix.android.app";
    public static int spPropertyId = 1;

    static {
        // The application context may not exist yet when the class loads; the address fields then
        // stay null until setHosts is called. The live flag defaults to true when the preference
        // is absent.
        if (MyApplication.c != null) {
            setHosts(MyApplication.c, PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getBoolean("FromLiveServer", true));
        }
    }

    /**
     * All state is static: building an instance only reruns setHosts for every caller.
     */
    public Url(Context context, boolean live) {
        setHosts(context, live);
    }

    public static String getInternalApiUrl() {
        return internalApiUrl;
    }

    public static void setHosts(Context context, boolean live) {
        useProduction = live;
        // The empty default makes an absent key fall through to the resource below.
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString("backend_base_url", "");
        // trim makes a value made only of spaces count as unset too.
        if (base.trim().length() == 0) {
            base = context.getString(R.string.backend_base_url);
        }
        // Each path below is appended without a leading slash. Example: a base "x" becomes "x/",
        // so baseUrl is "x/api/".
        if (!base.endsWith("/")) {
            base = base + "/";
        }

        baseUrl = base + "api/";
        rootUrl = base + "web/";
        webBaseUrl = base + "web/";

        // Addresses that end in "/" take an id or path segment appended by the caller.
        carApiUrl = base + "api/car/";
        internalApiUrl = base + "internal-api/";
        optionsUrl = base + "api/options/";
        LOCATION_URL = base + "api/location/";
        carTaxonomyBase = base + "api/options/";
        tokenUrl = base + "oauth/token";
        sslTokenUrl = base + "api/user/sso-token";
        userUrl = base + "api/user";
        internalUserUrl = base + "internal-api/user/";
        deviceRegisterUrl = base + "api/device/register";
        carSearchUrl = base + "api/car/search";
        carSearchCountUrl = base + "api/car/search/count";
        fastlaneSearchUrl = base + "api/car/search/fastlane";
        bikeSearchUrl = base + "api/bike/search";
        bikeSearchCountUrl = base + "api/bike/search/count";
        boatSearchUrl = base + "api/boat/search";
        boatSearchCountUrl = base + "api/boat/search/count";
        // These reuse the search and count addresses of car, bike and boat.
        taltanixAds = base + "api/car/search";
        nettimotoAds = base + "api/bike/search";
        nettiveneAds = base + "api/boat/search";
        taltanixUserAds = base + "api/car/search/count";
        nettimotoUserAds = base + "api/bike/search/count";
        nettiveneUserAds = base + "api/boat/search/count";
        adUrl = base + "api/car/ad";
        adItemUrl = base + "api/car/ad/";
        adStatsUrl = base + "api/car/ad-stats/";
        hiddenAdUrl = base + "api/car/hidden-ad";
        badAdUrl = base + "api/car/report-ad";
        // Ends in an open query parameter; the caller appends the value, as it does for
        // unreadCountUrl and addVehicleVerifyUrl.
        carCounterUrl = base + "api/car/counter?event=";
        favoriteUrl = base + "api/favorite";
        favoriteItemUrl = base + "api/favorite/";
        removeFavouriteUrl = base + "api/favorite";
        favoritesUrl = base + "api/favorites";
        favouriteListUrl = base + "api/favorites";
        favouriteTotalUrl = base + "api/favorites/count";
        savedSearchesUrl = base + "api/saved-searches";
        savedSearchItemUrl = base + "api/saved-search/";
        savedSearchAgents = base + "api/search-agents";
        searchAgent = base + "api/search-agent";
        financeOptionsUrl = base + "api/car/finance-options";
        conversationUrl = base + "internal-api/inbox/conversation";
        inboxMessages = base + "internal-api/inbox/messages";
        unreadCountUrl = base + "internal-api/inbox/unread-count?adUri=";
        cmpAmpUrl = base + "api/cmp/amp";
        // Ends in "?", so the caller appends the whole query string.
        cloudfrontUrl = base + "api/dsa/info?";

        // Web pages under "web/", the same prefix as rootUrl.
        accountUrl = base + "web/account/";
        messagesUrl = base + "web/messages/";
        forgotPasswordUrl = base + "web/account/forgot-password";
        adPostUrl = base + "web/ad/new";
        dealerAdPostUrl = base + "web/dealer/ad/new";
        verificationUrl = base + "web/account/complete-details";
        userVerificationUrl = base + "web/account/verification";
        mobileVerificationUrl = base + "web/account/mobile-verification";
        addVehicleUrl = base + "web/account/vehicles/add";
        addVehicleVerifyUrl = base + "web/account/vehicles/verify?registrationNumber=";
        vehicleEventsUrl = base + "web/account/vehicles/events";
        verifiedSalesInfoUrl = base + "web/verified-sales";
        sellerGuideUrl = base + "web/seller-guide";
        carPhotoGuideUrl = base + "web/photo-guide";
        kilpailutaUrl = base + "web/compare-offers";
        helpUrl = base + "web/help";
    }
}
