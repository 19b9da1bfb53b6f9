/*
 * Robolectric tests that drive a car ad from the search screen through to its lead form, report
 * form, map, video, 360 view and promotion links. The helpers chain: openResults runs the default
 * search and waits for rows, openAd taps one row and waits until page finds that ad's fragment
 * with its view built, and each test acts on that page. Results are checked against the backend's
 * stored leads, toasts, dialogs, the shadowed map, loaded WebView URLs and started browser
 * intents. Every test starts from its own launchSearch, and the map test runs a second search
 * mid-test.
 */
package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvolix.taltanix.R;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.taltanix.backend.ContactRoutes;
import com.taltanix.models.CarObjBean;
import com.taltanix.shadows.ShadowGoogleMap;
import com.taltanix.util.Url;
import com.taltanix.util.VideoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends AppTestBase {

    /** Autotalo Esimerkki Oy's Audi, a dealer ad with a video and a 360 view; Autotalo is user 3. */
    private static final String DEALER_AD = "1100101";

    /** Runs the default search from Search's count button. */
    private SearchResult openResults(Search search) {
        // The count button starts SearchResult, which loads rows asynchronously, so the list is
        // empty until the wait passes.
        search.findViewById(R.id.btncount).performClick();
        SearchResult result = startNext(search, SearchResult.class);
        waitFor(() -> result.results.size() > 0);
        return result;
    }

    /** Opens the ad from its row in the result list, as a tap does, and returns its page. */
    private CarPager openAd(SearchResult result, String adId) {
        // Linear scan by the row's model field. The ad id must be among the loaded results, or get
        // runs past the end and throws.
        int position = 0;
        while (!adId.equals(((CarObjBean) result.results.get(position)).model)) {
            position++;
        }
        // The row view is built through the adapter with no recycled view, and its full_layout is
        // clicked, reaching the same handler as a tap on the row.
        result.resultAdapter.getView(position, null, result.resultList).findViewById(R.id.full_layout).performClick();
        // The pager fragment is attached after the click, so this polls until page can find it.
        waitFor(() -> page(result, adId) != null);
        return page(result, adId);
    }

    private static CarPager page(SearchResult result, String adId) {
        for (Fragment fragment : result.getSupportFragmentManager().getFragments()) {
            // Requiring rootView means the fragment's view exists, so callers can look up views in
            // it straight away.
            if (fragment instanceof CarPager && adId.equals(((CarPager) fragment).adId) && ((CarPager) fragment).rootView != null) {
                return (CarPager) fragment;
            }
        }
        return null;
    }

    /** The page of the next browser view the activity starts, passing over other starts (permission requests). */
    private static Uri nextBrowserPage(Activity from) {
        // A one-element array lets the lambda keep the match across polls, since it can only
        // capture effectively final locals.
        Intent[] view = new Intent[1];
        waitFor(() -> {
            // Each poll takes one started intent off the queue. Starts that are not ACTION_VIEW
            // are dropped, and once a view is found it stays set.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                view[0] = next;
            }
            return view[0] != null;
        });
        return view[0].getData();
    }

    private CarPager openDealerAd() {
        return openAd(openResults(launchSearch()), DEALER_AD);
    }

    /** R8: a guest's lead with a trade-in car reaches the ad's dealer; the switch shows the trade-in fields. */
    @Test
    public void leadWithTradeInIsKeptOnTheDealer() throws Exception {
        // Opening the lead form from the dealer ad's mail button.
        CarPager ad = openDealerAd();
        ad.rootView.findViewById(R.id.mail).performClick();
        CarAdViewMail form = startNext(ad.getActivity(), CarAdViewMail.class);
        form.nameField.setText("Pekka Ostaja");
        form.phoneField.setText("+358 40 123 4567");
        form.emailField.setText("pekka@example.fi");
        // Checking the switch must make the trade-in fields visible before the registration number
        // can be entered.
        form.exchangeSwitch.setChecked(true);
        assertEquals(View.VISIBLE, form.switchLayout.getVisibility());

        // The exchange id view opens a dialog. Its OK button looks up the typed registration
        // number asynchronously, and the form stores it when the lookup returns.
        form.exchangeIdView.performClick();
        android.app.Dialog regDialog = ShadowDialog.getLatestDialog();
        ((EditText) regDialog.findViewById(R.id.edtSearchId)).setText("KLM-412");
        regDialog.findViewById(R.id.iv_ok).performClick();
        waitFor(() -> "KLM-412".equals(form.exchangeRegNo));

        form.findViewById(R.id.sendMail).performClick();
        // The form finishes itself once the lead has been sent, and the confirmation toast is
        // shown by then.
        waitFor(form::isFinishing);
        assertEquals("Viestisi on lähetetty: Autotalo Esimerkki Oy. Kopio lähetetään osoitteeseen pekka@example.fi.",
                ShadowToast.getTextOfLatestToast());
        // Reads the leads the backend stored for user id 3, so a lead sent to another user would
        // leave this list empty.
        List<JSONObject> leads = ContactRoutes.leadsTo(backend, 3);
        assertEquals(1, leads.size());
        JSONObject lead = leads.get(0);
        // The lead stores the ad id as a number, so the string constant is parsed before
        // comparing.
        assertEquals(Long.parseLong(DEALER_AD), lead.getLong("adId"));
        assertEquals("+358 40 123 4567", lead.getString("phone"));
        assertEquals("exchange", lead.getString("leadType"));
        assertEquals("KLM-412", lead.getJSONObject("exchangeAd").getString("adIdRegNo"));
        // The make is not typed into the form. It comes from the registration lookup and travels
        // inside exchangeAd.
        assertEquals("Volkswagen", lead.getJSONObject("exchangeAd").getString("make"));
    }

    private ReportAdActivity openReportForm() {
        CarPager ad = openDealerAd();
        ad.rootView.findViewById(R.id.ivreportad).performClick();
        ReportAdActivity report = startNext(ad.getActivity(), ReportAdActivity.class);
        // Report types are filled in asynchronously, and the last group having children shows that
        // loading is done.
        waitFor(() -> report.otherGroup.getChildCount() > 0);
        return report;
    }

    /** R13: a report type from the last group can be chosen, and the stand-in's answer is shown. */
    @Test
    public void reportIsSentAndConfirmed() {
        ReportAdActivity report = openReportForm();
        // The last button of the last group maps to the "other" type.
        report.otherGroup.getChildAt(report.otherGroup.getChildCount() - 1).performClick();
        assertEquals("other", report.reportType);
        report.messageEditText.setText("Sama auto on myynnissä kahdesti.");
        report.findViewById(R.id.btn_reportSubmit).performClick();
        // The confirmation dialog appears only after the submit round trip, so the test waits for
        // it to be showing.
        waitFor(() -> report.dialog != null && report.dialog.isShowing());
        assertEquals("Kiitos! Ilmoitus " + DEALER_AD + " tarkistetaan.",
                ((TextView) report.dialog.findViewById(R.id.tvdlgpostscssdesc)).getText().toString());
    }

    /** R13 rule: the reset button unchecks every type button, across the three groups, and forgets the type. */
    @Test
    public void resetClearsTheChosenType() {
        ReportAdActivity report = openReportForm();
        // Choosing a type in the first group so the reset has something to clear.
        report.sellerGroup.getChildAt(0).performClick();
        report.findViewById(R.id.btn_reportReset).performClick();
        assertEquals("", report.reportType);
        assertFalse(((RadioButton) report.sellerGroup.getChildAt(0)).isChecked());
    }

    /**
     * R14: the map opens with the dealer's marker at the looked-up address (Espoo, in the seed), and the camera on it;
     * a private seller's ad (jussi, Oulu) shows its map as a 200 m circle at the town.
     */
    @Test
    public void mapShowsTheDealerMarker() {
        CarPager ad = openDealerAd();
        ad.rootView.findViewById(R.id.map).performClick();
        SearchMap map = startNext(ad.getActivity(), SearchMap.class);
        // The map callback and marker placement both arrive asynchronously, so the wait covers
        // both the map and its first marker.
        waitFor(() -> map.googleMap != null && !((ShadowGoogleMap) Shadow.extract(map.googleMap)).getMarkers().isEmpty());
        ShadowGoogleMap shown = Shadow.extract(map.googleMap);
        Marker marker = shown.getMarkers().get(0);
        assertEquals("Autotalo Esimerkki Oy", marker.getTitle());
        assertEquals("Kehä I 20, 02100 Espoo", marker.getSnippet());
        assertTrue(marker.isInfoWindowShown());
        assertEquals(new LatLng(60.205, 24.655), marker.getPosition());
        // The camera is moved onto the marker, so its target equals the marker position exactly.
        assertEquals(marker.getPosition(), map.googleMap.getCameraPosition().target);
        assertEquals(View.GONE, map.contentLayout.getVisibility());

        // A second search in the same test opens a private seller's ad, whose map is drawn as a
        // circle rather than a marker.
        CarPager privateAd = openAd(openResults(launchSearch()), "1100010");
        View link = privateAd.rootView.findViewById(R.id.map);
        // isShown also requires every ancestor to be visible, so the map link is actually
        // reachable on this ad.
        assertTrue(link.isShown());
        link.performClick();
        SearchMap circleMap = startNext(privateAd.getActivity(), SearchMap.class);
        waitFor(() -> circleMap.googleMap != null && !((ShadowGoogleMap) Shadow.extract(circleMap.googleMap)).getCircles().isEmpty());
        CircleOptions circle = ((ShadowGoogleMap) Shadow.extract(circleMap.googleMap)).getCircles().get(0);
        assertEquals(new LatLng(65.012, 25.465), circle.getCenter());
        // A delta of 0 demands the radius be exactly 200 metres.
        assertEquals(200.0, circle.getRadius(), 0);
        assertEquals(View.GONE, circleMap.contentLayout.getVisibility());
    }

    /** R15: the ad's video plays in VideoActivity (YouTube embed) and its 360 view opens in InAppWeb. */
    @Test
    public void videoAndThreeSixtyViewLoad() {
        CarPager ad = openDealerAd();
        Activity host = ad.getActivity();
        assertEquals(View.VISIBLE, ad.videoLayout.getVisibility());
        ad.gotoVideoButton.performClick();
        VideoActivity video = startNext(host, VideoActivity.class);
        // The shadow's last loaded URL shows what the WebView was told to load, query parameters
        // included.
        assertEquals("https://www.youtube.com/embed/Xq3aUdiA4v8?autoplay=1&modestbranding=1&showinfo=0",
                shadowOf(video.webView).getLastLoadedUrl());

        ad.rootView.findViewById(R.id.imgThreesixtyurl).performClick();
        InAppWeb web = startNext(host, InAppWeb.class);
        assertEquals("https://360.autotalo.example.fi/1100101",
                shadowOf((WebView) web.findViewById(R.id.web_viewer)).getLastLoadedUrl());
    }

    /** R18: the promote link opens the fast-lane page signed in (sso_token); the tooltip's link opens the help page. */
    @Test
    public void promoteLinkAndHelpTooltipOpenTheirPages() {
        Search search = launchSearch();
        signIn(search, "autotalo", "Salasana3");
        SearchResult result = openResults(search);
        result.wantToPromoteText.performClick();
        Uri promote = nextBrowserPage(result);
        // The query is cleared before comparing, so the base address is checked apart from the
        // token value and parameter order.
        assertEquals(Url.webBaseUrl + "korostukset/ohituskaista", promote.buildUpon().clearQuery().build().toString());
        assertEquals("Y", promote.getQueryParameter("promotionFromApp"));
        // The token changes with each sign-in, so only its presence is checked.
        assertTrue(promote.getQueryParameter("sso_token").length() > 0);

        result.tipHintIcon.performClick();
        // The tooltip is shown through the main looper, so the looper is idled before checking it.
        ShadowLooper.idleMainLooper();
        assertTrue(result.fastlaneTooltip.isShowing());
        result.fastlaneTooltip.findViewById(R.id.tvTooltip).performClick();
        // The earlier browser intent has already been taken off the queue, so this call finds the
        // help page's intent.
        assertEquals("https://www.marketplace.example/markkinapaikkaehdot/#listajarjestys-ja-lisanakyvyys",
                nextBrowserPage(result).toString());
    }
}
