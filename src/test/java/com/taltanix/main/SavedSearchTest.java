/*
 * Robolectric tests that drive the saved-searches screen end to end against the backend that
 * AppTestBase reaches through signIn, startNext, waitFor, count and backendCall. Most tests launch
 * Search, sign in and open Savedsearch through openSavedSearches. They then act on one row, found
 * by the name it shows, and check both the screen and the record read back from the backend.
 * Expected ad counts are never hard-coded: count() asks the backend for the same query, so the
 * tests follow whatever data it holds. Loads are asynchronous, so each wait is followed by idling
 * the main looper, which lets list rows bind before they are read.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garvolix.taltanix.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Switch;
import com.taltanix.handler.MultiCHKBoxDialog;
import com.taltanix.models.BeanSaveSearchList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

/**
 * The h1600dp qualifier gives a tall screen, so the ListView lays out more rows at once; row() can
 * only find rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SavedSearchTest extends AppTestBase {

    /** Signs matti in from Search and opens the saved searches tab once its list has loaded. */
    private Savedsearch openSavedSearches(Search search) {
        // Signing in comes before the tab click so that the saved-search screen opens for this
        // account; startNext then creates the Savedsearch that the click started.
        signIn(search, "matti", "Salasana1");
        search.findViewById(R.id.savedsearch).performClick();
        Savedsearch saved = startNext(search, Savedsearch.class);
        // Both conditions are awaited because a non-empty list alone does not show that the
        // header's progress has ended and its counts are written.
        waitFor(() -> saved.searchList.size() > 0 && saved.headerProgress.getVisibility() == View.GONE);
        // Idling after the wait lets the ListView lay out the adapter's rows, which row() reads as
        // child views.
        ShadowLooper.idleMainLooper();
        return saved;
    }

    /**
     * Searches only the ListView's current children, not the adapter, so a row that is off screen
     * is not found and fails the test like a missing one.
     */
    private static View row(Savedsearch saved, String name) {
        for (int i = 0; i < saved.listView.getChildCount(); i++) {
            TextView nameText = saved.listView.getChildAt(i).findViewById(R.id.tvAgentName);
            // Children without the name view, or with another name, are skipped; the first exact
            // match wins.
            if (nameText != null && nameText.getText().toString().equals(name)) {
                return saved.listView.getChildAt(i);
            }
        }
        // Failing with the wanted name makes a missing row visible in the test report instead of
        // surfacing later as a null view.
        throw new AssertionError("no row " + name);
    }

    /** Whether the activity's latest start is of the class. */
    private static boolean started(Activity from, Class<?> expected) {
        // Peeking leaves the intent queued, so a later startNext can still consume it; null means
        // nothing has been started yet.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && expected.getName().equals(next.getComponent().getClassName());
    }

    /** A short swipe to the left across the row, as a finger makes it. */
    static void swipeLeft(ListView list, View row) {
        // The touch runs along the row's vertical middle, so the list routes it to that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.8f;
        // The swipe starts at 80% of the list width and travels 15% of it to the left; for a 1000
        // px list that is from 800 to 650, with the middle move at 725.
        float to = from - list.getWidth() * 0.15f;
        long time = SystemClock.uptimeMillis();
        // All four events share one down time and are 10 ms apart, so the list sees a single
        // gesture: down, two moves and up.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, to, y, 0));
        // Runs the main looper one second ahead, so delayed work started by the swipe finishes
        // before the caller checks the list.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A1: the list shows the user's searches, their counts from the stand-in's search, and the header count. */
    @Test
    public void listShowsSearchesWithCounts() throws Exception {
        Savedsearch saved = openSavedSearches(launchSearch());
        assertEquals(5, saved.searchList.size());
        // The header holds the number of searches and the number of active agents; five searches,
        // four of them active, for this account.
        assertEquals("5 Hakua, 4 Aktiivista Hakuvahtia", saved.headerInfoText.getText().toString());
        View row = row(saved, "Sähköautot");
        // The row's total is compared with the backend's count for the same filters.
        assertEquals("" + count("status=forsale&fuelType=4"), ((TextView) row.findViewById(R.id.tvtotalAds)).getText().toString());
        // An ISO-8601 instant 604800 seconds (seven days) back, used as the dateCreatedFrom bound
        // of the expected new-ads count.
        String weekAgo = Instant.now().minusSeconds(7 * 24 * 3600).toString();
        assertEquals(count("status=forsale&fuelType=4&dateCreatedFrom=" + weekAgo) + " uutta viimeisen 7 päivän aikana",
                ((TextView) row.findViewById(R.id.tvlastSvnDyAds)).getText().toString());
    }

    /** A2: the view button opens the results of the saved search. */
    @Test
    public void viewOpensResults() throws Exception {
        Savedsearch saved = openSavedSearches(launchSearch());
        // The view button is inside the row, so a click on it stays separate from a click on the
        // row.
        row(saved, "Sähköautot").findViewById(R.id.btn_vwsvs).performClick();
        SearchResult result = startNext(saved, SearchResult.class);
        // The results screen loads asynchronously; its count text is read only after the first
        // results arrive.
        waitFor(() -> result.results.size() > 0);
        assertEquals(count("status=forsale&fuelType=4") + " kpl", result.searchCountText.getText().toString());
    }

    /** A3: edit fetches the search and opens Search with its filters, then the agent form; a new name is saved. */
    @Test
    public void editOpensSearchWithFilters() throws Exception {
        Savedsearch saved = openSavedSearches(launchSearch());
        row(saved, "Audi A4").findViewById(R.id.btn_edtsvs).performClick();
        // Edit fetches the search before it starts Search, so the start is awaited rather than
        // taken at once.
        waitFor(() -> started(saved, Search.class));
        Search edit = startNext(saved, Search.class);
        assertEquals("Audi", edit.makeSubtext.getText().toString());
        assertEquals("Audi:A4", edit.modelSubtext.getText().toString());
        // The saved filter is put back into searchParams as a number, not only shown as text.
        assertEquals(150000, edit.searchParams.getInt("kilometersTo"));

        // Search opened in edit mode starts the agent form itself; the test only picks that start
        // up.
        ActSaveSearchAgent agent = startNext(edit, ActSaveSearchAgent.class);
        assertTrue(agent.editMode);
        agent.searchNameEdit.setText("Audi A4 alle 150 000 km");
        agent.saveButton.performClick();
        // The save's progress dialog comes first; the message dialog follows the stand-in's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
        // The record is read straight from the backend to prove that the rename was stored, not
        // only shown.
        JSONObject stored = new JSONObject(backendCall("GET", "api/saved-search/503", null));
        assertEquals("Audi A4 alle 150 000 km", stored.getString("name"));
        // The stored result count must match the backend's own count for the search's filters.
        assertEquals(count("status=forsale&make=1&model=102&kilometersTo=150000"), stored.getJSONObject("agentInfo").getInt("searchResults"));

        // A6: OK closes the form; back on the list, the search shows its new name.
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The form closes asynchronously after OK; the list is not touched until it is finishing.
        waitFor(agent::isFinishing);
        // Robolectric does not move the earlier activity through its lifecycle when another one
        // finishes, so the list is resumed by hand, as on return from the form.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(saved);
        waitFor(() -> saved.searchList.stream().anyMatch(s -> "Audi A4 alle 150 000 km".equals(((BeanSaveSearchList) s).name)));
        ShadowLooper.idleMainLooper();
        // isShown also requires the row and its parents to be visible, not only present in the
        // list.
        assertTrue(row(saved, "Audi A4 alle 150 000 km").isShown());
    }

    /** A4: a swiped row asks for confirmation; OK deletes the search from the stand-in and the list. */
    @Test
    public void swipeDeletesSearch() throws Exception {
        Savedsearch saved = openSavedSearches(launchSearch());
        swipeLeft(saved.listView, row(saved, "Pakettiautot"));
        // The row leaves the in-memory list as soon as the swipe ends, before the deletion is
        // confirmed.
        assertEquals(4, saved.searchList.size());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // The backend answers with an error object once search 505 is gone; the wrapper turns the
        // checked exception into an unchecked one because the wait condition cannot throw.
        waitFor(() -> {
            try {
                return new JSONObject(backendCall("GET", "api/saved-search/505", null)).has("error");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After OK and the delete, the list still has four entries, so the removal is not applied
        // a second time.
        assertEquals(4, saved.searchList.size());
        assertEquals(4, new JSONArray(backendCall("GET", "api/saved-searches", null)).length());
        // Deleting one search also lowers the active count, from four to three.
        assertEquals("4 Hakua, 3 Aktiivista Hakuvahtia", saved.headerInfoText.getText().toString());
    }

    /** A5: the row's switch turns the agent's notifications off in the stand-in. */
    @Test
    public void switchTurnsNotificationsOff() throws Exception {
        Savedsearch saved = openSavedSearches(launchSearch());
        ((Switch) row(saved, "Volvot alle 40 000 €").findViewById(R.id.SwichNotificationStatus)).setChecked(false);
        // The header's active count dropping from four to three is the signal that the change went
        // through, so the backend is read only after it.
        waitFor(() -> saved.headerInfoText.getText().toString().equals("5 Hakua, 3 Aktiivista Hakuvahtia"));
        JSONObject stored = new JSONObject(backendCall("GET", "api/saved-search/501", null));
        assertFalse(stored.getJSONObject("agentInfo").getBoolean("isActive"));
    }

    /** A6: an agent saved from Search is listed with the stand-in's count of its filters. */
    @Test
    public void agentCreatedFromSearchIsListed() throws Exception {
        Search search = launchSearch();
        // Filters are set before sign-in; the test then checks that they reach the new agent after
        // signing in.
        search.findViewById(R.id.polttoaine).performClick();
        MultiCHKBoxDialog fuel = (MultiCHKBoxDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> fuel.adapter != null && fuel.adapter.getCount() > 0);
        ((Switch) fuel.adapter.getView(0, null, fuel.listView).findViewById(R.id.imgRight1)).setChecked(true);
        fuel.dismiss();
        ShadowLooper.idleMainLooper();
        // The chosen fuel id comes from searchParams, so the test does not depend on the order of
        // the backend's fuel list.
        String fuelType = "" + search.searchParams.getJSONArray("fuelType").get(0);

        signIn(search, "matti", "Salasana1");
        search.findViewById(R.id.llGotoSrchAgts).performClick();
        ActSaveSearchAgent agent = startNext(search, ActSaveSearchAgent.class);
        agent.searchNameEdit.setText("Bensa-autot");
        agent.saveButton.performClick();
        // Saving a new agent closes the form, and the form then starts the saved-search list.
        waitFor(() -> agent.isFinishing());
        Savedsearch saved = startNext(agent, Savedsearch.class);
        // Five searches already exist, so six means the new one has been listed.
        waitFor(() -> saved.searchList.size() == 6);
        ShadowLooper.idleMainLooper();
        assertEquals("" + count("status=forsale&fuelType=" + fuelType),
                ((TextView) row(saved, "Bensa-autot").findViewById(R.id.tvtotalAds)).getText().toString());
    }

    /** With four agents active, the agent form starts a new one inactive, with the e-mail frequency shown. */
    @Test
    public void fifthAgentStartsInactive() {
        // This account already has four active agents, as the header in the tests above shows.
        Search search = launchSearch();
        signIn(search, "matti", "Salasana1");
        search.findViewById(R.id.llGotoSrchAgts).performClick();
        ActSaveSearchAgent agent = startNext(search, ActSaveSearchAgent.class);
        // The e-mail frequency row becoming visible marks the end of the form's loading; before
        // that, the switch could still be in its initial state.
        waitFor(() -> agent.emailFrequencyLayout.getVisibility() == View.VISIBLE);
        assertFalse(agent.activeSwitch.isChecked());
    }
}
