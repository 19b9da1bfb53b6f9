package com.taltanix.main;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltanix.gcmcode.GCMClientManager;
import com.taltanix.handler.Database;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.BuildConfig;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.creation.FactoryKt;
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder;
import com.sourcepoint.cmplibrary.data.network.util.CampaignsEnv;
import com.sourcepoint.cmplibrary.exception.CampaignType;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {


    public TextView lblSearchCount, lblSearchTitle;
    public Switch advancedSwitch;
    public Switch.OnCheckedChangeListener checkedChangeListener;
    public LinearLayout filterLayout, clearBarLayout, filterContainer;
    public RelativeLayout filterLayout2;
    public boolean editSearchAgent;
    public TextView emptyStateView, townText, roadWorthySubtext, fuelLabel, makeModelLabel, curbWeightValue, areaValue, regionLabel, chargingTypeSubtext;

    public TextView accelerationLabel, accelerationValue2, valueTextS1;
    public Database database;
    public OnConversationListLoadedListener conversationListListener;
    public BannerAdView bannerAd;

    public final BroadcastReceiver connectionReceiver;

    public boolean includeMakeModelFlag;
    public boolean isSingleAgent;
    public final String defaultSearchJson;
    public JSONObject searchParams = new JSONObject();
    public JSONObject clearedFilters = new JSONObject();

    public ArrayList allData = new ArrayList();
    public String editAdId;
    public String editAdName;
    public SpConsentLib consentLib;
    public final ActivityResultLauncher permissionLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utility.currentScreen = "Search";
        new Handler(Looper.getMainLooper());

        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.main);

        try {
            SharedPreferences prefCarType = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            // "FromLiveServer" defaults to true. When it is false, the locale is forced to "fr";
            // otherwise the device default is used.
            boolean FromLiveServer = prefCarType.getBoolean("FromLiveServer", true);
            if (!FromLiveServer) {
                Locale locale = new Locale("fr");
                MyApplication.setLocale(Search.this, locale);

            } else {
                Locale locale = Locale.getDefault();
                MyApplication.setLocale(Search.this, locale);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        conversationListListener = new OnConversationListLoadedListener() {
            @Override
            public void onConversationListLoaded(List list2) {
                list2.size();
            }
        };

        // The consent message is loaded only on launch from the splash screen. Otherwise the
        // consentLib field keeps its default null.
        if (getIntent() != null && getIntent().getBooleanExtra("FromSplashScreen", false)) {

            final SpConsentLib consentLib = FactoryKt.makeConsentLib(
                    new SpConfigDataBuilder()
                            .addAccountId(1953)
                            .addPropertyId(Url.spPropertyId)
                            .addPropertyName(Url.spPropertyName)
                            .addCampaignsEnv(CampaignsEnv.PUBLIC)
                            .addMessageTimeout(4000L)
                            .addCampaign(CampaignType.GDPR)
                            .build(),
                    this,
                    new LocalClient()
            );
            // The local variable shadows the field, so it is copied into the field here.
            this.consentLib = consentLib;
            if (consentLib != null) {
                consentLib.loadMessage();
            }
        }

        editSearchAgent = false;
        includeMakeModelFlag = true;
        isSingleAgent = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density is kept for other screens, for example 2.0 on a 320 dpi display.
        Utility.screenDensity = metrics.density;
        Log.i("My Screen Density:-", String.valueOf(metrics.density));

        ImageButton search = (ImageButton) findViewById(R.id.search);
        search.setImageDrawable(getResources().getDrawable(R.drawable.tab1));

        ImageButton savedSearch = (ImageButton) findViewById(R.id.savedsearch);
        savedSearch.setImageDrawable(getResources().getDrawable(R.drawable.tab2));

        ImageButton favorite = (ImageButton) findViewById(R.id.favourite);
        favorite.setImageDrawable(getResources().getDrawable(R.drawable.tab3));

        ImageButton more = (ImageButton) findViewById(R.id.moreopt);
        more.setImageDrawable(getResources().getDrawable(R.drawable.tab5));

        emptyStateView = (TextView) findViewById(R.id.tvmnubadge);
        emptyStateView.setVisibility(View.GONE);
        initViews();

        // The permission is requested on every create while it is not granted.
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }

        XandrAd.init(6931, this, true, new InitListener() {
            @Override
            public void onInitFinished(boolean success) {

            }
        });

        try {

            // If parsing fails, clearedFilters stays the empty object it was created with.
            clearedFilters = new JSONObject(defaultSearchJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The "editadvResponse" extra switches to edit mode: the clear and quick panels are hidden
        // and the edit button is shown.
        if (this.getIntent().getStringExtra("editadvResponse") != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);

            findViewById(R.id.tvOmatAutot).setVisibility(View.GONE);
            if (this.getIntent().getBooleanExtra("fromActAgent", false)) {
                // The extra must be JSON with "id" and "name". If "name" is missing, editAdId is
                // still set but the title is not.
                String sSearchParams = this.getIntent().getStringExtra("editadvResponse");

                try {

                    searchParams = new JSONObject(sSearchParams);
                    editAdId = searchParams.getString("id");
                    editAdName = searchParams.getString("name");
                    getSupportActionBar().setTitle(editAdName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String fullSearchJson = this.getIntent().getStringExtra("fullSrchJsonfortxtvalue");

                try {
                    clearedFilters = new JSONObject(fullSearchJson);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Each filter key is matched to a row in filterContainer by view tag, and the
                // row's child at index 1 is taken as the value text. Keys without a row are
                // skipped. A failure on one key does not stop the others.
                for (Iterator it = clearedFilters.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    try {
                        Log.i(key, "" + clearedFilters.get(key));

                        if (filterContainer.findViewWithTag(key) instanceof RelativeLayout) {
                            RelativeLayout relativeLayout = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (relativeLayout != null) {
                                if (relativeLayout.getChildAt(1) instanceof TextView) {
                                    TextView value = (TextView) relativeLayout.getChildAt(1);
                                    value.setVisibility(View.VISIBLE);
                                    value.setText("" + clearedFilters.get(key));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                loadSearch(this.getIntent().getStringExtra("editadvResponse"));
            }

            // The click runs after the fields above are filled, so the edit button handler sees
            // the loaded search.
            findViewById(R.id.btnEdtSrchAgts).performClick();

        } else {

            try {
                SharedPreferences prefLocalSrchSetting = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                // The stored "prefSingle" value, defaulting to false, replaces the true set
                // earlier.
                isSingleAgent = prefLocalSrchSetting.getBoolean("prefSingle", false);
                applyAllFilter("All");

            } catch (Exception e) {
                e.printStackTrace();
            }

            MyApplication.trackScreen("Haku", "Haku");

            GCMClientManager pushClientManager = new GCMClientManager();


            pushClientManager.activity = this;
            pushClientManager.messaging = FirebaseMessaging.getInstance();
            pushClientManager.register(new GCMClientManager.PushNotificationResponseHandler() {
                @Override
                public void onResponse(String response) {
                    String error = null;
                    try {
                        JSONObject jsonresponse = new JSONObject(response);
                        error = jsonresponse.getString("status");

                        // "appRegistered" is set to "2" only when status is "1" and "isUpdate" is
                        // present. If parsing fails, error stays null and only debug builds log
                        // it.
                        if ("1".equalsIgnoreCase(error) && jsonresponse.has("isUpdate")) {
                            Context context = MyApplication.context;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor edit = pref.edit();

                            edit.putString("appRegistered", "2");
                            edit.apply();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (BuildConfig.DEBUG) {
                        Log.i("Push_Sent", " : " + error);
                    }
                }
            });

            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long currentTime = new Date().getTime();

            int currentAppVersion = Utility.appVersionCode;

            SharedPreferences prefLocalSetting = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            long prevInstallDate = prefLocalSetting.getLong("prefInsDt451", 0);
            long currentDate = new Date().getTime();


            // The first launch stores the install time. Later launches keep that first value.
            if (prevInstallDate == 0) {
                Context context = MyApplication.context;
                SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor msgEditor = prefLocalSetting2.edit();
                msgEditor.putLong("prefInsDt451", currentDate);
                msgEditor.commit();
            }

            Context context = MyApplication.context;
            SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(context);
            long prevRateDate = prefLocalSetting2.getLong("prefRateAppTime", 0);

            // A zero rate time means none was stored yet. It is set to now and no alert is shown,
            // so the first alert comes 30 days later at the earliest.
            if (prevRateDate == 0) {
                SharedPreferences prefLocalSetting3 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                SharedPreferences.Editor msgEditor = prefLocalSetting3.edit();
                msgEditor.putLong("prefRateAppTime", currentTime);
                msgEditor.commit();
                Log.i("AppUpdate", "Fresh install so avoid it rateAlert");
            } else {

                // Whole days since the stored rate time, by integer division: 45 days and 3 hours
                // gives 45. Fewer than 30 days skips the alert.
                int rateAlertDays = (int) ((currentTime - prevRateDate) / (1000 * 60 * 60 * 24));

                if (rateAlertDays < 30) {
                    Log.i("AppUpdate", "past version Already show rate alert within 30 days so avoid it rateAlertDays");
                } else {
                    // Leaving this block skips the rate alert but goes on with the rest of onCreate
                    rateAlert:
                    {
                        // Check rate pref
                        Context mycontext = MyApplication.context;
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext);

                        // An empty action shows the alert. "Cancel-LikeApp" shows it once the
                        // outer 30-day check has passed. Any other non-empty action waits until
                        // 270 days have passed.
                        String rateAlertAction = pref.getString("prefRateAlertAction", "");

                        if (rateAlertAction.contains("Cancel-LikeApp")) {
                            if (rateAlertDays < 30) {
                                Log.i("AppUpdate", " Already show rate alert in this version within 30 days rateAlertDays: Last Rate Alert Canceled");
                                break rateAlert;
                            }
                        } else if (rateAlertAction.length() > 0 && rateAlertDays < 270) {
                            Log.i("AppUpdate", "Wait for 270 days");
                            break rateAlert;
                        } else {

                            Log.i("AppUpdate", "Lets show again rateAlert");

                        }

                        // Next time the days are counted from now
                        SharedPreferences prefLocalSetting3 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                        SharedPreferences.Editor msgEditor = prefLocalSetting3.edit();
                        // The day count restarts from this showing. The time is committed before
                        // the alert is shown.
                        msgEditor.putLong("prefRateAppTime", currentTime);
                        msgEditor.commit();

                        Utility.showRateAlert(this);
                    }
                }
            }
            try {

                database = new Database(Search.this);
                database.ensureDatabase();

                SharedPreferences prefLocalSrch = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                boolean isprevsrchclr = prefLocalSrch.getBoolean("isprevsrchclr", false);

                // The previous-search table is emptied only once. After that, "isprevsrchclr" is
                // stored as true and "boolPrevSrch" as false. If the DELETE throws, neither flag
                // is written, so the clear is tried again on the next launch.
                if (!isprevsrchclr) {

                    database.db.execSQL("DELETE FROM previoussearch");

                    SharedPreferences prefLocalSrchTr = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
                    SharedPreferences.Editor msgEditorsrchtr = prefLocalSrchTr.edit();
                    msgEditorsrchtr.putBoolean("isprevsrchclr", true);
                    msgEditorsrchtr.commit();


                    Context context2 = MyApplication.context;
                    SharedPreferences prefLocalSetting22 = PreferenceManager.getDefaultSharedPreferences(context2);
                    SharedPreferences.Editor msgEditor2 = prefLocalSetting22.edit();
                    msgEditor2.putBoolean("boolPrevSrch", false);
                    msgEditor2.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is set even when database setup above failed, because that exception is caught.
            Utility.searchScreenReady = true;

            TextView tvOmatAutot = (TextView) findViewById(R.id.tvOmatAutot);
            tvOmatAutot.setOnClickListener(this);


        }

        new BaseFragmentActivity.GetaccessoriesAndStore().execute();

        Context mycontext = MyApplication.context;
        SharedPreferences prefLocalSetting = PreferenceManager.getDefaultSharedPreferences(mycontext);
        // The flag defaults to true. Without a user token, false is stored. From then on this else
        // branch is always taken, so the fetch here only runs while the flag is still true.
        boolean forceSingleCallFetch = prefLocalSetting.getBoolean("forceUserDatafetch", true);

        if (forceSingleCallFetch && Utility.getUserToken().length() > 0) {
            GetUserInfoTask getUserInfobac = new GetUserInfoTask();
            getUserInfobac.execute();
        } else {
            SharedPreferences prefLocalSetting2 = PreferenceManager.getDefaultSharedPreferences(MyApplication.context);
            SharedPreferences.Editor msgEditor2 = prefLocalSetting2.edit();

            msgEditor2.putBoolean("forceUserDatafetch", false);
            msgEditor2.commit();
        }


        try {
            // A deep link needs both an action and a data URI. The last path segment is passed as
            // "fullAdId", so ".../ad/12345" opens ad "12345".
            if (getIntent().getAction() != null) {

                Uri uri = getIntent().getData();

                if (uri != null) {
                    String DeepLink = uri.getLastPathSegment();
                    if (DeepLink != null) {
                        Intent adviewDeepLink = new Intent(Search.this, CarAdviewSingle.class);
                        adviewDeepLink.putExtra("fullAdId", DeepLink);
                        startActivity(adviewDeepLink);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Get Advertisement ID Thread
        try {
            Context mycontext2 = MyApplication.context;
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext2);
            String advertisingId = pref.getString("advertisingId", "");

            // The advertising id is read only when none is stored yet. AdvertisingIdClient must
            // not be called on the main thread, so it runs on its own thread. On any failure
            // nothing is stored, and the next launch tries again.
            if (advertisingId.trim().length() == 0) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.context);
                            final String advertisingId = adInfo.getId();
                            Context mycontext2 = MyApplication.context;
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mycontext2);
                            SharedPreferences.Editor msgEditor2 = pref.edit();
                            msgEditor2.putString("advertisingId", advertisingId);
                            msgEditor2.commit();

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            handleNotificationIntent();
        } catch (Exception e) {
            e.printStackTrace();
        }


        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

    }

    @Override
    public final void onDestroy() {
        Utility.destroyedScreen = "Search";
        // The banner may never have been created, so it is only destroyed when present.
        if (bannerAd != null) {
            bannerAd.activityOnDestroy();
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // This repeats the edit-mode setup for an activity that is reused. The action bar is shown
        // again because the normal onCreate path hides it. The sort row is hidden as well.
        if (intent.getStringExtra("editadvResponse") != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            findViewById(R.id.rlClearAllSec).setVisibility(View.GONE);
            findViewById(R.id.panelQuickTop).setVisibility(View.GONE);
            findViewById(R.id.llSrchClrBar).setVisibility(View.GONE);
            findViewById(R.id.btnEdtSrchAgts).setVisibility(View.VISIBLE);
            findViewById(R.id.btnEdtSrchAgts).setOnClickListener(this);

            findViewById(R.id.rlqsort).setVisibility(View.GONE);
            if (intent.getBooleanExtra("fromActAgent", false)) {
                String sSearchParams = intent.getStringExtra("editadvResponse");

                try {

                    searchParams = new JSONObject(sSearchParams);
                    editAdId = searchParams.getString("id");
                    editAdName = searchParams.getString("name");
                    getSupportActionBar().setTitle(editAdName);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                String fullSearchJson = intent.getStringExtra("fullSrchJsonfortxtvalue");

                try {
                    // If the extra is absent, the filters from the earlier intent stay and are
                    // shown again.
                    if (fullSearchJson != null) {
                        clearedFilters = new JSONObject(fullSearchJson);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (Iterator it = clearedFilters.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    try {
                        Log.i(key, "" + clearedFilters.get(key));

                        if (filterContainer.findViewWithTag(key) instanceof RelativeLayout) {
                            RelativeLayout relativeLayout = (RelativeLayout) filterContainer.findViewWithTag(key);
                            if (relativeLayout != null) {
                                if (relativeLayout.getChildAt(1) instanceof TextView) {
                                    TextView value = (TextView) relativeLayout.getChildAt(1);
                                    value.setVisibility(View.VISIBLE);
                                    String valueString = "" + clearedFilters.get(key);

                                    // The text after the first ':' is kept, so "price:5000" shows
                                    // "5000". Without a ':', indexOf gives -1 and the whole string
                                    // stays. "priceTo" also matches the endsWith("To") test below,
                                    // and that second cut leaves a value without ':' unchanged.
                                    if ("priceTo".equalsIgnoreCase(key) && !valueString.trim().isEmpty()) {
                                        valueString = valueString.substring(valueString.indexOf(":") + 1, valueString.length());
                                    }

                                    // Keys whose stored value carries a prefix ending in ':' have
                                    // the prefix cut off before display.
                                    if ("searchText".equalsIgnoreCase(key)
                                            || key.endsWith("To")
                                            || key.contains("inspection")
                                            || key.contains("firstRegistration")
                                            || key.contains("consumption")
                                            || key.contains("electricConsumption")) {
                                        valueString = valueString.substring(valueString.indexOf(":") + 1, valueString.length());
                                    }

                                    if ("searchText".equalsIgnoreCase(key)) {
                                        // The search text is stored URL-encoded, so it is decoded
                                        // after the prefix cut.
                                        valueString = URLDecoder.decode(valueString, "UTF-8");
                                    }

                                    // getString is only reached for the "make" key, thanks to
                                    // short-circuiting. If searchParams lacks "includeMakeModel",
                                    // it throws and this key's value is left unset. With "false"
                                    // and the "Poissuljetut" prefix, only the text after the first
                                    // '-' is shown.
                                    if ("make".equalsIgnoreCase(key) && searchParams.getString("includeMakeModel").equalsIgnoreCase("false") && valueString.startsWith("Poissuljetut")) {
                                        valueString = valueString.substring(valueString.indexOf("-") + 1, valueString.length());
                                    }

                                    if ("model".equalsIgnoreCase(key) && searchParams.getString("includeMakeModel").equalsIgnoreCase("false") && valueString.startsWith("Poissuljetut")) {
                                        valueString = valueString.substring(valueString.indexOf("-") + 1, valueString.length());
                                    }

                                    value.setText(valueString);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            try {
                if (searchParams.has("region") && searchParams.getJSONArray("region").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                } else {

                    findViewById(R.id.rlKunta).setVisibility(View.GONE);
                }

                // getString throws when "country", "town" or "region" is missing from
                // clearedFilters. The rest of this block is then skipped, including the modelType
                // update and reattaching the switch listener.
                String countryName = clearedFilters.getString("country");
                String townName = clearedFilters.getString("town");
                String regionName = clearedFilters.getString("region");

                if (searchParams.has("country") && searchParams.getJSONArray("country").length() > 0) {
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));

                    if (!searchParams.has("region")) {
                        // A country list of exactly one entry, 73, shows the def_country text and
                        // hides the location row. Any other list shows the lbl_outoffinland text.
                        if (searchParams.getJSONArray("country").length() == 1 && searchParams.getJSONArray("country").getInt(0) == 73) {
                            countryName = "";
                            areaValue.setText(getResources().getString(R.string.def_country));
                            areaValue.setVisibility(View.VISIBLE);
                            findViewById(R.id.rlKunta).setVisibility(View.GONE);

                        } else {
                            areaValue.setText(getResources().getString(R.string.lbl_outoffinland));
                            areaValue.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // With a region present, the area text becomes the region name, then ", ",
                        // then the lbl_outoffinland text; region "X" gives "X, " followed by that
                        // text. "excludeCountry" 73 is added to searchParams.
                        areaValue.setText(regionName);

                        if (!regionName.isEmpty()) {
                            areaValue.append(", ");
                        }

                        areaValue.append(getResources().getString(R.string.lbl_outoffinland));
                        searchParams.put("excludeCountry", 73);
                    }
                }

                // This branch needs excludeCountry without region or country. The put above only
                // happens when region exists, so it is not reached from there.
                if (searchParams.has("excludeCountry") && !searchParams.has("region") && !searchParams.has("country")) {
                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                    areaValue.append(getResources().getString(R.string.lbl_outoffinland));
                    findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);

                    townText.setText("");
                    townText.setVisibility(View.VISIBLE);
                } else {

                    townText.setText(townName);

                    // The comma is added only when both town and country are non-empty. When
                    // clearedFilters has neither a non-blank country nor a non-blank region, the
                    // area shows the kaikki text.
                    if (!townName.isEmpty() && !countryName.isEmpty()) {
                        townText.append(", ");
                    } else if ((!clearedFilters.has("country") || (clearedFilters.has("country") && clearedFilters.getString("country").trim().length() == 0))
                            && (!clearedFilters.has("region") || (clearedFilters.has("region") && clearedFilters.getString("region").trim().length() == 0))
                    ) {
                        areaValue.setText(getString(R.string.kaikki));
                    }

                    townText.append(countryName);
                    townText.setVisibility(View.VISIBLE);
                }

                // With no selected model ids, modelType is dropped from the request and blanked in
                // the shown filters.
                if (modelIdsToJson(allData).length() <= 0) {
                    searchParams.remove("modelType");
                    clearedFilters.put("modelType", "");

                } else {
                    try {
                        searchParams.put("modelType", this.getSelectedModelTypeIds());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }


                advancedSwitch.setOnCheckedChangeListener(checkedChangeListener);

                //Updating "roadworthy" title
                if (!searchParams.has("roadWorthy")) {
                    roadWorthySubtext.setText(getResources().getString(R.string.kaikki));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (intent.getStringExtra("action") != null) {


            // Non-dealers open the first ad post view. Dealers either start the web post, which
            // needs a connection, or load the local sketch named "sketch-" plus the user id; user
            // id 42 gives "sketch-42".
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                startActivity(new Intent(Search.this, Activity_first_adpost_view.class));
            } else {
                try {
                    if (Utility.isWebPostEnabled() || Utility.isWebPostForced()) {
                        Utility.webPostStarted = true;

                        try {
                            if (InternetConnectionChangeReceiver.isConnected()) {
                                new GetSSLToken(this, Url.adPostUrl, Url.adPostUrl).execute();

                            } else {
                                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Get saved post data
                        SketchOperation sketchOperation = new SketchOperation(Search.this);

                        Context context = MyApplication.context;
                        String sketchAdName = "sketch-" + Utility.getUserId();
                        sketchOperation.fetchSketch(sketchAdName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
