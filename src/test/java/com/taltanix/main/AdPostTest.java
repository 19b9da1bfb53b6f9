package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdPostTest extends AppTestBase {

    /** Signs in from Search; the first-ad view a seller's sign-in there opens is left aside. */
    private Search signedIn(String login, String password) {
        Search search = launchSearch();
        signIn(search, login, password);
        while (shadowOf(search).getNextStartedActivity() != null) {
            // drained
        }
        return search;
    }

    /** The bottom bar's "new ad" opens the first-ad view. */
    private static Activity_first_adpost_view openFirstAdView(Search search) {
        search.findViewById(R.id.btnNewPost).performClick();
        return startNext(search, Activity_first_adpost_view.class);
    }

    /** The activity that from starts once its background work is done. */
    private static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, expected);
    }

    /** The first-ad view's "new ad": a new user's sketch is created and opened in the form. */
    private static AdNewPostActivity openNewSketch(Search search) {
        Activity_first_adpost_view first = openFirstAdView(search);
        first.findViewById(R.id.btnAdnewpost).performClick();
        return awaitNext(first, AdNewPostActivity.class);
    }

    /** Asks the stand-in with the app's access token; method and body as given. */
    private JSONObject backendCall(String method, String path, JSONObject body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Access-Token", Utility.getAccessToken());
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            boolean ok = connection.getResponseCode() < 400;
            try (InputStream in = ok ? connection.getInputStream() : connection.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in user's sketch as the stand-in holds it. */
    private JSONObject sketch() {
        return backendCall("GET", "api/car/ad/sketch-" + Utility.getUuid(), null);
    }

    /** The form row (tagged with the sketchTag) of a section. */
    private static View row(AdNewPostActivity form, int section, String sketchTag) {
        LinearLayout body = form.sectionBody(section);
        for (int i = 0; i < body.getChildCount(); i++) {
            Object tag = body.getChildAt(i).getTag();
            if (tag instanceof JSONObject && sketchTag.equals(((JSONObject) tag).optString("sketchTag"))) {
                return body.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + sketchTag);
    }

    /** Types into a form text field and leaves it, as a user moving on does. */
    private static void type(View row, int fieldId, String text) {
        ViewGroup field = row.findViewById(fieldId);
        View input = field.getChildAt(0) instanceof android.widget.EditText ? field.getChildAt(0) : field.getChildAt(1);
        input.requestFocus();
        ((android.widget.EditText) input).setText(text);
        input.clearFocus();
    }

    /** P1: a signed-in user's sketch shows on the first-ad view; the verified-ad button opens the verification page signed in. */
    @Test
    public void firstAdViewShowsSketchAndOpensVerifiedAdPage() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        backendCall("POST", "api/car/ad", new JSONObject().put("status", "sketch"));
        Activity_first_adpost_view first = openFirstAdView(search);
        waitFor(() -> first.sketchImage.getVisibility() == View.VISIBLE);

        first.continueButton.performClick();
        first.regNoEdit.setText("abc-123");
        first.continueButton.performClick();
        Intent browser = awaitBrowser(first);
        Uri page = browser.getData();
        assertEquals(Url.addVehicleVerifyUrl + "abc-123", page.toString().substring(0, page.toString().indexOf("&sso_token")));
        assertFalse(page.getQueryParameter("sso_token").isEmpty());
    }

    private static Intent awaitBrowser(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser;
    }

    /** P2: "new ad" creates the sketch from the user's details; the next time it offers the sketch to edit. */
    @Test
    public void newAdCreatesSketchThenOffersIt() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        assertEquals("sketch-" + Utility.getUuid(), form.adId);
        assertEquals("Helsinki", "" + ((com.rey.material.widget.TextView) row(form, AdNewPostActivity.SECTION_LOCATION, "town").findViewById(R.id.tvncsbttl)).getText());
        assertEquals(91, sketch().getJSONObject("town").getInt("id"));

        Activity_first_adpost_view first = openFirstAdView(search);
        first.findViewById(R.id.btnAdnewpost).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_gotoeditpost) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gotoeditpost).performClick();
        AdNewPostActivity again = startNext(first, AdNewPostActivity.class);
        assertEquals(form.adId, again.adId);
    }
}
