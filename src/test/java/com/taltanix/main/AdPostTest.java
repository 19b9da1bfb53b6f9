package com.taltanix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;
import com.taltanix.models.CarObjBean;
import com.taltanix.util.OwnAdsAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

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

    /** The signed-in user's sketch as the stand-in holds it. */
    private JSONObject sketch() {
        try {
            return new JSONObject(backendCall("GET", "api/car/ad/sketch-" + Utility.getUuid(), null));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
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

    /** The chosen value a choice row shows. */
    private static String summary(View row) {
        return "" + ((TextView) row.findViewById(R.id.tvncsbttl)).getText();
    }

    /** Types into a form text field and leaves it, as a user moving on does. */
    private static void type(View field, String text) {
        EditText input = input(field);
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
    }

    /** The text field itself; rey's EditText holds it as a child. */
    private static EditText input(View field) {
        if (field instanceof EditText) {
            return (EditText) field;
        }
        for (int i = 0; i < ((ViewGroup) field).getChildCount(); i++) {
            if (((ViewGroup) field).getChildAt(i) instanceof EditText) {
                return (EditText) ((ViewGroup) field).getChildAt(i);
            }
        }
        throw new AssertionError("no text field in " + field);
    }

    /** Opens a collapsed form section, as a tap on its header does. */
    private static LinearLayout openSection(AdNewPostActivity form, int section) {
        if (form.sectionBody(section).getVisibility() != View.VISIBLE) {
            form.sectionHeader(section).performClick();
        }
        return form.sectionBody(section);
    }

    /** The shown dialog holding the view, once it is up. */
    private static Dialog awaitDialogWith(int viewId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The user's sketch, made beforehand, opened with the options dialog's edit. */
    private static AdNewPostActivity openSketch(Search search) {
        Activity_first_adpost_view first = openFirstAdView(search);
        first.findViewById(R.id.btnAdnewpost).performClick();
        awaitDialogWith(R.id.btn_gotoeditpost).findViewById(R.id.btn_gotoeditpost).performClick();
        return startNext(first, AdNewPostActivity.class);
    }

    /** Makes the signed-in user's sketch on the stand-in with the given fields. */
    private void makeSketch(JSONObject fields) throws Exception {
        backendCall("POST", "api/car/ad", fields.put("status", "sketch"));
    }

    /** A small PNG picture, wide or tall, as base64. */
    private static String picture(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /** The browser the activity opened. */
    private static Intent awaitBrowser(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent browser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        return browser;
    }

    /** The ids of a JSON array of {id, ...} objects, as text. */
    private static List<String> ids(JSONArray objects) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; objects != null && i < objects.length(); i++) {
            ids.add(objects.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /** P1: a signed-in user's sketch shows on the first-ad view; the verified-ad button opens the verification page signed in. */
    @Test
    public void firstAdViewShowsSketchAndOpensVerifiedAdPage() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        makeSketch(new JSONObject());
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

    /** P2: "new ad" creates the sketch from the user's details; the next time it offers the sketch to edit. */
    @Test
    public void newAdCreatesSketchThenOffersIt() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        assertEquals("sketch-" + Utility.getUuid(), form.adId);
        assertEquals("Helsinki", summary(row(form, AdNewPostActivity.SECTION_LOCATION, "town")));
        assertEquals(91, sketch().getJSONObject("town").getInt("id"));

        assertEquals(form.adId, openSketch(search).adId);
    }

    /** P3: the options dialog's delete removes the sketch and starts over with a new, empty one. */
    @Test
    public void deleteSketchStartsOver() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        makeSketch(new JSONObject().put("year", 2015));
        Activity_first_adpost_view first = openFirstAdView(search);
        first.findViewById(R.id.btnAdnewpost).performClick();
        awaitDialogWith(R.id.btn_deleteeditpost).findViewById(R.id.btn_deleteeditpost).performClick();
        AdNewPostActivity form = awaitNext(first, AdNewPostActivity.class);
        assertEquals("", "" + input(row(form, AdNewPostActivity.SECTION_BASIC, "year").findViewById(R.id.edtntevale)).getText());
        assertFalse(sketch().has("year"));
    }

    /** Own ads' edit of the ad with the id opens it in the form. */
    private static AdNewPostActivity openOwnAd(Search search, String id) {
        search.findViewById(R.id.moreopt).performClick();
        UserOptions options = startNext(search, UserOptions.class);
        options.findViewById(R.id.llOwnAds).performClick();
        OwnAdActivity ownAds = startNext(options, OwnAdActivity.class);
        waitFor(() -> ownAds.currentTab != null && ownAds.currentTab.ownAdsAdapter.getCount() > 0);
        OwnAdsAdapter ads = ownAds.currentTab.ownAdsAdapter;
        int position = 0;
        while (!("" + ((CarObjBean) ads.getItem(position)).model).equals(id)) {
            position++;
        }
        View row = ads.getView(position, null, ownAds.currentTab.listView);
        row.findViewById(R.id.btn_edit).performClick();
        AdNewPostActivity form = awaitNext(ownAds, AdNewPostActivity.class);
        assertEquals(id, form.adId);
        return form;
    }

    /** P4: own ads' edit opens the ad in the form; a changed price is saved on the ad. */
    @Test
    public void editOwnAdSavesChange() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openOwnAd(search, "1100001");
        assertEquals("Volkswagen", summary(row(form, AdNewPostActivity.SECTION_BASIC, "make")));

        openSection(form, AdNewPostActivity.SECTION_DETAILS);
        type(row(form, AdNewPostActivity.SECTION_DETAILS, "price").findViewById(R.id.edtntesval), "20500");
        waitFor(() -> backendCall("GET", "api/car/ad/1100001", null).contains("\"price\":20500"));
    }

    /** P5: the form's fields save to the sketch as they change; the year brings up the model type row. */
    @Test
    public void formFieldsSaveToSketch() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        makeSketch(new JSONObject().put("make", 7).put("model", 701));
        AdNewPostActivity form = openSketch(search);
        View modelType = row(form, AdNewPostActivity.SECTION_BASIC, "modelTypeName");
        assertEquals(View.GONE, modelType.getVisibility());
        type(row(form, AdNewPostActivity.SECTION_BASIC, "year").findViewById(R.id.edtntevale), "2021");
        assertEquals(View.VISIBLE, modelType.getVisibility());
        waitFor(() -> sketch().optInt("year") == 2021);
    }

    /** The register-number lookup fills the form with the register's data and saves it. */
    @Test
    public void registerNumberLookupFillsForm() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        type(form.findViewById(R.id.edtAdPostRegNoLookup), "klm412");
        form.findViewById(R.id.btn_vehicleregno).performClick();
        waitFor(() -> sketch().has("make"));
        assertEquals("Volkswagen", summary(row(form, AdNewPostActivity.SECTION_BASIC, "make")));
        JSONObject saved = sketch();
        assertEquals(701, saved.getJSONObject("model").getInt("id"));
        assertEquals("KLM-412", saved.getString("registerNumber"));
    }

    /** A video URL that isn't one only shows the error and sends nothing; a YouTube link is saved. */
    @Test
    public void invalidVideoUrlSendsNothing() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        openSection(form, AdNewPostActivity.SECTION_IMAGES);
        form.container2.performClick();
        type(form.priceEditText, "https://example.com/video");
        assertEquals(form.getString(R.string.error_invalid_videourl), ShadowToast.getTextOfLatestToast());
        type(form.priceEditText, "https://www.youtube.com/watch?v=abcdefghijk");
        waitFor(() -> sketch().has("video"));
        // An answer to a change sent before the link would be waiting on the main looper by now.
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** P6: accessories switched on are all saved on the sketch, ones switched off are taken off. */
    @Test
    public void accessoriesAreSaved() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        LinearLayout body = openSection(form, AdNewPostActivity.SECTION_ACCESSORIES);
        ((Switch) body.findViewWithTag(101)).setChecked(true);
        ((Switch) body.findViewWithTag(201)).setChecked(true);
        waitFor(() -> ids(sketch().optJSONArray("accessories")).equals(Arrays.asList("101", "201")));
        ((Switch) body.findViewWithTag(101)).setChecked(false);
        // A heater takes one of its kinds, the first when switched on, again after an off.
        Switch heater = body.findViewWithTag(204);
        heater.setChecked(true);
        heater.setChecked(false);
        heater.setChecked(true);
        waitFor(() -> ids(sketch().optJSONArray("accessories")).equals(Arrays.asList("201", "2041")));
    }

    /** P7: exchange on saves the wish with its price range; off, once confirmed, clears it. */
    @Test
    public void exchangeWantedOnAndOff() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        LinearLayout body = openSection(form, AdNewPostActivity.SECTION_EXCHANGE);
        ((Switch) body.findViewById(R.id.swtAdPost)).setChecked(true);
        waitFor(() -> sketch().optBoolean("isAdExchange"));
        row(form, AdNewPostActivity.SECTION_EXCHANGE, "price").performClick();
        Dialog prices = awaitDialogWith(R.id.edtAdPostPriceMin);
        input(prices.findViewById(R.id.edtAdPostPriceMin)).setText("5000");
        input(prices.findViewById(R.id.edtAdPostPriceMax)).setText("9000");
        prices.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> sketch().optJSONObject("exchangeInfo") != null && sketch().optJSONObject("exchangeInfo").optInt("priceTo") == 9000);
        assertEquals("daily", sketch().getJSONObject("exchangeInfo").getString("emailFrequency"));

        ((Switch) form.sectionBody(AdNewPostActivity.SECTION_EXCHANGE).findViewById(R.id.swtAdPost)).setChecked(false);
        awaitDialogWith(com.rey.material.app.Dialog.ACTION_POSITIVE).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        waitFor(() -> !sketch().optBoolean("isAdExchange"));
        assertFalse(sketch().has("exchangeInfo"));
    }

    /** P8: a dealer picks which of the company's people sells the car. */
    @Test
    public void dealerChangesTheSeller() throws Exception {
        Search search = signedIn("autotalo", "Salasana3");
        search.findViewById(R.id.btnNewPost).performClick();
        AdNewPostActivity form = awaitNext(search, AdNewPostActivity.class);
        LinearLayout body = openSection(form, AdNewPostActivity.SECTION_LOCATION);
        RadioButton sanna = body.findViewWithTag("302");
        assertEquals("Sanna Myyjä", "" + sanna.getText());
        sanna.setChecked(true);
        waitFor(() -> sketch().optInt("userId") == 302);

        // On an ad for sale the change is asked first; Cancel keeps the seller.
        AdNewPostActivity ad = openOwnAd(search, "1100101");
        LinearLayout location = openSection(ad, AdNewPostActivity.SECTION_LOCATION);
        RadioButton account = location.findViewWithTag("3");
        assertTrue(account.isChecked());
        RadioButton other = location.findViewWithTag("302");
        other.setChecked(true);
        Dialog ask = awaitDialogWith(com.rey.material.app.Dialog.ACTION_NEGATIVE);
        ask.findViewById(com.rey.material.app.Dialog.ACTION_NEGATIVE).performClick();
        waitFor(() -> !ask.isShowing());
        assertTrue(account.isChecked());
        assertFalse(other.isChecked());
        assertEquals(3, new JSONObject(backendCall("GET", "api/car/ad/1100101", null)).optInt("userId"));
    }

    /** P9: pictures picked from the gallery, as many as there are free places, are uploaded to the sketch. */
    @Test
    public void galleryPicturesAreUploaded() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        openSection(form, AdNewPostActivity.SECTION_IMAGES);
        form.findViewById(R.id.btnAddNewImg).performClick();
        form.spinner.setSelection(0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("android.provider.action.PICK_IMAGES", pick.getAction());
        assertEquals(24, pick.getIntExtra("android.provider.extra.PICK_IMAGES_MAX", 0));

        Intent chosen = new Intent();
        ClipData clip = null;
        for (int i = 0; i < 2; i++) {
            File file = new File(form.getCacheDir(), "picked" + i + ".png");
            Files.write(file.toPath(), Base64.getDecoder().decode(picture(40, 30)));
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("pictures", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        chosen.setClipData(clip);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, chosen);
        waitFor(() -> ids(sketch().optJSONArray("images")).size() == 2);
        waitFor(() -> form.imageAdapter.getCount() == 2 && form.imageAdapter.getItem(1) instanceof JSONObject);
        assertEquals(ids(sketch().getJSONArray("images")).get(0), ((JSONObject) form.imageAdapter.getItem(0)).getString("id"));
        assertFalse(ShadowToast.showedToast(form.getString(R.string.somethingwrong)));
    }

    /** P10: a picture's menu sets it as the main picture, turns it, and deletes it. */
    @Test
    public void picturesAreManaged() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        makeSketch(new JSONObject());
        String sketchId = "sketch-" + Utility.getUuid();
        backendCall("POST", "api/car/ad/" + sketchId + "/images", new JSONObject().put("data", picture(40, 30)));
        backendCall("POST", "api/car/ad/" + sketchId + "/images", new JSONObject().put("data", picture(40, 30)));
        AdNewPostActivity form = openSketch(search);
        List<String> before = ids(sketch().getJSONArray("images"));

        ViewGroup grid = openSection(form, AdNewPostActivity.SECTION_IMAGES).findViewById(R.id.gvAdPostPictures);
        pictureMenu(grid, 1, R.string.optSetMain);
        waitFor(() -> ((JSONObject) form.imageAdapter.getItem(0)).optString("id").equals(before.get(1)));
        assertEquals(before.get(1), ids(sketch().optJSONArray("images")).get(0));

        pictureMenu(grid, 0, R.string.optRotRight);
        waitFor(() -> !((JSONObject) form.imageAdapter.getItem(0)).optString("id").equals(before.get(1)));
        BufferedImage turned = ImageIO.read(new URL(
                ((JSONObject) form.imageAdapter.getItem(0)).getJSONObject("largeThumbnail").getString("url")));
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());

        pictureMenu(grid, 1, R.string.optDelImg);
        waitFor(() -> form.imageAdapter.getCount() == 1);
        assertEquals(ids(sketch().optJSONArray("images")), Arrays.asList(((JSONObject) form.imageAdapter.getItem(0)).getString("id")));
    }

    /** A tap on a picture tile, once its picture is shown, opens its menu; the option is chosen there. */
    private static void pictureMenu(ViewGroup grid, int position, int option) {
        waitFor(() -> grid.getChildCount() > position
                && grid.getChildAt(position).findViewById(R.id.imgAdPostPictureMenu).getVisibility() == View.VISIBLE);
        View tile = grid.getChildAt(position);
        tile.performClick();
        Spinner menu = ((AdNewPostActivity.GridViewAdapter.ViewHolder) tile.getTag()).orderSpinner;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (grid.getContext().getString(option).equals(menu.getAdapter().getItem(i))) {
                menu.setSelection(i);
            }
        }
    }

    /** P11: back in the form returns to the first-ad view, which shows the sketch kept. */
    @Test
    public void backReturnsToFirstAdView() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        form.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(form.isFinishing());
        Activity_first_adpost_view first = startNext(form, Activity_first_adpost_view.class);
        waitFor(() -> first.sketchImage.getVisibility() == View.VISIBLE);
    }

    /** P12: a sketch with no picture can't be published; a filled one is published for sale: it is among the results and the own ads, and the dialog promotes it. */
    @Test
    public void publishedSketchIsForSale() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        makeSketch(new JSONObject().put("make", 7).put("model", 701).put("year", 2020).put("registerNumber", "ABC-123")
                .put("kilometers", 1000).put("fuelType", 1).put("price", 15000).put("isPriced", true).put("region", 1).put("town", 91));
        assertFalse(continueAndAcceptTerms(openSketch(search)).submitButton.isEnabled());
        backendCall("POST", "api/car/ad/sketch-" + Utility.getUuid() + "/images", new JSONObject().put("data", picture(40, 30)));
        AdNewPostActivity form = continueAndAcceptTerms(openSketch(search));
        assertTrue(form.submitButton.isEnabled());
        form.submitButton.performClick();

        Dialog published = awaitDialogWith(R.id.tvAdPostPromotion);
        JSONArray own = new JSONArray(backendGet("api/car/search?uuid=" + Utility.getUuid() + "&status=forsale&sortBy=dateCreated"));
        String id = own.getJSONObject(0).getString("id");
        assertEquals("ABC-123", own.getJSONObject(0).getString("registerNumber"));
        assertTrue(ids(new JSONArray(backendGet("api/car/search?make=7&model=701"))).contains(id));
        assertEquals(404, sketch().optInt("status"));

        TextView promotion = published.findViewById(R.id.tvAdPostPromotion);
        ((Spanned) promotion.getText()).getSpans(0, promotion.length(), ClickableSpan.class)[0].onClick(promotion);
        assertEquals(Url.webBaseUrl + "app-promotion?id_ad=" + id, awaitBrowser(form).getDataString());
        published.dismiss();
        OwnAdActivity ownAds = awaitNext(form, OwnAdActivity.class);
        waitFor(() -> ownAds.currentTab != null && ownAds.currentTab.ownAdsAdapter.getCount() > 0);
        assertEquals(id, "" + ((CarObjBean) ownAds.currentTab.ownAdsAdapter.getItem(0)).model);
    }

    /** Each section's "continue", then the terms ticked. */
    private static AdNewPostActivity continueAndAcceptTerms(AdNewPostActivity form) {
        for (int section = AdNewPostActivity.SECTION_BASIC; section < AdNewPostActivity.SECTION_TERMS; section++) {
            form.sectionBody(section).findViewById(R.id.btn_adpostctnue).performClick();
        }
        ((CheckBox) form.findViewById(R.id.chkAdPostTerms)).setChecked(true);
        return form;
    }

    /** The "too new for inspections" switch is saved when switched on and again when switched off. */
    @Test
    public void tooNewForInspectionsOnThenOff() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        View inspection = (View) form.sectionBody(AdNewPostActivity.SECTION_BASIC).findViewById(R.id.rlAdPostInspection).getParent();
        Switch tooNew = inspection.findViewById(R.id.swtedtbased);
        tooNew.setChecked(true);
        waitFor(() -> sketch().optBoolean("tooNewForInspections"));
        tooNew.setChecked(false);
        waitFor(() -> sketch().has("tooNewForInspections") && !sketch().optBoolean("tooNewForInspections"));
    }

    /** P5: a Vimeo link as Vimeo's share button gives it, with a query string, is saved. */
    @Test
    public void vimeoShareLinkIsSaved() throws Exception {
        Search search = signedIn("matti", "Salasana1");
        AdNewPostActivity form = openNewSketch(search);
        openSection(form, AdNewPostActivity.SECTION_IMAGES);
        form.container2.performClick();
        type(form.priceEditText, "https://vimeo.com/76979871?share=copy");
        waitFor(() -> sketch().has("video"));
        assertEquals("https://vimeo.com/76979871?share=copy", sketch().getString("video"));
    }
}
