/*
 * Shows the signed-in user's own car ads as tabs in a pager, one list fragment per ad state, with
 * a second pager of car detail pages layered over the lists in a frame layout. The tab set depends
 * on the stored user's type: the static Utility.isSearchActive flag fixes the tab count, and
 * userType "S" picks the tab contents and titles. Handlers keep the currentTab field pointing at
 * the list fragment of the visible tab, and the detail pager's callbacks use it to load more
 * results and bind the car page. A back press either hides the detail pager and restores or
 * rebuilds the list, or finishes the activity. A background request fetches server texts for the
 * activation dialog and the remove-from-sale price, and falls back to bundled strings.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.material.tabs.TabLayout;
import com.dalvoto.widgets.CustomViewPager;
import com.taltanix.handler.Database;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullUser;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts both pagers and keeps state in public fields that its tab and car fragments read and
 * write.
 */
public class OwnAdActivity extends BaseFragmentActivity {
    /**
     * Passed as the member id to the ad SDK's init call in onCreate.
     */
    private static final int XANDR_MEMBER_ID = 0;

    /**
     * Car detail fragment last bound by selectCarPage; its ad layout is cleared before another
     * page is bound or when the detail view closes.
     */
    public CarPager carPager;
    public FullUser user;
    public int initialPage, initialTab;
    public SectionsPagerAdapter pagerAdapter;
    public CustomViewPager viewPager, vifViewPager;
    public Database database;
    /**
     * Start as bundled strings in onCreate and are replaced by GetMessagesForShowActiveAds when
     * the server returns matching keys.
     */
    public String activationDescription = "", activationButton = "", removeNotificationPrice = "";
    public FrameLayout mainLayout;
    public LinearLayout hideListLayout;
    /**
     * Can stay null until the pager has attached its fragments, so several handlers check it and
     * call refreshCurrentTab again.
     */
    public TabOneFragment currentTab;
    /**
     * Written by the tab pager's onPageSelected; selectCarPage takes a parameter of the same name
     * that shadows this field.
     */
    public int selectedPage;
    public SketchOperation sketch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set when the activity starts and again in onResume; onDestroy writes pendingToken
        // instead.
        setContentView(R.layout.ownad_main);
        Utility.pendingUuid = "OwnAdActivity";
        getSupportActionBar().setElevation(0);
        sketch = new SketchOperation(OwnAdActivity.this);
        // Defaults that stay in use if the messages request fails or lacks these keys.
        activationDescription = getResources().getString(R.string.dlgactvtdesc);
        activationButton = getResources().getString(R.string.dlgactvtbtn);

        // Handle back presses through the OnBackPressedDispatcher.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // In a FrameLayout, bringToFront moves a child to the end of the child order.
                // While the detail pager is not the first child, the list has not yet been brought
                // back in front of it, so the back press closes the detail view; otherwise it
                // leaves the activity.
                if(mainLayout.getChildAt(0) != vifViewPager) {
                    Animation anim = AnimationUtils.loadAnimation(OwnAdActivity.this, R.anim.anim_actdown);
                    anim.setDuration(300);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Runs only after the slide-down ends, so the detail pager stays
                            // visible while it animates.
                            hideListLayout.bringToFront();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    vifViewPager.startAnimation(anim);
                    // Without a pending refresh, the current tab's list is redrawn in place and
                    // scrolled back to the row saved in lastFirstVisible. With one, the pager is
                    // rebuilt instead.
                    if (!Utility.refreshOwnAds) {
                        // Unlike refreshCurrentTab, this loop stops at the first fragment whose
                        // tabPosition matches the current item.
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof TabOneFragment) {
                                if (((TabOneFragment) fragment).tabPosition == viewPager.getCurrentItem()) {
                                    currentTab = ((TabOneFragment) fragment);
                                    break;
                                }
                            }
                        }
                        currentTab.ownAdsAdapter.notifyDataSetChanged();
                        currentTab.listView.setSelection(currentTab.lastFirstVisible);
                    } else {
                        // Step away and back to make the pager rebuild its pages
                        if (viewPager != null) {
                            int previous = viewPager.getCurrentItem();

                            // getChildCount counts attached page views, not adapter pages.
                            // Example: current item 0 with two attached pages moves to 1 and back
                            // to 0. Each move fires onPageSelected, which calls
                            // notifyDataSetChanged; because getItemPosition returns POSITION_NONE,
                            // every tab fragment is recreated.
                            if (previous < viewPager.getChildCount() - 1) {
                                viewPager.setCurrentItem(previous + 1);
                            } else {
                                viewPager.setCurrentItem(previous - 1);
                            }

                            viewPager.setCurrentItem(previous);
                        }
                    }
                    // Cleared here so onResume does not rebuild the pager a second time.
                    Utility.refreshOwnAds = false;
                    getSupportActionBar().show();
                    if (carPager != null) {
                        carPager.clearAdLayout();
                    }
                } else{
                    finish();
                }
            }
        });

        // Started before the views are set up; its result only changes the three string fields.
        new GetMessagesForShowActiveAds().execute(new String[0]);

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Stored in static Utility fields so other screens can size content; a failure is only
            // printed and leaves the earlier values.
            Utility.scaleX = metrics.widthPixels;
            Utility.screenDensity = metrics.density;
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            // The init callback ignores whether initialisation succeeded.
            XandrAd.init(XANDR_MEMBER_ID, OwnAdActivity.this, true, new InitListener() {
                @Override
                public void onInitFinished(boolean success) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        initialPage = 1;
        initialTab = 1;

        vifViewPager = (CustomViewPager)findViewById(R.id.vifviewpager);
        // Keeps one car page on each side of the visible one alive.
        vifViewPager.setOffscreenPageLimit(1);
        database = new Database(OwnAdActivity.this);
        // The database must be opened before getUser reads the stored user below.
        database.openDatabase();

        hideListLayout = (LinearLayout)findViewById(R.id.llhideListvew);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The user is read only when an access token exists. Otherwise user stays null and
        // Utility.isSearchActive keeps whatever value it held before.
        if(Utility.getAccessToken().length() > 0)
        {
            user = database.getUser(Utility.getUserId());
            // Only "D" marks a dealer. isSearchActive sets the tab count (4 or 3), while the tab
            // contents and titles switch on userType "S".
            if(user.userType != null && user.userType.equalsIgnoreCase("D"))
            {
                // Must be set before setAdapter below, because getCount reads this flag to return
                // 4 or 3.
                Utility.isSearchActive = true;
            } else{
                Utility.isSearchActive = false;
            }
            Utility.currentUserInfo = user.rawJson;
        } else{
            Utility.currentUserInfo = "";
        }

        viewPager = (CustomViewPager) findViewById(R.id.container);
        viewPager.enabled = true;

        mainLayout = (FrameLayout)findViewById(R.id.frammainLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // notifyDataSetChanged is called on every tab change, and getItemPosition returns
                // POSITION_NONE, so the tab fragments are rebuilt each time a tab is selected.
                selectedPage = position;
                refreshCurrentTab();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                viewPager.enabled = true;
                String tabName = "";
                // Chooses the analytics name with the same per-type order as getPageTitle. A
                // position with no matching case leaves tabName empty, giving a name ending in " -
                // ".
                if (user != null && "S".equalsIgnoreCase(user.userType)) {
                    if (position == 0) {
                        tabName = getResources().getString(R.string.ownad_forsale);
                    } else if (position == 1) {
                        tabName = getResources().getString(R.string.ownad_expired);
                    } else if (position == 2) {
                        tabName = getResources().getString(R.string.ownad_recentsold);
                    }
                } else {
                    if (position == 0) {
                        tabName = getResources().getString(R.string.ownad_forsale);
                    } else if (position == 1) {
                        tabName = getResources().getString(R.string.ownad_hold);
                    } else if (position == 2) {
                        tabName = getResources().getString(R.string.ownaddealer_expired);
                    } else if (position == 3) {
                        tabName = getResources().getString(R.string.ownaddealer_sold);
                    }
                }

                String ownAdPostName = getResources().getString(R.string.user_ownadpost) + " - " + tabName;
                MyApplication.trackScreen(ownAdPostName, ownAdPostName);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab titles come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // During onCreate the pager has usually not added its fragments yet, so currentTab can
        // still be null here.
        refreshCurrentTab();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            // A "fullAdId" extra opens that single ad on top of this screen.
            String fullAdId = bundle.getString("fullAdId");

            if(fullAdId != null)
            {
                Intent carAdviewSingle = new Intent();
                carAdviewSingle.setClass(OwnAdActivity.this, CarAdviewSingle.class);
                carAdviewSingle.putExtra("fullAdId", fullAdId);
                startActivity(carAdviewSingle);

                if(currentTab == null) {
                    refreshCurrentTab();
                }
            }
        }

        vifViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both offsets are zero only when a page has settled exactly in place.
                if(positionOffset == 0.0f && positionOffsetPixels == 0)
                {
                    if(currentTab == null)
                    {
                        refreshCurrentTab();
                    }
                    // The first car page never gets onPageSelected from the pager, so it is
                    // invoked here once. initialLoad is still true during that call, so setup
                    // is skipped.
                    if(currentTab.initialLoad && position == 0)
                    {
                        onPageSelected(position);
                        currentTab.initialLoad = false;
                    }
                    // Clears the flag that onPageSelected sets, once the selected page has
                    // settled.
                    if(currentTab.listDataCommitted)
                    {
                        currentTab.listDataCommitted = false;
                    }
                }
            }

            @Override
            public void onPageSelected(final int position) {
                // Binds the car page only after the first load; during the first manual call from
                // onPageScrolled, initialLoad is still true, so set is false.
                selectCarPage(position, !currentTab.initialLoad);
                // Load the next result page when the last loaded car is reached
                if(position == currentTab.ads.size()-1 && currentTab.currentPage + 1 <= currentTab.pageCount)
                {
                    currentTab.resultTask = currentTab.new OwnAdsResultAsync(false);
                    currentTab.resultTask.execute(new String[0]);
                }
                Utility.isFirstRun = false;
                currentTab.listDataCommitted = true;
                MyApplication.trackScreen("VIF", "VIF");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Clears the badge count on the launcher icon.
        ShortcutBadger.removeCount(OwnAdActivity.this);

        String tabName = getResources().getString(R.string.user_ownadpost) + " - " + getResources().getString(R.string.ownad_forsale);
        MyApplication.trackScreen(tabName, tabName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addpostmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Written on destroy, while onCreate and onResume write pendingUuid.
        Utility.pendingToken = "OwnAdActivity";
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles a "fullAdId" extra delivered to an instance that is already running, the same
        // way as onCreate.
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null)
        {
            String fullAdId = bundle.getString("fullAdId");

            if(fullAdId != null)
            {
                Intent carAdviewSingle = new Intent();
                carAdviewSingle.setClass(OwnAdActivity.this, CarAdviewSingle.class);
                carAdviewSingle.putExtra("fullAdId", fullAdId);
                startActivity(carAdviewSingle);

                if(currentTab == null) {
                    refreshCurrentTab();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.pendingUuid = "OwnAdActivity";
        // Utility.refreshOwnAds is a static flag that another screen can set. Here it triggers the
        // same step-away-and-back rebuild as the back handler.
        if (Utility.refreshOwnAds) {
            // Step away and back to make the pager rebuild its pages
            if (viewPager != null) {
                int previous = viewPager.getCurrentItem();

                if (previous < viewPager.getChildCount() - 1) {
                    viewPager.setCurrentItem(previous + 1);
                } else {
                    viewPager.setCurrentItem(previous - 1);
                }

                // If the current item is 0 and only one page view is attached, the previous - 1
                // step asks for -1, which ViewPager clamps to 0.
                viewPager.setCurrentItem(previous);
            }
            Utility.refreshOwnAds = false;
        }
    }

    /**
     * Binds the detail page at selectedPage. The earlier car page's ad layout is cleared first,
     * then every attached CarPager whose adPosition matches is checked. Only the first match is
     * bound, because set is reset after binding, but each match gets scheduleRefresh.
     */
    public void selectCarPage(final int selectedPage, boolean set) {
        if(carPager != null)
        {
            carPager.clearAdLayout();
        }
        for(Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if(fragment instanceof CarPager)
            {
                if(((CarPager)fragment).adPosition == selectedPage)
                {
                    carPager = (CarPager)fragment;
                    // A Thread can be started only once, so the load thread is started only while
                    // it is still NEW. The view-item event is sent only then, with a 1-based
                    // position (page 0 is reported as 1).
                    if(carPager.loadThread.getState() == Thread.State.NEW)
                    {
                        carPager.loadThread.start();

                        ArrayList<CarObjBean> items = new ArrayList<CarObjBean>();
                        items.add(carPager.car);
                        MyApplication.trackItems(items, "Omat ilmoitukset", selectedPage + 1, "view_item");
                    }
                    if(set)
                    {
                        carPager.bindAdForPage(OwnAdActivity.this, vifViewPager, selectedPage);
                        set = false;
                    }
                    carPager.scheduleRefresh();
                }
            }
        }
    }

    /**
     * Unlike the back handler's loop, this does not break, so the last matching fragment wins. If
     * none matches, currentTab keeps its earlier value.
     */
    public void refreshCurrentTab() {
        for (Fragment f : this.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabOneFragment) {
                if (((TabOneFragment) f).tabPosition == viewPager.getCurrentItem()) {
                    currentTab = (TabOneFragment) f;
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the add-post item is handled here; every item is still passed to the superclass.
        if(id == R.id.action_addpost)
        {
            openAddPost();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates one list fragment per ad state from the user's type, and the tab count from
     * Utility.isSearchActive. Because the two are chosen separately, a 4-tab pager for a type "S"
     * user gets TabTwoFragment at position 3.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment dummyFragment = null;

            String selectedTabName = "";
            try {
                // A null user throws here and leaves the name empty; a null userType becomes
                // "null". Both fall into the non-"S" tab set.
                selectedTabName = user.userType + "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if ("S".equalsIgnoreCase(selectedTabName)) {
                switch (position) {
                    case 0: {
                        dummyFragment = TabOneFragment.newInstance("forsale", "", user, position);
                        break;
                    }
                    case 1: {
                        dummyFragment = TabOneFragment.newInstance("expired,removed", getResources().getString(R.string.ownad_expired), user, position);
                        break;
                    }
                    case 2: {
                        dummyFragment = TabOneFragment.newInstance("sold", getResources().getString(R.string.ownad_recentsold), user, position);
                        break;
                    }
                    default:
                    {
                        dummyFragment = TabTwoFragment.newInstance();
                        break;
                    }
                }
            } else {
                switch (position) {
                    case 0: {
                        dummyFragment = TabOneFragment.newInstance("forsale", "", user, position);
                        break;
                    }
                    case 1: {
                        dummyFragment = TabOneFragment.newInstance("onhold", getResources().getString(R.string.ownad_hold), user, position);
                        break;
                    }
                    case 2: {
                        dummyFragment = TabOneFragment.newInstance("expired,removed", getResources().getString(R.string.ownaddealer_expired), user, position);
                        break;
                    }
                    case 3: {
                        dummyFragment = TabOneFragment.newInstance("sold", getResources().getString(R.string.ownaddealer_sold), user, position);
                        break;
                    }
                    default:
                    {
                        dummyFragment = TabTwoFragment.newInstance();
                        break;
                    }
                }
            }

            return dummyFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all tab
            // fragments. The refresh code in the back handler, onResume and onPageSelected relies
            // on this.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // 4 tabs for dealers ("D"), 3 for everyone else, including users not signed in.
            return Utility.isSearchActive ? 4 : 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String selectedTabName = "";
            try {
                selectedTabName = user.userType + "";
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if ("S".equalsIgnoreCase(selectedTabName)) {
                switch (position) {
                    case 0: {
                        return getResources().getString(R.string.ownad_forsale);
                    }
                    case 1: {
                        return getResources().getString(R.string.ownad_expired);
                    }
                    case 2: {
                        return getResources().getString(R.string.ownad_recentsold);
                    }
                }
            } else {
                switch (position) {
                    case 0: {
                        return getResources().getString(R.string.ownad_forsale);
                    }
                    case 1: {
                        return getResources().getString(R.string.ownad_hold);
                    }
                    case 2: {
                        return getResources().getString(R.string.ownaddealer_expired);
                    }
                    case 3: {
                        return getResources().getString(R.string.ownaddealer_sold);
                    }
                }
            }
            // Positions outside the switch cases get no title.
            return null;
        }
    }

    /**
     * Fetches server-side message texts in the background and applies the three known keys on the
     * main thread.
     */
    public class GetMessagesForShowActiveAds extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object... params) {

            JSONArray jResults = new JSONArray();
            try {
                String Url = com.taltanix.util.Url.baseUrl + "messages";
                RestClient rh = new RestClient(Url);

                String result = rh.get(Url);
                // On 200 the body is parsed. On 401 the token is refreshed and the request is sent
                // once more, and that reply is parsed without checking its status code. Any other
                // status gives an empty array.
                if(rh.responseCode == HttpURLConnection.HTTP_OK) {
                    jResults = new JSONArray(result);
                }
                else if (rh.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    try {
                        Utility.refreshAccessToken();
                        RestClient rhLocal = new RestClient(Url);
                        String resultsLocal = rhLocal.get(Url);
                        jResults = new JSONArray(resultsLocal);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    jResults = new JSONArray();
                }

            }catch (Exception e) {e.printStackTrace();}

            // Any exception, including unparsable JSON, is only printed and returns the empty
            // array, which leaves the fields unchanged.
            return jResults;
        }

        @Override
        public void onPostExecute(Object result) {
            JSONArray resultJSON = (JSONArray)result;
            super.onPostExecute(resultJSON);


            try {
                // Each item needs "key" and "fi" strings. Unknown keys are skipped, and a repeated
                // key overwrites the earlier value.
                if (resultJSON != null && resultJSON.length() > 0) {
                    for (int i = 0; i < resultJSON.length(); i++) {
                        JSONObject item = resultJSON.getJSONObject(i);
                        if (item.getString("key").equalsIgnoreCase("na_ad_activation_description")) {
                            // The regex matches a literal backslash followed by n. Example: the
                            // six characters a\nb become "a", a newline, and "b". Only the
                            // description gets this conversion.
                            activationDescription = item.getString("fi").replaceAll("\\\\n", "\n");
                        } else if (item.getString("key").equalsIgnoreCase("na_ad_activation_button")) {
                            activationButton = item.getString("fi");
                        }
                        else if (item.getString("key").equalsIgnoreCase("na_remove_ad_from_sale_notification_price")) {
                            removeNotificationPrice = item.getString("fi");
                        }
                    }
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();

                // A malformed item resets all three fields, including values taken from earlier
                // items in the same array.
                activationDescription = getResources().getString(R.string.dlgactvtdesc);
                activationButton = getResources().getString(R.string.dlgactvtbtn);
                removeNotificationPrice = "";
            }
        }
    }

    /**
     * Non-dealers go straight to the ad form. Dealers who need neither mobile verification nor
     * missing details get their stored sketch loaded. Other dealers request a token for the dealer
     * posting page.
     */
    public void openAddPost() {
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            // Dealer status here comes from Utility.getUserType() being "dealer", not from the
            // stored user's "D" type that sets the tab count.
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                Intent i = new Intent(OwnAdActivity.this, Activity_first_adpost_view.class);
                startActivity(i);
            } else {
                if (!Utility.isMobileVerificationRequired() && !Utility.isMissingDetails()) {
                    // The sketch key is "sketch-" followed by the user id, so each user has a
                    // separate stored draft.
                    sketch.fetchSketch("sketch-" + user.userId);
                } else {
                    // Set before requesting the token for the dealer posting page.
                    Utility.isAdsEnabled = true;

                    try {
                        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            // Both arguments are the dealer posting URL.
                            new GetSSLToken(OwnAdActivity.this, Url.dealerAdPostUrl, Url.dealerAdPostUrl).execute(new String[0]);
                        } else {
                            Toast.makeText(OwnAdActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without a connection, every path only shows the no-internet toast.
            Toast.makeText(OwnAdActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
