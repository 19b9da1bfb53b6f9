/*
 * Shows the signed-in user's saved searches in a swipeable list and lets each one be switched on
 * or off, deleted, edited or opened as results. onCreate builds the list, with a header row inside
 * a SwipeActionAdapter wrapper, then calls loadSearches. loadSearches starts SavedAsync, whose
 * cache pass always chains a second pass against the server. Each row action runs its own
 * AsyncTask (RemoveSearch, ChangeSearchAgentStatus, SearchAgentdetailsforedit), and the successful
 * ones patch the SavedSrchCache file so the next cache pass matches the server. searchList is the
 * same object as the adapter's items, and activeCount is kept beside it and persisted through
 * Utility.saveActiveAgentNumber. The static helpers updateCountText and showEmptyState write to
 * static views assigned in onCreate, so they only work after onCreate has run.
 */
package com.taltanix.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoto.widgets.swipelistvew.SwipeActionAdapter;
import com.dalvoto.widgets.swipelistvew.SwipeDirection;
import com.taltanix.models.BeanSaveSearchList;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.SavedSrchCache;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

public class Savedsearch extends BaseFragmentActivity implements View.OnClickListener,
        SwipeActionAdapter.SwipeActionListener, CompleteTaskListner {

    /**
     * Backing list of BeanSaveSearchList shared with the adapter, which receives this very
     * instance as its items. SavedAsync refills it in place with clear and addAll, so it must
     * never be reassigned.
     */
    public ArrayList searchList;
    public Savesearchdapter adapter;
    /**
     * Number of active searches shown in the count text. SavedAsync sets it from the loaded list,
     * and toggles and deletes adjust it by one. Each change is also passed to
     * Utility.saveActiveAgentNumber.
     */
    public int activeCount = 0;
    public LinearLayout agentSignView;
    public View internetView;
    public RelativeLayout mainLayout;
    public SwipeActionAdapter swipeAdapter;
    public ListView listView;
    public LinearLayout headerLayout;
    public View headerView;
    /**
     * Negative header height used as the scroll offset that pushes headerLayout's content out of
     * view. 0 means it has not been measured yet.
     */
    public int headerScrollY = 0;
    /**
     * Static so the static updateCountText can reach it. It is the copy of the count label in the
     * activity layout, while headerInfoText is the copy inside the list's header row.
     */
    public static TextView countText;
    /**
     * First visible list position seen by the previous onScroll call, used to tell the scroll
     * direction. It is -1 before the first call.
     */
    public int lastFirstVisible = -1;
    public android.app.Dialog sortDialog;
    public Button cancelButton;
    public View footerView;
    public LinearLayout headerProgress;
    public TextView headerInfoText;
    public static RelativeLayout noSavedSearchLayout;
    /**
     * Last saved-search detail fetched by SearchAgentdetailsforedit. onTaskComplete reads it
     * later, so it must still hold that response when the model request finishes.
     */
    public JSONObject responseJson;
    /**
     * Cleared when the launch intent carries a message, which switches loadSearches from the
     * full-screen layout to the header spinner.
     */
    public boolean initialLoad;
    public Button lastUsedButton, newFirstButton, oldFirstButton;
    /**
     * elapsedRealtime of the last accepted tap on the sign-in prompt. Taps within 1000 ms of it
     * are ignored.
     */
    public long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.pendingUuid = "Savedsearch";
        setContentView(R.layout.savedsearch);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getResources();
        headerLayout = findViewById(R.id.headrLL);
        // Inflated once and reused. SavedAsync removes and re-adds this same view on every load.
        footerView = getLayoutInflater().inflate(R.layout.view_sell_your_vehical_savedsearch, null);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.savedsearchlistheader, null, false);
        headerInfoText = headerView.findViewById(R.id.svdSearchlistinfo);
        headerProgress = headerView.findViewById(R.id.llHdrProgress);
        searchList = new ArrayList();
        // The same id exists in the activity layout and in headerView, so two labels carry the
        // count. updateCountText writes to both of them.
        countText = findViewById(R.id.svdSearchlistinfo);
        Utility.preferences.getInt(getString(R.string.lastusedfirst), 0);
        internetView = findViewById(R.id.internet);
        mainLayout = findViewById(R.id.myrelative_layout);
        mainLayout.setVisibility(View.VISIBLE);
        noSavedSearchLayout = findViewById(R.id.nosavedsearch);
        agentSignView = findViewById(R.id.agentlistheadersignview);
        listView = findViewById(R.id.savedsearch_listView);
        // The header takes adapter position 0. That is why hasActions rejects position 0 and
        // onSwipe subtracts one before indexing items. Adding it before setAdapter keeps it valid
        // on older platform versions, which require that order.
        listView.addHeaderView(headerView);
        // The adapter receives searchList itself, not a copy.
        adapter = new Savesearchdapter(Savedsearch.this, searchList);
        swipeAdapter = new SwipeActionAdapter(adapter);
        swipeAdapter.dimBackgrounds = false;
        swipeAdapter.farSwipeFraction = 0.25f;
        swipeAdapter.normalSwipeFraction = 0.1f;
        swipeAdapter.backgroundResIds = new HashMap<>();
        // Makes this activity the target of hasActions, shouldDismiss and onSwipe.
        swipeAdapter.swipeActionListener = this;
        swipeAdapter.dimBackgrounds = false;
        if (swipeAdapter.listView != null) {
            swipeAdapter.touchListener.dimBackgrounds = false;
        }
        // The four swipe backgrounds are registered only after the adapter knows its ListView.
        swipeAdapter.setListView(listView);
        swipeAdapter.addBackground(R.layout.row_bg_left_far, SwipeDirection.DIRECTION_FAR_LEFT);
        swipeAdapter.addBackground(R.layout.row_bg_left, SwipeDirection.DIRECTION_NORMAL_LEFT);
        swipeAdapter.addBackground(R.layout.row_bg_right_far, SwipeDirection.DIRECTION_FAR_RIGHT);
        swipeAdapter.addBackground(R.layout.row_bg_right, SwipeDirection.DIRECTION_NORMAL_RIGHT);
        listView.setAdapter(swipeAdapter);
        listView.setOnScrollListener(new MyOnScrollListener());
        Utility.isLoaded = false;
        initialLoad = true;
        // A "savSearchMsg" extra shows a dialog and turns the first load into a header-spinner
        // refresh. A "notifAgent" bean opens that search's results directly, and add=true carries
        // the bean's date filter into them.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                String msg = extras.getString("savSearchMsg");
                if (msg != null) {
                    showMessageDialog(msg);
                    initialLoad = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BeanSaveSearchList serbean = (BeanSaveSearchList) extras.getSerializable("notifAgent");
            if (serbean != null) {
                new SearchAgentdetailsforedit(serbean, "SearchResult", true).execute();
            }
        }
        MyApplication.logScreenView("Hakuvahti", "Hakuvahti");
        // Normal launch gives (true, true, false): the full layout is shown and the cache pass
        // runs first. A launch with a message gives (false, true, true): the header spinner is
        // shown instead.
        loadSearches(initialLoad, true, !initialLoad);
        // Clears the launcher badge count once the list is opened.
        ShortcutBadger.removeCount(Savedsearch.this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utility.pendingToken = "Savedsearch";
    }

    /**
     * Every row except the header accepts both left and right swipes. Only a direction that is
     * neither left nor right returns false for a real row.
     */
    @Override
    public final boolean hasActions(int position, SwipeDirection direction) {
        // the list header row has no swipe actions
        if (position == 0) {
            return false;
        }
        if (direction.isLeft()) {
            return true;
        }
        if (direction.isRight()) {
            return true;
        }
        return false;
    }

    /**
     * Far swipes and the neutral direction dismiss the row, while normal-length swipes do not.
     */
    @Override
    public final boolean shouldDismiss(SwipeDirection direction) {
        if (direction == SwipeDirection.DIRECTION_FAR_LEFT) {
            return true;
        }
        if (direction == SwipeDirection.DIRECTION_FAR_RIGHT) {
            return true;
        }
        return direction == SwipeDirection.DIRECTION_NEUTRAL;
    }

    /**
     * The library may report several rows at once, so the arrays are walked together by index.
     */
    @Override
    public final void onSwipe(int[] positions, SwipeDirection[] directions) {
        for (int i = 0; i < positions.length; i++) {
            SwipeDirection direction = directions[i];
            int position = positions[i];
            int ordinal = direction.ordinal();
            // Only directions whose enum ordinal is 1 or 3 start a delete. Other directions just
            // refresh the list.
            if (ordinal == 1 || ordinal == 3) {
                if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                } else {
                    // the list header shifts adapter positions by one
                    position--;
                    // The bean is removed before the confirm dialog opens, so the row disappears
                    // right away. Example: a swipe on adapter position 3 removes items[2], and
                    // showDeleteConfirm puts it back at index 2 if the removal is not confirmed.
                    BeanSaveSearchList serbean = (BeanSaveSearchList) adapter.items.get(position);
                    adapter.items.remove(position);
                    adapter.notifyDataSetChanged();
                    adapter.showDeleteConfirm(adapter, position, serbean, serbean.name);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps a pinned copy of the header (headerLayout) above the list. Scrolling down slides its
     * content out of view, and scrolling up brings it back. It is hidden entirely while the list's
     * own header row is visible, so the count is never shown twice.
     */
    public class MyOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // Re-measures while the value is 0 or closer to zero than -90. Before layout
            // getMeasuredHeight is 0, so the value stays 0 and is measured again on the next call.
            // A 60 px header gives -60, which is still above -90, so it is re-measured on every
            // scroll.
            if (headerScrollY == 0 || headerScrollY > -90) {
                headerScrollY = headerView.getMeasuredHeight();
                headerScrollY = -1 * headerScrollY;
            }
            // Example: the first visible position goes from 2 to 3, so the list moved down and the
            // content is scrolled by headerScrollY, the header height, upward out of view. An
            // equal position leaves the scroll unchanged.
            if (listView.getFirstVisiblePosition() > lastFirstVisible) {
                headerLayout.scrollTo(0, headerScrollY);
            } else if (listView.getFirstVisiblePosition() < lastFirstVisible) {
                // Scrolling up - show the header again
                headerLayout.scrollTo(0, 0);
            }
            // Position 0 is the header row, which shows the same count text, so the pinned copy is
            // hidden while it is on screen.
            if (listView.getFirstVisiblePosition() == 0) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
            lastFirstVisible = listView.getFirstVisiblePosition();
        }

    }

    /**
     * Fetches the new and total ad counts for one search, writes them into that bean, and rebinds
     * the list.
     */
    public class SearchCount extends AsyncTask<Object, Integer, String> {
        public String url = "";
        public final BeanSaveSearchList agent;

        public SearchCount(BeanSaveSearchList agent) {
            // no request URL is taken from the agent
            url = null;
            this.agent = agent;
        }

        @Override
        protected String doInBackground(Object... paramss) {
            try {
                // An empty access token is refreshed before the request is made.
                if (Utility.getAccessToken().length() == 0)
                    Utility.refreshAccessToken();
                JSONObject response;
                try {
                    response = Utility.fetchJsonWithTokenRetry(url + "&type=new");

                    // A null response, a lost connection or an "error" key sets selected back to
                    // true. getView starts a SearchCount for any row whose selected flag is true,
                    // so the counts are requested again the next time that row is bound.
                    if (agent != null) {
                        if (("" + response).equalsIgnoreCase("null") || !InternetConnectionChangeReceiver
                                .isNetworkAvailable()) {
                            agent.selected = true;
                            return null;
                        }
                        try {
                            if (response.has("error")) {
                                agent.selected = true;
                                return null;
                            }
                            response.toString();
                            // The cast needs totalNew to be a JSON string. Any other type throws,
                            // the catch below handles it, and the bean keeps its old counts. A
                            // missing or JSON-null totalAds falls back to "0".
                            String count = (String) response.get("totalNew");
                            String count2 = "0";
                            if (response.has("totalAds") && response.get("totalAds") != JSONObject.NULL)
                                count2 = response.getString("totalAds");
                            if (agent != null) {
                                agent.searchResultsLastSevenDays = count;
                                agent.setSearchResults(count2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            e.getMessage();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs whether or not the fetch worked, so the rows rebind with whatever counts the
            // bean now holds.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * List adapter over the shared search list. Positions here do not include the header, and
     * every use casts the element to BeanSaveSearchList.
     */
    public class Savesearchdapter extends BaseAdapter {
        public final Context context;
        public final ArrayList items;
        public final LayoutInflater inflater;

        public Savesearchdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the index, so ids shift whenever a row is removed.
            return position;
        }

        /**
         * Uses the view holder pattern. Each bind re-tags the buttons and the switch with the
         * current position and attaches fresh listeners, so a recycled row never acts on the
         * search it showed before.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            Viewholder holder = null;
            View vi = convertView;

            if (convertView == null) {
                holder = new Viewholder();
                vi = inflater.inflate(R.layout.svdsrchnw_row, null);
                LinearLayout extGrp = vi.findViewById(R.id.llextpart);
                holder.nameText = vi.findViewById(R.id.tvAgentName);
                holder.totalAdsText = vi.findViewById(R.id.tvtotalAds);
                holder.lastUpdatedText = vi.findViewById(R.id.tvlastSvnDyAds);
                holder.notificationSwitch = vi.findViewById(R.id.SwichNotificationStatus);
                holder.deleteButton = vi.findViewById(R.id.btn_delsvs);
                holder.editButton = vi.findViewById(R.id.btn_edtsvs);
                holder.adTypeText = vi.findViewById(R.id.adtypenametxt);
                holder.viewButton = vi.findViewById(R.id.btn_vwsvs);
                ImageView exp = vi.findViewById(R.id.imgSvAExp);
                vi.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vi.setTag(holder);
            } else
                holder = (Viewholder) vi.getTag();
            holder.nameText.setText(((BeanSaveSearchList) items.get(position)).name);
            // searchResults is text. The literal "null", in any case, is shown as "0".
            if (!((BeanSaveSearchList) (items.get(position))).searchResults.equalsIgnoreCase("null")) {
                holder.totalAdsText.setText(((BeanSaveSearchList) (items.get(position))).searchResults);
            } else {
                holder.totalAdsText.setText("0");
            }
            // The click handlers read the index from these tags when clicked, not from the
            // captured position.
            holder.deleteButton.setTag(position);
            holder.editButton.setTag(position);
            holder.viewButton.setTag(position);
            // selected set to true means the counts are still needed. It is cleared before the
            // task starts so later rebinds of the same row do not start duplicate fetches.
            // THREAD_POOL_EXECUTOR lets several rows fetch at once instead of queueing on
            // AsyncTask's serial default.
            if (!((BeanSaveSearchList) items.get(position)).selected)

            {
            } else {
                ((BeanSaveSearchList) (items.get(position))).selected = false;
                SearchCount searchCount = new SearchCount((BeanSaveSearchList) items.get(position));
                searchCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            holder.adTypeText.setVisibility(View.GONE);
            holder.adTypeText.setText("");
                holder.lastUpdatedText.setVisibility(View.VISIBLE);
                holder.editButton.setText(context.getResources().getString(R.string.lbl_edit));
                // Formats the seven-day count into a string resource, with "null" shown as "0".
                if (((BeanSaveSearchList) items.get(position)).searchResultsLastSevenDays.equalsIgnoreCase("null")) {
                    holder.lastUpdatedText.setText(String.format(getString(R.string.lastsevendyupdt), "0"));
                } else {
                    holder.lastUpdatedText.setText(String.format(getString(R.string.lastsevendyupdt), (((BeanSaveSearchList) items.get(position)).searchResultsLastSevenDays)));
                }
                holder.notificationSwitch.setTag(position);
                // The listener is detached while the switch is set to the bean's stored isActive.
                // Otherwise binding a recycled row would fire a status-change request.
                holder.notificationSwitch.setOnCheckedChangeListener(null);
                holder.notificationSwitch.setCheckedImmediately(((BeanSaveSearchList) items.get(position)).isActive);
                holder.notificationSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        // Online, the switch keeps its new position and ChangeSearchAgentStatus
                        // sends it to the server. If that fails, its onPostExecute rebinds the
                        // row, which restores the bean's unchanged isActive. Offline, the switch
                        // is flipped back with this same listener detached, so the revert sends
                        // nothing.
                        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            int pos = (Integer) view.getTag();
                            String id = ((BeanSaveSearchList) items.get(pos)).id + "";
                            ChangeSearchAgentStatus statusChange = new ChangeSearchAgentStatus(id, pos, checked);
                            statusChange.execute();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            view.setOnCheckedChangeListener(null);
                            view.setCheckedImmediately(!checked);
                            view.setOnCheckedChangeListener(this);
                        }
                    }

                });

                // The popup's single entry deletes at once, with no confirm dialog. The row is
                // removed locally without waiting for the server. If the server then reports an
                // error, RemoveSearch reloads the list.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        int pos = (Integer) v.getTag();
                        PopupMenu popupMenu = new PopupMenu(context, v);
                        popupMenu.getMenu().add("Poista");
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // execute() runs RemoveSearch.onPreExecute right away, while the
                                // row is still in items. Its empty-list check therefore counts the
                                // row being deleted, which is why showEmptyState is called again
                                // below after the remove.
                                RemoveSearch removeSearch = new RemoveSearch(((BeanSaveSearchList) items.get(pos)).id);
                                removeSearch.execute();
                                // activeCount is read from the bean before items.remove drops it.
                                // Example: deleting an active search with activeCount 2 leaves 1.
                                if (((BeanSaveSearchList) items.get(pos)).isActive) {
                                    activeCount--;
                                    Utility.saveActiveAgentNumber(activeCount);
                                }
                                items.remove(pos);
                                adapter.notifyDataSetChanged();
                                if (items.size() == 0) {
                                    showEmptyState(Savedsearch.this);
                                }
                                updateCountText(Savedsearch.this);
                                popupMenu.dismiss();
                                return true;
                            }
                        });
                        popupMenu.show();
                    }
                });
                // Opens the editor only after the full search has been fetched again, using
                // "Editsearch" as the source.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int pos = (Integer) v.getTag();
                        SearchAgentdetailsforedit searchAgentdetailsforedit = new SearchAgentdetailsforedit((BeanSaveSearchList) items.get(pos), "Editsearch", false);
                        searchAgentdetailsforedit.execute();

                    }
                });
                // Opens results straight from the stored bean, without fetching it again. A count
                // of "0" or "null" shows the no-results dialog instead.
                holder.viewButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int pos = (Integer) v.getTag();
                        if (((BeanSaveSearchList) items.get(pos)).searchResults.equalsIgnoreCase("0") || ((BeanSaveSearchList) items.get(pos)).searchResults.equalsIgnoreCase("null")) {
                            String message = getString(R.string.noresults);
                            showMessageDialog(message);
                            return;
                        }
                        Intent i1 = new Intent();
                        i1.setClass(Savedsearch.this, SearchResult.class);
                        i1.putExtra("item_list_name", "Tallennettu haku");
                        i1.putExtra("classname", "SearchAgentdetailsforedit");
                        i1.putExtra("fullSavedAgent", (BeanSaveSearchList) items.get(pos));
                        Savedsearch.this.startActivity(i1);

                    }
                });
            // A tap anywhere on the row is forwarded to that row's view button through the holder
            // stored in the row's tag.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Viewholder holder = (Viewholder) v.getTag();
                    holder.viewButton.performClick();
                }
            });
            return vi;
        }

        public class Viewholder {
            public TextView adTypeText;
            public TextView nameText, totalAdsText, lastUpdatedText;
            public Switch notificationSwitch;
            public TextView editButton, viewButton;
            public ImageView deleteButton;
        }

        /**
         * Reset at the start of each confirm dialog and set only by its OK button. The dismiss
         * listener reads it to decide whether the swiped bean goes back into the list.
         */
        public boolean removalConfirmed = false;

        /**
         * Called from onSwipe after the bean has already left items. The layout's own iv_ok and
         * iv_cancel buttons are hidden, and the dialog's positive and negative actions forward
         * clicks to them, so one pair of handlers serves both. Any dismissal without OK, including
         * cancel, back or an outside tap, puts the bean back at its old index.
         */
        public void showDeleteConfirm(final Savesearchdapter adapter,
                                      final int position,
                                      final BeanSaveSearchList serbean, String name) {

            adapter.removalConfirmed = false;
            final com.rey.material.app.Dialog.Builder builder = Utility.createSimpleDialogBuilder();
            builder.contentView(R.layout.delete_alert_dialog);
            Savedsearch ownerActivity = outerActivity();
            final com.rey.material.app.Dialog dialog = builder.build(ownerActivity);
            ((com.rey.material.widget.TextView) dialog.findViewById(R.id.title_name))
                    .setText(String.format(ownerActivity.getString(R.string.removeagentmsg), name));
            final com.rey.material.widget.Button iv_ok = (com.rey.material.widget.Button) dialog.findViewById(R.id.iv_ok);
            iv_ok.setVisibility(View.GONE);
            final com.rey.material.widget.Button iv_cancel = (com.rey.material.widget.Button) dialog.findViewById(R.id.iv_cancel);
            iv_cancel.setVisibility(View.GONE);
            dialog.positiveAction(ownerActivity.getString(R.string.ok));
            dialog.positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_ok.performClick();
                }
            });
            dialog.negativeAction(ownerActivity.getString(R.string.cancel));
            dialog.negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_cancel.performClick();
                }
            });
            iv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming starts the server delete, lowers activeCount for an active
                    // search, and refreshes the count text. The bean is not put back.
                    if (serbean != null) {
                        adapter.removalConfirmed = true;
                        String serbeanId = serbean.id;
                        RemoveSearch removeSearch = new RemoveSearch(serbeanId);
                        removeSearch.execute();
                        if (serbean.isActive) {
                            activeCount--;
                            Utility.saveActiveAgentNumber(activeCount);
                        }
                        updateCountText(Savedsearch.this);
                        // The list is already one item shorter here, so confirming the delete of
                        // the last search shows the empty state.
                        if (adapter.items.size() == 0) {
                            showEmptyState(ownerActivity);
                        }
                    }
                    dialog.dismiss();
                }
            });
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // A dismiss listener fires on every close path, so it, and not the cancel button, is
            // what restores the row.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!adapter.removalConfirmed) {
                        if (serbean != null) {
                            // put the swiped-away item back when the removal was not confirmed
                            Savedsearch.this.adapter.items.add(position, serbean);
                            Savedsearch.this.adapter.notifyDataSetChanged();
                        }
                    }
                }

            });

            ((TextView) dialog.findViewById(R.id.title_name))
                    .setText(String.format(ownerActivity.getString(R.string.removeagentmsg), name));
            dialog.title(getResources().getString(R.string.taltanix));
            dialog.show();
        }
    }

    private Savedsearch outerActivity() {
        return Savedsearch.this;
    }

    /**
     * Deletes one saved search on the server. After a 401 it retries once, but only if the token
     * refresh succeeds. On success it also removes that id from the cache file.
     */
    public class RemoveSearch extends AsyncTask<String, Integer, String> {
        public final Dialog progressDialog;
        public JSONObject response = new JSONObject();
        public String errorMessage = "";
        public final String agentId;

        public RemoveSearch(String id) {
            this.progressDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
            this.agentId = id;
        }

        @Override
        protected String doInBackground(String... paramss) {
            Savedsearch ownerActivity = Savedsearch.this;
            try {
                RestClient client = new RestClient(Url.savedSearchItemUrl + agentId);
                response = client.delete(Url.savedSearchItemUrl + agentId);
                int responseCode = client.responseCode;
                // If the refresh fails, the whole 401 response text becomes the error message.
                if (responseCode == 401) {
                    boolean refreshed = false;
                    try {
                        refreshed = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (refreshed) {
                        client = new RestClient(Url.savedSearchItemUrl + agentId);
                        response = client.delete(Url.savedSearchItemUrl + agentId);
                    } else {
                        errorMessage = response + "";

                    }
                }
                // Success needs a "success" value equal to "true", ignoring case. Android's
                // org.json getString converts a boolean true to "true", so both forms pass.
                if (response.has("success") && response.getString("success").equalsIgnoreCase("true")) {
                    try {
                        File cacheFile = SavedSrchCache.getCacheFile(ownerActivity);
                        // The cache is only rewritten when the file exists and is non-empty, and
                        // matching is case-insensitive. Example: a cache of ids [a, b, c] with
                        // agentId b is written back as [a, c].
                        if (cacheFile.exists() && cacheFile.length() > 0) {
                            JSONArray list = SavedSrchCache.readCache(cacheFile);
                            JSONArray newArray = new JSONArray();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                if (!agentId.equalsIgnoreCase(obj.getString("id"))) {
                                    newArray.put(obj);
                                }
                            }
                            SavedSrchCache.writeCache(ownerActivity, newArray + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // When error_messages is an object, its error_description is used if present,
                    // otherwise the value under its first key. An empty object leaves the text
                    // "{}". When it is not an object, it is read as a string. A response without
                    // "result" throws and falls through to the generic message.
                    if (response.getJSONObject("result").get("error_messages") instanceof JSONObject) {
                        if (response.getJSONObject("result").getJSONObject("error_messages").has("error_description")) {
                            errorMessage = response.getJSONObject("result").getJSONObject("error_messages").getString("error_description");
                        } else {
                            errorMessage = response.getJSONObject("result").getJSONObject("error_messages").toString();
                            JSONObject childObj = response.getJSONObject("result").getJSONObject("error_messages");
                            Iterator<String> it = childObj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    errorMessage = childObj.get(key) + "";
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        errorMessage = response.getJSONObject("result").getString("error_messages");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = MyApplication.instance.getResources().getString(R.string.somethingwrong);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Any error text, including the raw 401 body, triggers a dialog and a full reload.
            if (errorMessage.trim().length() > 0) {
                showMessageDialog(errorMessage);
                // reload so the row and the active count match the server again
                loadSearches(false, false, true);
            } else if (adapter.items.size() == 1) {
                ((BeanSaveSearchList)adapter.items.get(0)).getClass();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog.setContentView(R.layout.transloading);
            this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
                mainLayout.setVisibility(View.GONE);
                if (searchList.size() == 0) {
                    showEmptyState(Savedsearch.this);
                }
        }
    }

    /**
     * Fetches one saved search by id into responseJson, then either opens the editor or opens the
     * results. add=true copies the passed bean's date filter into the results, which only the
     * notification paths request.
     */
    public class SearchAgentdetailsforedit extends AsyncTask<String, Void, String> {
        public Dialog progressDialog;
        public final String ids;
        public final String from;
        public final boolean add;
        public final BeanSaveSearchList agent;
        public String message = "";

        public SearchAgentdetailsforedit(BeanSaveSearchList agent, String from, boolean add) {
            this.ids = agent.id;
            this.from = from;
            this.add = add;
            this.agent = agent;
        }

        @Override
        protected String doInBackground(String... paramss) {
            try {
                String url = Url.savedSearchItemUrl + ids;
                RestClient client = new RestClient(url);
                client.fetchJsonObject();
                // The body is parsed before the status is checked, so a body that is not JSON
                // throws and produces the generic message for any status.
                responseJson = new JSONObject(client.responseBody);
                int responseCode = client.responseCode;
                // On 200 the message stays empty, which onPostExecute treats as success.
                if (responseCode == 200) {
                } else if (responseCode == 404 || responseCode == 403) {
                    message = responseJson.getString("error");
                } else if (responseCode == 401) {
                    boolean refreshed = false;
                    try {
                        refreshed = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (refreshed) {
                        // After a successful refresh, responseJson is replaced by a fresh fetch.
                        // If the refresh fails, the first response text becomes the message.
                        responseJson = Utility.fetchJsonWithTokenRetry(url);
                    } else {
                        message = "" + responseJson;
                    }
                } else {
                    if (responseJson.getJSONObject("result").get("error_messages") instanceof JSONObject) {
                        if (responseJson.getJSONObject("result").getJSONObject("error_messages").has("error_description")) {
                            message = responseJson.getJSONObject("result").getJSONObject("error_messages").getString("error_description");
                        } else {
                            message = responseJson.getJSONObject("result").getJSONObject("error_messages").toString();
                            JSONObject childObj = responseJson.getJSONObject("result").getJSONObject("error_messages");
                            Iterator<String> it = childObj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    message = childObj.get(key) + "";
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        message = responseJson.getJSONObject("result").getString("error_messages");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = MyApplication.instance.getResources().getString(R.string.somethingwrong);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Skips all dialogs and activity starts once the activity is finishing.
            if (!isFinishing()) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (message.trim().length() > 0) {
                    Toast.makeText(Savedsearch.this, "" + message, Toast.LENGTH_LONG).show();
                } else if (from.equalsIgnoreCase("Editsearch")) {
                    boolean bmwseries = false;
                    try {
                        if (responseJson.has("makeModel") && JSONObject.NULL != responseJson.get("makeModel")) {
                            JSONArray series = responseJson.getJSONArray("makeModel");
                            // Any makeModel entry with id 8 sets the flag, and the loop keeps
                            // scanning to the end. A missing or JSON-null makeModel leaves the
                            // flag false.
                            for (int i = 0; i < series.length(); i++) {
                                if (series.getJSONObject(i).getInt("id") == 8) {
                                    bmwseries = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bmwseries) {
                        String url = Url.optionsUrl + "model?makeId=8";
                        // This activity is passed as the CompleteTaskListner, so the model list
                        // comes back through onTaskComplete. That callback then opens Search using
                        // the responseJson stored here.
                        AsyncHttpsRequestManage managelocinfos = new AsyncHttpsRequestManage(Savedsearch.this, url, Savedsearch.this, 1, false);
                        managelocinfos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Intent i = new Intent(Savedsearch.this, Search.class);
                        try {
                            i.putExtra("editadvResponse", responseJson + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Savedsearch.this.startActivity(i);
                    }
                } else {

                    // Results path: a count of "0" shows the no-results dialog. Otherwise the
                    // results open sorted by lastModified, descending.
                    BeanSaveSearchList serbean = new BeanSaveSearchList(responseJson);
                    if (serbean.searchResults.equalsIgnoreCase("0")) {
                        showMessageDialog(getString(R.string.noresults));
                    } else {
                        Intent i1 = new Intent();
                        i1.setClass(Savedsearch.this, SearchResult.class);
                        serbean.sortBy = "lastModified";
                        serbean.sortOrder = "desc";
                        if (add) {
                            serbean.dateField = agent.dateField;
                            serbean.dateValue = agent.dateValue;
                        }
                        i1.putExtra("item_list_name", "Tallennettu haku");
                        i1.putExtra("fullSavedAgent", serbean);
                        i1.putExtra("classname", "SearchAgentdetailsforedit");
                        Savedsearch.this.startActivity(i1);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here and not in the constructor, so it is null until execute() runs. That is
            // the reason for the null check in onPostExecute.
            progressDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Sends {"agentInfo":{"isActive":newActive}} for one search with PUT. After a 401 it retries
     * once if the token refresh succeeds, and the status code is read again after the retry. On
     * 200 it swaps the cached entry for the response and sets a success message.
     */
    public class ChangeSearchAgentStatus extends AsyncTask<String, Integer, String> {
        public final Dialog progressDialog;
        public String errorMessage = "", successMessage = "";
        public JSONObject response = new JSONObject();
        public final boolean newActive;
        public final int position;
        public final String agentId;

        public ChangeSearchAgentStatus(String agentId, int pos, boolean newActive) {
            this.progressDialog = new Dialog(Savedsearch.this, com.rey.material.R.style.Material_App);
            this.agentId = agentId;
            this.position = pos;
            this.newActive = newActive;
        }

        @Override
        protected String doInBackground(String... paramss) {
            Savedsearch ownerActivity = Savedsearch.this;
            try {
                JSONObject obj = new JSONObject();
                obj.put("isActive", newActive);

                JSONObject putObj = new JSONObject();
                putObj.put("agentInfo", obj);
                RestClient client = new RestClient(Url.savedSearchItemUrl);
                response = client.putJson(Url.savedSearchItemUrl + agentId, putObj);
                int responseCode = client.responseCode;
                if (responseCode == 401) {
                    boolean refreshed = false;
                    try {
                        refreshed = Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (refreshed) {
                        client = new RestClient(Url.savedSearchItemUrl);
                        response = client.putJson(Url.savedSearchItemUrl + agentId, putObj);
                    } else {
                        errorMessage = response + "";
                    }
                    responseCode = client.responseCode;
                }
                // On 422 every key is visited with no break, so the value under the last key in
                // iteration order becomes the message.
                if (responseCode == 422) {
                    try {
                        Iterator<String> it = response.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            errorMessage = response.get(key) + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (responseCode == 200) {
                    if (newActive) {
                        successMessage = getString(R.string.agttoactsuc);
                    } else {
                        successMessage = getString(R.string.agttodctsuc);
                    }
                    try {
                        File cacheFile = SavedSrchCache.getCacheFile(ownerActivity);
                        if (cacheFile.exists() && cacheFile.length() > 0) {
                            JSONArray list = SavedSrchCache.readCache(cacheFile);
                            JSONArray newArray = new JSONArray();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj1 = list.getJSONObject(i);
                                // The cached object whose id matches is replaced with the PUT
                                // response body. All other entries are copied unchanged.
                                if (agentId.equalsIgnoreCase(obj1.getString("id"))) {
                                    newArray.put(response);
                                } else {
                                    newArray.put(obj1);
                                }
                            }
                            SavedSrchCache.writeCache(ownerActivity, newArray + "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.has("result")) {
                    if (response.getJSONObject("result").get("error_messages") instanceof JSONObject) {
                        if (response.getJSONObject("result").getJSONObject("error_messages").has("error_description")) {
                            errorMessage = response.getJSONObject("result").getJSONObject("error_messages").getString("error_description");
                        } else {
                            errorMessage = response.getJSONObject("result").getJSONObject("error_messages").toString();
                            JSONObject childObj = response.getJSONObject("result").getJSONObject("error_messages");
                            Iterator<String> it = childObj.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    errorMessage = childObj.get(key) + "";
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        errorMessage = response.getJSONObject("result").getString("error_messages");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = MyApplication.instance.getResources().getString(R.string.somethingwrong);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On error the list is rebound, so the switch returns to the bean's unchanged
            // isActive.
            if (errorMessage.trim().length() > 0) {
                String msg = errorMessage;
                showMessageDialog(msg);
                adapter.notifyDataSetChanged();

            } else {
                // The bean's flag is flipped rather than set to newActive. The size check skips
                // the flip and the count change when the list has shrunk to this index or below
                // while the request ran.
                if (adapter.items.size() > position) {
                    ((BeanSaveSearchList) adapter.items.get(position)).isActive = !((BeanSaveSearchList) adapter.items.get(position)).isActive;
                    if (((BeanSaveSearchList) adapter.items.get(position)).isActive) {
                        activeCount++;
                    } else {
                        activeCount--;
                    }
                }
                adapter.notifyDataSetChanged();
                // Persisted even when the size check skipped the change.
                Utility.saveActiveAgentNumber(activeCount);
                int count = 0;
                count = adapter.items.size();
                updateCountText(Savedsearch.this);
                if (successMessage != null && successMessage.length() > 0) {
                    showMessageDialog(successMessage);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Builds the "N searches, M active" label and writes it to both copies. Example: 3 searches
     * with 1 active gives "3 Hakua, 1 Aktiivinen Hakuvahti", and 1 search with 0 active gives "1
     * Haku, 0 Aktiivista Hakuvahtia". An active count of 0 uses the same suffix form as 2 or more.
     * An empty or null list hides both labels, though the text is still set.
     */
    public static void updateCountText(Savedsearch ownerActivity) {
        String savedAgentSufix = "";
        if (ownerActivity.activeCount == 0) {
            savedAgentSufix = ", " + ownerActivity.activeCount + " Aktiivista Hakuvahtia";
        } else if (ownerActivity.activeCount == 1) {
            savedAgentSufix = ", " + ownerActivity.activeCount + " Aktiivinen Hakuvahti";
        } else {
            savedAgentSufix = ", " + ownerActivity.activeCount + " Aktiivista Hakuvahtia";
        }
        int count = 0;
        if (ownerActivity.searchList != null) {

            for (int i = 0; i < ownerActivity.searchList.size(); i++) {

                count++;
            }
        }
        int listSize = count;
        if (listSize == 0) {
            ownerActivity.headerInfoText.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        } else {
            ownerActivity.headerInfoText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        }
        String text = "";
        if (listSize > 1) {
            text = listSize + " Hakua" + savedAgentSufix;
        } else {
            text = listSize + " Haku" + savedAgentSufix;
        }
        countText.setText(text);
        ownerActivity.headerInfoText.setText(text);
    }

    /**
     * Shows the no-searches layout and hides the list layout and the spinner. The sign-in prompt
     * appears unless the user counts as signed in, using the same test as loadSearches: a
     * non-empty refresh token and a user id other than "0".
     */
    public static void showEmptyState(Savedsearch ownerActivity) {
        noSavedSearchLayout.setVisibility(View.VISIBLE);
        ownerActivity.mainLayout.setVisibility(View.GONE);
        ownerActivity.headerProgress.setVisibility(View.GONE);
        if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
            ownerActivity.agentSignView.setVisibility(View.GONE);
        } else {
            ownerActivity.agentSignView.setVisibility(View.VISIBLE);
            ownerActivity.findViewById(R.id.agentlistheadertext2).setOnClickListener(ownerActivity);
        }
    }

    /**
     * Handles the sort buttons, which build a new sort dialog on each tap, and the sign-in prompt
     * under the empty list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnsortsearchlist:
            case R.id.btnsortsearch:
                sortDialog = new android.app.Dialog(this);
                sortDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
                sortDialog.setContentView(R.layout.savedsearch_sortdialog);
                sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
                sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                sortDialog.getWindow().setGravity(Gravity.CENTER);
                cancelButton = sortDialog.findViewById(R.id.peruuta);
                cancelButton.setTypeface(Utility.fontTypeface);
                // SP units, so these sizes follow the user's font
                // scale.
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortDialog.dismiss();
                    }
                });
                TextView sorting = sortDialog.findViewById(R.id.title_name);
                sorting.setTypeface(Utility.fontTypeface);
                sorting.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                lastUsedButton = sortDialog.findViewById(R.id.lastusedfirst);
                lastUsedButton.setTypeface(Utility.fontTypeface);
                // The sort buttons use this same onClick as their listener.
                lastUsedButton.setOnClickListener(this);
                lastUsedButton.setFocusable(true);
                lastUsedButton.setClickable(true);
                lastUsedButton.requestFocus();
                lastUsedButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                newFirstButton = sortDialog.findViewById(R.id.nwfirst);
                newFirstButton.setTypeface(Utility.fontTypeface);
                newFirstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                newFirstButton.setOnClickListener(this);
                newFirstButton.requestFocus();
                oldFirstButton = sortDialog.findViewById(R.id.oldfirst);
                oldFirstButton.setTypeface(Utility.fontTypeface);
                oldFirstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                oldFirstButton.setOnClickListener(this);
                // requestFocus is called on all three buttons in turn, so oldFirstButton, the last
                // one, ends up with focus.
                oldFirstButton.requestFocus();
                sortDialog.show();
                break;
            case R.id.agentlistheadertext2:
                // lastClickTime only moves when a tap is accepted, so taps within one second of
                // the last accepted tap are dropped. The welcome fragment is shown only while
                // Utility.isTrackingEnabled is false.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                if (!Utility.isTrackingEnabled) {
                    WelcomeFragment welcompageDisplay = WelcomeFragment.newInstance(1, "");
                    welcompageDisplay.show(getSupportFragmentManager(), "dialog");
                }
                lastClickTime = SystemClock.elapsedRealtime();
                break;
        }
    }

    /**
     * Handles the same extras as onCreate for an instance that is already running. It then sets
     * isVerified, and since onResume follows onNewIntent, that forces a server reload.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                String msg = extras.getString("savSearchMsg");
                if (msg != null) {
                    showMessageDialog(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            BeanSaveSearchList serbean = (BeanSaveSearchList) extras.getSerializable("notifAgent");
            if (serbean != null) {
                new SearchAgentdetailsforedit(serbean, "SearchResult", true).execute();
            }
        }
        Utility.isVerified = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        Utility.pendingUuid = "Savedsearch";
        super.onResume();

        Utility.selectedPosition = 2;
        // The flags are cleared before loading, so the reload runs once per setting; a successful
        // SavedAsync also clears isVerified. ActSaveSearchAgent sets refreshOnReturn.
        if (Utility.isVerified || Utility.refreshOnReturn) {
            Utility.isVerified = false;
            Utility.refreshOnReturn = false;
            loadSearches(false, false, true);
        }
    }

    /**
     * b shows mainLayout and hides the header spinner, and refresh shows the header spinner.
     * Signed-in users get SavedAsync(cache, refresh). Signed-out users see the sign-in prompt and
     * get SavedAsync(false, false), whose background step does nothing, so the list is cleared.
     * Offline, only a toast appears.
     */
    public final void loadSearches(boolean b, boolean cache, boolean refresh) {
        // Hidden first. SavedAsync or showEmptyState decide whether it comes back.
        noSavedSearchLayout.setVisibility(View.GONE);
            if (b) {
                mainLayout.setVisibility(View.VISIBLE);
                headerProgress.setVisibility(View.GONE);
            }
        if (refresh)
            headerProgress.setVisibility(View.VISIBLE);

        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
                SavedAsync saved = new SavedAsync(cache, refresh);
                saved.execute();
                internetView.setVisibility(View.GONE);
                agentSignView.setVisibility(View.GONE);
            } else {
                agentSignView.setVisibility(View.VISIBLE);
                findViewById(R.id.agentlistheadertext2).setOnClickListener(this);
                SavedAsync saved = new SavedAsync(false, false);
                saved.execute();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Loads the saved searches, either from the cache file or from the server. A cache pass always
     * starts a server pass from onPostExecute, so the cached list appears first and is then
     * replaced. r controls the header spinner for that follow-up pass.
     */
    public class SavedAsync extends AsyncTask<String, Integer, String> {
        public ArrayList results;
        public String message = "";
        public final boolean cache;
        public boolean r;
        public int responseCode = 0;
        public int active = 0;

        public SavedAsync(boolean cache, boolean r) {
            this.cache = cache;
            this.r = r;
        }

        @Override
        protected String doInBackground(String... paramss) {
            Savedsearch ownerActivity = Savedsearch.this;
            // Signed-out users skip everything, which leaves results empty and message empty.
            if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
                JSONArray response = new JSONArray();

                try {
                    if (cache) {
                        File cacheFile = SavedSrchCache.getCacheFile(ownerActivity);
                        // A missing or empty cache file leaves responseCode at 0. Nothing is
                        // parsed, but onPostExecute still starts the server pass.
                        if (cacheFile.exists() && cacheFile.length() > 0) {
                            response = SavedSrchCache.readCache(cacheFile);
                            Objects.toString(response);
                            responseCode = 200;
                        }
                    } else {
                        try {
                            RestClient client = new RestClient(Url.savedSearchesUrl);
                            String strResponse = client.fetchJsonArrayString(Url.savedSearchesUrl);
                            responseCode = client.responseCode;
                            if (responseCode == 200) {
                                response = new JSONArray(strResponse);
                            } else if (responseCode == 401) {
                                try {
                                    Utility.refreshAccessToken();
                                    client = new RestClient(Url.savedSearchesUrl);
                                    strResponse = client.fetchJsonArrayString(Url.savedSearchesUrl);
                                    response = new JSONArray(strResponse);
                                    responseCode = client.responseCode;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                response = new JSONArray();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only a 200 response is parsed. Each bean is counted toward active when
                    // isActive is set.
                    if (responseCode == 200) {
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {

                                JSONObject childJson = response.getJSONObject(i);
                                BeanSaveSearchList childSavedSearchList = new BeanSaveSearchList(childJson);
                                if (childSavedSearchList.isActive)
                                    active++;
                                results.add(childSavedSearchList);
                                message = "";
                            }

                            if (results.size() == 1) {
                                ((BeanSaveSearchList) results.get(0)).getClass();
                            }
                        } else {
                            // A 200 with an empty array sets a message, and that message sends
                            // onPostExecute to the empty state.
                            try {
                                message = "Ei yhtään hakuvahti";
                            } catch (Exception e) {
                                message = "empty";
                                e.printStackTrace();
                            }
                        }
                        // Only server results are written to the cache, including an empty array,
                        // which clears it. A successful cache read sets r so that the follow-up
                        // server pass shows the spinner.
                        if (!cache) {
                            SavedSrchCache.writeCache(ownerActivity, response + "");
                        } else {
                            r = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unparseable data ends in the generic message and the empty state, unless
                    // some beans were already added.
                    message = ownerActivity.getResources().getString(R.string.somethingwrong);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is replaced when there are results, or when no message was set. That covers
            // a missing cache and the signed-out case, both of which clear the list. A message
            // with no results leads to the empty state.
            if (results.size() > 0 || !(message.trim().length() > 0)) {
                searchList.clear();
                searchList.addAll(results);
                adapter.notifyDataSetChanged();
                mainLayout.setVisibility(View.GONE);
                headerProgress.setVisibility(View.GONE);
                noSavedSearchLayout.setVisibility(View.GONE);
                // The active count is persisted and mirrored into activeCount. isVerified is
                // cleared so onResume does not reload again.
                Utility.saveActiveAgentNumber(active);
                Utility.isVerified = false;
                activeCount = active;
                searchList.size();

            } else {
                showEmptyState(Savedsearch.this);
            }
            updateCountText(Savedsearch.this);
            if (cache) {
                // A cache pass that found nothing keeps mainLayout visible until the server pass
                // finishes.
                if (searchList != null && searchList.size() == 0) {
                    mainLayout.setVisibility(View.VISIBLE);
                }
                if (r)
                    headerProgress.setVisibility(View.VISIBLE);
                // after showing the cached list, refresh it from the server
                SavedAsync saved = new SavedAsync(false, r);
                saved.execute();
            } else if (Utility.getRefreshToken().length() <= 0) {
                agentSignView.setVisibility(View.VISIBLE);
                findViewById(R.id.agentlistheadertext2).setOnClickListener(Savedsearch.this);
                noSavedSearchLayout.setVisibility(View.VISIBLE);
            }
            // Non-dealers always end with exactly one footer, since any existing copy is removed
            // before it is re-added. Dealers end with none.
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
                listView.addFooterView(footerView);
                footerView.findViewById(R.id.imgShareYourVehical).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("content_name", "sell_your_vehicle");
                        params.putString("content_type", "saved_searches_page");
                        MyApplication.logEvent(params, "button_clicks");
                        Intent offerForSaleIntent = new Intent(Savedsearch.this, Activity_first_adpost_view.class);
                        startActivity(offerForSaleIntent);
                    }
                });


            } else {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getResources().getStringArray(R.array.arr_times);
            // A fresh list on each run, so a task never reuses rows from an earlier load.
            // AsyncTask runs onPreExecute before doInBackground, so the list exists before the
            // background step fills it.
            results = new ArrayList();
        }
    }

    /**
     * Receives the model list requested by SearchAgentdetailsforedit and opens Search with it and
     * the stored detail response. A null array opens nothing.
     */
    @Override
    public void onTaskComplete(JSONArray fullModelArray) {
        if (fullModelArray != null) {
            Intent i = new Intent(Savedsearch.this, Search.class);
            try {
                i.putExtra("bmwseariesresponse", fullModelArray + "");
                i.putExtra("editadvResponse", responseJson + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Savedsearch.this.startActivity(i);
        }
    }

    /**
     * Shows a one-button message dialog. finishOnClose is fixed at false, so OK only dismisses it.
     * Nothing is shown while the activity is finishing.
     */
    public final void showMessageDialog(String msgDlg) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        builder.message(msgDlg);
        String appnme = getString(R.string.taltanix) + "\t\t\t\t";
        builder.title(appnme);
        builder.positiveAction(getString(R.string.ok));
        final com.rey.material.app.Dialog dialog = builder.build(this);
        final boolean finishOnClose = false;
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (finishOnClose) {
                    finish();
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }
    }

}
