package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.taltanix.models.CarObjBean;
import com.taltanix.util.OwnAdsAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest extends AppTestBase {

    private static final String MATTI_UUID = "6f1d2c3a-1b2c-4d5e-8f90-a1b2c3d4e501";

    private OwnAdActivity openOwnAds() {
        return openOwnAds("matti", "Salasana1");
    }

    /** Signs in and opens own ads from the user options; waits for the for-sale tab's rows. */
    private OwnAdActivity openOwnAds(String login, String password) {
        Search search = launchSearch();
        signIn(search, login, password);
        search.findViewById(R.id.moreopt).performClick();
        Intent next;
        while ((next = shadowOf(search).peekNextStartedActivity()) != null
                && !UserOptions.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(search).getNextStartedActivity();
        }
        UserOptions options = startNext(search, UserOptions.class);
        options.findViewById(R.id.llOwnAds).performClick();
        OwnAdActivity ownAds = startNext(options, OwnAdActivity.class);
        waitFor(() -> ownAds.currentTab != null && ownAds.currentTab.ownAdsAdapter.getCount() > 0);
        return ownAds;
    }

    private static List<String> ids(OwnAdsAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add("" + ((CarObjBean) adapter.getItem(i)).model);
        }
        return ids;
    }

    /** The row of the ad, as the list shows it. */
    private static View row(OwnAdActivity ownAds, String adId) {
        OwnAdsAdapter adapter = ownAds.currentTab.ownAdsAdapter;
        return adapter.getView(ids(adapter).indexOf(adId), null, ownAds.currentTab.listView);
    }

    /** The row of the ad on screen, scrolled to and opened to its buttons as a user would. */
    private static View shownRow(OwnAdActivity ownAds, String adId) {
        android.widget.ListView list = ownAds.currentTab.listView;
        int position = list.getHeaderViewsCount() + ids(ownAds.currentTab.ownAdsAdapter).indexOf(adId);
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(row.isShown());
        row.findViewById(R.id.llvisiblepart).performClick();
        return row;
    }

    /** O1: the for-sale tab lists the seller's ads with the stand-in's count and texts; promote opens the ad's promotion page. */
    @Test
    public void ownAdsListedByStatus() throws Exception {
        OwnAdActivity ownAds = openOwnAds();
        JSONArray expected = new JSONArray(backendGet("api/car/search?uuid=" + MATTI_UUID + "&status=forsale&rows=50"));
        waitFor(() -> ("" + ownAds.currentTab.kplTextTop.getText()).equals(expected.length() + " kpl"));
        assertEquals(expected.length(), ownAds.currentTab.ownAdsAdapter.getCount());
        assertTrue(ownAds.activationButton, ownAds.activationButton.equals("Aktivoi ilmoitus"));
        assertTrue(shownRow(ownAds, "1100001").findViewById(R.id.btn_promote).isShown());

        row(ownAds, "1100001").findViewById(R.id.btn_promote).performClick();
        Intent browser = shadowOf(ownAds).getNextStartedActivity();
        assertEquals(Url.webBaseUrl + "app-promotion?id_ad=1100001", browser.getDataString());
    }

    /** O2: marking an ad sold sets its status on the stand-in and takes its row off the tab; the dialog's button starts a new ad. */
    @Test
    public void markSoldRemovesRow() throws Exception {
        OwnAdActivity ownAds = openOwnAds();
        int before = ownAds.currentTab.ownAdsAdapter.getCount();
        row(ownAds, "1100002").findViewById(R.id.btn_mark_sold).performClick();
        waitFor(() -> ownAds.currentTab.ownAdsAdapter.getCount() == before - 1);
        assertFalse(ids(ownAds.currentTab.ownAdsAdapter).contains("1100002"));
        assertEquals("sold", new JSONObject(backendGet("api/car/ad/1100002")).getString("status"));

        ownAds.currentTab.ownAdsAdapter.dialog.findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        assertEquals(Activity_first_adpost_view.class.getName(),
                shadowOf(ownAds).getNextStartedActivity().getComponent().getClassName());
    }

    /** O3: liisa's purchase ad is on her for-sale tab; its delete button removes it from the stand-in and the list. */
    @Test
    public void deleteRemovesAd() throws Exception {
        OwnAdActivity ownAds = openOwnAds("liisa", "Salasana2");
        View delete = shownRow(ownAds, "1100013").findViewById(R.id.btn_delAd);
        assertTrue(delete.isShown());
        delete.performClick();
        waitFor(() -> !ids(ownAds.currentTab.ownAdsAdapter).contains("1100013"));
        try {
            backendGet("api/car/ad/1100013");
            throw new AssertionError("the ad is still there");
        } catch (FileNotFoundException gone) {
            // 404
        }
        assertEquals("Ostoilmoitus poistettu", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvsuccessmsg1)).getText().toString());
    }

    /** O4: the row's statistics count the ad's page views (the seed's and the counted ones) and favourites, with the daily graph. */
    @Test
    public void statisticsShowCountedViews() throws Exception {
        int seedViews = new JSONObject(backendGet("api/car/ad/1100001")).getJSONObject("statistics").getInt("viewCount");
        backendGet("api/car/counter?event=vif-page-view&id=1100001&time=" + System.currentTimeMillis());
        OwnAdActivity ownAds = openOwnAds();
        waitFor(() -> row(ownAds, "1100001").findViewById(R.id.llSectionViewStatics).getVisibility() == View.VISIBLE);
        View row = row(ownAds, "1100001");
        assertEquals("" + (seedViews + 1), ((TextView) row.findViewById(R.id.tvVisitosTotalCount)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvMarkAsFavoriteCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.graph).getVisibility());
    }

    /** O5: sorting by the latest favourite puts the ads favourited most recently first. */
    @Test
    public void sortByLastFavorited() {
        OwnAdActivity ownAds = openOwnAds();
        assertEquals("1100008", ids(ownAds.currentTab.ownAdsAdapter).get(0));
        ownAds.currentTab.sortButton.performClick();
        android.widget.ListView options = ownAds.currentTab.sortListView;
        options.performItemClick(null, Utility.sortFieldNames.length - 1, 0);
        waitFor(() -> ids(ownAds.currentTab.ownAdsAdapter).get(0).equals("1100001"));
        assertEquals(List.of("1100001", "1100002", "1100008"), ids(ownAds.currentTab.ownAdsAdapter));
    }
}
