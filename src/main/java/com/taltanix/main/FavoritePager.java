/*
 * Shows one tab of the user's favourite car ads as a paged list with a selectable sort order,
 * where rows can be swiped away. onCreateView builds the thirteen sort options and restores the
 * saved choice from shared preferences. It fills requestParams with sort, status and optional
 * location, and sets up scrolling so that reaching the end of the list starts a GetFavResultAsync
 * load. That task fetches the total count and then a 15-row page, whose new items are appended to
 * favourites before the count, footer and the host FavMainActivity's detail pagers are refreshed.
 * Choosing a sort rewrites requestParams and reloads from page one. A swipe removes the row
 * locally at once and deletes it on the server through Unfavouriteview.
 */
package com.taltanix.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvoto.widgets.swipelistvew.SwipeActionAdapter;
import com.dalvoto.widgets.swipelistvew.SwipeDirection;
import com.taltanix.models.BeanSortoption;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullCarObj;
import com.taltanix.util.CommonPageAdapter;
import com.taltanix.util.GPSTracker;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.SortoptionAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * Acts as its own click listener for the header text and both sort buttons, and as the swipe
 * listener that decides which rows can be swiped away. It expects to be attached to a
 * FavMainActivity, because several methods cast host or getActivity() to that type and change its
 * pagers and list fields.
 */
public class FavoritePager extends Fragment implements View.OnClickListener, SwipeActionAdapter.SwipeActionListener {

    /**
     * currentPage starts at 0 so that the first scroll callback, with maxPage set to 1 in
     * onCreateView, starts the first load. maxPage later becomes ceil(total / 15), so 31
     * favourites give 3 pages.
     */
    public int currentPage, maxPage;
    /**
     * Query appended to the total-count URL. onCreateView builds it from favTypeCode, and it
     * always asks for favourites only.
     */
    public String queryString = "";
    /**
     * Tab status taken from the fragment arguments. "expired", "sold" and "removed" all map to one
     * combined status filter, and "sold" also selects the sold empty view and the sold detail
     * pager.
     */
    public String favTypeCode = "";
    /**
     * Total reported by the count request. Each removal decrements it locally, and updateCountText
     * renders it.
     */
    public int totalCount;
    public ListView favListView, sortListView;
    public RelativeLayout loadingLayout, noFavouriteLayout;
    public LinearLayout footerLayout;
    public View listHeaderView, footerView, internetView;
    public Button headerSortButton;
    public TextView headerCountTextView;
    public LinearLayout favHeaderLayout, emptyForSoldLayout, emptyForSaleLayout;
    /**
     * First visible position from the previous onScroll call. Comparing it with the current one
     * decides whether the floating header slides out or back in.
     */
    public int lastFirstVisiblePosition;
    public boolean autoRefreshPending = false;
    /**
     * True from a load task's onPreExecute until its onPostExecute, which stops onScroll from
     * starting a second page request while one is running.
     */
    public boolean isLoading;
    /**
     * Negative measured height of favHeaderLayout, used as the scroll offset that pushes its
     * content out of view. It stays 0, and is measured again on each scroll, until the layout has
     * a height.
     */
    public int headerHiddenOffset = 0;

    public CommonPageAdapter favAdapter;
    /**
     * Loaded ads in display order. Load tasks append to it on the main thread and Unfavouriteview
     * shrinks it; adapter positions index straight into it.
     */
    public final ArrayList favourites = new ArrayList();
    /**
     * When set, the next successful load rebuilds the activity's detail pager adapter for this tab
     * and then clears the flag on the activity's list fragment.
     */
    public boolean refreshOnReturn = false;

    public TextView countTextView;
    public Button sortButton;

    /**
     * Most recent load task, kept so that a refreshing reload can cancel it before starting a new
     * one.
     */
    public GetFavResultAsync favResultTask;
    public FragmentActivity host;

    public Dialog sortDialog;
    public ProgressBar progressBar;
    public ArrayList sortOptions;
    public BeanSortoption selectedSortOption;

    public Button cancelSortButton;
    /**
     * Filter and sort parameters that fetchFavouritesJson turns into the list query.
     * applySortOption edits it in place, and GetFavResultAsync adds isMyFavorite before each
     * fetch.
     */
    public JSONObject requestParams;
    public JSONObject currentItemJson;

    /**
     * Footer minimum height in pixels, converted from 45 dp; on a screen with density 2.0 it is
     * 90.
     */
    public float footerMinHeight;
    /**
     * Time of the last accepted header-text click, taken from elapsedRealtime, for the one-second
     * debounce.
     */
    public long lastClickTime = 0;
    /**
     * Values recorded for items already added to favourites, which parseCars uses to skip repeats
     * across pages. Every refreshing reload clears it.
     */
    public final ArrayList favoriteIds = new ArrayList();
    public boolean autoLoadEnabled = true;
    /**
     * Lets onCreateView run the nearest-location setup only the first time the view is built for
     * this instance.
     */
    public boolean initialLocationCheck = true;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Keeps the context as host only when it is a FragmentActivity. onCreateView and the sort
        // handlers use host directly and cast it to FavMainActivity.
        if (activity instanceof FragmentActivity) {
            host = (FragmentActivity) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Ignores a click that comes within 1000 ms of the last accepted one. Only accepted
            // clicks update lastClickTime, and the welcome dialog opens only while tracking is
            // disabled.
            case R.id.favourityheadertext2: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment.newInstance(1, "").show(host.getSupportFragmentManager(), "dialog");
                }
                lastClickTime = SystemClock.elapsedRealtime();
                break;
            }
            // The floating header's sort button and its in-list copy open the same dialog, which
            // is built fresh on every click.
            case R.id.btnsortsearchlist:
            case R.id.btnsortsearch: {
                sortDialog = new Dialog(host);
                sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.searchresult_sortdialog);
                sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
                sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                cancelSortButton = sortDialog.findViewById(R.id.peruuta);
                cancelSortButton.setTypeface(Utility.fontTypeface);
                cancelSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cancelSortButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sortDialog.dismiss();
                    }
                });

                TextView searchResultTitle = sortDialog.findViewById(R.id.title_name);
                searchResultTitle.setTypeface(Utility.fontTypeface);
                searchResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                sortListView = sortDialog.findViewById(R.id.sortlistView);
                final SortoptionAdapter sortAdapter;
                ArrayList sortOptionList;

                sortOptionList = sortOptions;
                sortAdapter = new SortoptionAdapter();
                sortAdapter.items = sortOptionList;
                sortAdapter.inflater = LayoutInflater.from(host);
                sortListView.setAdapter(sortAdapter);
                sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> l, View view, int position, long id) {
                        // Choosing an option needs network access. Without it only a toast is
                        // shown and the dialog stays open.
                        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            Objects.toString(sortAdapter.items.get(position));
                            final BeanSortoption sortoption = (BeanSortoption) sortOptions.get(position);

                            sortDialog.dismiss();

                            Bundle bundle = new Bundle();
                            bundle.putString("action", sortoption.label);
                            MyApplication.logEvent(bundle, "Haun_järjestys");
                            // Both favourite lists must rebuild their detail pagers after the next
                            // load, so both flags are set. The second list fragment is fetched
                            // from the sections adapter when the activity has not stored it yet.
                            FavMainActivity activity = (FavMainActivity) host;
                            if (activity.expiredFavList == null)
                                activity.expiredFavList = activity.sectionsAdapter.getItem(1);
                            activity.expiredFavList.refreshOnReturn = true;
                            activity.activeFavList.refreshOnReturn = true;
                            applySortOption(sortoption, position);

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                sortDialog.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentPage is reset to 0 only when arguments are supplied; otherwise favTypeCode keeps
        // its empty default.
        if (getArguments() != null) {
            favTypeCode = getArguments().getString("favtypecode");
            final String favTabTitle = getArguments().getString("favtabtitle");
            currentPage = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.favourite, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Options are added in id order, so an option's index in sortOptions equals its id. A list
        // position from the sort dialog can therefore be stored in the activity's position just as
        // onCreateView stores the id.
        sortOptions = new ArrayList();
        // Option 0 has an empty sortBy and sortOrder, so requests built for it in onCreateView
        // carry an empty sortBy and no sortOrder.
        BeanSortoption sortoptionA = new BeanSortoption();
        sortoptionA.id = 0;
        sortoptionA.label = "Viimeksi suosikkilistatut";
        sortoptionA.sortBy = "";
        sortoptionA.sortOrder = "";
        sortOptions.add(sortoptionA);

        BeanSortoption sortoption1 = new BeanSortoption();
        sortoption1.id = 1;
        sortoption1.label = "Uusin ilmoitus ensin";
        sortoption1.sortBy = "dateCreated";
        sortoption1.sortOrder = "desc";
        sortOptions.add(sortoption1);

        BeanSortoption sortoption2 = new BeanSortoption();
        sortoption2.id = 2;
        sortoption2.label = "Vanhin ilmoitus ensin";
        sortoption2.sortBy = "dateCreated";
        sortoption2.sortOrder = "asc";
        sortOptions.add(sortoption2);

        BeanSortoption sortoption3 = new BeanSortoption();
        sortoption3.id = 3;
        sortoption3.label = "Viimeksi muokattu ensin";
        sortoption3.sortBy = "lastModified";
        sortoption3.sortOrder = "desc";
        sortOptions.add(sortoption3);

        BeanSortoption sortoption4 = new BeanSortoption();
        sortoption4.id = 4;
        sortoption4.label = "Hinta: halvin ensin";
        sortoption4.sortBy = "price";
        sortoption4.sortOrder = "asc";
        sortOptions.add(sortoption4);

        BeanSortoption sortoption5 = new BeanSortoption();
        sortoption5.id = 5;
        sortoption5.label = "Hinta: kallein ensin";
        sortoption5.sortBy = "price";
        sortoption5.sortOrder = "desc";
        sortOptions.add(sortoption5);

        BeanSortoption sortoption6 = new BeanSortoption();
        sortoption6.id = 6;
        // The distance option has no sortOrder and is the only one that needs a location;
        // onCreateView and applySortOption both branch on its sortBy value.
        sortoption6.label = "Lähellä sijaintiani";
        sortoption6.sortBy = "closest";
        sortoption6.sortOrder = "";
        sortOptions.add(sortoption6);

        BeanSortoption sortoption7 = new BeanSortoption();
        sortoption7.id = 7;
        sortoption7.label = "Vuosimalli: uusin ensin";
        sortoption7.sortBy = "year";
        sortoption7.sortOrder = "desc";
        sortOptions.add(sortoption7);

        BeanSortoption sortoption8 = new BeanSortoption();
        sortoption8.id = 8;
        sortoption8.label = "Vuosimalli: vanhin ensin";
        sortoption8.sortBy = "year";
        sortoption8.sortOrder = "asc";
        sortOptions.add(sortoption8);

        BeanSortoption sortoption9 = new BeanSortoption();
        sortoption9.id = 9;
        sortoption9.label = "Mittarilukema: pienin ensin";
        sortoption9.sortBy = "mileage";
        sortoption9.sortOrder = "asc";
        sortOptions.add(sortoption9);

        BeanSortoption sortoption10 = new BeanSortoption();
        sortoption10.id = 10;
        sortoption10.label = "Mittarilukema: suurin ensin";
        sortoption10.sortBy = "mileage";
        sortoption10.sortOrder = "desc";
        sortOptions.add(sortoption10);

        BeanSortoption sortoption11 = new BeanSortoption();
        sortoption11.id = 11;
        sortoption11.label = "Merkki ja malli: A-Ö";
        sortoption11.sortBy = "makemodel";
        sortoption11.sortOrder = "asc";
        sortOptions.add(sortoption11);

        BeanSortoption sortoption12 = new BeanSortoption();
        sortoption12.id = 12;
        sortoption12.label = "Merkki ja malli: Ö-A";
        sortoption12.sortBy = "makemodel";
        sortoption12.sortOrder = "desc";
        sortOptions.add(sortoption12);

        footerMinHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, host.getResources().getDisplayMetrics());

        // One assumed page lets the first onScroll start loading before the real total is known.
        maxPage = 1;
        int position = ((FavMainActivity) host).position;

        favHeaderLayout = rootView.findViewById(R.id.favHeadrLL);
        LinearLayout searchHeaderLay = rootView.findViewById(R.id.searchHeaderLayout);
        listHeaderView = inflater.inflate(R.layout.searchresult_list_header, null, false);

        headerCountTextView = listHeaderView.findViewById(R.id.searchlist_kpl);
        headerSortButton = listHeaderView.findViewById(R.id.btnsortsearchlist);

        LinearLayout fastlaneHeader = listHeaderView.findViewById(R.id.llFastlaneHeader);
        fastlaneHeader.setVisibility(View.GONE);

        noFavouriteLayout = rootView.findViewById(R.id.nofavourite);

        emptyForSaleLayout = rootView.findViewById(R.id.llEmptyForSaleview);
        emptyForSoldLayout = rootView.findViewById(R.id.llEmptyForSoldview);

        // Chooses which empty-state message noFavouriteLayout will show if the list turns out
        // empty.
        if (favTypeCode.equalsIgnoreCase("sold")) {
            emptyForSaleLayout.setVisibility(View.GONE);
            emptyForSoldLayout.setVisibility(View.VISIBLE);
        } else {
            emptyForSaleLayout.setVisibility(View.VISIBLE);
            emptyForSoldLayout.setVisibility(View.GONE);
        }


        // Must run after sortOptions is filled, because it matches the saved preference against
        // that list, and before the buttons read selectedSortOption.label.
        restoreSortOrder();

        rootView.findViewById(R.id.llloginaskinfo).setVisibility(View.GONE);

        headerSortButton.setText(selectedSortOption.label);
        headerSortButton.setOnClickListener(this);

        headerSortButton.setTypeface(Utility.fontTypeface);
        headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        countTextView = rootView.findViewById(R.id.search_kpl);
        sortButton = rootView.findViewById(R.id.btnsortsearch);
        sortButton.setText(selectedSortOption.label);
        sortButton.setOnClickListener(this);
        sortButton.setTypeface(Utility.fontTypeface);
        sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        loadingLayout = rootView.findViewById(R.id.myrelative_layout);

        internetView = rootView.findViewById(R.id.internet);

        favListView = rootView.findViewById(R.id.favourite_listView);
        // The header occupies list position 0, which is why hasActions rejects position 0 and
        // onSwipe subtracts one.
        favListView.addHeaderView(listHeaderView);

        requestParams = new JSONObject();
        // sortOrder is sent only when it is non-empty, while sortBy is always put, even as an
        // empty string for option 0.
        if (!selectedSortOption.sortOrder.equalsIgnoreCase("")) {
            try {
                requestParams.put("sortOrder", selectedSortOption.sortOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            requestParams.put("sortBy", selectedSortOption.sortBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Any status other than expired, sold or removed is sent as it is. Those three are
            // merged into one filter, and queryString mirrors the same filter for the total-count
            // request.
            if (!favTypeCode.equalsIgnoreCase("expired") && !favTypeCode.equalsIgnoreCase("sold") && !favTypeCode.equalsIgnoreCase("removed")) {
                requestParams.put("status", favTypeCode);
                queryString = "?status=" + favTypeCode + "&isMyFavorite=true";
            } else {
                requestParams.put("status", "expired,sold,removed");
                queryString = "?status=expired,removed,sold&isMyFavorite=true";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs once per instance when the restored sort is by distance. The last saved coordinates
        // are put first. If location providers are on and a pending fix is waiting, the fix
        // replaces them and a refreshing reload starts. With providers off the permission dialog
        // is shown; with no fix a toast is shown.
        if ("closest".equalsIgnoreCase(selectedSortOption.sortBy) && initialLocationCheck) {
            initialLocationCheck = false;
            try {
                requestParams.put("latitude", PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavLat", ""));
                requestParams.put("longitude", PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavLng", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GPSTracker gpsTracker;
            ((FavMainActivity) host).gpsTracker = new GPSTracker(host, host);
            gpsTracker = ((FavMainActivity) host).gpsTracker;
            if (gpsTracker.checkProviders()) {
                if (Utility.pendingFavLat != null) {
                    Utility.saveFavLatitude("" + Utility.pendingFavLat);
                    Utility.saveFavLongitude("" + Utility.pendingFavLng);
                    try {
                        requestParams.put("latitude", Utility.pendingFavLat);
                        requestParams.put("longitude", Utility.pendingFavLng);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    reloadFavourites(true);
                    ((FavMainActivity) host).position = selectedSortOption.id;
                } else {
                    Toast.makeText(host, getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
                }
            } else {
                Utility.showLocationPermissionDialog(host);
            }
        }
        favAdapter = new CommonPageAdapter(getActivity(), R.layout.favourite_row, favourites);

        footerView = inflater.inflate(R.layout.listfooter, null, false);

        footerLayout = footerView.findViewById(R.id.listfooter);
        progressBar = footerView.findViewById(R.id.wait_progressbar);

        // The footer starts hidden and is attached to the list only while a page is loading.
        footerView.setVisibility(View.GONE);
        // Wraps the row adapter so rows can be swiped. The fractions 0.25 and 0.1 set apart far
        // swipes from normal ones, and each of the four directions gets its own background layout.
        SwipeActionAdapter swipeAdapter = new SwipeActionAdapter(favAdapter);
        swipeAdapter.farSwipeFraction = 0.25f;
        swipeAdapter.normalSwipeFraction = 0.1f;
        swipeAdapter.swipeActionListener = this;
        swipeAdapter.setListView(favListView);
        swipeAdapter.addBackground(R.layout.row_bg_left_far, SwipeDirection.DIRECTION_FAR_LEFT);
        swipeAdapter.addBackground(R.layout.row_bg_left, SwipeDirection.DIRECTION_NORMAL_LEFT);
        swipeAdapter.addBackground(R.layout.row_bg_right_far, SwipeDirection.DIRECTION_FAR_RIGHT);
        swipeAdapter.addBackground(R.layout.row_bg_right, SwipeDirection.DIRECTION_NORMAL_RIGHT);
        favListView.setAdapter(swipeAdapter);


        favListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set when a callback reports no visible items at the top, so that the next such
            // callback counts one visible item instead of zero.
            private boolean pendingScrollAdjust = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (pendingScrollAdjust && visibleItemCount == 0) {
                    pendingScrollAdjust = false;
                    visibleItemCount = visibleItemCount + 1;
                }

                // lastInScreen looks one row past the visible range when that row exists. With the
                // header plus 5 rows (total 6), firstVisibleItem 0 and 5 visible give 5 and then
                // 6, which equals the total and starts the next page.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen + 1 <= totalItemCount) {
                    lastInScreen = lastInScreen + 1;
                }

                // Loads only while no task is running and pages remain. onPreExecute sets
                // isLoading before execute returns, so later scroll callbacks in the same burst
                // are ignored.
                if ((lastInScreen == totalItemCount) && !isLoading && (currentPage < maxPage)) {
                    if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                        // The first load moves currentPage from 0 to 1 and is treated as a
                        // refresh, which resets the paging state. Later loads append, and
                        // doInBackground recomputes their page number from the list size.
                        currentPage = currentPage + 1;
                        // Attaches the footer only once, so the loading row is not duplicated.
                        if (favListView.getFooterViewsCount() == 0)
                            favListView.addFooterView(footerView);
                        footerLayout.setMinimumHeight((int) footerMinHeight);
                        footerLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.VISIBLE);
                        reloadFavourites((currentPage == 1));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }

                // Measured lazily because the height is 0 until layout has happened; a result of 0
                // is retried on the next callback.
                if (headerHiddenOffset == 0) {
                    headerHiddenOffset = favHeaderLayout.getMeasuredHeight() * -1;
                }

                int currentPosition = favListView.getFirstVisiblePosition();

                // Scrolling down slides the floating header's content out of view and scrolling up
                // brings it back. At the very top the header is hidden entirely because the
                // in-list header is visible there.
                if (currentPosition > lastFirstVisiblePosition) {
                    favHeaderLayout.scrollTo(0, headerHiddenOffset);
                } else if ((currentPosition < lastFirstVisiblePosition)) {
                    favHeaderLayout.scrollTo(0, 0);
                }

                if (currentPosition == 0) {
                    favHeaderLayout.scrollTo(0, 0);
                    favHeaderLayout.setVisibility(View.GONE);
                } else {
                    favHeaderLayout.setVisibility(View.VISIBLE);
                }

                lastFirstVisiblePosition = currentPosition;

                if (lastInScreen == 1 && visibleItemCount == 0) {
                    pendingScrollAdjust = true;
                }

            }
        });

        return rootView;
    }

    /**
     * Picks selectedSortOption from the "FavSortOrder" preference, stored as sortOrder + "##" +
     * sortBy. "desc##price" splits into desc and price and matches the most-expensive-first
     * option, and "##closest" splits into an empty order and closest. The value "##" splits into
     * an empty array, so the index access throws and option 0 is chosen; the loop then matches
     * option 0 again through its empty fields. Each order and field pair is unique among the
     * options, so at most one matches. With no preference, option 0 is used.
     */
    public final void restoreSortOrder() {
        if (PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavSortOrder", "").trim().length() > 0) {
            selectedSortOption = new BeanSortoption();
            String sortorder = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getString("FavSortOrder", "").toString();
            String[] sortParts = sortorder.split("##");
            String selectedSortOrderId = "", selectedSortBy = "";
            try {
                selectedSortOrderId = sortParts[0];
                selectedSortBy = sortParts[1];
            } catch (Exception e) {
                e.printStackTrace();
                selectedSortOption = (BeanSortoption) sortOptions.get(0);
            }

            for (int i = 0; i < sortOptions.size(); i++) {
                BeanSortoption sortoption = (BeanSortoption) sortOptions.get(i);
                if (sortoption.sortOrder.equalsIgnoreCase(selectedSortOrderId) && sortoption.sortBy.equalsIgnoreCase(selectedSortBy)) {
                    selectedSortOption = sortoption;
                }
            }
        } else {
            selectedSortOption = (BeanSortoption) sortOptions.get(0);
        }
    }

    /**
     * Loads one page of favourites off the main thread, and isRefresh decides whether the results
     * replace the list or are appended. The totalCount, maxPage and currentPage fields it writes
     * in doInBackground are read on the main thread by onScroll and updateCountText.
     */
    public class GetFavResultAsync extends AsyncTask {

        public final boolean isRefresh;
        /**
         * Set by onCancelled so that a cancelled refresh does not switch to the empty view.
         */
        public boolean wasCancelled = false;

        public GetFavResultAsync(boolean isRefreshList) {
            isRefresh = isRefreshList;
        }

        @Override
        public final void onPreExecute() {
            isLoading = true;
        }

        @Override
        public final Object doInBackground(Object... params) {
            ArrayList l = new ArrayList();
            try {
                String searchURL;

                // Asks for the total first. Only a 200 response updates totalCount and maxPage, so
                // after a failure the previous values remain. For 31 favourites maxPage becomes
                // ceil(31 / 15.0) = 3.
                searchURL = Url.favouriteTotalUrl + queryString;
                RestClient restClient = new RestClient(searchURL);
                restClient.fetchJsonObject();

                int statusCode = restClient.responseCode;
                if (statusCode == 200) {

                    JSONObject jsonResponse;
                    jsonResponse = new JSONObject(restClient.responseBody);
                    totalCount = jsonResponse.getInt("total");
                    maxPage = (int) Math.ceil(totalCount / 15.0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!isRefresh) {
                    // For appends the page is derived from what is already loaded: 15 items give
                    // floor(15 / 15.0) + 1 = 2, and 20 items also give 2.
                    currentPage = (int) Math.floor(favourites.size() / 15.0) + 1;
                }
                requestParams.put("isMyFavorite", true);
                l = parseCars(requestParams);

                // An empty page returns null, so onPostExecute takes the no-results branch.
                if (l.size() > 0) {
                    return l;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
            wasCancelled = true;
        }

        @Override
        public final void onPostExecute(Object result) {
            // A refresh clears the list only when new rows arrived. With no rows the old list
            // stays, and a refresh that was not cancelled shows the empty view.
            List results = (List) result;
            if (results != null && results.size() > 0) {
                if (isRefresh) {
                    favourites.clear();
                }
                favourites.addAll(results);
                if (favourites != null && favourites.size() > 0) {
                    noFavouriteLayout.setVisibility(View.GONE);
                }

                // View and activity updates are skipped when the fragment is no longer attached to
                // an activity.
                if (getActivity() != null) {

                    updateCountText();
                    sortButton.setTypeface(Utility.fontTypeface);
                    sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    headerSortButton.setTypeface(Utility.fontTypeface);
                    headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    favListView.removeFooterView(footerView);
                    footerLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.GONE);
                    isLoading = false;
                    if (favAdapter != null) {
                        favAdapter.notifyDataSetChanged();

                        // Posted, so the jump to the top happens after the list has handled the
                        // data change.
                        if (isRefresh)
                            favListView.post(new Runnable() {
                                public void run() {
                                    favListView.setSelection(0);
                                }
                            });
                    }
                    // Rebuilding the pager adapter makes this tab's detail pager pick up the new
                    // list. The flag on the activity's list fragment is cleared so the next load
                    // does not rebuild it again.
                    if (refreshOnReturn) {
                        if (favTypeCode.equalsIgnoreCase("sold")) {
                            FavMainActivity mActivity = (FavMainActivity) getActivity();
                            mActivity.expiredFavList.refreshOnReturn = false;
                            mActivity.vifSoldPagerAdapter = mActivity.new VIFsoldPagerAdapter(mActivity.getSupportFragmentManager());
                            mActivity.vif_soldpager.setAdapter(mActivity.vifSoldPagerAdapter);
                        } else {
                            FavMainActivity mActivity = (FavMainActivity) getActivity();
                            mActivity.activeFavList.refreshOnReturn = false;
                            mActivity.vifSalePagerAdapter = mActivity.new VIFsalePagerAdapter(mActivity.getSupportFragmentManager());
                            mActivity.vif_salepager.setAdapter(mActivity.vifSalePagerAdapter);
                        }
                    }
                    // Then refreshes this tab's pager adapter and reselects its current page so
                    // the tab selection matches it.
                    if (favTypeCode.equalsIgnoreCase("sold")) {
                        if (((FavMainActivity) getActivity()).vifSoldPagerAdapter != null) {
                            ((FavMainActivity) getActivity()).vifSoldPagerAdapter.notifyDataSetChanged();
                            if (((FavMainActivity) getActivity()).vif_soldpager != null) {
                                ((FavMainActivity) getActivity()).selectTab(((FavMainActivity) getActivity()).vif_soldpager.getCurrentItem(), false);
                            }
                        }
                    } else {
                        if (((FavMainActivity) getActivity()).vifSalePagerAdapter != null) {
                            ((FavMainActivity) getActivity()).vifSalePagerAdapter.notifyDataSetChanged();
                            if (((FavMainActivity) getActivity()).vif_salepager != null) {
                                ((FavMainActivity) getActivity()).selectTab(((FavMainActivity) getActivity()).vif_salepager.getCurrentItem(), false);
                            }
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);
                    try {
                        // Logs the new rows with their 1-based start index: 15 existing rows plus
                        // 15 new ones give a list of 30 and a start of 16.
                        if (!results.isEmpty()) {
                            int start = (favourites.size() - results.size()) + 1;
                            MyApplication.logItemListEvent(results,
                                    "Suosikkilistaus", start, "view_item_list");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                isLoading = false;
                favListView.removeFooterView(footerView);
                footerView.setVisibility(View.GONE);
                if (isRefresh && !wasCancelled) {
                    showEmptyView();
                }
            }
        }
    }

    /**
     * Shows the empty state, hides the loader and footer indicators, and detaches the footer from
     * the list.
     */
    public final void showEmptyView() {
        noFavouriteLayout.setVisibility(View.VISIBLE);
        favListView.removeFooterView(footerView);
        footerLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }


    /**
     * Fetches one page with the given parameters and converts each JSON item through FullCarObj. A
     * null array, or an exception while fetching, yields an empty list; an exception while parsing
     * keeps the items converted before it. An item whose "id" string is already in favoriteIds is
     * skipped. For each item that is kept, its model value is recorded in favoriteIds and
     * Utility.seenIds and the item is flagged isDamaged.
     */
    public final ArrayList parseCars(JSONObject requestParams) {

        ArrayList parsedCars = new ArrayList();
        JSONArray favouritesJson = null;
        try {
            favouritesJson = fetchFavouritesJson(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (favouritesJson == null) {
            return parsedCars;
        }
        try {
            int i = 0;
            while (i < favouritesJson.length()) {

                // The item being parsed is held in the currentItemJson field rather than in a
                // local variable.
                currentItemJson = favouritesJson.getJSONObject(i);

                if (!favoriteIds.contains(currentItemJson.optString("id"))) {
                    FullCarObj parser = new FullCarObj();
                    CarObjBean carData = parser.parseCar(currentItemJson);
                    carData.isDamaged = true;
                    favoriteIds.add(carData.model);
                    Utility.seenIds.add(carData.model);
                    parsedCars.add(carData);
                }
                i = i + 1;
            }

            Objects.toString(requestParams);
            Objects.toString(requestParams);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        return parsedCars;
    }

    /**
     * Position 0 is the list header, so it never swipes. Every other row has actions for any left
     * or right direction, and anything else returns false.
     */
    @Override
    public final boolean hasActions(final int i, final SwipeDirection swipeDirection) {
        if (i == 0) {
            return false;
        } else if (swipeDirection.isLeft()) {
            return true;
        } else if (swipeDirection.isRight()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true for the far-left, far-right and neutral directions and false for the normal
     * left and right ones.
     */
    @Override
    public final boolean shouldDismiss(final SwipeDirection swipeDirection) {
        if (swipeDirection == SwipeDirection.DIRECTION_FAR_LEFT)
            return swipeDirection == SwipeDirection.DIRECTION_FAR_LEFT;
        else if (swipeDirection == SwipeDirection.DIRECTION_FAR_RIGHT)
            return swipeDirection == SwipeDirection.DIRECTION_FAR_RIGHT;
        return swipeDirection == SwipeDirection.DIRECTION_NEUTRAL;
    }

    /**
     * Handles each swiped row in turn. A direction with ordinal 1 always removes the row at
     * position - 1, ordinal 3 removes it only when position is above 0, and other directions do
     * nothing. Without network a toast is shown for each row and nothing is removed.
     */
    @Override
    public final void onSwipe(final int[] positionList, final SwipeDirection[] directionList) {
        for (int i = 0; i < positionList.length; i++) {
            SwipeDirection direction = directionList[i];
            int position = positionList[i];
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                // List positions count the header row, adapter positions do not
                int ordinal = direction.ordinal();
                if (ordinal == 1) {
                    removeFavourite(position - 1, ((CarObjBean) favAdapter.items.get(position - 1)).model);
                } else if (ordinal == 3 && position > 0) {
                    removeFavourite(position - 1, ((CarObjBean) favAdapter.items.get(position - 1)).model);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A refreshing reload cancels the previous task, shows the full-screen loader, and resets
     * paging to one assumed page with no known ids, so the new results replace the list. Otherwise
     * a new task simply appends.
     */
    public final void reloadFavourites(boolean isRefreshList) {
        if (isRefreshList) {
            if (favResultTask != null) {
                favResultTask.cancel(true);
            }
            loadingLayout.setVisibility(View.VISIBLE);
            currentPage = 1;
            maxPage = 1;
            favoriteIds.clear();
        }
        favResultTask = new GetFavResultAsync(isRefreshList);
        favResultTask.execute(new String[0]);
    }

    /**
     * Removes the location and sort keys first, so nothing from the previous choice reaches the
     * new request. The distance sort continues only when location providers are on and a pending
     * fix exists. In that case the fix is saved and added to the parameters with the sort keys,
     * and the choice is persisted and reloaded. Otherwise a permission dialog or a toast is shown,
     * and nothing is saved or reloaded.
     */
    public final void applySortOption(final BeanSortoption sortoption, final int position) {
        try {
            requestParams.remove("latitude");
            requestParams.remove("longitude");
            requestParams.remove("sortOrder");
            requestParams.remove("sortBy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("closest".equalsIgnoreCase(sortoption.sortBy)) {
            GPSTracker gpsTracker;
            ((FavMainActivity) host).gpsTracker = new GPSTracker(host, host);
            gpsTracker = ((FavMainActivity) host).gpsTracker;
            if (gpsTracker.checkProviders()) {
                if (Utility.pendingFavLat != null) {
                    Utility.saveFavLatitude("" + Utility.pendingFavLat);
                    Utility.saveFavLongitude("" + Utility.pendingFavLng);

                    String sortorder = sortoption.sortOrder + "##" + sortoption.sortBy;
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("FavSortOrder", sortorder);
                    editor.commit();

                    try {
                        requestParams.put("latitude", Utility.pendingFavLat);
                        requestParams.put("longitude", Utility.pendingFavLng);
                        requestParams.put("sortOrder", sortoption.sortOrder);
                        requestParams.put("sortBy", sortoption.sortBy);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sortButton.setText(sortoption.label);
                    sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    headerSortButton.setText(sortoption.label);
                    headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    reloadFavourites(true);
                    ((FavMainActivity) host).position = position;
                } else {
                    Toast.makeText(host, getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
                }
            } else {
                Utility.showLocationPermissionDialog(host);
            }
        } else {
            // An empty sortBy, as in option 0, removes both sort keys so the request carries no
            // sort parameters.
            if (sortoption.sortBy.trim().length() == 0) {
                try {
                    requestParams.remove("sortOrder");
                    requestParams.remove("sortBy");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    requestParams.put("sortBy", sortoption.sortBy);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!sortoption.sortOrder.equalsIgnoreCase("")) {
                try {
                    requestParams.put("sortOrder", sortoption.sortOrder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Persisted as sortOrder##sortBy, the format restoreSortOrder splits; option 0 is
                // stored as "##".
                String sortorder = sortoption.sortOrder + "##" + sortoption.sortBy;
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("FavSortOrder", sortorder);
                editor.commit();

                sortButton.setText(sortoption.label);
                sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                headerSortButton.setText(sortoption.label);
                headerSortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                reloadFavourites(true);
                ((FavMainActivity) host).position = position;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Puts a space after the thousands. A 4-digit total such as 1234 shows "1 234 kpl", a 5-digit
     * total such as 12345 shows "12 345 kpl", and shorter totals are shown unchanged. The floating
     * header and the in-list header get the same text.
     */
    public final void updateCountText() {
        if (("" + totalCount).length() == 4) {
            countTextView.setText(("" + totalCount).substring(0, 1) + " " + ("" + totalCount).substring(1, ("" + totalCount).length()) + " kpl");
            headerCountTextView.setText(("" + totalCount).substring(0, 1) + " " + ("" + totalCount).substring(1, ("" + totalCount).length()) + " kpl");
        } else if (("" + totalCount).length() >= 4) {
            countTextView.setText(("" + totalCount).substring(0, 2) + " " + ("" + totalCount).substring(2, ("" + totalCount).length()) + " kpl");
            headerCountTextView.setText(("" + totalCount).substring(0, 2) + " " + ("" + totalCount).substring(2, ("" + totalCount).length()) + " kpl");
        } else {
            countTextView.setText(totalCount + " kpl");
            headerCountTextView.setText(totalCount + " kpl");
        }
    }

    /**
     * position is the index in favourites, and adId is the model value recorded for that row.
     */
    public final void removeFavourite(final int position, final String adId) {
        Unfavouriteview viewResultAsync = new Unfavouriteview(adId, position);
        viewResultAsync.execute(new String[0]);
    }

    /**
     * Builds the query from every key of params in the JSONObject's iteration order, prefixing the
     * first with ? and the rest with &, then appends rows=15 and the current page. For
     * sortBy=price and status=active on page 2, the suffix is
     * ?sortBy=price&status=active&rows=15&page=2.
     */
    public final JSONArray fetchFavouritesJson(JSONObject params) throws JSONException {
        JSONArray responseArray = null;
        String queryPart = "";
        Iterator<String> iter = params.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            try {
                String value = params.get(key) + "";
                if (queryPart.length() == 0)
                    queryPart = queryPart + "?";
                else
                    queryPart = queryPart + "&";

                queryPart = queryPart + key + "=" + value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        queryPart = queryPart + "&rows=15";
        queryPart = queryPart + "&page=" + currentPage;

        String url = Url.favouriteListUrl;
        RestClient restClient = new RestClient(url);
        String response = restClient.fetchJsonArrayString(url + queryPart);
        int statusCode = restClient.responseCode;
        if (statusCode == 200) {
            JSONArray jsonResponse;
            jsonResponse = new JSONArray(response);
            responseArray = jsonResponse;
        } else if (statusCode == 401) {
            try {
                Utility.refreshAccessToken();
                restClient = new RestClient(url);
                response = restClient.fetchJsonArrayString(url + queryPart);
                JSONArray jsonResponse;
                jsonResponse = new JSONArray(response);
                responseArray = jsonResponse;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other status yields an empty array, which parseCars turns into an empty list.
            return new JSONArray();
        }
        return responseArray;
    }

    /**
     * Empties the list and id set and shows the empty state. On the sold tab, each item's model is
     * first removed from Utility.seenIds, where parseCars had added it.
     */
    public final void clearFavourites() {
        if (favTypeCode.equalsIgnoreCase("sold")) {
            for (int i = 0; i < favourites.size(); i++) {
                String modelName = ((CarObjBean) favourites.get(i)).model;
                Utility.seenIds.remove(((CarObjBean) favourites.get(i)).model);

            }
        }
        favourites.clear();
        favoriteIds.clear();
        if (favAdapter != null)
            favAdapter.notifyDataSetChanged();
        showEmptyView();
    }


    /**
     * Removes one favourite. The row disappears locally in onPreExecute, the server delete runs in
     * the background, and onPostExecute moves the detail pager to a neighbouring ad, loads more,
     * or goes back.
     */
    public class Unfavouriteview extends AsyncTask {

        public final String adId;
        public final int position;
        public Dialog progressDialog;

        public Unfavouriteview(String adId, int position) {
            this.adId = adId;
            this.position = position;
        }

        @Override
        public final void onPreExecute() {
            // Shows a non-cancelable transparent loader, then removes the row from favourites and
            // both id sets and decrements totalCount before the request is sent, so the list
            // updates at once. favourites.remove(position) removes by int index, while
            // favoriteIds.remove(adId) removes by value.
            progressDialog = new Dialog((FavMainActivity) getActivity(), com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            Window window = progressDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            Utility.seenIds.remove(adId);
            favoriteIds.remove(adId);
            favourites.remove(position);
            totalCount -= 1;
            favAdapter.notifyDataSetChanged();

            if (favTypeCode.equalsIgnoreCase("sold")) {
                ((FavMainActivity) getActivity()).vifSoldPagerAdapter.notifyDataSetChanged();
            } else {
                ((FavMainActivity) getActivity()).vifSalePagerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public final Object doInBackground(Object... params) {
            // Exceptions are printed and the task always returns null, so onPostExecute runs the
            // same way whatever the delete's outcome.
            String restURL = Url.removeFavouriteUrl + "?ad_id=" + adId;
            RestClient restClient = new RestClient(restURL);
            try {
                restClient.delete(restURL);
                MyApplication.trackEvent("Suosikit",
                        "Poista suosikeista", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // Rebuilds this tab's detail pager and keeps the same index while items remain after
            // it, so the next ad takes its place. Removing the last of 5 items leaves 4; index 4
            // is then out of range, so 3 is chosen. When the list is empty, the next page loads if
            // currentPage + 1 does not exceed maxPage. Otherwise it goes back unless the
            // activity's child at index 2 is hideListLayout, and -1 skips the tab selection.
            updateCountText();
            int pendingPositionIdx = position;
            if (favTypeCode.equalsIgnoreCase("sold")) {
                FavMainActivity mActivity = (FavMainActivity) getActivity();
                mActivity.expiredFavList.refreshOnReturn = false;
                mActivity.vifSoldPagerAdapter = mActivity.new VIFsoldPagerAdapter(mActivity.getSupportFragmentManager());
                mActivity.vif_soldpager.setAdapter(mActivity.vifSoldPagerAdapter);

                if (favourites.size() > 0) {
                    if (position < favourites.size()) {
                        ((FavMainActivity) getActivity()).vif_soldpager.setCurrentItem(pendingPositionIdx);
                    } else {
                        pendingPositionIdx = position - 1;
                        ((FavMainActivity) getActivity()).vif_soldpager.setCurrentItem(pendingPositionIdx);
                    }
                } else {
                    if ((currentPage + 1) <= maxPage) {
                        loadNextPage();

                    } else {
                        if (((FavMainActivity) getActivity()).mainLayout.getChildAt(2) != ((FavMainActivity) getActivity()).hideListLayout) {
                            host.getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                    pendingPositionIdx = -1;
                }
            } else {
                FavMainActivity mActivity = (FavMainActivity) getActivity();
                mActivity.activeFavList.refreshOnReturn = false;
                mActivity.vifSalePagerAdapter = mActivity.new VIFsalePagerAdapter(mActivity.getSupportFragmentManager());
                mActivity.vif_salepager.setAdapter(mActivity.vifSalePagerAdapter);
                if (favourites.size() > 0) {
                    if (position < favourites.size()) {
                        ((FavMainActivity) getActivity()).vif_salepager.setCurrentItem(pendingPositionIdx);
                    } else {
                        pendingPositionIdx = position - 1;
                        ((FavMainActivity) getActivity()).vif_salepager.setCurrentItem(pendingPositionIdx);
                    }
                } else {
                    if ((currentPage + 1) <= maxPage) {
                        loadNextPage();
                    } else {
                        if (((FavMainActivity) getActivity()).mainLayout.getChildAt(2) != ((FavMainActivity) getActivity()).hideListLayout) {
                            host.getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                    pendingPositionIdx = -1;
                }
            }
            final int mActualPosition = pendingPositionIdx;
            if (pendingPositionIdx >= 0) {
                // The tab selection is posted 50 ms later, so it runs in a later pass of the main
                // looper after the pager adapter swap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((FavMainActivity) getActivity()).selectTab(mActualPosition, false);
                    }
                }, 50);
            }

            if (progressDialog != null)
                progressDialog.dismiss();

            // The empty state follows the adapter's item count after the removal.
            if (favAdapter.items.size() == 0) {
                noFavouriteLayout.setVisibility(View.VISIBLE);
            } else {
                noFavouriteLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Starts an appending load without cancelling any running task; doInBackground takes its page
     * number from the current list size.
     */
    public final void loadNextPage() {
        favResultTask = new GetFavResultAsync(false);
        favResultTask.execute(new String[0]);
    }


}
