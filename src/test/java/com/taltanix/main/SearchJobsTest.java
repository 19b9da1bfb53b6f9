/*
 * Robolectric tests of the Search screen's filters, pickers and launch routing. Most tests start
 * Search through launchSearch and change filters through dialogs or picker activities. They then
 * check the row subtexts, the searchParams JSON and the count button, whose number must equal the
 * backend's count() for the same query. The helpers choose, toggle, positive and searchText wrap
 * repeated dialog steps. pickAndConfirm hands a picker's result back to Search by hand, because
 * Robolectric does not deliver it. Further tests cover the previous-search and user tables in the
 * app database, launcher and notification extras, the update dialog, the bottom bar, the
 * accessories cache and how consent is stored.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;
import com.taltanix.handler.Database;
import com.taltanix.handler.MultiCHKBoxDialog;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.AccessoriesCache;
import com.taltanix.util.ListData;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import userauthentication.WelcomeFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends AppTestBase {


    /**
     * The button shows the count as " (N)", with a leading space; the count is fetched
     * asynchronously, so the text is polled until it matches.
     */
    private static void waitForCount(Search search, int count) {
        TextView button = search.findViewById(R.id.btncount);
        waitFor(() -> button.getText().toString().equals(" (" + count + ")"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a rey dialog's positive button and lets its dismissal run. */
    private static void positive(Dialog dialog) {
        // Uses the rey dialog's positive action id rather than a layout id, so it works for every
        // dialog built on that class.
        dialog.findViewById(Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Checks the entries with these labels in a filter row's check-box dialog and closes it. */
    private static void choose(Search search, int rowId, String... labels) {
        // Tapping the row opens its dialog, which is taken as the newest dialog and must be a
        // MultiCHKBoxDialog.
        search.findViewById(rowId).performClick();
        MultiCHKBoxDialog dialog = (MultiCHKBoxDialog) ShadowDialog.getLatestDialog();
        // Entries load asynchronously; ticking before the adapter is filled would match nothing.
        waitFor(() -> dialog.adapter != null && dialog.adapter.getCount() > 0);
        toggle(dialog.adapter, dialog.listView, labels);
        // Closing with dismiss, with no button, is what the callers then check as applying the
        // ticks to the row and searchParams.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
    }

    /**
     * For each label, ticks every entry whose BeanItemChoice value equals it; a label with no
     * match ticks nothing and raises no error.
     */
    private static void toggle(com.taltanix.util.MultipCHKBoxAdapter adapter, ListView list, String... labels) {
        for (String label : labels) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (label.equals(((BeanItemChoice) adapter.items.get(i)).value)) {
                    ((Switch) adapter.getView(i, null, list).findViewById(R.id.imgRight1)).setChecked(true);
                }
            }
        }
    }

    /** Types into the search-text row's dialog and confirms it. */
    private static void searchText(Search search, String words) {
        search.findViewById(R.id.tvfreeEdtSearchText).performClick();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAdIDtoEdt)).setText(words);
        positive(dialog);
    }

    /** Runs the search with the count button and returns the result screen's intent. */
    private static Intent runSearch(Search search) {
        search.findViewById(R.id.btncount).performClick();
        // Consumes the started intent, so a later check sees only newer starts.
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), results.getComponent().getClassName());
        return results;
    }

    /** Starts the app from its launcher with the extras a tapped push notification carries. */
    private Search launchFromNotification(String... extras) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are key and value pairs, such as "navigate", "favorite"; an odd count would read
        // past the end of the array.
        for (int i = 0; i < extras.length; i += 2) {
            launch.putExtra(extras[i], extras[i + 1]);
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // The looper runs three seconds ahead so that the splash's delayed work starts Search
        // before startNext looks for it.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return startNext(splash, Search.class);
    }

    private static String nextStarted(android.app.Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started, so callers can compare it directly with a class
        // name.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Opens the app's own database helper and returns its handle for direct queries.
     */
    private android.database.sqlite.SQLiteDatabase users() {
        Database db = new Database(app);
        db.openDatabase();
        return db.db;
    }

    /** S3: a price minimum above the maximum is refused; a valid range shows and is counted. */
    @Test
    public void priceRangeDialog() throws Exception {
        Search search = launchSearch();
        // Tapping the price row opens the range dialog, which is then taken as the newest dialog.
        search.findViewById(R.id.hinta).performClick();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtminval)).setText("30000");
        ((EditText) dialog.findViewById(R.id.edtmaxval)).setText("20000");
        positive(dialog);
        // With minimum 30000 above maximum 20000, the dialog stays open with its message shown and
        // no price filter is set.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.TvAlertMag).getVisibility());
        assertFalse(search.searchParams.has("priceFrom"));

        ((EditText) dialog.findViewById(R.id.edtmaxval)).setText("40000");
        positive(dialog);
        assertEquals("30000-40000 €", text(search, R.id.hinsubtxt));
        int inRange = count("status=forsale&priceFrom=30000&priceTo=40000");
        // Checks that the range really narrows the result, so the count check below cannot pass by
        // chance on the full count.
        assertNotEquals(count("status=forsale"), inRange);
        waitForCount(search, inRange);
    }

    /** S4: the region picker returns the chosen regions, with their English names as JSON. */
    @Test
    public void regionPickerReturnsToSearch() throws Exception {
        Search search = launchSearch();
        search.findViewById(R.id.maakunta).performClick();
        // The request is peeked before startNext consumes it, because receiveResult needs that
        // same intent.
        Intent request = shadowOf(search).peekNextStartedActivity();
        CommonSearchbarWthMultiChk picker = startNext(search, CommonSearchbarWthMultiChk.class);
        waitFor(() -> picker.adapter != null && picker.adapter.getCount() > 0);
        toggle(picker.adapter, picker.listView, "Uusimaa", "Varsinais-Suomi");
        // The menu's add item confirms the picker, which must then finish with a result.
        shadowOf(picker).clickMenuItem(R.id.action_addpost);
        assertTrue(picker.isFinishing());
        // The picker's result is delivered by hand to Search's result handler.
        shadowOf(search).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals("Uusimaa, Varsinais-Suomi", text(search, R.id.maasubtxt));
        // searchParams holds the region ids, while englishParams holds the names in English for
        // the same choice.
        assertEquals("[1,2]", search.searchParams.getJSONArray("region").toString());
        assertEquals("[\"Uusimaa\",\"Southwest Finland\"]", search.englishParams.getJSONArray("region").toString());
        waitForCount(search, count("status=forsale&region=1,2"));
    }

    /** S4 rule: the model-type list may load before the menu exists; the clear item shows once it does. */
    @Test
    public void modelTypeListBeforeMenu() {
        launchSearch();
        Intent intent = new Intent(app, Activity_ModelType.class);
        intent.putExtra("modelTypeUrl", Url.optionsUrl + "modelType?modelId=102&year=2018");
        intent.putExtra("modelTypeName", "Avant 2.0 TDI");
        // The activity is only created at first, so the list can load before any menu exists.
        org.robolectric.android.controller.ActivityController<Activity_ModelType> controller =
                Robolectric.buildActivity(Activity_ModelType.class, intent).create();
        Activity_ModelType picker = controller.get();
        // The list adapter is awaited while the activity is still only created.
        waitFor(() -> picker.modelTypeList.getAdapter() != null);
        // Starting, resuming and showing the activity builds its menu after the list has loaded,
        // which is the order under test.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertTrue(picker.addPostMenuItem.isVisible());
        // The backend offers three model types for this model and year.
        assertEquals(3, picker.modelTypeList.getAdapter().getCount());
    }

    /** S5: the count button opens the results with the query and saves the search, text included. */
    @Test
    public void runSearchSavesIt() throws Exception {
        Search search = launchSearch();
        searchText(search, "Golf");
        int golf = count("status=forsale&searchText=Golf");
        waitForCount(search, golf);
        Intent results = runSearch(search);
        // The results intent carries the query as a JSON string.
        assertEquals("Golf", new JSONObject(results.getStringExtra("search_url")).getString("searchText"));
        assertEquals(golf, results.getIntExtra("totalcount", -1));

        Database db = new Database(app);
        db.openDatabase();
        // The query reads the first row of previoussearch, which must hold the query JSON and a
        // caption with the search text.
        try (Cursor row = db.db.rawQuery("SELECT fullSrchjson, fulljsoncaption FROM previoussearch", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Golf", new JSONObject(row.getString(0)).getString("searchText"));
            assertTrue(row.getString(1), row.getString(1).contains("Hakusana: Golf"));
        }
    }

    /** S6: choosing an older search re-applies its filters, rows (price range too), caption and count. */
    @Test
    public void previousSearchReapplied() throws Exception {
        Search search = launchSearch();
        int all = count("status=forsale");
        // The full count is awaited first, so the later wait cannot be met by an older result.
        waitForCount(search, all);
        choose(search, R.id.polttoaine, "Diesel");
        setPriceRange(search, "10000", "30000");
        // The first search saved is diesel with a 10000-30000 price range; it is then cleared and
        // a manual-gear search is run and saved second.
        runSearch(search);
        search.findViewById(R.id.txtclr).performClick();
        positive((Dialog) ShadowDialog.getLatestDialog());
        choose(search, R.id.vaihteisto, "Manuaali");
        assertEquals("Manuaali", text(search, R.id.vaisubtxt));
        runSearch(search);

        search.findViewById(R.id.txtPrviSrch).performClick();
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvPrvSrch);
        // Two saved searches mean two entries; position 1 is expected to be the older, diesel one.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View older = list.getAdapter().getView(1, null, list);
        String caption = ((TextView) older.findViewById(R.id.savedsearch_selection)).getText().toString();
        assertTrue(caption, caption.contains("Hinta:10000-30000 €"));
        // Clicking position 1 with id 1 selects that entry, as a tap on it would.
        list.performItemClick(older, 1, 1);
        ShadowLooper.idleMainLooper();

        // Applying the older search also clears the manual gear chosen later, so no filter of the
        // newer search remains.
        assertEquals("", text(search, R.id.vaisubtxt));
        assertEquals("Diesel", text(search, R.id.polsubtxt));
        assertEquals("10000-30000 €", text(search, R.id.hinsubtxt));
        assertTrue(search.findViewById(R.id.hinsubtxt).isShown());
        assertFalse(search.searchParams.has("gearType"));
        // The diesel id is read from the restored searchParams rather than hard-coded.
        int diesel = count("status=forsale&fuelType=" + search.searchParams.getJSONArray("fuelType").get(0) + "&priceFrom=10000&priceTo=30000");
        assertNotEquals(all, diesel);
        waitForCount(search, diesel);
    }

    /** S7: an id opens the ad; a register number on two ads opens the results. */
    @Test
    public void searchByIdOrRegisterNumber() {
        Search search = launchSearch();
        // Clears earlier starts so that the next started activity is the one caused by this
        // dialog.
        shadowOf(search).clearNextStartedActivities();
        search.findViewById(R.id.searchid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtSearchId)).setText("1100001");
        // A numeric id opens the ad at once, with no wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent ad = shadowOf(search).getNextStartedActivity();
        assertEquals(CarAdviewSingle.class.getName(), ad.getComponent().getClassName());
        assertEquals("1100001", ad.getStringExtra("fullAdId"));

        search.findViewById(R.id.searchid).performClick();
        AlertDialog plate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) plate.findViewById(R.id.edtSearchId)).setText("OTP-552");
        plate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A register number needs a backend lookup first, so the start is awaited; with two ads on
        // it, the results screen opens instead of a single ad.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), results.getComponent().getClassName());
        assertTrue(results.getStringExtra("search_url"), results.getStringExtra("search_url").contains("OTP-552"));
    }

    /** S8: clearing the filters after a confirm empties the rows and restores the full count. */
    @Test
    public void clearFilters() throws Exception {
        Search search = launchSearch();
        int all = count("status=forsale");
        choose(search, R.id.vaihteisto, "Manuaali");
        // The gear filter's narrower count is awaited first, so the final wait shows that the full
        // count came back.
        waitForCount(search, count("status=forsale&gearType=2"));
        search.findViewById(R.id.txtclr).performClick();
        // Clearing asks for confirmation first; only positive actually clears.
        positive((Dialog) ShadowDialog.getLatestDialog());
        assertEquals("", text(search, R.id.vaisubtxt));
        assertFalse(search.searchParams.has("gearType"));
        waitForCount(search, all);
    }

    /** S9: notification extras and a VIEW link of an ad open their screens. */
    @Test
    public void notificationAndLinkRouting() {
        // Each launch starts from the launcher with different extras, and the navigate value picks
        // the screen that opens next.
        assertEquals(FavMainActivity.class.getName(), nextStarted(launchFromNotification("navigate", "favorite", "adId", "1100001")));
        assertEquals(Savedsearch.class.getName(), nextStarted(launchFromNotification("navigate", "searchagent", "id", "7", "agentName", "Golfit")));
        assertEquals(OwnAdActivity.class.getName(), nextStarted(launchFromNotification("navigate", "question", "adId", "1100001")));
        // For an inbox chat, Search itself starts the conversation list, passing on the id as
        // chatId.
        Search inbox = launchFromNotification("navigate", "inboxweb", "id", "c1");
        Intent chat = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("c1", chat.getStringExtra("chatId"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/web/ad/1100004"));
        // The manifest must route this VIEW link to Search; the link's last path part is then the
        // ad id that is opened.
        assertEquals(Search.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Search linked = Robolectric.buildActivity(Search.class, link).setup().get();
        Intent ad = shadowOf(linked).getNextStartedActivity();
        assertEquals(CarAdviewSingle.class.getName(), ad.getComponent().getClassName());
        assertEquals("1100004", ad.getStringExtra("fullAdId"));
    }

    /** S10: the stand-in's notice for this version shows the update dialog; its button opens the store. */
    @Test
    public void updateDialogOpensStore() {
        // The update notice is fetched asynchronously, so the dialog is awaited rather than
        // expected at once.
        Search search = startFromLauncher();
        waitFor(() -> search.updateDialog != null && search.updateDialog.isShowing());
        positive(search.updateDialog);
        Intent store = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent is a VIEW for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    /** S10 rule: declining an optional update opens nothing. */
    @Test
    public void declinedUpdateOpensNothing() {
        Search search = launchSearch();
        shadowOf(search).clearNextStartedActivities();
        // The dialog is shown directly, with "low" as the priority argument, so declining it is
        // possible here.
        Search.showUpdateDialog(search, "Uusi versio", "Päivitä", "low", "market://details?id=" + app.getPackageName());
        search.updateDialog.findViewById(Dialog.ACTION_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(search.updateDialog.isShowing());
        // Null means that declining started nothing.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** S11: each bottom-bar tab opens its screen, logged out and as a private seller. */
    @Test
    public void bottomBarTabs() {
        Search search = launchSearch();
        search.findViewById(R.id.savedsearch).performClick();
        // Logged out, each tab is checked through the next started activity, which nextStarted
        // consumes.
        assertEquals(Savedsearch.class.getName(), nextStarted(search));
        search.findViewById(R.id.favourite).performClick();
        assertEquals(Favourites.class.getName(), nextStarted(search));
        search.findViewById(R.id.btnNewPost).performClick();
        assertEquals(Activity_first_adpost_view.class.getName(), nextStarted(search));
        search.findViewById(R.id.moreopt).performClick();
        UserOptions options = startNext(search, UserOptions.class);
        options.findViewById(R.id.btnNewPost).performClick();
        assertEquals(Activity_first_adpost_view.class.getName(), nextStarted(options));
        options.findViewById(R.id.search).performClick();
        assertEquals(Search.class.getName(), nextStarted(options));

        signIn(options, "matti", "Salasana1");
        options.findViewById(R.id.favourite).performClick();
        // Once signed in, the favourites tab opens FavMainActivity instead of Favourites.
        assertEquals(FavMainActivity.class.getName(), nextStarted(options));
        options.findViewById(R.id.btnNewPost).performClick();
        assertEquals(Activity_first_adpost_view.class.getName(), nextStarted(options));
    }

    /** S12: a start with a stored login fetches the user into prefs and DB and caches the accessories. */
    @Test
    public void startFetchesUserAndAccessories() throws Exception {
        Search first = launchSearch();
        // A first start with sign-in leaves a stored login for the second start.
        signIn(first, "autotalo", "Salasana3");
        // E-mail, user type, the user table and the accessories cache are emptied so that the
        // second start must fetch all of them again.
        Utility.saveEmail("");
        Utility.saveUserType("");
        users().delete("autousers", null, null);
        File cache = AccessoriesCache.getCacheFile(app);
        // assertTrue on delete also proves that the first start had written the cache.
        assertTrue(cache.delete());

        Search second = launchSearch();
        // Both the single user row and a non-empty cache file must be present before the checks
        // below.
        waitFor(() -> DatabaseUtils.queryNumEntries(users(), "autousers") == 1 && cache.length() > 0);
        assertEquals("myynti@autotalo.example.fi", PreferenceManager.getDefaultSharedPreferences(app).getString("myemail", ""));
        assertEquals("dealer", Utility.getUserType());
        // Both sides are parsed and reprinted, so only the JSON content is compared, not its
        // formatting.
        assertEquals(new JSONArray(backendGet("api/options/accessories")).toString(),
                new JSONArray(new String(Files.readAllBytes(cache.toPath()), "UTF-8")).toString());

        // The ad form lists each accessory group once after this second start.
        shadowOf(second).clearNextStartedActivities();
        second.findViewById(R.id.btnNewPost).performClick();
        waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        AdNewPostActivity form = startNext(second, AdNewPostActivity.class);
        // Tapping the section header opens the accessories section, so its rows are shown.
        form.sectionHeader(AdNewPostActivity.SECTION_ACCESSORIES).performClick();
        LinearLayout body = form.sectionBody(AdNewPostActivity.SECTION_ACCESSORIES);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            TextView name = body.getChildAt(i).findViewById(R.id.txtswAccAdPost);
            // Only rows that are shown count; hidden ones are skipped.
            if (name != null && name.isShown()) {
                shown.add(name.getText().toString());
            }
        }
        JSONArray groups = new JSONArray(backendGet("api/options/accessories"));
        for (int i = 0; i < groups.length(); i++) {
            // Each group's Finnish name must appear exactly once, neither missing nor repeated.
            assertEquals(1, Collections.frequency(shown, groups.getJSONObject(i).getString("fi")));
        }
    }

    /** S13: the consent given in the consent UI is stored by CMPconfig, then the welcome dialog opens; signed in, it is stored without it. */
    @Test
    public void consentStoredThenWelcome() throws Exception {
        Map<String, GDPRPurposeGrants> grants = new HashMap<>();
        // Vendor 755 is granted and vendor 32 refused; only granted vendors are expected in the
        // stored file.
        grants.put("755", new GDPRPurposeGrants(true));
        grants.put("32", new GDPRPurposeGrants(false));
        Map<String, Object> tcData = new HashMap<>();
        tcData.put("IABTCF_TCString", "CPtest");
        tcData.put("IABTCF_PurposeConsents", "1101");
        // The consent is set before launch, so Search reads it on start.
        SpConsentLib.setConsents(new SPConsents(new SPGDPRConsent(new GDPRConsent(grants, tcData))));
        try {
            Search search = launchSearch();
            waitFor(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") instanceof WelcomeFragment);
            JSONObject stored = new JSONObject(new String(Files.readAllBytes(
                    new File(app.getCacheDir(), "CMPconfigInfo.txt").toPath()), "UTF-8"));
            // The stored purposes are checked exactly as the file holds them, without interpreting
            // them.
            assertEquals("{\"1\":true,\"2\":true,\"4\":true}", stored.getJSONObject("IABTCF_Purposes_accepted").toString());
            assertEquals("{\"755\":true}", stored.getJSONObject("IABTCF_Vendors_accepted").toString());
            assertEquals("CPtest", PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_TCString", ""));

            signIn(search, "matti", "Salasana1");
            tcData.put("IABTCF_TCString", "CPsigned");
            // Signed in, a new consent grants vendor 32 and carries a new TC string.
            SpConsentLib.setConsents(new SPConsents(new SPGDPRConsent(new GDPRConsent(Map.of("32", new GDPRPurposeGrants(true)), tcData))));
            Search signedIn = launchSearch();
            // The new TC string reaching preferences is the signal that this start stored the
            // consent.
            waitFor(() -> "CPsigned".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("IABTCF_TCString", "")));
            assertEquals("{\"32\":true}", new JSONObject(new String(Files.readAllBytes(new File(app.getCacheDir(),
                    "CMPconfigInfo.txt").toPath()), "UTF-8")).getJSONObject("IABTCF_Vendors_accepted").toString());
            // Signed in, the welcome dialog is not opened.
            assertFalse(signedIn.getSupportFragmentManager().findFragmentByTag("dialog") instanceof WelcomeFragment);
        } finally {
            // Resetting to no consent keeps later tests from starting with this one's consent,
            // even if an assertion fails.
            SpConsentLib.setConsents(SpConsentLib.noConsent());
        }
    }

    /** S4: after "all" in the make list, only the make checked next goes on to the model list. */
    @Test
    public void makeListAllThenAnotherMake() {
        launchSearch();
        BeanMakeModel audi = new BeanMakeModel();
        audi.make = "1";
        audi.model = "Audi";
        Intent intent = new Intent(app, Searchlist.class);
        intent.putExtra("apiUrl", Url.optionsUrl + "make");
        // Audi is passed in as already chosen, so the test can check that "all" drops it.
        intent.putExtra("alldata", new ArrayList<>(List.of(audi)));
        Searchlist picker = Robolectric.buildActivity(Searchlist.class, intent).setup().get();
        waitFor(() -> picker.multiAdapter != null && picker.multiAdapter.getCount() > 0);
        // Choosing "all" first, then ticking BMW, leaves only BMW chosen.
        picker.allRadio.performClick();
        for (int i = 0; i < picker.listItems.size(); i++) {
            if ("BMW".equals(((ListData.MyData) picker.listItems.get(i)).name)) {
                ((Switch) picker.multiAdapter.getView(i, null, picker.listView).findViewById(R.id.imgRight1)).setChecked(true);
                break;
            }
        }
        shadowOf(picker).clickMenuItem(R.id.action_addpost);
        // The confirmed choice is sent on to the model list as the alldata extra.
        ArrayList<?> chosen = (ArrayList<?>) shadowOf(picker).getNextStartedActivity().getSerializableExtra("alldata");
        assertEquals(1, chosen.size());
        assertEquals("BMW", ((BeanMakeModel) chosen.get(0)).model);
    }

    /** S4 rule: towns chosen in the first of two regions survive the region picker's next pass. */
    @Test
    public void townsKeptWhenRegionsConfirmedAgain() throws Exception {
        Search search = launchSearch();
        search.findViewById(R.id.maakunta).performClick();
        // Confirming regions makes Search start the town picker next, where Helsinki is ticked.
        pickAndConfirm(search, "Uusimaa", "Varsinais-Suomi");
        pickAndConfirm(search, "Helsinki");
        assertEquals("[91]", search.searchParams.getJSONArray("town").toString());

        search.findViewById(R.id.maakunta).performClick();
        // Reopening the regions and confirming with nothing newly ticked keeps the earlier town.
        pickAndConfirm(search);
        assertEquals("[91]", search.searchParams.getJSONArray("town").toString());
        waitForCount(search, count("status=forsale&region=1,2&town=91"));
    }

    /** Ticks the labels in the picker Search started, confirms it and hands its result back. */
    private static void pickAndConfirm(Search search, String... labels) {
        // The request is peeked before startNext consumes it, so that receiveResult can match it.
        Intent request = shadowOf(search).peekNextStartedActivity();
        CommonSearchbarWthMultiChk picker = startNext(search, CommonSearchbarWthMultiChk.class);
        waitFor(() -> picker.adapter != null && picker.adapter.getCount() > 0);
        toggle(picker.adapter, picker.listView, labels);
        shadowOf(picker).clickMenuItem(R.id.action_addpost);
        shadowOf(search).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** S3: choosing only electric fuel hides the consumption row and drops its road bound too. */
    @Test
    public void electricFuelDropsRoadConsumption() throws Exception {
        Search search = launchSearch();
        // The road-consumption bound is put in directly, with no dialog, so the test can show that
        // choosing electric removes it.
        search.searchParams.put("consumptionRoadTo", 7);
        choose(search, R.id.polttoaine, "Sähkö");
        assertEquals(View.GONE, search.consumptionLayout.getVisibility());
        assertFalse(search.searchParams.has("consumptionRoadTo"));
        // The count query has no consumption bound, because the bound has been dropped.
        waitForCount(search, count("status=forsale&fuelType=4"));
    }

    /** S3: Cancel in a range dialog leaves the filter as it was. */
    @Test
    public void rangeDialogCancelKeepsFilter() {
        Search search = launchSearch();
        search.findViewById(R.id.vuosimalli).performClick();
        // The minimum wheel is moved to position 5 before Cancel, so a change really is pending.
        search.widthTypeDialog.minWheel.setSelection(5);
        search.widthTypeDialog.findViewById(R.id.iv_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(search.searchParams.has("yearFrom"));
        // Cancel leaves both the year filter and the row's subtext unset.
        assertEquals("", text(search, R.id.vuosubtxt));
    }
}
