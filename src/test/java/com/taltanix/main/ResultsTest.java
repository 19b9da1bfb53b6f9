/*
 * Robolectric tests for the search-result list and the ad pages opened from it. Each test reaches
 * SearchResult from Search's count button, and some then open an ad into a CarPager or go through
 * the search-by-id dialog. What the screens show is checked against the backend's own answers,
 * through backendGet and count, and against the events AdViewRoutes records. Loading is
 * asynchronous, so the helpers wait with waitFor and idle the main looper before reading views.
 * Global state is reset around each test: Utility.favoriteItems is cleared before it and the
 * consent is set back to none after it.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalvoto.widgets.imagepager.ImageViewPager;
import com.garvolix.taltanix.R;
import com.google.android.material.chip.ChipGroup;
import com.sourcepoint.cmplibrary.SpConsentLib;
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent;
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent;
import com.taltanix.backend.AdViewRoutes;
import com.taltanix.models.CarObjBean;
import com.taltanix.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends AppTestBase {

    /** A private seller's ad (jussi): one picture, a phone number, the tag "Vetokoukku". */
    private static final String PRIVATE_AD = "1100010";
    /** A dealer's ad (turunauto) with two pictures. */
    private static final String TWO_PICTURE_AD = "1100206";
    /**
     * Vendor id used as the key of the consent grants map; R17 grants it to switch page tracking
     * on.
     */
    private static final String WELREDOR_VENDOR = "5f369a02b8e05c2f2d546a40";

    @Before
    public void freshProcess() {
        // A new app process starts with no ad counted as viewed.
        Utility.favoriteItems.clear();
    }

    /**
     * The consent is set through a static library call, so it is reset here to keep a grant made
     * by R16 or R17 from reaching the next test.
     */
    @After
    public void noConsent() {
        SpConsentLib.setConsents(SpConsentLib.noConsent());
    }

    /** Runs the default search from the count button and waits for its first page. */
    private SearchResult openResults(Search search) {
        TextView count = search.findViewById(R.id.btncount);
        // The count button is only tapped once it shows text, that is, once the count has arrived.
        waitFor(() -> count.getText().length() > 0);
        count.performClick();
        return loaded(startNext(search, SearchResult.class));
    }

    private static SearchResult loaded(SearchResult result) {
        // The wait ends when loading has stopped or the zero-results view is visible, so an empty
        // search returns too; the idle then runs the list updates posted afterwards.
        waitFor(() -> !result.isLoading || result.findViewById(R.id.llzerosearchresult).getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper();
        return result;
    }

    private static int indexOf(SearchResult result, String adId) {
        // Looks the ad up by the bean's model field, which holds the ad id; an absent ad fails
        // with its id in the message.
        for (int i = 0; i < result.results.size(); i++) {
            if (((CarObjBean) result.results.get(i)).model.equals(adId)) {
                return i;
            }
        }
        throw new AssertionError("ad " + adId + " is not on the list");
    }

    /** Scrolls the list to the ad's row and returns the row on screen. */
    private static View row(SearchResult result, String adId) {
        ListView list = result.resultList;
        // ListView positions count header rows before adapter rows, and getChildAt takes an index
        // relative to the first visible row. For example, with one header and the ad at index 3,
        // the position is 4; if row 2 is the first visible one, the child index is 2.
        int position = indexOf(result, adId) + list.getHeaderViewsCount();
        list.setSelection(position);
        // Gives the list time to lay out after the jump before its children are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the ad's row and waits until its page in the pager has run its loading. */
    private static CarPager openAd(SearchResult result, String adId) {
        row(result, adId).findViewById(R.id.full_layout).performClick();
        // The second of idling lets the tap create the pager and make it the result's active one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CarPager pager = result.activePager;
        assertEquals(adId, pager.adId);
        // The page fills its views from the load thread and the finance task, so both must have
        // finished before the page is read; a null thread or task counts as done.
        waitFor(() -> pager.loadThread == null || !pager.loadThread.isAlive());
        waitFor(() -> pager.financeTask == null || pager.financeTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        ShadowLooper.idleMainLooper();
        return pager;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean counted(String event, String adId) {
        // An event matches only when both its name and its id match; optString yields "" for a
        // missing id, so R10 can match an SMS event recorded without one.
        for (JSONObject counted : AdViewRoutes.countedEvents(backend)) {
            if (counted.optString("event").equals(event) && counted.optString("id").equals(adId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Wraps the given vendor grants and a fixed purpose-consent string into a GDPR consent; R16
     * passes an empty map, which grants no vendor.
     */
    private static void consent(Map<String, GDPRPurposeGrants> vendors) {
        Map<String, Object> tcData = Map.of("IABTCF_PurposeConsents", "1111111111");
        SpConsentLib.setConsents(new SPConsents(new SPGDPRConsent(new GDPRConsent(vendors, tcData))));
    }

    /** R1: the count, the promoted rows first, and the next page when the list is scrolled to its end. */
    @Test
    public void resultListShowsCountRowsAndPages() throws Exception {
        SearchResult result = openResults(launchSearch());
        int total = count("status=forsale");
        assertEquals(total + " kpl", result.searchCountText.getText().toString());
        // The first page holds 17 rows and the next one brings the list to 32. After the last page
        // the list holds two rows more than the shown count.
        assertEquals(17, result.results.size());
        CarObjBean first = (CarObjBean) result.results.get(0);
        assertTrue(first.reservedFlag);
        assertEquals(View.VISIBLE, row(result, first.model).findViewById(R.id.VWfastlaneLeftview).getVisibility());

        // Jumping to the last row is what makes the list request its next page.
        result.resultList.setSelection(result.resultList.getCount() - 1);
        waitFor(() -> result.results.size() == 32);
        result.resultList.setSelection(result.resultList.getCount() - 1);
        waitFor(() -> result.results.size() == total + 2);
    }

    /** R2: the most expensive first, then the closest first from the device's position. */
    @Test
    public void sortReloadsInTheChosenOrder() throws Exception {
        SearchResult result = openResults(launchSearch());
        // Choice 4 is checked against the price-descending query, and choice 5 further down
        // against the closest-first query.
        sortBy(result, 4);
        // Promoted rows lead the list whatever the order, so the comparison starts at the first
        // regular row.
        assertEquals(firstOf("status=forsale&sortBy=price&sortOrder=desc"), firstRegular(result));

        // Location permission, an enabled GPS provider and a last known position are all set, so
        // the closest sort has a position to send; the expected query carries the same
        // coordinates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location turku = new Location(LocationManager.GPS_PROVIDER);
        turku.setLatitude(60.45);
        turku.setLongitude(22.27);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, turku);
        sortBy(result, 5);
        assertEquals(firstOf("status=forsale&sortBy=closest&sortOrder=asc&latitude=60.45&longitude=22.27"), firstRegular(result));
    }

    private static void sortBy(SearchResult result, int choice) {
        result.findViewById(R.id.btnsortsearch).performClick();
        ListView choices = result.sortDialog.findViewById(R.id.sortlistView);
        // The position and the id are both passed as the choice.
        choices.performItemClick(null, choice, choice);
        loaded(result);
    }

    /** The first ad after the promoted ones. */
    private static String firstRegular(SearchResult result) {
        for (Object bean : result.results) {
            if (!((CarObjBean) bean).reservedFlag) {
                return ((CarObjBean) bean).model;
            }
        }
        // Null when every loaded row is promoted, which fails the caller's equality check.
        return null;
    }

    private String firstOf(String query) throws Exception {
        // rows=1 asks the backend for the top ad only, and its id is returned.
        return new JSONArray(backendGet("api/car/search?" + query + "&rows=1")).getJSONObject(0).getString("id");
    }

    /** R3: a signed-in user hides an ad from the row's star menu, lists hidden ads too and shows it again. */
    @Test
    public void hideAdListHiddenAndShowItAgain() throws Exception {
        Search search = launchSearch();
        signIn(search, "matti", "Salasana1");
        SearchResult result = openResults(search);
        int all = count("status=forsale");

        row(result, PRIVATE_AD).findViewById(R.id.favouritestar).performClick();
        // The star's menu dialog is looked for until it exists and contains the hide button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnHideAd) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHideAd).performClick();
        // Hiding is confirmed on the backend: the count for user "1" with hidden ads left out must
        // drop by one.
        waitFor(() -> visibleTo("1") == all - 1);

        sortBy(result, 3);
        // After the reload the shown count leaves the hidden ad out. Tapping the exclude-hidden
        // toggle reloads with it included, and its row carries a cover view.
        assertEquals((all - 1) + " kpl", result.searchCountText.getText().toString());
        View toggle = result.findViewById(R.id.llexcludehidden);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        loaded(result);
        assertEquals(all + " kpl", result.searchCountText.getText().toString());
        View hidden = row(result, PRIVATE_AD);
        assertEquals(View.VISIBLE, hidden.findViewById(R.id.llhide_cover).getVisibility());

        hidden.findViewById(R.id.llunhide).performClick();
        // Unhiding is confirmed once the backend count for the user is back to the full number.
        waitFor(() -> visibleTo("1") == all);
    }

    /** How many ads for sale the stand-in lists for the user when hidden ones are left out. */
    private int visibleTo(String userId) {
        try {
            // Checked exceptions are rethrown as AssertionError, so callers such as the waitFor
            // condition in R3 need no exception handling.
            return count("status=forsale&excludeHidden=" + userId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** R4: the ad's details, its finance offers with the lowest monthly price, and its page view counted. */
    @Test
    public void adDetailShowsFinanceOffersAndCountsTheView() throws Exception {
        CarPager pager = openAd(openResults(launchSearch()), PRIVATE_AD);
        View page = pager.getView();
        assertEquals("ID " + PRIVATE_AD, text(page, R.id.car_id));
        JSONArray offers = new JSONArray(backendGet("api/car/finance-options?adId=" + PRIVATE_AD + "&site=Taltanix"));
        // Starts at Long.MAX_VALUE so the first offer always sets the minimum; with no offers the
        // value stays there and the text check fails.
        long lowest = Long.MAX_VALUE;
        for (int i = 0; i < offers.length(); i++) {
            lowest = Math.min(lowest, offers.getJSONObject(i).getLong("monthlyPrice"));
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.financialdetail).getVisibility());
        // The page shows one child view for each finance offer.
        assertEquals(offers.length(), ((ViewGroup) page.findViewById(R.id.allfinancelogs)).getChildCount());
        assertTrue(text(page, R.id.tvfinancevalue).contains(" " + lowest + " €"));
        assertTrue(counted("vif-page-view", PRIVATE_AD));
    }

    /** R5: the search-by-id dialog opens the ad by its id and by its VIN; an unknown id finds nothing. */
    @Test
    public void singleAdByIdOrVin() throws Exception {
        Search search = launchSearch();
        CarAdviewSingle single = searchById(search, PRIVATE_AD);
        CarPager pager = (CarPager) single.getSupportFragmentManager().findFragmentById(R.id.carframe);
        assertEquals(PRIVATE_AD, pager.adId);

        JSONObject ad = new JSONObject(backendGet("api/car/ad/" + TWO_PICTURE_AD));
        // The same dialog also accepts a VIN, read here from the ad's backend record.
        single = searchById(search, ad.getString("vin"));
        pager = (CarPager) single.getSupportFragmentManager().findFragmentById(R.id.carframe);
        assertEquals(TWO_PICTURE_AD, pager.adId);

        single = searchById(search, "1999999");
        // An id the backend does not know finishes the single-ad screen and shows a toast.
        assertTrue(single.isFinishing());
        assertEquals("Ei tuloksia", ShadowToast.getTextOfLatestToast());
    }

    private static CarAdviewSingle searchById(Search search, String input) {
        search.findViewById(R.id.searchid).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtSearchId)).setText(input);
        // The positive button sends the typed id or VIN.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            // Search's own permission request may come first.
            Intent next = shadowOf(search).peekNextStartedActivity();
            // Intents without a component are popped and discarded, so the wait only ends on an
            // intent aimed at an activity.
            if (next != null && next.getComponent() == null) {
                shadowOf(search).getNextStartedActivity();
            }
            return next != null && next.getComponent() != null;
        });
        CarAdviewSingle single = startNext(search, CarAdviewSingle.class);
        // Returns either after the screen has finished, for an unknown id, or once the CarPager
        // fragment is attached.
        waitFor(() -> single.isFinishing() || single.getSupportFragmentManager().findFragmentById(R.id.carframe) != null);
        ShadowLooper.idleMainLooper();
        return single;
    }

    /** R6: a tap on the ad's picture opens the full-screen gallery at that picture. */
    @Test
    public void pictureOpensTheGallery() throws Exception {
        CarPager pager = openAd(openResults(launchSearch()), TWO_PICTURE_AD);
        androidx.viewpager.widget.ViewPager pictures = pager.getView().findViewById(R.id.viewpager);
        // The first picture of the two-picture ad is tapped, so the gallery should open at picture
        // 1 of 2.
        pictures.getChildAt(0).findViewById(R.id.imgView).performClick();
        ImageViewPager gallery = startNext(pager.getActivity(), ImageViewPager.class);
        waitFor(() -> text(gallery.getWindow().getDecorView(), R.id.imagecounter).length() > 0);
        assertEquals("1 / 2", text(gallery.getWindow().getDecorView(), R.id.imagecounter));
        JSONArray images = new JSONObject(backendGet("api/car/ad/" + TWO_PICTURE_AD)).getJSONArray("images");
        // The gallery's image view carries the URL of the first image's large version as its tag.
        assertEquals(images.getJSONObject(0).getJSONObject("large").getString("url"),
                gallery.findViewById(R.id.ivShrImage).getTag());
    }

    /** R7: a long press copies the number alone; the call asks first, then dials and is counted. */
    @Test
    public void callSellerCopiesDialsAndCounts() throws Exception {
        CarPager pager = openAd(openResults(launchSearch()), PRIVATE_AD);
        View page = pager.getView();
        // A long press on the number copies it to the system clipboard.
        page.findViewById(R.id.phone).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0445556666", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With the call permission granted, confirming the dialog dials straight away.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.btnCallSeller).performClick();
        com.rey.material.app.Dialog ask = (com.rey.material.app.Dialog) ShadowDialog.getLatestDialog();
        ask.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        Intent dial = shadowOf(pager.getActivity()).getNextStartedActivity();
        assertEquals("tel:0445556666", dial.getDataString());
        waitFor(() -> counted("vif-phone-android", PRIVATE_AD));
    }

    /** R10: the link goes out through the chooser and by SMS; the SMS share is counted. */
    @Test
    public void shareSendsTheLinkAndIsCounted() throws Exception {
        CarPager pager = openAd(openResults(launchSearch()), PRIVATE_AD);
        View page = pager.getView();
        page.findViewById(R.id.btnShareDtl).performClick();
        Intent chooser = shadowOf(pager.getActivity()).getNextStartedActivity();
        // The chooser intent wraps the actual share intent in EXTRA_INTENT, and that inner intent
        // carries the ad's URL as its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(pager.adUrl, share.getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.extrasms).performClick();
        Intent sms = shadowOf(pager.getActivity()).getNextStartedActivity();
        // The SMS intent has no recipient; the link travels in sms_body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(pager.adUrl));
        // The SMS share is recorded with an empty id, so the match uses "".
        waitFor(() -> counted("vif-sms-android", ""));
    }

    /** R12: similar cars, the seller's other ads and a tag chip each open results counted as the stand-in counts. */
    @Test
    public void similarSellerAndTagSearches() throws Exception {
        CarPager pager = openAd(openResults(launchSearch()), PRIVATE_AD);
        View page = pager.getView();
        // Each link opens a new SearchResult from the pager's activity, which is loaded before its
        // count is checked.
        SearchResult similar = loaded(clickOpens(pager, page.findViewById(R.id.carsimilar)));
        assertCountShown(similar);

        String sellerUuid = new JSONObject(backendGet("api/car/ad/" + PRIVATE_AD)).getString("uuid");
        int sellerAds = count("status=forsale&uuid=" + sellerUuid);
        // The seller link's label ends with the backend's count of that seller's ads for sale, in
        // brackets.
        assertTrue(text(page, R.id.tvGoToAdFromSamePerson).endsWith("(" + sellerAds + ")"));
        SearchResult seller = loaded(clickOpens(pager, page.findViewById(R.id.tvGoToAdFromSamePerson)));
        assertEquals(sellerAds + " kpl", seller.searchCountText.getText().toString());

        ChipGroup chips = page.findViewById(R.id.cgtags);
        SearchResult tag = loaded(clickOpens(pager, chips.getChildAt(0)));
        // The first chip's stored tag id becomes the first entry of the new search's tags.
        assertEquals(chips.getChildAt(0).getTag(R.id.ctagid), tag.searchParams.getJSONArray("tags").get(0));
        assertCountShown(tag);
    }

    private static SearchResult clickOpens(CarPager pager, View view) {
        // Taps the view and takes the SearchResult activity that the tap started.
        view.performClick();
        return startNext(pager.getActivity(), SearchResult.class);
    }

    private void assertCountShown(SearchResult result) throws Exception {
        // Works on a copy made through toString, so removing excludeHidden leaves the result's own
        // parameters unchanged.
        JSONObject params = new JSONObject(result.searchParams.toString());
        params.remove("excludeHidden");
        // The regex strips one leading "?" or "&", so "?status=forsale&tags=…" becomes
        // "status=forsale&tags=…", the form count takes.
        String query = Utility.buildQueryString(params).replaceFirst("^[?&]", "");
        assertEquals(count(query) + " kpl", result.searchCountText.getText().toString());
    }

    /**
     * R16: the list's banner carries the search's price range; the ad's banner carries the ad's targeting keywords,
     * the retargeting ones with consent.
     */
    @Test
    public void bannerKeywordsFollowTheAd() throws Exception {
        // An empty grants map still sets a consent, but it grants no vendor.
        consent(Map.of());
        Search search = launchSearch();
        // The search's price range of 5000 to 10000 should reach the list banner as the two price
        // keywords.
        setPriceRange(search, "5000", "10000");
        SearchResult result = openResults(search);
        List<Pair<String, String>> listKeywords = result.bannerAd.getCustomKeywords();
        assertTrue(listKeywords.contains(Pair.create("na_app_priceMin_CT", "5000")));
        assertTrue(listKeywords.contains(Pair.create("na_app_priceMax_RE", "10000")));
        CarPager pager = openAd(result, PRIVATE_AD);
        List<String> keys = new ArrayList<>();
        // Only the keys are collected, but the brand keyword's value is checked on the way, since
        // the ad is a Ford.
        for (Pair<String, String> keyword : pager.bannerAd.getCustomKeywords()) {
            keys.add(keyword.first);
            if (keyword.first.equals("na_app_vehicleBrand_CT")) {
                assertEquals("Ford", keyword.second);
            }
        }
        assertTrue(keys.contains("na_app_enginePower_CT"));
        assertTrue(keys.contains("na_app_enginePower_RE"));
        // Engine power is sent under both suffixes, and the brand is also sent under the _RE
        // suffix.
        assertTrue(keys.contains("na_app_vehicleBrand_RE"));
    }

    /** R17: with the analytics vendor's consent the result list and the ad page are tracked; without it neither. */
    @Test
    public void pagesAreTrackedOnlyWithConsent() throws Exception {
        SearchResult untracked = openResults(launchSearch());
        // With no consent, neither the list nor the ad page creates a page tracker.
        assertNull(untracked.pageTracker);
        assertNull(openAd(untracked, PRIVATE_AD).pageTracker);

        // Granting the analytics vendor makes the next result list and ad page each create a
        // tracker.
        consent(Map.of(WELREDOR_VENDOR, new GDPRPurposeGrants(true)));
        SearchResult tracked = openResults(launchSearch());
        assertEquals("SearchResult", tracked.pageTracker.getTitle());
        CarPager pager = openAd(tracked, PRIVATE_AD);
        assertNotNull(pager.pageTracker);
        // The ad page's tracker is set to the ad's public URL.
        assertEquals(pager.adUrl, pager.pageTracker.getUrl());
    }
}
