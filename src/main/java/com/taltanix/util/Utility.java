/*
 * Gathers the app's shared static helpers: process-wide flags and caches, compiled
 * input-validation patterns, getters and setters over the default SharedPreferences under fixed
 * keys, SimpleDialog prompts, and network helpers. The static initialisers read MyApplication.c,
 * so that context must exist before anything first touches this class. For ad transparency,
 * showDsaDialogForAd builds a query string and hands it to showDsaWebDialog, which loads it in a
 * WebView held by the shared dsaDialog field. The page answers through WebAppInterface, which can
 * dismiss that same dialog. Authenticated fetches go through fetchJsonWithTokenRetry, which calls
 * refreshAccessToken on a token error, stores the new tokens through the save helpers and retries
 * once.
 */
package com.taltanix.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appnexus.opensdk.ANDSAResponseInfo;
import com.appnexus.opensdk.ANDSATransparencyInfo;
import com.appnexus.opensdk.AdView;
import com.pelveria.CMPconfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.taltanix.main.CheckPermission$1;
import com.taltanix.main.CheckPermission$2;
import com.taltanix.main.MyApplication;
import com.taltanix.main.inbox.GetConversationListTask;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.garvolix.taltanix.R;
import com.rey.material.app.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Utility {


    /**
     * Both values are built when the class loads, from MyApplication.c's assets and the font path
     * string, so loading Utility before that context is set fails during class initialisation.
     */
    public static final Typeface fontTypeface = Typeface.createFromAsset(MyApplication.c.getAssets(), MyApplication.c.getString(R.string.font_path));
    public static final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
    /**
     * Plain mutable statics with no synchronisation; any thread that reads or writes them sees
     * whatever value was set last.
     */
    public static boolean isFirstRun = false;
    public static String sessionKey;
    public static int selectedPosition;
    public static String cachedToken;
    public static int pendingRequestCount;

    public static String cachedUserId;
    public static boolean isLoggingOut = false;
    public static boolean isSyncing = false;

    public static boolean isVerified = false;
    public static boolean isPremium = false;
    public static boolean isDebugMode = false;
    public static boolean isTrackingEnabled = false;
    public static boolean isAdsEnabled = true;
    public static boolean isEnabled = true;
    public static boolean refreshOnReturn = false;
    public static boolean agentUpdated = false;
    public static boolean refreshOwnAds = false;
    public static String currentUserInfo = "";
    public static float scaleX = 1;
    public static String lastQuery = "";
    public static float scaleY = 1;
    public static String cachedUuid;

    public static ArrayList pendingItems = new ArrayList();
    public static boolean hasPendingAction = false;
    /**
     * Holds 12 entries and sortDirectionKeys holds 12, so entry i of each lines up: index 3 gives
     * price with asc, index 4 price with desc, and index 5 closest with asc.
     */
    public static final String[] sortFieldKeys = new String[]{
        "dateCreated", "dateCreated",
        "lastModified", "price",
        "price", "closest",
        "year", "year",
        "mileage", "mileage",
        "makemodel", "makemodel"};
  public static final String[] sortDirectionKeys = new String[]{

        "desc", "asc",
        "desc", "asc",
        "desc", "asc",
        "desc", "asc",
        "asc", "desc",
        "asc", "desc"};
    /**
     * The legacy pair has 11 entries each and lacks closest, so the indexes shift from index 5 on:
     * legacy index 5 gives year with desc, where the current arrays give closest with asc.
     */
    public static final String[] legacySortFieldKeys = new String[]{
        "dateCreated", "dateCreated",
        "lastModified", "price",
        "price", "year",
        "year", "mileage",
        "mileage", "makemodel",
        "makemodel"
    };
  public static final String[] legacySortDirectionKeys = new String[]{
        "desc", "asc",
        "desc", "asc",
        "desc", "desc",
        "asc", "asc",
        "desc", "asc",
        "desc"
    };
  public static boolean isNightMode = true;
  public static final String languageCode = "fi";
    public static boolean isSearchActive = false;
    public static boolean openedFromSearch = false;
    public static boolean searchScreenReady = false;
    public static final int appVersionCode = 451;
    public static float screenDensity = 1;
    public static ArrayList recentSearches = new ArrayList();

    /**
     * The reference is final but the set's contents change freely and are unsynchronised.
     */
    public static final HashSet seenIds = new HashSet();
    public static final String forSaleType = "forsale";
    public static boolean isLoaded = false;
    /**
     * Has no anchors, so with find() it hits any run of digits inside a longer string, and with
     * matches() the whole string must be digits.
     */
    public static final Pattern digitsPattern = Pattern.compile("[0-9]+");
    public static ArrayList favoriteItems = new ArrayList();
    public static int selectedIndex = -1;
    /** Unread inbox messages, counted by inbox.GetConversationListTask for the badges. */
    public static int unreadMessageCount = 0;
    /** Read by callers only to make sure this class is initialised first. */
    public static int state = 0;
    public static ArrayList historyItems = new ArrayList();

    public static float zoomFactor = 1;

    /**
     * Anchored, 2 to 30 characters of Latin letters, the listed accented vowels, the acute accent
     * sign and the hyphen; digits and spaces fail.
     */
    public static final Pattern nameRegex = Pattern.compile("^[a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd\u00b4-]{2,30}$");
    /**
     * Anchored, 1 to 250 characters; adds digits, whitespace and the punctuation , / . ' - : ( ) !
     * to the letter set.
     */
    public static final Pattern messageRegex = Pattern.compile("^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd,/\\.'\\-\u00b4:()\\s!]{1,250}$");
    /**
     * Anchored, 2 to 250 characters; allows spaces, underscore, colon, comma and hyphen, but not
     * whitespace in general or other punctuation.
     */
    public static final Pattern commentRegex = Pattern.compile("^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd_\u00b4:, -]{2,250}$");
    public static final Pattern emailPattern = Pattern.compile("^[a-z0-9\\_\\-\\+]+(\\.[a-zA-Z0-9\\_\\-\\+]+)*[\\.]?@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9_-]+)*(\\.[a-zA-Z]{2,26})$");
    /**
     * Exactly five digits, e.g. "00100" matches and "0010" or "001000" do not.
     */
    public static final Pattern zipRegex = Pattern.compile("^[0-9]{5}$");
    /**
     * Case-insensitive, ASCII letters and digits with comma, whitespace and hyphen only, so
     * addresses with accented letters fail.
     */
    public static final Pattern addressRegex = Pattern.compile("^[0-9a-zA-Z,\\s-]{1,250}$", Pattern.CASE_INSENSITIVE);
    /**
     * Unanchored 5 to 25 digits; nameRegex1 below uses the same expression.
     */
    public static final Pattern phoneRegex = Pattern.compile("[0-9]{5,25}");
    public static final Pattern nameRegex1 = Pattern.compile("[0-9]{5,25}");
    /**
     * Inside the class, ",-/" is a range from comma to slash, so comma, hyphen, dot and slash are
     * all accepted, along with whitespace, underscore, colon, the euro sign and parentheses; 2 to
     * 100 characters.
     */
    public static final Pattern freeTextPattern = Pattern.compile("^[0-9a-zA-Z\u00e5\u00c5\u00e4\u00c4\u00f6\u00d6\u00fc\u00dc\u00c1\u00c0\u00c9\u00c8\u00d2\u00d3\u00d9\u00da\u00e1\u00e0\u00e8\u00e9\u00f2\u00f3\u00f9\u00fa\u00dd\u00ec\u00ed\u00fd\u00cc\u00cd\u00b4_:\\s,-/\u20ac()]{2,100}$", Pattern.CASE_INSENSITIVE);
    /**
     * The first alternative, "[0-9]+", has no anchors, so with matches() any all-digit string
     * passes; the other four alternatives are the same shapes as the plate patterns further down.
     */
    public static final Pattern licensePlatePattern = Pattern.compile("[0-9]+|^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})([0-9]{1,3})$|^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})-([0-9]{1,3})$|^([0-9]{1,3})([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$|^([0-9]{1,3})-([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$");
    public static final Pattern youtubeUrlPattern = Pattern.compile("^(?:https?://)?(?:www\\.)?(?:youtu\\.be/|youtube\\.com/(?:embed/|v/|watch\\?v=|watch\\?.+&v=))((\\w|-){11})(?:\\S+)?$");
    public static final Pattern vimeoUrlPattern = Pattern.compile("https?://(?:www\\.|player\\.)?vimeo.com/(?:channels/(?:\\w+/)?|groups/([^/]*)/videos/|album/(\\d+)/video/|video/|)(\\d+)(?:$|/|\\?)");
    /**
     * Four field names paired by index with the four sortDirectionNames, e.g. index 0 gives
     * makemodel with asc.
     */
    public static final String[] sortFieldNames = new String[]{
        "makemodel", "lastModified", "dateCreated",
        "lastFavorited"};
  public static final String[] sortDirectionNames = new String[]{
        "asc", "desc", "desc",
        "desc"
    };
    public static String pendingUuid = "";
    public static String pendingToken = "";
    public static String pendingFavLat;
    public static String pendingFavLng;
    public static boolean isRefreshing;
    /**
     * One shared dialog: each showDsaWebDialog call replaces it, and WebAppInterface dismisses
     * whichever dialog the field holds at that moment.
     */
    public static Dialog dsaDialog;
    /**
     * Up to three letters then up to three digits, e.g. "ABC123".
     */
    public static final Pattern plateLettersFirstPattern = Pattern.compile("^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})([0-9]{1,3})$");
    /**
     * Same as the previous pattern with a hyphen between the parts, e.g. "ABC-123".
     */
    public static final Pattern plateLettersDashPattern = Pattern.compile("^([a-zA-Z\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})-([0-9]{1,3})$");
    /**
     * Digits first, then letters, e.g. "123ABC".
     */
    public static final Pattern plateDigitsFirstPattern = Pattern.compile("^([0-9]{1,3})([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$");
    /**
     * Digits, a hyphen, then letters, e.g. "12-AB".
     */
    public static final Pattern plateDigitsDashPattern = Pattern.compile("^([0-9]{1,3})-([a-zA-ZZ\u00e4\u00c4\u00d6\u00f6\u00c5\u00e5]{1,3})$");


    /**
     * Check whether the given URL is a YouTube or Vimeo video URL.
     *
     * @param url the URL to check
     * @return true if the URL matches a YouTube or Vimeo video URL pattern
     */
    public static boolean isVideoUrl(String url) {
        // Pattern.matcher throws NullPointerException on a null url, so callers must pass a
        // string.
        Matcher yt = youtubeUrlPattern.matcher(url);
        Matcher vimeo = vimeoUrlPattern.matcher(url);
        // YouTube must match the whole string, while Vimeo uses lookingAt, so only a matching
        // prefix is needed and any path or query after the id is accepted.
        return (yt.matches() || vimeo.lookingAt());
    }

    /**
     * Builds a fresh light-styled dialog titled with the app name; the single OK button is wired
     * to CheckPermission$1 with the dialog itself.
     */
    public static void showMessageDialog(FragmentActivity activity, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        builder.message(message);
        builder.title(activity.getString(R.string.taltanix));
        builder.positiveAction(activity.getString(R.string.ok));
        com.rey.material.app.Dialog dialog = builder.build(activity);
        dialog.positiveActionClickListener(new CheckPermission$1(dialog));

        // Skips showing when the activity is finishing, so no window is attached to an activity
        // that is closing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The message is wrapped in bold tags and parsed as HTML, so any markup inside it is rendered
     * and entities are decoded. There is no title and no finishing check, unlike
     * showMessageDialog.
     */
    public static void showHtmlDialog(Context context, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        Spanned sp = Html.fromHtml("<b>" + message + "</b>");

        builder.message(sp);
        builder.title(null);
        builder.positiveAction(context.getString(R.string.ok));
        com.rey.material.app.Dialog dialog = builder.build(context);
        dialog.positiveActionClickListener(new CheckPermission$1(dialog));

        dialog.show();
    }

    public static void showDsaDialogForAd(Context context, AdView releaseAdView) {

        try {
            // Any failure in this block, including the RuntimeException thrown below, ends in the
            // outer catch: the stack trace is printed and no dialog opens.
            ANDSAResponseInfo dsaResponseInfo = releaseAdView.getAdResponseInfo().getDSAResponseInfo();
            //for native Ads DSA
            StringBuilder sbQuery = new StringBuilder();
            // Creative and auction ids are URL-encoded when present; when absent the literal text
            // "null" is sent.
            sbQuery.append("adId=" + (releaseAdView.getAdResponseInfo().getCreativeId() != null ? urlEncode(releaseAdView.getAdResponseInfo().getCreativeId()) : "null"));
            sbQuery.append("&auctionId=" + (releaseAdView.getAdResponseInfo().getAuctionId() != null ? urlEncode(releaseAdView.getAdResponseInfo().getAuctionId()) : "null"));
            if (dsaResponseInfo!=null) {
                //in case of native ads DSA
                sbQuery.append("&advertiser=" + (dsaResponseInfo.getPaid() != null ? urlEncode(dsaResponseInfo.getPaid()):null));
                sbQuery.append("&publisher=" + (dsaResponseInfo.getBehalf() != null ? urlEncode(dsaResponseInfo.getBehalf()):null));
                ArrayList<ANDSATransparencyInfo> list = dsaResponseInfo.getTransparencyList();
                // Only the first transparency entry's parameters are read; an empty list throws
                // here and falls through to the outer catch.
                ArrayList<Integer> dsaParams = list.get(0).getDSAParams();

                if(dsaParams != null && dsaParams.size() > 0) {
                    sbQuery.append("&dsaParams=");
                    StringBuilder sbToAppend = new StringBuilder();
                    // Joins the integers with commas before encoding, e.g. [1, 2] becomes "1,2"
                    // and is sent as "1%2C2".
                    for (int i = 0, dSize = dsaParams.size(); i < dSize; i++) {
                        sbToAppend.append(dsaParams.get(i));
                        if (i < dSize - 1) {
                            sbToAppend.append(",");
                        }
                    }
                    if (!sbToAppend.toString().isEmpty()) {
                        sbQuery.append(urlEncode(sbToAppend.toString()));
                    }
                } else {
                    sbQuery.append("&dsaParams=");
                }
            }else{
                // Without DSA info the three fields are still present, with advertiser and
                // publisher set to "null" and dsaParams empty.
                sbQuery.append("&advertiser=" + "null");
                sbQuery.append("&publisher=" + "null");
                sbQuery.append("&dsaParams=");
            }
            sbQuery.append("&isNative=" + "true");
            //send app id
            sbQuery.append("&appId=" + "YOUR_APP_ID");
            try {
                //send 3rd parties in dsa call
                StringBuilder sbGoogleVendorSend = new StringBuilder();
                // The vendor list is sent only when readVendorConsentFromCache returns non-null;
                // its value is parsed as a JSON object whose keys are joined with commas.
                if (CMPconfig.readVendorConsentFromCache(context) != null) {
                    // The cached consent value is read twice and parsed as a JSON object; its keys
                    // are joined in iteration order, e.g. keys "12" and "34" become "12,34", sent
                    // as "12%2C34". A non-JSON value throws and ends in the outer catch.
                    JSONObject jsonObject = new JSONObject(CMPconfig.readVendorConsentFromCache(context));
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String vendorNumber = keys.next();
                        sbGoogleVendorSend.append(vendorNumber);
                        if (keys.hasNext()) {
                            sbGoogleVendorSend.append(",");
                        }
                    }
                    sbQuery.append("&nonTcfVendorConsented="+ urlEncode(sbGoogleVendorSend + ""));
                }
                // Reads IABTCF_TCString from the default preferences; when unset, "&tcString=" is
                // sent with an empty value.
                sbQuery.append("&tcString=" + urlEncode(PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getString("IABTCF_TCString", "")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            //open dialog with dsa
            showDsaWebDialog(context, Url.cloudfrontUrl + sbQuery);

        } catch (Exception e) {
            // Printing only: the caller gets no signal that the dialog did not open.
            e.printStackTrace();
        }
    }

    /**
     * Bridge object exposed to the DSA page. Its context field must be set before the page calls
     * in; showDsaWebDialog sets it to the dialog's context.
     */
    public static class WebAppInterface {
        public Context context;

        @JavascriptInterface
        public void postMessage(String jsonString) {
            if (jsonString != null) {
                try {

                    // Gson is tried first, so malformed text is skipped quietly instead of raising
                    // JSONException. Gson also accepts arrays and bare values, e.g. "[1]", which
                    // then make the JSONObject constructor throw into the outer catch.
                    boolean isValidJson;
                    try {
                        final Gson gson = new Gson();
                        gson.fromJson(jsonString, Object.class);
                        isValidJson = true;
                    } catch (JsonSyntaxException ex) {
                        isValidJson = false;
                    }

                    if (isValidJson) {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // A missing or JSON-null type is ignored, e.g. {"type":null} does nothing.
                        if (jsonObject.has("type") && jsonObject.get("type") != JSONObject.NULL) {
                            String type = jsonObject.getString("type");
                            // Matched case-insensitively, so "closemodal" also dismisses the
                            // dialog.
                            if (type.equalsIgnoreCase("CloseModal")) {
                                if (dsaDialog != null) {
                                    dsaDialog.dismiss();
                                }
                            } else if (type.equalsIgnoreCase("OpenDataProtection") && jsonObject.has("value") && jsonObject.get("value") != JSONObject.NULL) {
                                String url = jsonObject.getString("value");
                                // Only http and https values are opened; a value such as
                                // "mailto:x" or one without a scheme is ignored.
                                String scheme = Uri.parse(url).getScheme();
                                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                                    Utility.openUrlInBrowser(context, url);
                                }
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Shows the received object as a short toast prefixed with "json ".
         */
        @JavascriptInterface
        public void handleEvent(JSONObject data) {
            Toast.makeText(context, "json " + data, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Both fields must be assigned before the client is attached, because they are read when
     * loading reaches 100.
     */
    public static class DSAwebChromeClient extends WebChromeClient {
        public RelativeLayout progressLayout;
        public WebView webView;

        @Override
        final public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The page is revealed and the progress layout hidden only when progress reaches
            // exactly 100; earlier values change nothing.
            if (newProgress == 100) {
                webView.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }

        }
    }

    public static void showDsaWebDialog(Context context, String url) {

        // Replaces the shared dsaDialog, so WebAppInterface's CloseModal acts on this newest
        // dialog. The Material_App style and transparent window background shape how it covers the
        // screen.
        dsaDialog = new Dialog(context, com.rey.material.R.style.Material_App);
        dsaDialog.setContentView(R.layout.layout_dsa_webview);
        dsaDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // This overrides the click listener
        RelativeLayout llDSADialog = (RelativeLayout) dsaDialog.findViewById(R.id.llDSADialog);
        // An empty listener makes the root layout consume taps, so tapping it does nothing.
        llDSADialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        WebView webviewDSA = (WebView) dsaDialog.findViewById(R.id.webviewDSA);

        RelativeLayout myrelative_layout = (RelativeLayout) dsaDialog.findViewById(R.id.myrelative_layout);
        // The progress layout starts visible and stays so until DSAwebChromeClient sees 100
        // percent.
        myrelative_layout.setVisibility(View.VISIBLE);

        WebSettings webSettings = webviewDSA.getSettings();
        // JavaScript must be on for the page to call the bridge registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        // web chrome client as progress listener
        DSAwebChromeClient webChromeClient = new DSAwebChromeClient();
        webChromeClient.progressLayout = myrelative_layout;
        webChromeClient.webView = webviewDSA;
        webviewDSA.setWebChromeClient(webChromeClient);

        WebAppInterface webAppInterface = new WebAppInterface();
        webAppInterface.context = context;
        // The page reaches postMessage and handleEvent under this exact name, so renaming it
        // breaks the page's calls.
        webviewDSA.addJavascriptInterface(webAppInterface, "AppBannerAdDsaAlmaModalHandler");

        // Loading starts before the dialog is shown; the progress layout covers the gap until the
        // page finishes.
        webviewDSA.loadUrl(url);
        dsaDialog.show();
    }

    /**
     * Unlike showPermissionDialog, here the positive button is the plain OK via CheckPermission$1,
     * and the negative "gotosetg" button goes to CheckPermission$2 with the activity.
     */
    public static void showLocationPermissionDialog(Activity context) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        String message = context.getResources().getString(R.string.asklocationdesc);
        builder.message(message);
        builder.title(context.getResources().getString(R.string.taltanix));
        builder.positiveAction(context.getResources().getString(R.string.ok));
        builder.negativeAction(context.getResources().getString(R.string.gotosetg));
        com.rey.material.app.Dialog permissionDialog = builder.build(context);
        permissionDialog.negativeActionClickListener(new CheckPermission$2(context, permissionDialog));

        permissionDialog.positiveActionClickListener(new CheckPermission$1(permissionDialog));
        permissionDialog.show();

    }

    /**
     * Returns an empty string when no token is stored.
     */
    public static final String getAccessToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String token = prefs.getString("access_token", "");
        return token;
    }


    public static final String getAlmaId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String myAlmaid = prefs.getString("myAlmaid", "");
        return myAlmaid;
    }

    /**
     * Returns an empty string when nothing is stored; the empty check gives the same value as the
     * read.
     */
    public static final String getRegistrationId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String regid = prefs.getString("registration_id", "");
        if (regid.isEmpty()) {
            return "";
        }
        return regid;
    }

    /**
     * Defaults to "0", not empty, when no user id has been stored.
     */
    public static final String getUserId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String usrid = prefs.getString("myusrid", "0");
        return usrid;
    }

    /**
     * refreshAccessToken picks its path by whether this value is empty.
     */
    public static final String getRefreshToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String token = prefs.getString("refresh_token", "");
        return token;
    }

    public static final void resetAddCounter() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        int count = 0;
        editor.putInt("add_counter", count);
        // Like every save helper here, commit() writes synchronously on the calling thread, and
        // its boolean result is ignored.
        editor.commit();
    }

    /**
     * Pairs with sha256Bytes to give a 64-character lowercase hex string.
     */
    public static String bytesToHex(byte[] myHash) {
        // Signum 1 makes the bytes read as an unsigned number, so a leading byte of 0x80 or more
        // does not turn the value negative.
        BigInteger bi = new BigInteger(1, myHash);
        StringBuilder uniqueStrBuild = new StringBuilder(bi.toString(16));
        // toString(16) drops leading zeros, so the loop pads back to 64 characters, e.g. bytes
        // {0x00, 0x0f} give "f" padded with 63 zeros. Any input shorter than 32 bytes is also
        // padded to 64.
        while(uniqueStrBuild.length() < 64) {
            uniqueStrBuild.insert(0, '0');
        }
        return uniqueStrBuild.toString();
    }

    //return bytes for SHA256Bit Algorithm
    public static byte[] sha256Bytes(String myString) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(myString.getBytes(StandardCharsets.UTF_8));
        return hash;
    }

    public static void sendPageView(Context context, String url, String carId) {

        // The request URL is carCounterUrl plus the given url, an optional &id=, and the current
        // time in milliseconds, so each request URL differs.
        String result = Url.carCounterUrl;
        result += url;

        // A null carId throws from trim() here, before the try block, so it reaches the caller.
        if (carId.trim().length() > 0) {
            result += "&id=" + carId;
        }

        result += "&time=" + new Date().getTime();
        RestClient client = new RestClient(result);

        try {
            // Runs the request on the calling thread; any exception is printed and the page view
            // is silently lost.
            client.fetchCommonCounter(result);

            if (client.responseCode != 200) {
                context.getString(R.string.noconnection);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The save helpers from here on each write one key to the default preferences; the matching
     * readers below use the same key strings, so renaming a key orphans stored values.
     */
    public static final void saveAccessToken(String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", token);
        editor.commit();
    }

    public static final void saveActiveAgentNumber(int agtnum) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("prefActveAgntNum", agtnum);
        editor.commit();
    }

    public static final void saveAlmaId(String almaId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("myAlmaid", almaId);
        editor.commit();
    }

    public static final void saveAuthTimeout(long authTimeOut) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("prefAuthTimeOut", authTimeOut);
        editor.commit();
    }

    public static final void saveUserId(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("myusrid", userId);
        editor.commit();
    }

    /**
     * Stores the given string under "FavLat"; saveFavLongitude does the same under "FavLng".
     */
    public static final void saveFavLatitude(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FavLat", userId);
        editor.commit();
    }

    public static final void saveFavLongitude(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FavLng", userId);
        editor.commit();
    }

    public static final void saveInboxSortingOption(String sortoption) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("inboxSortingOption", sortoption);
        editor.commit();
    }

    /**
     * Defaults to "Kaikki" when no inbox sort option has been saved.
     */
    public static final String getInboxSortingOption() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String sortoption = prefs.getString("inboxSortingOption", "Kaikki");
        return sortoption;
    }

    public static final void saveEmail(String email) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("myemail", email);
        editor.commit();
    }

    public static final void saveMaxImageLimit(int imgLimit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("maxImageLimit", imgLimit);
        editor.commit();
    }

    public static final void saveMobileVerificationRequired(boolean isMobileVerificationRequired) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_isMobileVerificationRequired", isMobileVerificationRequired);
        editor.commit();
    }

    public static final void saveOncePerDayDate(String date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("oncedaydate", date);
        editor.commit();
    }

    public static final void saveRateAlertAction(String actionDate) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefRateAlertAction", actionDate);
        editor.commit();
    }

    public static final void saveRefreshToken(String refreshToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("refresh_token", refreshToken);
        editor.commit();
    }

    /**
     * Synchronised on the Utility class lock; refreshAccessToken raises this count before its
     * token request and lowers it afterwards.
     */
    public synchronized static final void saveLogoutTryCount(int tryCntforLogout) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("tryCountForLogout", tryCntforLogout);
        editor.commit();
    }

    public static final void saveMissingDetails(boolean missingDetails) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_missingdtl", missingDetails);
        editor.commit();
    }

    public static final void saveUserSortOption(String uSortOption) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefUserSortOpt", uSortOption);
        editor.commit();
    }

    public static final void saveUserType(String type) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userType", type);
        editor.commit();
    }

    public static final void saveUuid(String uuid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("myuuid", uuid);
        editor.commit();
    }

    public static final String getUuid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String uuid = prefs.getString("myuuid", "");
        return uuid;
    }

    /**
     * The default "asc##price" is a direction and a field joined by "##", the same pair as index 3
     * of sortDirectionKeys and sortFieldKeys.
     */
    public static final String getUserSortOption() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String usersrtopt = prefs.getString("prefUserSortOpt", "asc##price");
        return usersrtopt;
    }

    public static final String getUserType() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        String type = prefs.getString("userType", "");
        return type;
    }

    public static final boolean isMobileVerificationRequired() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        return prefs.getBoolean("pref_isMobileVerificationRequired", false);
    }

    public static final boolean isMissingDetails() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.c);
        return prefs.getBoolean("pref_missingdtl", false);
    }

    /**
     * Returns a fresh builder with the same light style the dialogs in this class use.
     */
    public static final SimpleDialog.Builder createSimpleDialogBuilder() {

        return new SimpleDialog.Builder(R.style.SimpleDialogLight);

    }

    /**
     * Saves whether the signed-in user's favourites are shown to dealers, as a PUT of
     * {"Taltanix":{"showFavoriteListToDealer":show}} on its own thread. Errors are only printed.
     * The last flag is false at the ad view's call and is not read here.
     */
    public static void showFavToDealer(Activity activity, final boolean show, boolean fromSettings) {
        new Thread(null, new Runnable() {
            public void run() {
                try {
                    JSONObject settings = new JSONObject();
                    settings.put("showFavoriteListToDealer", show);
                    JSONObject body = new JSONObject();
                    body.put("Taltanix", settings);
                    // The target is internalUserUrl followed by the stored uuid, which is empty
                    // when none has been saved.
                    String url = Url.internalUserUrl + getUuid();
                    new RestClient(url).putJson(url, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Any failure to start the activity, such as no app handling the URI, is printed and ignored.
     */
    public static void openUrlInBrowser(Context context, String url) {
        try {
            final Intent txn_intent = new Intent(Intent.ACTION_VIEW);
            txn_intent.setData(Uri.parse(url));
            context.startActivity(txn_intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static GetConversationListTask conversationListTask;

    public static void loadConversationList(Activity activity, OnConversationListLoadedListener event) {
        // Only one conversation-list task runs at a time: a new one starts when none exists or the
        // last has stopped running. Otherwise the call is dropped, and the passed listener is not
        // notified.
        if (conversationListTask == null || !conversationListTask.running) {
            conversationListTask = new GetConversationListTask(activity, event);
            conversationListTask.execute();
        }
    }

    /**
     * Turns a filter object into a query string starting with "?", e.g.
     * {"priceFrom":1000,"fuelType":["1","2"]} becomes "?priceFrom=1000&fuelType=1%2C2". Pairs come
     * in HashMap order, so their order is not fixed.
     */
    public static String buildQueryString(JSONObject obj) throws JSONException {
        String query = "";
        Map<String, String> queryDic = new HashMap<>();
        Iterator<String> iter = obj.keys();
        while (iter.hasNext()) {
            String key = iter.next();

            // The id and name keys, in any letter case, never reach the query.
            if (!key.equalsIgnoreCase("id") && !key.equalsIgnoreCase("name")) {

                if (obj.get(key) instanceof JSONArray) {
                    if (key.equalsIgnoreCase("steeringWheelLeft")) {

                        // steeringWheelLeft is sent only when its array has exactly one element,
                        // e.g. [true] gives "true", while [true,false] leaves it out.
                        if (obj.getJSONArray(key).length() == 1) {

                            queryDic.put("steeringWheelLeft", obj.getJSONArray(key).getString(0));
                        }

                    } else {
                        Map<String, String> filterJsonArray = new HashMap<>();
                        JSONArray json_array = null;
                        try {
                            json_array = obj.getJSONArray(key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ArrayList<Object> numbers = new ArrayList<Object>();
                        for (int i = 0; i < json_array.length(); i++) {
                            try {

                                if (json_array.length() > 0 && !TextUtils.isEmpty(json_array.getString(i))) {
                                    // For model, the first non-empty element triggers reading the
                                    // whole array as integers, after which the outer loop stops.
                                    // Numeric strings are converted, e.g. ["12","34"] gives
                                    // "12,34"; a non-integer element stops the reading, keeping
                                    // the values added before it.
                                    if (key.equalsIgnoreCase("model")) {
                                        try {
                                            for (int j = 0; j < json_array.length(); j++) {
                                                numbers.add(json_array.getInt(j));

                                                try {
                                                    final String ss = json_array.getString(j);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    } else {
                                        // Other arrays keep their non-empty elements in order,
                                        // e.g. ["a","","b"] gives "a,b"; an empty array still puts
                                        // the key with an empty value.
                                        try {
                                            numbers.add(json_array.get(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        final String ss = json_array.getString(i);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String modelValues = TextUtils.join(",", numbers);
                        filterJsonArray.put(key, "" + modelValues);
                        queryDic.putAll(filterJsonArray);
                    }


                } else {
                    try {

                        // Scalar values are stringified, except maxDaysSinceModification, which is
                        // dropped.
                        if (!key.equalsIgnoreCase("maxDaysSinceModification")) {
                            queryDic.put(key, "" + obj.get(key));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }


        }
        String separator = "?";

        for (Map.Entry<String, String> entry : queryDic.entrySet()) {
            try {
                // Values are UTF-8 form-encoded, so spaces become "+" and commas "%2C"; keys are
                // added unencoded.
                query += separator + entry.getKey() + '=' + URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            separator = "&";
        }


        return query;
    }

    /**
     * Form-encodes with URLEncoder, e.g. "a b,c" becomes "a+b%2Cc".
     */
    public static String urlEncode(String urlString) {
        String encodedUrl = urlString;
        try {

            // A null input throws NullPointerException here, and it is not caught because only
            // UnsupportedEncodingException is handled.
            byte[] bytes = encodedUrl.getBytes("UTF-8");
            encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedUrl;
    }

    /**
     * Shows "error" in preference to "message"; a null object, or one with neither key, shows
     * nothing.
     */
    public static void showErrorFromJson(JSONObject json, Context context) {
        if (json != null) {
            try {
                if (json.has("error")) {
                    Utility.showHtmlDialog(context, json.getString("error"));
                } else if (json.has("message")) {
                    Utility.showHtmlDialog(context, json.getString("message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups digits with spaces, e.g. "1234567" is formatted as "1,234,567" and becomes "1 234
     * 567".
     */
    public static String formatNumberWithSpaces(String number) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US); // Use Locale.US for comma formatting
            // Input that is not a plain int, such as "12.5" or "3000000000", throws here and is
            // returned unchanged.
            int parsedNumber = Integer.parseInt(number);
            String formattedNumber = formatter.format(parsedNumber);
            number = formattedNumber.replace(",", " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Fetches a JSON object and, on expired_token or invalid_token, refreshes the token once and
     * fetches again. It returns null when the first body is missing or not JSON.
     */
    public static JSONObject fetchJsonWithTokenRetry(String url) {
        //take care of improper characters in url
        url = url.replaceAll(" ", "%20");
        // Only spaces are escaped as %20; other characters pass through as given.
        JSONObject jsonObject = null;
        RestClient client = new RestClient(url);
        String jsonResponse = null;
        try {
            client.fetchJsonObject();
            jsonResponse = client.responseBody;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            jsonObject = new JSONObject(jsonResponse);
            // Any other error object, or a failed refresh, is returned to the caller as it is.
            if (jsonObject.has("error") && (jsonObject.getString("error").equalsIgnoreCase("expired_token") || jsonObject.getString("error").equalsIgnoreCase("invalid_token"))) {
                boolean isSuccess = false;
                try {
                    isSuccess = refreshAccessToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isSuccess) {
                    client = new RestClient(url);
                    try {
                        client.fetchJsonObject();
                        jsonResponse = client.responseBody;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the retried body is not JSON, the exception is caught below and the
                    // earlier error object is returned instead.
                    jsonObject = new JSONObject(jsonResponse);
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.toString();
        }
        return jsonObject;
    }

    /**
     * Refresh and set new access token, return true if success, otherwise false
     */
    public static boolean refreshAccessToken() {
        Context context = MyApplication.c;
        // With a stored refresh token the refresh grant is posted here. Without one,
        // RestClient.refreshAccessToken is used instead, and true is returned unless it throws.
        if (Utility.getRefreshToken().length() > 0) {
            //Get new access-token using the current refresh_token
            JSONObject json = new JSONObject();
            try {

                String okUrl = Url.tokenUrl;
                final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
                Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();

                Retrofit retro = new Retrofit.Builder()
                    .baseUrl(Url.carApiUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .build();
                HashMap<String, String> authParams = new HashMap<>();
                authParams.put("client_id", Url.clientId);
                authParams.put("client_secret", Url.clientSecret);
                authParams.put("grant_type", "refresh_token");
                authParams.put("scope", "read write-user");
                authParams.put("refresh_token", Utility.getRefreshToken());
                // Raises tryCountForLogout before the request and lowers it in the finally block,
                // never below zero. A nonzero count marks a refresh in flight, which blocks the
                // refresh token from being cleared below.
                Utility.saveLogoutTryCount(PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getInt("tryCountForLogout", 0) + 1);
                ApiInterface apiService =
                    retro.create(ApiInterface.class);
                Call<JsonObject> call = apiService.oldPostCall(Url.tokenUrl, authParams, new HashMap<>());

                Response<JsonObject> response;
                try {
                    // Blocks the calling thread for up to the 60-second timeouts set above.
                    response = call.execute();
                } finally {
                    int tryCntforLogout = PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getInt("tryCountForLogout", 0);
                    if (tryCntforLogout > 0) {
                        Utility.saveLogoutTryCount(tryCntforLogout - 1);
                    } else {
                        Utility.saveLogoutTryCount(0);
                    }
                }
                final int responseCode = response.code();
                if (responseCode == 200) {

                    // The Gson body is re-parsed into org.json; a 200 with no body throws and
                    // returns false.
                    json = new JSONObject(response.body().toString());//Use http body data
                    if (json.has("access_token")) {
                        int expiresIn = 0;
                        try {
                            // expires_in is in seconds, so 3600 sets the timeout to now plus
                            // 3,600,000 ms. The product is int arithmetic, so values above 2147483
                            // overflow before being widened.
                            expiresIn = Integer.parseInt(json.getString("expires_in"));
                            long authTimeOutMs = new Date().getTime() + (expiresIn * 1000);
                            Utility.saveAuthTimeout(authTimeOutMs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utility.saveAccessToken(json.getString("access_token"));
                        // optString gives an empty string when the response has no refresh_token,
                        // which clears the stored one.
                        Utility.saveRefreshToken(json.optString("refresh_token"));
                    }
                } else {
                    try {
                        // If the error body cannot be parsed, json stays the empty object, so the
                        // error check fails and only the 401 branch applies.
                        json = new JSONObject(response.errorBody().string());
                        String resMessage = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (json.has("error")) {
                        // invalid_grant clears the refresh token only when four things hold: the
                        // token URL is unchanged; the stored refresh token is still the one sent;
                        // the stored timeout is earlier than now plus two minutes (120,000 ms);
                        // and no other refresh is counted in flight. E.g. a timeout five minutes
                        // ahead keeps the token.
                        if (json.getString("error").equalsIgnoreCase("invalid_grant")) {
                            long currntTime = new Date().getTime();
                            if (Url.tokenUrl.equalsIgnoreCase(okUrl)
                                && Utility.getRefreshToken().equalsIgnoreCase(authParams.get("refresh_token"))
                                && PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getLong("prefAuthTimeOut", 0) < (currntTime + (2 * 60 * 1000))
                                && PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getInt("tryCountForLogout", 0) == 0) {
                                Utility.saveRefreshToken("");
                            }
                            return false;
                        }
                    } else if (responseCode == 401) {
                        long currntTime = new Date().getTime();

                        if (Url.tokenUrl.equalsIgnoreCase(okUrl)
                            && Utility.getRefreshToken().equalsIgnoreCase(authParams.get("refresh_token"))
                            && PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getLong("prefAuthTimeOut", 0) < (currntTime + (2 * 60 * 1000))
                            && PreferenceManager.getDefaultSharedPreferences(MyApplication.c).getInt("tryCountForLogout", 0) == 0) {
                            Utility.saveRefreshToken("");
                        }
                        return false;
                    }
                    return false;
                }
            } catch (final Exception e) {
                e.printStackTrace();
                return false;
            }
            // Reached on any 200 response, even one without an access_token.
            return true;
        } else {
            try {
                RestClient client = new RestClient();
                client.refreshAccessToken();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Accepts a plate only if the whole string fits one of the four letter/digit forms and is
     * under 8 characters, e.g. "ABC-123" is true and "ABCD12" is false. A null plate throws
     * NullPointerException.
     */
    public static boolean isValidPlateNumber(String plate) {
        final Matcher match = plateLettersFirstPattern.matcher(plate);
        final Matcher match1 = plateLettersDashPattern.matcher(plate);
        final Matcher match2 = plateDigitsFirstPattern.matcher(plate);
        final Matcher match3 = plateDigitsDashPattern.matcher(plate);

        if (!(match.matches() || match1.matches() || match2.matches() || match3.matches())) {
            return false;
        }

        if (plate.length() >= 8) {
            return false;
        }
        return true;
    }

    /**
     * Maps each known filter name to its label; any other name, e.g. "model", returns an empty
     * string. A null name throws NullPointerException from the string switch.
     */
    public static final String translateFilterParam(String name) {
        String result = "";
        switch (name) {
            case "yearFrom":
                result = "vuosimalli_min";
                break;
            case "yearTo":
                result = "vuosimalli_maks";
                break;
            case "priceFrom":
                result = "hinta_min";
                break;
            case "priceTo":
                result = "hinta_maks";
                break;
            case "kilometersFrom":
                result = "mittarilukema_min";
                break;
            case "kilometersTo":
                result = "mittarilukema_maks";
                break;
            case "engineSizeFrom":
                result = "moottoritilavuus_min";
                break;
            case "engineSizeTo":
                result = "moottoritilavuus_max";
                break;
            case "vehicleType":
                result = "tyyppi";
                break;
            case "bodyType":
                result = "korimalli";
                break;
            case "fuelType":
                result = "polttoaine";
                break;
            case "gearType":
                result = "vaihteisto";
                break;
            case "idDomicile":
                result = "maakunta";
                break;
            case "taxFree":
                result = "pikalinkki";
                break;
            case "driveType":
                result = "vetotapa";
                break;
            case "make":
                result = "merkki";
                break;
            case "user":
                result = "myyja";
                break;
        }

        return result;
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting others.
     */
    public static final ArrayList getContactFieldNames() {
        ArrayList res = new ArrayList();
        res.add("address");
        res.add("city");
        res.add("country");
        res.add("region");
        res.add("town");
        res.add("email");
        res.add("mobile");
        res.add("zip");

        return res;
    }

    public static final void showPermissionDialog(Activity context, String[] permissions) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        String message = context.getResources().getString(R.string.go_setpermission);
        String perdetail = "";
        // Adds one line per recognised permission, compared case-insensitively (camera, call
        // phone, fine location), and ignores others. E.g. CAMERA and RECORD_AUDIO give the base
        // text plus a single camera line.
        for (int i = 0; i < permissions.length; i++) {
            if (Manifest.permission.CAMERA.equalsIgnoreCase(permissions[i])) {
                perdetail += "\n" + context.getString(R.string.perm_camera);
            } else if (Manifest.permission.CALL_PHONE.equalsIgnoreCase(permissions[i])) {
                perdetail += "\n" + context.getString(R.string.perm_phone);
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[i])) {
                perdetail += "\n" + context.getString(R.string.perm_location);
            }
        }
        message += perdetail;

        builder.message(message);
        builder.title(context.getResources().getString(R.string.taltanix));
        builder.positiveAction(context.getResources().getString(R.string.gotosetg));
        builder.negativeAction(context.getResources().getString(R.string.cancel));

        com.rey.material.app.Dialog permissionDialog = builder.build(context);

        // Roles are the reverse of showLocationPermissionDialog: here the positive button leads to
        // CheckPermission$2 with the activity, and the negative cancel button goes to
        // CheckPermission$1.
        permissionDialog.negativeActionClickListener(new CheckPermission$1(permissionDialog));
        permissionDialog.positiveActionClickListener(new CheckPermission$2(context, permissionDialog));
        permissionDialog.show();
    }

    public static void showDuplicateAppDialog(Activity act) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        String message = act.getString(R.string.lbldulikeapp);
        builder.message(message);
        builder.title(act.getString(R.string.taltanix));
        builder.positiveAction(act.getString(R.string.actionYes));
        builder.negativeAction(act.getString(R.string.actionNo));
        builder.neutralAction(act.getString(R.string.actionClose));

        // Each of the three buttons gets its own listener, built from the activity and this
        // dialog.
        com.rey.material.app.Dialog dupApp = builder.build(act);
        dupApp.positiveActionClickListener(new Utility$6(act, dupApp));
        dupApp.negativeActionClickListener(new Utility$7(act, dupApp));
        View.OnClickListener l2 = new Utility$8(act, dupApp);
        dupApp.neutralActionClickListener(l2);
        dupApp.show();

    }

}
