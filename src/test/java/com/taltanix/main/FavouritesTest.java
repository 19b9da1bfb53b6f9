/*
 * Robolectric tests of the favourites screens, each driving real views and then checking them
 * against what the backend reports. Most tests start with openFavourites, which launches the app
 * through AppTestBase, signs a test user in, and waits until the for-sale list has loaded rows.
 * The helpers row, page and openOptions find views inside the list, the ad pager and the options
 * dialog. favouriteCount asks the backend with the signed-in user's access token, so it is only
 * meaningful after signIn. The last two tests start from Search instead: one logged out, one from
 * search results.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garvolix.taltanix.R;
import com.google.android.material.tabs.TabLayout;
import com.rey.material.widget.Switch;
import com.taltanix.models.CarObjBean;
import com.taltanix.util.CommonPageAdapter;
import com.taltanix.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import userauthentication.WelcomeFragment;

/**
 * The 1600dp height lets more ListView rows be on screen at once; row reads rows as ListView
 * children, and a ListView only has child views for rows it has laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FavouritesTest extends AppTestBase {

    /** Signs matti in from Search and opens the favourites tab once its for-sale list has loaded. */
    private FavMainActivity openFavourites() {
        Search search = launchSearch();
        signIn(search, "matti", "Salasana1");
        search.findViewById(R.id.favourite).performClick();
        FavMainActivity favourites = startNext(search, FavMainActivity.class);
        // All three conditions must hold: the fragment exists, its load has finished, and at least
        // one favourite has arrived. A user with no favourites would never pass this and would hit
        // waitFor's 15 second timeout.
        waitFor(() -> favourites.activeFavList != null && !favourites.activeFavList.isLoading
                && favourites.activeFavList.favourites.size() > 0);
        // One more idle runs UI work posted by the load callback, so callers see the filled
        // adapter rather than the state at the moment the flag flipped.
        ShadowLooper.idleMainLooper();
        return favourites;
    }

    private static List<String> adIds(FavoritePager list) {
        List<String> ids = new ArrayList<>();
        // Each entry is cast to CarObjBean, and its model field holds the ad id the tests compare
        // (for example "1100101"); any other entry type would throw ClassCastException.
        for (Object car : list.favourites) {
            ids.add(((CarObjBean) car).model);
        }
        return ids;
    }

    private int favouriteCount(String status) throws Exception {
        // The status may be a comma-joined list: "forsale" matches the first tab, and
        // "expired,removed,sold" together match the sold tab. The reply must be JSON with a
        // "total" field, or getInt throws JSONException.
        return new JSONObject(backendCall("GET", "api/favorites/count?status=" + status, null)).getInt("total");
    }

    /** The list row (after the header) showing the ad at the adapter position. */
    private static View row(ListView list, int position) {
        // The header is child 0 while the first visible position is 0, so adapter position 1
        // becomes child 1 + 1 - 0 = 2. Subtracting the first visible position keeps the index
        // right after the list has scrolled.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    /** The ad page the pager holds at the position. */
    private static CarPager page(ViewGroup pager, int position) {
        // The pager keeps only some pages attached as child views, so the search walks its
        // children and matches on adPosition rather than on child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            Fragment fragment = FragmentManager.findFragment(pager.getChildAt(i));
            if (fragment instanceof CarPager && ((CarPager) fragment).adPosition == position) {
                return (CarPager) fragment;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** Opens the options dialog from the menu, once the user's setting has been fetched. */
    private static Dialog openOptions(FavMainActivity favourites) {
        shadowOf(favourites).clickMenuItem(R.id.action_favoptions);
        // Waiting for btnFavDelAll tells the options dialog apart from an older dialog that
        // ShadowDialog may still report as the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnFavDelAll) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** F1: the for-sale and sold tabs list the user's favourites with their counts; a row opens its ad. */
    @Test
    public void tabsListFavouritesWithCounts() throws Exception {
        FavMainActivity favourites = openFavourites();
        FavoritePager forSale = favourites.activeFavList;
        // The tab shows the backend's count followed by " kpl", so for example a total of 5 must
        // read "5 kpl".
        assertEquals(favouriteCount("forsale") + " kpl", forSale.countTextView.getText().toString());
        assertEquals(5, forSale.favourites.size());

        ((TabLayout) favourites.findViewById(R.id.tabs)).getTabAt(1).select();
        waitFor(() -> favourites.expiredFavList != null && favourites.expiredFavList.favourites.size() == 2);
        ShadowLooper.idleMainLooper();
        assertEquals(favouriteCount("expired,removed,sold") + " kpl", favourites.expiredFavList.countTextView.getText().toString());

        ((TabLayout) favourites.findViewById(R.id.tabs)).getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        // Position 1 is the second ad. full_layout is the row's clickable area that opens the ad.
        row(forSale.favListView, 1).findViewById(R.id.full_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Opening an ad places the sale pager as mainLayout's third child, on the same position
        // that was tapped.
        assertSame(favourites.vif_salepager, favourites.mainLayout.getChildAt(2));
        assertEquals(1, favourites.vif_salepager.getCurrentItem());
        assertEquals(adIds(forSale).get(1), page(favourites.vif_salepager, 1).car.model);
    }

    /** F2: newest favourited first by default; the sort dialog's cheapest first reorders the list. */
    @Test
    public void sortDialogReordersFavourites() {
        FavMainActivity favourites = openFavourites();
        FavoritePager forSale = favourites.activeFavList;
        // Default order, newest favourited first, as the backend returns it.
        assertEquals(List.of("1100101", "1100203", "1100004", "1100205", "1100007"), adIds(forSale));

        forSale.sortButton.performClick();
        ListView options = forSale.sortDialog.findViewById(R.id.sortlistView);
        // Sort option 4 is passed as both position and id; the assertions below show it sorts by
        // price, cheapest first.
        options.performItemClick(options.getAdapter().getView(4, null, options), 4, 4);
        // Waiting for the new first id, not just for the load to end, avoids passing on the old
        // list before the reload has even started.
        waitFor(() -> !forSale.isLoading && adIds(forSale).get(0).equals("1100205"));
        assertEquals(List.of("1100205", "1100004", "1100007", "1100101", "1100203"), adIds(forSale));
        assertEquals("Hinta: halvin ensin", forSale.sortButton.getText().toString());
    }

    /** F3: a swiped row is removed; delete expired empties the sold tab, delete all both, in the list and the stand-in. */
    @Test
    public void swipeAndDeleteRemoveFavourites() throws Exception {
        FavMainActivity favourites = openFavourites();
        FavoritePager forSale = favourites.activeFavList;
        // The swipe removes the favourite through the backend, so the wait is on the backend count
        // rather than on the list.
        SavedSearchTest.swipeLeft(forSale.favListView, row(forSale.favListView, 0));
        waitFor(() -> favouriteCountQuietly("forsale") == 4);
        assertEquals(List.of("1100203", "1100004", "1100205", "1100007"), adIds(forSale));

        openOptions(favourites).findViewById(R.id.btnFavDelExp).performClick();
        // Each delete action asks for confirmation in a material dialog; its positive action sends
        // the request.
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> favouriteCountQuietly("expired,removed,sold") == 0);
        // Deleting expired favourites must leave the for-sale ones untouched.
        assertEquals(4, favouriteCount("forsale"));

        openOptions(favourites).findViewById(R.id.btnFavDelAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // Delete all is checked from three sides: the for-sale list, both backend counts, and the
        // sold tab's list.
        waitFor(() -> forSale.favourites.isEmpty());
        assertEquals(0, favouriteCount("forsale"));
        assertEquals(0, favouriteCount("expired,removed,sold"));
        assertTrue(favourites.expiredFavList.favourites.isEmpty());
    }

    private int favouriteCountQuietly(String status) {
        // Wraps checked exceptions so the count can be used inside the BooleanSupplier lambdas
        // passed to waitFor.
        try {
            return favouriteCount(status);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** F4: the options dialog's switch saves showing favourites to dealers on the user. */
    @Test
    public void showToDealersIsSaved() throws Exception {
        FavMainActivity favourites = openFavourites();
        Switch toDealers = openOptions(favourites).findViewById(R.id.sw_allowoffer);
        // The user starts with the setting off in the backend.
        assertFalse(toDealers.isChecked());
        toDealers.setChecked(true);
        waitFor(() -> {
            try {
                // The user reply nests site settings under the site name, and the flag is read
                // from there.
                return new JSONObject(backendCall("GET", "api/user?sites=Taltanix", null))
                        .getJSONObject("Taltanix").getBoolean("showFavoriteListToDealer");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Idling lets replies already in flight finish. A fresh dialog is then opened, so the
        // assertion reads the saved value and not the switch state left in the old dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(((Switch) openOptions(favourites).findViewById(R.id.sw_allowoffer)).isChecked());
    }

    /** F5: logged out, the favourites tab shows a prompt that opens the welcome dialog. */
    @Test
    public void loggedOutShowsPrompt() {
        Search search = launchSearch();
        search.findViewById(R.id.favourite).performClick();
        // Without a signed-in user, the favourites button starts Favourites instead of
        // FavMainActivity.
        Favourites prompt = startNext(search, Favourites.class);
        prompt.findViewById(R.id.favourityheadertext3).performClick();
        ShadowLooper.idleMainLooper();
        // The welcome dialog uses the fragment tag "dialog", the same tag signIn later uses to
        // look up the login form.
        assertTrue(prompt.getSupportFragmentManager().findFragmentByTag("dialog") instanceof WelcomeFragment);
    }

    /** R11: a result row's star favourites the ad; the ad's star, confirmed, removes it again and goes off. */
    @Test
    public void favouriteFromListUnfavouriteInAd() throws Exception {
        Search search = launchSearch();
        signIn(search, "matti", "Salasana1");
        search.findViewById(R.id.btncount).performClick();
        SearchResult result = startNext(search, SearchResult.class);
        waitFor(() -> result.results.size() > 0);
        // The extra second lets the results list lay out its rows before they are scanned.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = null;
        CarObjBean car = null;
        // Only children tagged with a viewholder are ad rows. The loop stops at the first
        // undamaged ad; if every visible ad is damaged, car stays null and the test fails with a
        // NullPointerException below.
        for (int i = 0; car == null && i < result.resultList.getChildCount(); i++) {
            if (result.resultList.getChildAt(i).getTag() instanceof CommonPageAdapter.viewholder) {
                row = result.resultList.getChildAt(i);
                CarObjBean shown = (CarObjBean) result.results.get(((CommonPageAdapter.viewholder) row.getTag()).position);
                car = shown.isDamaged ? null : shown;
            }
        }
        String adId = car.model;
        row.findViewById(R.id.favouritestar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnMakRmvFav) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMakRmvFav).performClick();
        // The user starts with 5 for-sale favourites, so 6 confirms the star added this ad.
        waitFor(() -> favouriteCountQuietly("forsale") == 6);

        row.findViewById(R.id.full_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CarPager page = null;
        // The ad fragment is found by model among all fragments, because the pager may hold
        // neighbouring ads as well.
        for (Fragment fragment : result.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CarPager && adId.equals(((CarPager) fragment).car.model)) {
                page = (CarPager) fragment;
            }
        }
        ImageView star = page.getView().findViewById(R.id.btnfavourite);
        // The star's drawable resource id is read through the drawable shadow, since the ImageView
        // itself does not record which resource it was given.
        assertEquals(R.drawable.fav_active, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> favouriteCountQuietly("forsale") == 5);
        // Removing the favourite also takes the ad's id out of Utility.seenIds.
        assertFalse(Utility.seenIds.contains(adId));
        assertEquals(R.drawable.fav_inactive, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertFalse(page.isFavorite);
    }
}
