/*
 * Builds and runs the ad form. onCreate reads the ad JSON into formData and turns {id, name}
 * values into ids with labels. It then adds seven collapsible sections to container and fills each
 * one from formData. Changes go into formData and are sent as the changed keys through putPost;
 * its PUT tasks, like the picture uploads, run one at a time on the serial executor. Field dialogs
 * are chosen by the type string in each row's JSON tag, load their options in the background and
 * write the choice back into formData. Several lookups depend on the section indexes, on each
 * section holding its body before its header, and on the row tags.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.dalvoto.widgets.ExpandableHeightGridView;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.EditText;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;
import com.taltanix.handler.Database;
import com.taltanix.handler.InspectAdspostDlg;
import com.taltanix.handler.WidthTypeAdspostDlg;
import com.taltanix.models.AcsrsFullObjAdPost;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.FullUser;
import com.taltanix.util.ClickableListAdapter;
import com.taltanix.util.ListData;
import com.taltanix.util.MultipCHKBoxAdapter;
import com.taltanix.util.RestClient;
import com.taltanix.util.Seprator;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obdanex.listener.OnPicturePickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for writing a new ad or editing one. It is started with the ad's JSON (extra
 * fullSketchObj, either the ad itself or a response holding it under "result"), its id (adId,
 * "sketch-" plus the user's uuid for a sketch), adTypeToPost and an optional screen title
 * (mytitle). The form is made of collapsible sections; every change is saved to the ad on the
 * server at once.
 */
public class AdNewPostActivity extends BaseCompatActivity implements OnPicturePickListener {

    // Section indexes in container; a section header's tag holds its index as text.
    public static final int SECTION_BASIC = 0;
    /**
     * Each value is the child index of its section in container, so it holds only while the
     * addSection calls in onCreate keep this order.
     */
    public static final int SECTION_IMAGES = 1;
    public static final int SECTION_ACCESSORIES = 2;
    public static final int SECTION_DETAILS = 3;
    public static final int SECTION_EXCHANGE = 4;
    public static final int SECTION_LOCATION = 5;
    public static final int SECTION_TERMS = 6;

    /**
     * The open choice list of the make dialog: ids (-1 for header rows), labels, and the
     * separators whose position indexes both.
     */
    public static final ArrayList<Integer> makeIds = new ArrayList<>();
    /**
     * These lists are static, so they belong to the class rather than to one form and outlive the
     * activity.
     */
    public static final ArrayList<String> makeNames = new ArrayList<>();
    public static final ArrayList<Seprator> makeSeparators = new ArrayList<>();
    public static ArrayList imageList;
    public static ArrayList itemList;

    /**
     * Working copy of the ad: ids for chosen values with their labels under key + "_name", and
     * typed values. The section fills read it, and changes are written into it before they are
     * sent.
     */
    public JSONObject formData = new JSONObject();
    /**
     * Maps a field key to its error. Any entry keeps isFormValid false; the single choice dialog
     * removes its own key when a value is chosen.
     */
    public HashMap<String, String> fieldErrors = new HashMap<>();
    /**
     * Set after a stored change: a successful picture answer, a register lookup, or a single
     * choice.
     */
    public boolean isDraftSaved;
    public boolean isLoaded;
    public boolean isFirstLoad;
    public boolean isEditing;
    /**
     * Comes from the intent; isSketch tests it, and it is part of every ad URL the tasks build.
     */
    public String adId;
    public String adTypeToPost;
    /**
     * The ad's userId, or the logged-in user's id when the ad has none. It decides which seller
     * radio starts checked.
     */
    public String currentUserId = "";
    /**
     * Set by openFieldDialog to the sketchTag of the row whose dialog is opening.
     */
    public String currentSectionName = "";
    /** Name of the make saved in the form, to tell a changed make from the same one. */
    public String minPriceText = "";
    /** The register number typed for a vehicle data lookup. */
    public String lastCountryText = "";
    /** Analytics event name for the section steps. */
    public String postAdEndpoint = "";
    /** Time of the latest accessory or exchange change sent; older responses are ignored. */
    public long adId2;
    /** Exchange price range from and to. */
    public int priceFrom;
    /**
     * 0 means no bound at that end. applyPriceRange stores 0 as JSON null, and the exchange
     * summary leaves it out.
     */
    public int priceTo;
    /** The most pictures the ad may have. */
    public int imageIndex;
    /**
     * Both start with the same ids read from formData's accessories; fillAccessorySection checks
     * its switches against accessoryIdList.
     */
    public JSONArray accessoriesArray = new JSONArray();
    public ArrayList<Integer> accessoryIdList = new ArrayList<>();
    /** Rows of the make list (ListData.MyData). */
    public ArrayList makeItems = new ArrayList();
    /** Options (BeanItemChoice) of the open multi-choice dialog. */
    public ArrayList items = new ArrayList();
    /**
     * Upload tasks that are still running; each task removes itself in onPostExecute.
     */
    public ArrayList<AsyncTask> pendingUploads = new ArrayList<>();
    /** Sections opened by the section check. */
    public Map<Integer, Boolean> fieldCache = new HashMap<>();
    /**
     * Thread started by openMakeDialog to load the make list.
     */
    public Thread workerThread;
    /**
     * The most recent dialog opened by the make, model, choice or published paths; each one
     * replaces the reference.
     */
    public Dialog dialog;
    public InspectAdspostDlg inspectDialog;
    public WidthTypeAdspostDlg widthTypeDialog;
    public SingleMakeChoiceListAdapter makeChoiceAdapter;
    public GridViewAdapter imageAdapter;
    public ListView listView;
    public View progressView;
    public View dialogContent;
    public View okButton;
    public View submitButton;
    public Spinner spinner;
    public NestedScrollView scrollView;
    public LinearLayout container;
    /** Header of the video part of the pictures section. */
    public LinearLayout container2;
    /** Body of the video part. */
    public LinearLayout detailsLayout2;
    /** The video URL field. */
    public EditText priceEditText;
    public TextView modelTypeView;
    public LayoutInflater inflater;
    /**
     * The launchers are registered in onCreate because registerForActivityResult must be called
     * before the activity is started.
     */
    public ActivityResultLauncher<Intent> pickMultipleLauncher;
    public ActivityResultLauncher<Intent> pickImageLauncher;
    public ActivityResultLauncher<Intent> galleryPickLauncher;
    /**
     * Kept as a single instance, so each rebuild of the exchange section attaches the same
     * listener to the new switch.
     */
    public Switch.OnCheckedChangeListener adExchangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adnewpost);
        this.inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        this.adTypeToPost = intent.getStringExtra("adTypeToPost");
        this.adId = intent.getStringExtra("adId");
        String title = intent.getStringExtra("mytitle");
        if (title != null) {
            setTitle(title);
        }
        try {
            // A missing or malformed extra throws here, is logged, and leaves formData as the
            // empty object it was, so the form is built empty.
            JSONObject sketchObj = new JSONObject(intent.getStringExtra("fullSketchObj"));
            // A GET response holds the ad under "result"; the other callers pass the ad itself.
            if (sketchObj.optJSONObject("result") != null) {
                this.formData = sketchObj.getJSONObject("result");
            } else {
                this.formData = sketchObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before anything reads formData, so the fills below see plain ids and _name labels.
        flattenChoices();
        // A sketch is posted as a new ad; any other id edits an existing ad.
        this.postAdEndpoint = isSketch() ? "post_ad" : "edit_ad";
        // optString falls back to the logged-in user's id when userId is absent.
        this.currentUserId = formData.optString("userId", Utility.getUserId());
        // Maximum number of pictures, from preferences, with a default of 30.
        this.imageIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("maxImageLimit", 30);
        JSONArray accessories = formData.optJSONArray("accessories");
        if (accessories != null) {
            for (int i = 0; i < accessories.length(); i++) {
                // optInt with -1 drops entries that are not numbers, as well as negative ids; [3,
                // "x", 7] keeps 3 and 7.
                int id = accessories.optInt(i, -1);
                if (id >= 0) {
                    accessoriesArray.put(id);
                    accessoryIdList.add(id);
                }
            }
        }
        JSONObject exchangeInfo = formData.optJSONObject("exchangeInfo");
        if (exchangeInfo != null) {
            // When exchangeInfo is missing, both bounds stay 0, which means no bound.
            priceFrom = exchangeInfo.optInt("priceFrom", 0);
            priceTo = exchangeInfo.optInt("priceTo", 0);
        }

        // The gallery launcher reports through ActivityResultDispatcher with code 0; the other two
        // go to onPicturesChosen and onPhotoTaken.
        this.galleryPickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultDispatcher(this, 0));
        this.pickMultipleLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPicturesChosen(result));
        this.pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPhotoTaken(result));
        getOnBackPressedDispatcher().addCallback(this, new AdNewPostActivity$1(this));

        this.scrollView = findViewById(R.id.svAdPostForm);
        this.container = findViewById(R.id.llAdPostForm);
        this.container.setOnTouchListener(new AdNewPostActivity$4(this));

        // The picture source list (gallery, camera, cancel); isLoaded skips the selection the
        // spinner makes by itself when it gets its items.
        this.spinner = findViewById(R.id.spnAdPostPicSource);
        this.isLoaded = true;
        // With neutral 2, the picture source spinner returns to its third entry after every
        // choice, so the same source can be picked again.
        this.spinner.setOnItemSelectedListener(resettingListener(new AdNewPostActivity$7(this), 2));
        this.spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.arr_adpost_picsource)));

        this.adExchangeListener = new AdNewPostActivity$39(this, "isAdExchange");

        // The order of these calls sets the section indexes, because addSection tags each header
        // with container's child count at the time.
        addSection(R.string.pattlbscinfo);
        addSection(R.string.lblAdPostPictures);
        addSection(R.string.lblAdPostAccessories);
        addSection(R.string.lblAdPostDetails);
        addSection(R.string.lblAdPostExchange);
        addSection(R.string.lblAdPostLocation);
        addSection(R.string.lblAdPostTermsTitle);

        // The fills run only after all sections exist, because fillBasicInfoSection calls
        // updateFieldVisibility, which also reads the location body.
        fillBasicInfoSection();
        fillPictureSection();
        fillAccessorySection();
        fillDetailSection();
        fillExchangeSection();
        // Fills the location and seller rows of SECTION_LOCATION.
        refreshSketchFields();
        fillTermsSection();

        // openSection from the ad picks the section that starts open. A value outside the range,
        // such as 9 with seven sections, falls back to basic info.
        int openSection = formData.optInt("openSection", SECTION_BASIC);
        if (openSection < 0 || openSection >= container.getChildCount()) {
            openSection = SECTION_BASIC;
        }
        LinearLayout body = sectionBody(openSection);
        body.setVisibility(View.VISIBLE);
        // The open section's header gets the white background, and child 2 of the header, the
        // arrow, gets the up image, matching an expanded section.
        sectionHeader(openSection).setBackgroundColor(getResources().getColor(R.color.white));
        ((ImageView) sectionHeader(openSection).getChildAt(2)).setImageResource(R.drawable.up_arrow);
    }

    /**
     * rey's Spinner reports a selection only when it changes, so after each choice the spinner
     * goes back to its last entry (cancel, which does nothing) and any choice can be made again.
     */
    public static Spinner.OnItemSelectedListener resettingListener(Spinner.OnItemSelectedListener listener, int neutral) {
        // The reset is skipped when position already equals neutral, so if the spinner reports the
        // reset selection, it is not reset again.
        return (parent, view, position, id) -> {
            listener.onItemSelected(parent, view, position, id);
            if (position != neutral) {
                parent.setSelection(neutral);
            }
        };
    }

    /**
     * The form keeps a chosen value as its id plus its label under key + "_name" (the section
     * check reads region_name and town_name). Values the server sends as {id, name} or
     * {id, fi, en} objects, or lists of them, are stored that way.
     */
    public final void flattenChoices() {
        try {
            // The keys are copied first because the loop adds key + "_name" entries to formData,
            // and adding keys while iterating over them would break the iteration.
            ArrayList<String> keys = new ArrayList<>();
            Iterator<String> it = formData.keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            for (String key : keys) {
                Object value = formData.get(key);
                if (value instanceof JSONObject && ((JSONObject) value).has("id")) {
                    JSONObject choice = (JSONObject) value;
                    formData.put(key, choice.get("id"));
                    // The label is "name" when present, otherwise the entry for
                    // Utility.languageCode. For example, make {"id": 12, "name": "A"} becomes make
                    // 12 and make_name "A".
                    formData.put(key + "_name", choice.has("name") ? choice.getString("name") : choice.optString(Utility.languageCode));
                } else if (value instanceof JSONArray && !key.equals("images")) {
                    // images is skipped because the picture grid needs the full picture objects.
                    // Every other list becomes a list of ids, with entries that are not objects
                    // kept as they are; [{"id":1},{"id":4}] becomes [1, 4].
                    JSONArray list = (JSONArray) value;
                    JSONArray ids = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        Object item = list.get(i);
                        ids.put(item instanceof JSONObject ? ((JSONObject) item).opt("id") : item);
                    }
                    formData.put(key, ids);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean isSketch() {
        // A null id also counts as a sketch.
        return adId == null || adId.startsWith("sketch-");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture chooser started by pickPicture answers 200 with the chosen paths.
        if (requestCode == 1104 && resultCode == 200 && data != null && pictureProcess != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("picture_choose_list");
            if (paths != null) {
                File[] files = new File[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    files[i] = new File(paths.get(i));
                }
                pictureProcess.notifyPicked(files);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request counts as granted only when there is at least one result and every result is
        // 0, the granted code; an empty array counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == 0;
        }
        if (!granted) {
            return;
        }
        if (requestCode == 407) {
            // The picker is asked only for the slots that are left: with imageIndex 30 and 26
            // tiles, uploading ones included, it may return 4.
            pickPicture(imageIndex - imageAdapter.items.size(), this);
        } else if (requestCode == 207) {
            launchCamera(pickImageLauncher);
        }
    }

    @Override
    public void onPicturesPicked(ArrayList<String> paths) {
        for (String path : paths) {
            // Each path gets its own upload task; the tasks run in order on the serial executor.
            uploadPicture(path);
        }
    }

    /**
     * Result of the system photo picker: one picture in getData, several in the clip data.
     */
    public final void onPicturesChosen(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            return;
        }
        // A multiple selection fills the clip data and may leave getData empty, so the clip data
        // is checked first.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uploadPicture(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uploadPicture(data.getData());
        }
    }

    /**
     * Result of the camera, which wrote the photo to fileUri.
     */
    public final void onPhotoTaken(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && fileUri != null) {
            uploadPicture(fileUri);
        }
    }

    /**
     * Copies the picture behind uri into the cache and uploads the copy.
     */
    public final void uploadPicture(Uri uri) {
        try {
            // The upload task reads files by path, so the content behind the URI is first copied
            // into a file in the cache directory.
            File file = File.createTempFile("JPG_", ".jpg", getCacheDir());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            // The copy goes through the same path upload as pictures from the picture chooser.
            uploadPicture(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
        }
    }

    public final void uploadPicture(String path) {
        UploadImageTask task = new UploadImageTask(path);
        // Tracked in pendingUploads until the task's onPostExecute removes it.
        pendingUploads.add(task);
        // One after another: each answer holds the ad's whole picture list, so a later answer
        // must not arrive first.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public final void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Saves a change on the server with the form's error display.
     */
    public final void submitPost(JSONObject changes) {
        // onlyLatest is false, so every failure is shown, however many changes were sent after it.
        putPost(changes, false, 0L, true);
    }

    /**
     * Sends changes to the ad. With onlyLatest, a failure is reported only while requestTime is
     * still the latest change sent (adId2); showErrors shows the server's error text.
     */
    public final void putPost(JSONObject changes, boolean onlyLatest, long requestTime, boolean showErrors) {
        PutSketch task = new PutSketch(changes);
        task.onlyLatest = onlyLatest;
        task.requestTime = requestTime;
        task.showErrors = showErrors;
        // On the serial executor each PUT starts only after the previous one has finished, so
        // changes reach the server in the order they were made.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Stores a typed value in formData, as a number when it is one, and returns the change to
     * send.
     */
    public final JSONObject toJsonPair(String key, String value) throws JSONException {
        JSONObject change = new JSONObject();
        // The trimmed text is the default. A whole number replaces it: " 2015 " is stored as 2015,
        // while "12.5", or a number too large for an int, stays text.
        Object stored = value.trim();
        try {
            stored = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // not a whole number, sent as text
        }
        formData.put(key, stored);
        change.put(key, stored);
        return change;
    }

    public static JSONArray removeIntFromArray(JSONArray array, Integer value) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            // Every entry equal to value is removed, so [3, 5, 3] without 3 becomes [5]. optInt
            // reads entries that are not numbers as 0, so they are removed only when value is 0.
            if (array.optInt(i) != value) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /**
     * True when every shown section has passed its check, no field error is left and the terms
     * are accepted.
     */
    public final boolean isFormValid() {
        // Checks sections 0 to 5 and skips hidden ones. A section has passed when child 0 of its
        // header, the tick, has the content description "true"; a null description becomes "null"
        // and fails.
        for (int i = 0; i < SECTION_TERMS; i++) {
            LinearLayout header = sectionHeader(i);
            if (header.getVisibility() == View.VISIBLE && !"true".equals(header.getChildAt(0).getContentDescription() + "")) {
                return false;
            }
        }
        if (!fieldErrors.isEmpty()) {
            return false;
        }
        CheckBox terms = sectionBody(SECTION_TERMS).findViewById(R.id.chkAdPostTerms);
        // A missing terms checkbox counts as not accepted.
        return terms != null && terms.isChecked();
    }

    // ---- sections

    /**
     * Adds a collapsed section: a RelativeLayout whose child 0 is the body and child 1 the header
     * (tick, title, arrow), the header tagged with the section index.
     */
    public final void addSection(int titleRes) {
        RelativeLayout section = (RelativeLayout) inflater.inflate(R.layout.adpost_section, container, false);
        LinearLayout body = (LinearLayout) section.getChildAt(0);
        LinearLayout header = (LinearLayout) section.getChildAt(1);
        // A generated id gives each body an id of its own, which animateSection uses to look the
        // body up.
        body.setId(View.generateViewId());
        body.setVisibility(View.GONE);
        // The tag is the child count before this section is added, so the first section gets 0,
        // matching SECTION_BASIC.
        header.setTag(container.getChildCount());
        ((TextView) header.getChildAt(1)).setText(titleRes);
        header.setBackgroundColor(getResources().getColor(R.color.parentgrey));
        // A click on the header collapses an open body (35) or expands a closed one (0), checking
        // the body's visibility at the time of the click.
        header.setOnClickListener(v -> animateSection(body.getId(), body.getVisibility() == View.VISIBLE ? 35 : 0, header));
        container.addView(section);
    }

    public final LinearLayout sectionBody(int index) {
        return (LinearLayout) ((RelativeLayout) container.getChildAt(index)).getChildAt(0);
    }

    public final LinearLayout sectionHeader(int index) {
        return (LinearLayout) ((RelativeLayout) container.getChildAt(index)).getChildAt(1);
    }

    /**
     * Collapses the body with id containerId when sectionId is 35, otherwise expands it.
     */
    public final void animateSection(int containerId, int sectionId, LinearLayout header) {
        View body = findViewById(containerId);
        Animation animation;
        if (sectionId == 35) {
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_slideup);
            animation.setAnimationListener(new AdNewPostActivity$45(this, sectionId, containerId, header));
        } else {
            // The body is made visible before the slide-down so the animation has something to
            // show; on collapse, the body's visibility is left to the animation listener.
            body.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_slidedown);
            animation.setAnimationListener(new AdNewPostActivity$44(this, header));
        }
        body.startAnimation(animation);
    }

    public final void scrollToViewIfHidden(View view) {
        if (view == null) {
            return;
        }
        Rect visible = new Rect();
        // getLocalVisibleRect returns false when no part of the view is on screen, and a visible
        // rect shorter than the view means it is partly clipped. In either case the scroll is
        // posted to run after the current layout pass.
        if (!view.getLocalVisibleRect(visible) || visible.height() < view.getHeight()) {
            scrollView.post(new AdNewPostActivity$43(this, view));
        }
    }

    /**
     * Adds the offset of child within each parent up to root into point.
     */
    public static void accumulateOffset(ViewGroup root, ViewParent parent, View child, Point point) {
        point.x += child.getLeft();
        point.y += child.getTop();
        // Stops at root, at a null parent or at a parent that is not a ViewGroup; root's own
        // offset is not added. A child at top 40 in a row at top 300 whose parent is root gives y
        // 340.
        if (parent == null || parent.equals(root) || !(parent instanceof ViewGroup)) {
            return;
        }
        accumulateOffset(root, parent.getParent(), (View) parent, point);
    }

    public final void addContinueButton(LinearLayout body, int section, boolean useNextStepNumber) {
        Button button = (Button) inflater.inflate(R.layout.adpost_continue_button, body, false);
        button.setOnClickListener(new AdNewPostActivity$42(this, body, sectionHeader(section), useNextStepNumber));
        body.addView(button);
    }

    // ---- rows

    /**
     * The tag of a form row: the JSON the section check and the field dialogs read.
     */
    public final JSONObject rowTag(String type, String sketchTag, int nameRes, boolean mandatory, String entityKey) {
        // openFieldDialog reads type, sketchTag and name_fi; the choice dialogs read entity_key,
        // the options endpoint; updateFieldVisibility reads sketchTag, the key in formData.
        JSONObject tag = new JSONObject();
        try {
            tag.put("type", type);
            tag.put("sketchTag", sketchTag);
            tag.put("name_fi", getString(nameRes));
            tag.put("isMandatory", mandatory);
            tag.put("entity_key", entityKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * A row opening a choice dialog, with its title and the chosen value below it.
     */
    public final RelativeLayout addChoiceRow(LinearLayout body, String type, String sketchTag, int nameRes, boolean mandatory, String entityKey, String summary) {
        RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.adpost_choice_row, body, false);
        row.setTag(rowTag(type, sketchTag, nameRes, mandatory, entityKey));
        ((TextView) row.findViewById(R.id.tvncsttl)).setText(nameRes);
        TextView summaryView = row.findViewById(R.id.tvncsbttl);
        summaryView.setText(summary);
        // An empty summary hides its line, so the title stands alone.
        summaryView.setVisibility(summary.length() > 0 ? View.VISIBLE : View.GONE);
        body.addView(row);
        return row;
    }

    /**
     * A text field row saved on focus loss; the field carries the tag the section check reads.
     */
    public final LinearLayout addTextRow(LinearLayout body, String key, int nameRes, boolean mandatory, int inputType) {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.adpost_text_row, body, false);
        row.setTag(rowTag("NormalTextFieldCell", key, nameRes, mandatory, key));
        ((TextView) row.findViewById(R.id.tvntettl)).setText(nameRes);
        EditText editText = row.findViewById(R.id.edtntevale);
        editText.setTag("etntevale");
        editText.setInputType(inputType);
        // The field starts from formData: storedText gives "" for a value that is absent or JSON
        // null.
        editText.setText(storedText(key));
        editText.setOnFocusChangeListener(new AdNewPostActivity$28(this, editText, key, row));
        body.addView(row);
        return row;
    }

    public final LinearLayout addSwitchRow(LinearLayout body, int labelRes, boolean checked) {
        // Switches are set before any listener is attached, so building a row does not send a
        // change.
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.adpost_switch_row, body, false);
        ((Switch) row.findViewById(R.id.swtAdPost)).setCheckedImmediately(checked);
        ((TextView) row.findViewById(R.id.tvAdPostSwitch)).setText(labelRes);
        body.addView(row);
        return row;
    }

    public final RadioButton[] addRadioRow(LinearLayout body, int nameRes, int[] labelRes, String[] tags) {
        String[] labels = new String[labelRes.length];
        for (int i = 0; i < labelRes.length; i++) {
            labels[i] = getString(labelRes[i]);
        }
        return addRadioRow(body, nameRes, labels, tags);
    }

    /**
     * A row of radio buttons, each tagged with its value; the listeners keep one checked.
     */
    public final RadioButton[] addRadioRow(LinearLayout body, int nameRes, String[] labels, String[] tags) {
        LinearLayout row = (LinearLayout) inflater.inflate(R.layout.adpost_radio_row, body, false);
        ((TextView) row.findViewById(R.id.tvAdPostRadio)).setText(nameRes);
        LinearLayout group = row.findViewById(R.id.llAdPostRadios);
        RadioButton[] buttons = new RadioButton[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (RadioButton) inflater.inflate(R.layout.adpost_radio, group, false);
            buttons[i].setText(labels[i]);
            // The tag holds the value the button stands for, such as "kw" for the power unit or a
            // person's id for the seller.
            buttons[i].setTag(tags[i]);
            group.addView(buttons[i]);
        }
        body.addView(row);
        return buttons;
    }

    /**
     * The stored value as text, or "" when absent or JSON null.
     */
    public final String storedText(String key) {
        // isNull is checked because optString on a JSON null returns the text "null".
        if (!formData.has(key) || formData.isNull(key)) {
            return "";
        }
        return formData.optString(key);
    }

    /**
     * The display text of a chosen value: its "_name" entry, else the value itself.
     */
    public final String storedName(String key) {
        // The label is used only when it is present and not null; otherwise the raw value is used,
        // such as an id.
        if (formData.has(key + "_name") && !formData.isNull(key + "_name")) {
            return formData.optString(key + "_name");
        }
        return storedText(key);
    }

    public final String monthYearText(String key) {
        String month = storedName(key + "Month");
        String year = storedName(key + "Year");
        // Month "5" and year "2019" give "5 - 2019"; a year alone gives " - 2019".
        if (month.length() == 0 && year.length() == 0) {
            return "";
        }
        return month + " - " + year;
    }

    public final String rangeText(JSONObject exchangeInfo, String key) {
        if (exchangeInfo == null) {
            return "";
        }
        // The bounds are read as text; From 1000 with To null gives "1000 - ", and both empty give
        // "".
        String from = exchangeInfo.isNull(key + "From") ? "" : exchangeInfo.optString(key + "From");
        String to = exchangeInfo.isNull(key + "To") ? "" : exchangeInfo.optString(key + "To");
        if (from.length() == 0 && to.length() == 0) {
            return "";
        }
        return from + " - " + to;
    }

    /**
     * Fuel types 4, 5, 8 and 9 have charging details.
     */
    public final boolean hasChargingFuel() {
        // A missing fuelType reads as -1, so charging rows stay hidden.
        int fuelType = formData.optInt("fuelType", -1);
        return fuelType == 4 || fuelType == 5 || fuelType == 8 || fuelType == 9;
    }

    /**
     * Rebuilds the basic info section from formData.
     */
    public final void fillBasicInfoSection() {
        LinearLayout body = sectionBody(SECTION_BASIC);
        // The rows are rebuilt from scratch, so this can be called again after formData changes,
        // as the register lookup does.
        body.removeAllViews();

        // The type string decides the dialog in openFieldDialog: MakeCell opens the make list, and
        // SingleChoiceCell falls through to the single choice dialog.
        RelativeLayout makeRow = addChoiceRow(body, "MakeCell", "make", R.string.lblAdPostMake, true, "make", storedName("make"));
        makeRow.setOnClickListener(new AdNewPostActivity$20(this, makeRow));
        RelativeLayout modelRow = addChoiceRow(body, "SingleChoiceCell", "model", R.string.lblAdPostModel, true, "model", storedName("model"));
        modelRow.setOnClickListener(new AdNewPostActivity$11(this, modelRow));
        addTextRow(body, "year", R.string.lblAdPostYear, true, InputType.TYPE_CLASS_NUMBER);

        // The model type row shows the stored text of modelTypeName; its summary view is kept in
        // modelTypeView.
        RelativeLayout modelTypeRow = addChoiceRow(body, "ModelTypeCell", "modelTypeName", R.string.lblAdPostModelType, false, "modelType", storedText("modelTypeName"));
        this.modelTypeView = modelTypeRow.findViewById(R.id.tvncsbttl);
        modelTypeRow.setOnClickListener(new AdNewPostActivity$21(this, modelTypeView));

        // A sketch can be filled from the vehicle register by its register number.
        if (isSketch()) {
            LinearLayout lookupRow = (LinearLayout) inflater.inflate(R.layout.adpost_regno_row, body, false);
            EditText lookupText = lookupRow.findViewById(R.id.edtAdPostRegNoLookup);
            lookupText.setText(lastCountryText);
            lookupText.setOnFocusChangeListener(new AdNewPostActivity$15(this, lookupText));
            lookupRow.findViewById(R.id.btn_vehicleregno).setOnClickListener(new AdNewPostActivity$16(this, lookupText));
            body.addView(lookupRow);
        }

        // A verified ad's register number and VIN can only be changed by the site.
        boolean locked = !isSketch() && formData.optBoolean("isVerified", false);
        // With noRegisterNumber set, the register number field and its visibility switch are left
        // out.
        if (!formData.optBoolean("noRegisterNumber", false)) {
            LinearLayout regNoRow = addTextRow(body, "registerNumber", R.string.lblAdPostRegNo, true, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            lockRow(regNoRow, locked);
            LinearLayout showRegNoRow = addSwitchRow(body, R.string.lblAdPostShowRegNo, formData.optBoolean("showRegisterNumber", true));
            Switch showRegNo = showRegNoRow.findViewById(R.id.swtAdPost);
            showRegNo.setOnCheckedChangeListener(new AdNewPostActivity$40(this, "showRegisterNumber"));
            showRegNoRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$35(showRegNo));
        }
        // Unlike the register number rows above, this switch is added whatever noRegisterNumber
        // holds.
        LinearLayout noRegNoRow = addSwitchRow(body, R.string.lblAdPostNoRegNo, formData.optBoolean("noRegisterNumber", false));
        Switch noRegNo = noRegNoRow.findViewById(R.id.swtAdPost);
        noRegNo.setOnCheckedChangeListener(new AdNewPostActivity$37(this, "noRegisterNumber"));
        noRegNoRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$35(noRegNo));
        LinearLayout vinRow = addTextRow(body, "vin", R.string.lblAdPostVin, true, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        lockRow(vinRow, locked);

        RelativeLayout firstRegRow = addChoiceRow(body, "MonthYearCell", "firstRegistration", R.string.lblAdPostFirstReg, false, "firstRegistration", monthYearText("firstRegistration"));
        firstRegRow.setOnClickListener(new AdNewPostActivity$14(this, firstRegRow));

        // Last inspection: the date row and the "too new for inspections" switch.
        LinearLayout inspectionRow = (LinearLayout) inflater.inflate(R.layout.adpost_inspection_row, body, false);
        RelativeLayout inspectionDate = inspectionRow.findViewById(R.id.rlAdPostInspection);
        // The inspection row is inflated by hand, so its date part is given the MonthYearCell tag
        // that addChoiceRow would have set.
        inspectionDate.setTag(rowTag("MonthYearCell", "lastInspection", R.string.lblAdPostInspection, false, "lastInspection"));
        ((TextView) inspectionDate.findViewById(R.id.tvncsttl)).setText(R.string.lblAdPostInspection);
        TextView inspectionText = inspectionDate.findViewById(R.id.tvncsbttl);
        inspectionText.setText(monthYearText("lastInspection"));
        inspectionDate.setOnClickListener(new AdNewPostActivity$14(this, inspectionDate));
        EditText inspectionValue = inspectionRow.findViewById(R.id.edtAdPostInspection);
        // The edit field starts with the same text as the date summary.
        inspectionValue.setText(inspectionText.getText());
        Switch tooNew = inspectionRow.findViewById(R.id.swtedtbased);
        tooNew.setCheckedImmediately(formData.optBoolean("tooNewForInspections", false));
        tooNew.setOnCheckedChangeListener(new AdNewPostActivity$22(this, inspectionValue, "lastInspection", inspectionText, inspectionRow));
        inspectionRow.findViewById(R.id.tvedtbased).setOnClickListener(new AdNewPostActivity$23());
        body.addView(inspectionRow);

        // Ads marked undriven get no kilometers field.
        if (!formData.optBoolean("undriven", false)) {
            addTextRow(body, "kilometers", R.string.lblAdPostKilometers, true, InputType.TYPE_CLASS_NUMBER);
        }
        LinearLayout undrivenRow = addSwitchRow(body, R.string.lblAdPostUndriven, formData.optBoolean("undriven", false));
        Switch undriven = undrivenRow.findViewById(R.id.swtAdPost);
        undriven.setOnCheckedChangeListener(new AdNewPostActivity$38(this, "undriven"));
        undrivenRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$35(undriven));

        RelativeLayout fuelRow = addChoiceRow(body, "SingleChoiceCell", "fuelType", R.string.lblAdPostFuel, true, "fuelType", storedName("fuelType"));
        fuelRow.setOnClickListener(new AdNewPostActivity$11(this, fuelRow));
        // The charging type starts with an empty summary, unlike the other choice rows;
        // updateFieldVisibility shows it only for the fuel types accepted by hasChargingFuel.
        RelativeLayout chargingRow = addChoiceRow(body, "MultiChoiceCell", "chargingType", R.string.lblAdPostChargingType, false, "chargingType", "");
        chargingRow.setOnClickListener(new AdNewPostActivity$13(this, chargingRow));
        addTextRow(body, "chargingPower", R.string.lblAdPostChargingPower, false, InputType.TYPE_CLASS_NUMBER);
        RelativeLayout driveRow = addChoiceRow(body, "SingleChoiceCell", "driveType", R.string.lblAdPostDriveType, false, "driveType", storedName("driveType"));
        driveRow.setOnClickListener(new AdNewPostActivity$11(this, driveRow));

        addTextRow(body, "power", R.string.lblAdPostPower, false, InputType.TYPE_CLASS_NUMBER);
        RadioButton[] powerUnit = addRadioRow(body, R.string.lblAdPostPowerUnit, new int[]{R.string.lblAdPostKw, R.string.lblAdPostHp}, new String[]{"kw", "hp"});
        // Without stored keys the defaults are kW and left-hand steering, and exactly one button
        // of each pair starts checked; the listeners are attached afterwards.
        boolean kw = formData.optBoolean("powerUnitIsKw", true);
        powerUnit[0].setCheckedImmediately(kw);
        powerUnit[1].setCheckedImmediately(!kw);
        AdNewPostActivity$27 powerListener = new AdNewPostActivity$27(this, powerUnit[0], powerUnit[1]);
        powerUnit[0].setOnCheckedChangeListener(powerListener);
        powerUnit[1].setOnCheckedChangeListener(powerListener);

        RadioButton[] steering = addRadioRow(body, R.string.lblAdPostSteering, new int[]{R.string.lblAdPostLeft, R.string.lblAdPostRight}, new String[]{"L", "R"});
        boolean left = formData.optBoolean("steeringWheelLeft", true);
        steering[0].setCheckedImmediately(left);
        steering[1].setCheckedImmediately(!left);
        AdNewPostActivity$19 steeringListener = new AdNewPostActivity$19(this, steering);
        steering[0].setOnCheckedChangeListener(steeringListener);
        steering[1].setOnCheckedChangeListener(steeringListener);

        addContinueButton(body, SECTION_BASIC, false);
        // Runs last so the new rows are shown or hidden according to formData; on the first build
        // the location body is still empty at this point.
        updateFieldVisibility();
    }

    /**
     * A locked field can't be typed in; a click on its row tells why.
     */
    public final void lockRow(LinearLayout row, boolean locked) {
        if (locked) {
            // Only the field is disabled; the row stays clickable so its click listener can run.
            row.findViewById(R.id.edtntevale).setEnabled(false);
            row.setOnClickListener(new AdNewPostActivity$9(this));
        }
    }

    /**
     * Shows the rows that apply to the current values: model after a make, model type after a
     * model and year, charging details for chargeable fuel types, region and town in Finland.
     */
    public final void updateFieldVisibility() {
        LinearLayout[] bodies = {sectionBody(SECTION_BASIC), sectionBody(SECTION_LOCATION)};
        for (LinearLayout body : bodies) {
            for (int i = 0; i < body.getChildCount(); i++) {
                View row = body.getChildAt(i);
                // Only rows tagged with row JSON are considered; switch rows, radio rows, the
                // inspection row and buttons keep their visibility.
                if (!(row.getTag() instanceof JSONObject)) {
                    continue;
                }
                String sketchTag = ((JSONObject) row.getTag()).optString("sketchTag");
                boolean shown = true;
                if (sketchTag.equals("model")) {
                    // The model row needs a make that is present and not null, since the model
                    // options are filtered by it.
                    shown = formData.has("make") && !formData.isNull("make");
                } else if (sketchTag.equals("modelTypeName")) {
                    shown = formData.has("model") && !formData.isNull("model") && storedText("year").length() > 0;
                } else if (sketchTag.equals("chargingType") || sketchTag.equals("chargingPower")) {
                    shown = hasChargingFuel();
                } else if (sketchTag.equals("region") || sketchTag.equals("town")) {
                    // A missing country counts as 73, so region and town are shown on a new ad.
                    shown = formData.optInt("country", 73) == 73;
                } else if (sketchTag.equals("streetAddress")) {
                    // The street address row is shown only while showExactLocation is true.
                    shown = formData.optBoolean("showExactLocation", false);
                }
                row.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void fillPictureSection() {
        LinearLayout body = sectionBody(SECTION_IMAGES);
        body.removeAllViews();
        // attachToRoot is true, so the layout's views go directly into the body.
        inflater.inflate(R.layout.adpost_picture_section, body, true);
        body.findViewById(R.id.tvAdPostPhotoGuide).setOnClickListener(new AdNewPostActivity$5(this));

        ArrayList pictures = new ArrayList();
        JSONArray images = formData.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                // Each entry is kept as its JSON object, which marks it as uploaded for
                // GridViewAdapter and setPictures.
                pictures.add(images.optJSONObject(i));
            }
        }
        // A new adapter is created on each fill; imageAdapter is set only here, so it refers to
        // the grid's current adapter.
        this.imageAdapter = new GridViewAdapter(this, pictures);
        ExpandableHeightGridView grid = body.findViewById(R.id.gvAdPostPictures);
        grid.setAdapter(imageAdapter);
        body.findViewById(R.id.btnAddNewImg).setOnClickListener(new AdNewPostActivity$8(this));

        this.container2 = body.findViewById(R.id.llAdPostVideoHeader);
        this.detailsLayout2 = body.findViewById(R.id.llAdPostVideoBody);
        // The video part folds open and shut by itself, apart from the section animation; child 2
        // of its header is the arrow.
        this.container2.setOnClickListener(v -> {
            boolean open = detailsLayout2.getVisibility() == View.VISIBLE;
            detailsLayout2.setVisibility(open ? View.GONE : View.VISIBLE);
            ((ImageView) container2.getChildAt(2)).setImageResource(open ? R.drawable.down_arrow : R.drawable.up_arrow);
        });
        this.priceEditText = body.findViewById(R.id.edtAdPostVideo);
        // The video comes either as an object with a url or as plain text under "video".
        JSONObject video = formData.optJSONObject("video");
        if (video != null) {
            priceEditText.setText(video.optString("url"));
        } else {
            priceEditText.setText(storedText("video"));
        }
        priceEditText.setOnFocusChangeListener(new AdNewPostActivity$6(this));
        addContinueButton(body, SECTION_IMAGES, true);
    }

    /**
     * The accessory groups cached in Utility.pendingItems. An accessory with sub-options gets a
     * switch that opens a radio group of them; one without gets a plain switch.
     */
    public final void fillAccessorySection() {
        LinearLayout body = sectionBody(SECTION_ACCESSORIES);
        body.removeAllViews();
        View hint = inflater.inflate(R.layout.adpost_info_row, body, false);
        ((TextView) hint.findViewById(R.id.tvAdPostInfo)).setText(R.string.lblAdPostAccessoryHint);
        hint.setOnClickListener(new AdNewPostActivity$46(this));
        body.addView(hint);
        // Each entry is cast to AcsrsFullObjAdPost; the group header shows its adPostId field as
        // text.
        for (Object group : Utility.pendingItems) {
            AcsrsFullObjAdPost accessoryGroup = (AcsrsFullObjAdPost) group;
            LinearLayout header = (LinearLayout) inflater.inflate(R.layout.ll_accradpost, body, false);
            // The group header reuses the accessory row layout with the switch hidden.
            header.findViewById(R.id.swtAccAdPost).setVisibility(View.GONE);
            ((android.widget.TextView) header.findViewById(R.id.txtswAccAdPost)).setText(accessoryGroup.adPostId);
            body.addView(header);
            if (accessoryGroup.options == null) {
                continue;
            }
            for (int i = 0; i < accessoryGroup.options.length(); i++) {
                JSONObject option = accessoryGroup.options.optJSONObject(i);
                if (option == null) {
                    continue;
                }
                int id = option.optInt("id");
                String name = option.optString(Utility.languageCode);
                JSONArray subOptions = option.optJSONArray("accessories");
                if (subOptions != null) {
                    LinearLayout row = (LinearLayout) inflater.inflate(R.layout.ll_accradvsrch, body, false);
                    Switch accessorySwitch = row.findViewById(R.id.swtAccAdPost);
                    accessorySwitch.setTag(id);
                    ((android.widget.TextView) row.findViewById(R.id.txtswAccAdPost)).setText(name);
                    row.findViewById(R.id.txtswAccAdPost).setOnClickListener(new AdNewPostActivity$47());
                    LinearLayout radios = row.findViewById(R.id.llAccEdtsection);
                    // The parent switch is on when its own id or the id of any sub-option is
                    // saved; saved [12] with sub-option 12 turns it on and opens the radios.
                    boolean anyChecked = accessoryIdList.contains(id);
                    for (int j = 0; j < subOptions.length(); j++) {
                        JSONObject subOption = subOptions.optJSONObject(j);
                        RadioButton radio = (RadioButton) inflater.inflate(R.layout.adpost_radio, radios, false);
                        radio.setText(subOption.optString(Utility.languageCode));
                        radio.setTag(subOption.optInt("id"));
                        boolean checked = accessoryIdList.contains(subOption.optInt("id"));
                        radio.setCheckedImmediately(checked);
                        anyChecked = anyChecked || checked;
                        radios.addView(radio);
                    }
                    // The listeners are attached only after every radio has its initial state, so
                    // building the section sends nothing.
                    for (int j = 0; j < radios.getChildCount(); j++) {
                        ((RadioButton) radios.getChildAt(j)).setOnCheckedChangeListener(new AdNewPostActivity$70(this, radios, accessorySwitch));
                    }
                    // The radios are opened only when something is chosen and there are radios to
                    // show.
                    radios.setVisibility(anyChecked && radios.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    accessorySwitch.setCheckedImmediately(anyChecked);
                    accessorySwitch.setOnCheckedChangeListener(new AdNewPostActivity$71(this, radios));
                    body.addView(row);
                } else {
                    LinearLayout row = (LinearLayout) inflater.inflate(R.layout.switchtextviewcell, body, false);
                    Switch accessorySwitch = row.findViewById(R.id.swtscopt);
                    accessorySwitch.setTag(id);
                    accessorySwitch.setCheckedImmediately(accessoryIdList.contains(id));
                    accessorySwitch.setOnCheckedChangeListener(new AdNewPostActivity$48(this));
                    ((android.widget.TextView) row.findViewById(R.id.tvscnm)).setText(name);
                    row.findViewById(R.id.tvscnm).setOnClickListener(new AdNewPostActivity$49());
                    body.addView(row);
                }
            }
        }
        addContinueButton(body, SECTION_ACCESSORIES, true);
    }

    /**
     * Description, price and the price switches.
     */
    public final void fillDetailSection() {
        LinearLayout body = sectionBody(SECTION_DETAILS);
        body.removeAllViews();

        LinearLayout descriptionRow = (LinearLayout) inflater.inflate(R.layout.adpost_description_row, body, false);
        android.widget.EditText description = descriptionRow.findViewById(R.id.edtAdPostDescription);
        TextView counter = descriptionRow.findViewById(R.id.tvAdPostDescriptionCount);
        description.setText(storedText("description"));
        // The counter starts at the stored length, for example "42/150".
        counter.setText(description.getText().length() + "/150");
        description.addTextChangedListener(new AdNewPostActivity$32(description, counter));
        description.setOnFocusChangeListener(new AdNewPostActivity$31(this, description, "description", descriptionRow));
        description.setOnTouchListener(new AdNewPostActivity$30(this));
        body.addView(descriptionRow);

        // Price with the "no price" switch: the switch stores price 0 and isPriced false.
        LinearLayout priceRow = (LinearLayout) inflater.inflate(R.layout.adpost_textswitch_row, body, false);
        priceRow.setTag(rowTag("TextFieldWithSwitch", "price", R.string.lblAdPostPrice, true, "price"));
        ((TextView) priceRow.findViewById(R.id.tvntettl)).setText(R.string.lblAdPostPrice);
        EditText price = priceRow.findViewById(R.id.edtntesval);
        price.setTag("edtntesval");
        price.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The ad counts as unpriced only when isPriced is present, not null and false; a missing
        // isPriced counts as priced.
        boolean unpriced = formData.has("isPriced") && !formData.isNull("isPriced") && !formData.optBoolean("isPriced");
        // An unpriced ad leaves the price field empty, even if a price is stored.
        if (!unpriced) {
            price.setText(storedText("price"));
        }
        Switch noPrice = priceRow.findViewById(R.id.swtedtbased);
        ((TextView) priceRow.findViewById(R.id.tvedtbased)).setText(R.string.lblAdPostNoPrice);
        noPrice.setCheckedImmediately(unpriced);
        price.setOnFocusChangeListener(new AdNewPostActivity$33(this, "price", noPrice, price, "isPriced"));
        noPrice.setOnCheckedChangeListener(new AdNewPostActivity$34(this, "price", price, "isPriced", priceRow, null));
        priceRow.findViewById(R.id.tvedtbased).setOnClickListener(new AdNewPostActivity$23());
        body.addView(priceRow);

        LinearLayout taxFreeRow = addSwitchRow(body, R.string.lblAdPostTaxFree, formData.optBoolean("taxFree", false));
        Switch taxFree = taxFreeRow.findViewById(R.id.swtAdPost);
        taxFree.setOnCheckedChangeListener(new AdNewPostActivity$40(this, "taxFree"));
        taxFreeRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$41(taxFree));
        View taxInfo = taxFreeRow.findViewById(R.id.imgAdPostSwitchInfo);
        taxInfo.setVisibility(View.VISIBLE);
        taxInfo.setOnClickListener(new AdNewPostActivity$10(this));

        LinearLayout vatRow = addSwitchRow(body, R.string.lblAdPostVatDeduct, formData.optBoolean("vatDeduct", false));
        Switch vat = vatRow.findViewById(R.id.swtAdPost);
        vat.setOnCheckedChangeListener(new AdNewPostActivity$40(this, "vatDeduct"));
        vatRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$41(vat));

        // The switch hides the price history, so it is on when showPriceHistory is false.
        LinearLayout historyRow = addSwitchRow(body, R.string.lblAdPostHidePriceHistory, !formData.optBoolean("showPriceHistory", true));
        Switch history = historyRow.findViewById(R.id.swtAdPost);
        history.setOnCheckedChangeListener(new AdNewPostActivity$40(this, "showPriceHistory"));
        historyRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$41(history));

        addContinueButton(body, SECTION_DETAILS, true);
    }

    /**
     * The exchange switch and, while it is on, the wanted cars.
     */
    public final void fillExchangeSection() {
        LinearLayout body = sectionBody(SECTION_EXCHANGE);
        body.removeAllViews();
        // The wanted car rows are built only when isAdExchange is true, so they appear only after
        // a rebuild with that key set.
        boolean exchange = formData.optBoolean("isAdExchange", false);
        LinearLayout switchRow = addSwitchRow(body, R.string.lblAdPostExchangeOn, exchange);
        Switch exchangeSwitch = switchRow.findViewById(R.id.swtAdPost);
        exchangeSwitch.setOnCheckedChangeListener(adExchangeListener);
        switchRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$41(exchangeSwitch));

        if (exchange) {
            JSONObject exchangeInfo = formData.optJSONObject("exchangeInfo");
            // Same MakeCell type as the basic make row but with a separate sketchTag, which
            // openFieldDialog places in currentSectionName before opening the make dialog.
            RelativeLayout modelRow = addChoiceRow(body, "MakeCell", "Exchangemodel", R.string.lblAdPostExchangeModels, false, "make", "");
            modelRow.setOnClickListener(new AdNewPostActivity$20(this, modelRow));
            LinearLayout models = modelRow.findViewById(R.id.llmakemodecell);
            JSONArray modelIds = exchangeInfo == null ? null : exchangeInfo.optJSONArray("model");
            if (modelIds != null) {
                for (int i = 0; i < modelIds.length(); i++) {
                    // Each saved model gets a line whose text is the stored entry and whose remove
                    // control is tagged with the id as a number.
                    LinearLayout modelLine = (LinearLayout) inflater.inflate(R.layout.selsailrow, null);
                    ((TextView) modelLine.findViewById(R.id.tvsailnm)).setText(modelIds.optString(i));
                    TextView remove = modelLine.findViewById(R.id.tvrmvrow);
                    remove.setTag(modelIds.optInt(i));
                    remove.setOnClickListener(new AdNewPostActivity$12(this, models));
                    models.addView(modelLine);
                }
            }
            RelativeLayout yearRow = addChoiceRow(body, "RangeCell", "year", R.string.lblAdPostYear, false, "year", rangeText(exchangeInfo, "year"));
            yearRow.setOnClickListener(new AdNewPostActivity$17(this, yearRow));
            RelativeLayout kmRow = addChoiceRow(body, "RangeCell", "kilometers", R.string.lblAdPostKilometers, false, "kilometers", rangeText(exchangeInfo, "kilometers"));
            kmRow.setOnClickListener(new AdNewPostActivity$17(this, kmRow));
            RelativeLayout engineRow = addChoiceRow(body, "RangeCell", "engineSize", R.string.lblAdPostEngineSize, false, "engineSize", rangeText(exchangeInfo, "engineSize"));
            engineRow.setOnClickListener(new AdNewPostActivity$17(this, engineRow));
            // From 5000 and to 0 gives "5000 € - "; to 20000 alone gives " - 20000 €"; both 0 give
            // "".
            String priceText = (priceFrom > 0 ? priceFrom + " €" : "") + (priceFrom > 0 || priceTo > 0 ? " - " : "") + (priceTo > 0 ? priceTo + " €" : "");
            RelativeLayout priceRow = addChoiceRow(body, "PriceRangeCell", "price", R.string.lblAdPostPrice, false, "price", priceText);
            priceRow.setOnClickListener(new AdNewPostActivity$17(this, priceRow));
            // commonMultiChoiceDialog reads the saved values of this row from exchangeInfo, not
            // from the top-level fuelType.
            RelativeLayout fuelRow = addChoiceRow(body, "MultiChoiceCell", "fuelType", R.string.lblAdPostFuel, false, "fuelType", "");
            fuelRow.setOnClickListener(new AdNewPostActivity$13(this, fuelRow));
        }
        addContinueButton(body, SECTION_EXCHANGE, true);
    }

    /**
     * Rebuilds the location and seller rows from formData.
     */
    public final void refreshSketchFields() {
        LinearLayout body = sectionBody(SECTION_LOCATION);
        body.removeAllViews();
        // The region options are filtered by the stored country and the town options by the stored
        // region, through the query the single choice loader adds.
        RelativeLayout countryRow = addChoiceRow(body, "SingleChoiceCell", "country", R.string.lblAdPostCountry, true, "country", storedName("country"));
        countryRow.setOnClickListener(new AdNewPostActivity$11(this, countryRow));
        RelativeLayout regionRow = addChoiceRow(body, "SingleChoiceCell", "region", R.string.lblAdPostRegion, true, "region", storedName("region"));
        regionRow.setOnClickListener(new AdNewPostActivity$11(this, regionRow));
        RelativeLayout townRow = addChoiceRow(body, "SingleChoiceCell", "town", R.string.lblAdPostTown, true, "town", storedName("town"));
        townRow.setOnClickListener(new AdNewPostActivity$11(this, townRow));
        addTextRow(body, "streetAddress", R.string.lblAdPostStreetAddress, false, InputType.TYPE_CLASS_TEXT);
        LinearLayout exactRow = addSwitchRow(body, R.string.lblAdPostExactLocation, formData.optBoolean("showExactLocation", false));
        Switch exact = exactRow.findViewById(R.id.swtAdPost);
        exact.setOnCheckedChangeListener(new AdNewPostActivity$36(this, "showExactLocation", body));
        exactRow.findViewById(R.id.tvAdPostSwitch).setOnClickListener(new AdNewPostActivity$41(exact));

        // A dealer chooses which of the company's people is the seller.
        JSONArray people = null;
        // Only dealers get the seller choice. If the stored user can't be read, people stays null
        // and the row is left out.
        if (Utility.getUserType().equalsIgnoreCase("dealer")) {
            try {
                Database db = new Database(this);
                db.openDatabase();
                FullUser user = db.getUser(Utility.getUserId());
                // The seller list comes from the stored user's raw JSON, under "people".
                people = new JSONObject(user.rawJson).optJSONArray("people");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (people != null && people.length() > 0) {
            String[] names = new String[people.length()];
            String[] ids = new String[people.length()];
            for (int i = 0; i < people.length(); i++) {
                names[i] = people.optJSONObject(i).optString("name");
                ids[i] = people.optJSONObject(i).optString("id");
            }
            RadioButton[] sellers = addRadioRow(body, R.string.lblAdPostSeller, names, ids);
            for (RadioButton seller : sellers) {
                // The radio whose id tag matches currentUserId, ignoring case, starts checked;
                // with no match, none is checked.
                seller.setCheckedImmediately(currentUserId.equalsIgnoreCase("" + seller.getTag()));
            }
            AdNewPostActivity$18 sellerListener = new AdNewPostActivity$18(this, sellers);
            for (RadioButton seller : sellers) {
                seller.setOnCheckedChangeListener(sellerListener);
            }
        }
        addContinueButton(body, SECTION_LOCATION, true);
        // Runs again so the new location rows follow country and showExactLocation.
        updateFieldVisibility();
    }

    public final void fillTermsSection() {
        LinearLayout body = sectionBody(SECTION_TERMS);
        body.removeAllViews();
        inflater.inflate(R.layout.adpost_terms_section, body, true);
        android.widget.TextView termsText = body.findViewById(R.id.tvAdPostTerms);
        String terms = getString(R.string.lblAdPostTerms);
        String link = getString(R.string.lblAdPostTermsLink);
        SpannableString text = new SpannableString(terms + " " + link);
        // The span covers only the link text after the space: with a terms text of length 4, it
        // runs from 5 to the end.
        text.setSpan(new AdNewPostActivity$3(this), terms.length() + 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(text);
        // LinkMovementMethod is what makes the span respond to taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        body.findViewById(R.id.tvAdPostSellerGuide).setOnClickListener(new AdNewPostActivity$29(this));
        this.submitButton = body.findViewById(R.id.btn_adpostfull);
        // The submit button starts disabled; the terms checkbox gets its listener after this.
        this.submitButton.setEnabled(false);
        this.submitButton.setOnClickListener(new AdNewPostActivity$50(this));
        ((CheckBox) body.findViewById(R.id.chkAdPostTerms)).setOnCheckedChangeListener(new AdNewPostActivity$2(this));
    }

    /**
     * The dialog shown once the ad is published: a promotion link, sharing and close.
     */
    public final void showPublishedDialog(String publishedAdId, String shareText) {
        this.isFirstLoad = false;
        Dialog published = new Dialog(this);
        published.contentView(R.layout.adpost_published);
        published.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        android.widget.TextView promotion = published.findViewById(R.id.tvAdPostPromotion);
        String promotionText = getString(R.string.lblAdPostPromotion);
        SpannableString text = new SpannableString(promotionText);
        // The whole promotion text is one clickable span that is given the published ad's id.
        text.setSpan(new AdNewPostActivity$58(this, publishedAdId), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        promotion.setText(text);
        promotion.setMovementMethod(LinkMovementMethod.getInstance());
        published.findViewById(R.id.btnAdPostShareFacebook).setOnClickListener(new AdNewPostActivity$59(this, shareText));
        published.findViewById(R.id.btnAdPostShareTwitter).setOnClickListener(new AdNewPostActivity$60(this, shareText));
        published.findViewById(R.id.imgAdPostPublishedClose).setOnClickListener(new AdNewPostActivity$57(this));
        published.negativeAction(getString(R.string.cancel));
        published.negativeActionClickListener(new AdNewPostActivity$62(this));
        published.setOnDismissListener(new AdNewPostActivity$61(this));
        this.dialog = published;
        published.show();
    }

    // ---- dialogs

    public static void showInfoDialog(AdNewPostActivity activity, String message) {
        SimpleDialog.Builder builder = new AdNewPostActivity$65(R.style.SimpleDialogLight);
        builder.message(message);
        builder.positiveAction(activity.getString(R.string.ok));
        Dialog info = builder.build(activity);
        info.positiveActionClickListener(new AdNewPostActivity$64(info));
        info.show();
    }

    /**
     * Asks before the changes are sent; cancelling reselects the current user.
     */
    public static void showConfirmDialog(AdNewPostActivity activity, String message, JSONObject changes) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        builder.message(message);
        builder.positiveAction(activity.getString(R.string.ok));
        builder.negativeAction(activity.getString(R.string.cancel));
        Dialog confirm = builder.build(activity);
        confirm.positiveActionClickListener(new AdNewPostActivity$53(activity, confirm, changes));
        confirm.negativeActionClickListener(new AdNewPostActivity$52(activity, confirm));
        confirm.show();
    }

    /**
     * Asks before the exchange is turned off; cancelling turns the switch back on.
     */
    public static void showRemoveConfirmDialog(AdNewPostActivity activity, String key, Switch exchangeSwitch) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        builder.message(activity.getString(R.string.askremoveExchange));
        builder.positiveAction(activity.getString(R.string.ok));
        builder.negativeAction(activity.getString(R.string.cancel));
        Dialog confirm = builder.build(activity);
        // Not cancelable, so back or a tap outside can't close it without an answer.
        confirm.setCancelable(false);
        confirm.positiveActionClickListener(new AdNewPostActivity$72(activity, key, confirm));
        confirm.negativeActionClickListener(new AdNewPostActivity$73(activity, exchangeSwitch, confirm));
        confirm.show();
    }

    /**
     * Stores the wanted price range of the exchange car and closes its dialog.
     */
    public static void applyPriceRange(AdNewPostActivity activity, EditText minPrice, EditText maxPrice, Dialog priceDialog, TextView summaryView) {
        String min = ("" + minPrice.getText()).trim();
        String max = ("" + maxPrice.getText()).trim();
        try {
            // Empty fields give 0. A value that isn't a whole number throws: bounds set before it
            // keep their new value, the rest is skipped, and the dialog is still dismissed.
            activity.priceFrom = min.length() > 0 ? Integer.parseInt(min) : 0;
            activity.priceTo = max.length() > 0 ? Integer.parseInt(max) : 0;
            JSONObject exchangeInfo = activity.formData.optJSONObject("exchangeInfo");
            // exchangeInfo is created on first use and put into formData; in both cases the object
            // edited below is the one held in formData.
            if (exchangeInfo == null) {
                exchangeInfo = new JSONObject();
                activity.formData.put("exchangeInfo", exchangeInfo);
            }
            // 0 is stored as JSON null; min empty and max 20000 store priceFrom null and priceTo
            // 20000.
            exchangeInfo.put("priceFrom", activity.priceFrom > 0 ? activity.priceFrom : JSONObject.NULL);
            exchangeInfo.put("priceTo", activity.priceTo > 0 ? activity.priceTo : JSONObject.NULL);
            // The whole exchangeInfo is sent, not only the two price keys.
            activity.submitPost(new JSONObject().put("exchangeInfo", exchangeInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        priceDialog.dismiss();
    }

    /**
     * Opens the dialog that sets the field of the row, by the type in the row's tag.
     */
    public static void openFieldDialog(AdNewPostActivity activity, RelativeLayout row) {
        activity.hideKeyboard();
        JSONObject tag = (JSONObject) row.getTag();
        String type = tag.optString("type");
        // Records which field's dialog is open before any dialog starts.
        activity.currentSectionName = tag.optString("sketchTag");
        // Any type not listed here, such as SingleChoiceCell, opens the single choice dialog.
        if (type.equals("MakeCell")) {
            openMakeDialog(activity, row, tag.optString("name_fi"));
        } else if (type.equals("MonthYearCell")) {
            activity.inspectDialog = new InspectAdspostDlg(activity, row);
            activity.inspectDialog.show();
        } else if (type.equals("RangeCell")) {
            activity.widthTypeDialog = new WidthTypeAdspostDlg(activity, row);
            activity.widthTypeDialog.show();
        } else if (type.equals("PriceRangeCell")) {
            openPriceDialog(activity, row);
        } else if (type.equals("MultiChoiceCell")) {
            activity.new commonMultiChoiceDialog(row).execute();
        } else {
            activity.new SingleChoiRbtnDialog(row).show();
        }
    }

    /**
     * The make list, loaded by $24 on workerThread.
     */
    public static void openMakeDialog(AdNewPostActivity activity, RelativeLayout row, String title) {
        Dialog makeDialog = new Dialog(activity);
        makeDialog.contentView(R.layout.detailshow);
        makeDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog and its views are kept in activity fields so code outside this method can
        // reach them.
        activity.dialog = makeDialog;
        activity.listView = makeDialog.findViewById(R.id.listView);
        ((android.widget.TextView) makeDialog.findViewById(R.id.title_name)).setText(title);
        activity.dialogContent = makeDialog.findViewById(R.id.myrelatiview);
        // progressView is the first child of the dialog's content view.
        activity.progressView = ((RelativeLayout) activity.dialogContent).getChildAt(0);
        activity.okButton = makeDialog.findViewById(R.id.iv_ok);
        activity.okButton.setOnClickListener(new AdNewPostActivity$25(activity, row));
        // The OK and cancel icons in the title bar are hidden; the dialog's own action buttons are
        // used.
        activity.okButton.setVisibility(View.GONE);
        View cancel = makeDialog.findViewById(R.id.iv_cancel);
        cancel.setOnClickListener(new AdNewPostActivity$26(activity));
        cancel.setVisibility(View.GONE);
        makeDialog.positiveAction(activity.getString(R.string.ok));
        makeDialog.positiveActionClickListener(new AdNewPostActivity$56(activity));
        makeDialog.negativeAction(activity.getString(R.string.cancel));
        makeDialog.negativeActionClickListener(new AdNewPostActivity$26(activity));
        makeDialog.setOnDismissListener(new AdNewPostActivity$54(activity));
        makeDialog.setOnCancelListener(new AdNewPostActivity$55());
        // The loader runs on a plain thread that is started before the dialog is shown.
        activity.workerThread = new Thread(new AdNewPostActivity$24(activity));
        activity.workerThread.start();
        makeDialog.show();
    }

    public static void openPriceDialog(AdNewPostActivity activity, RelativeLayout row) {
        activity.isEditing = false;
        Dialog priceDialog = new Dialog(activity);
        priceDialog.contentView(R.layout.adpost_price_range);
        priceDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText minPrice = priceDialog.findViewById(R.id.edtAdPostPriceMin);
        EditText maxPrice = priceDialog.findViewById(R.id.edtAdPostPriceMax);
        // The fields start with the saved bounds; a bound of 0 leaves its field empty.
        if (activity.priceFrom > 0) {
            minPrice.setText("" + activity.priceFrom);
        }
        if (activity.priceTo > 0) {
            maxPrice.setText("" + activity.priceTo);
        }
        TextView summaryView = row.findViewById(R.id.tvncsbttl);
        priceDialog.positiveAction(activity.getString(R.string.ok));
        priceDialog.positiveActionClickListener(new AdNewPostActivity$66(activity, minPrice, maxPrice, priceDialog, summaryView, row));
        priceDialog.negativeAction(activity.getString(R.string.cancel));
        priceDialog.negativeActionClickListener(new AdNewPostActivity$67(activity, priceDialog));
        priceDialog.setOnKeyListener(new AdNewPostActivity$68(activity, minPrice, maxPrice, priceDialog, summaryView));
        priceDialog.setOnDismissListener(new AdNewPostActivity$69(activity, summaryView));
        priceDialog.show();
    }

    /**
     * Options as BeanItemChoice, from a list of {id, name} or {id, fi, en} objects; position
     * holds the id as a number, tag the id as given.
     */
    public static ArrayList<BeanItemChoice> toChoices(JSONArray options) throws JSONException {
        ArrayList<BeanItemChoice> choices = new ArrayList<>();
        for (int i = 0; i < options.length(); i++) {
            // getJSONObject throws on an entry that isn't an object, which ends the whole
            // conversion; the callers catch the exception.
            JSONObject option = options.getJSONObject(i);
            BeanItemChoice choice = new BeanItemChoice();
            // tag keeps the id with its JSON type, and position holds it through optInt, so an id
            // that isn't a number gives 0. The multi-choice dialogs compare saved values with
            // position; the single choice dialog compares them with tag as text.
            choice.tag = option.get("id");
            choice.position = option.optInt("id");
            choice.value = option.has("name") ? option.getString("name") : option.optString(Utility.languageCode);
            choices.add(choice);
        }
        return choices;
    }

    /**
     * GET with one retry after a token refresh on 401.
     */
    public static String fetchOptions(String url) {
        RestClient client = new RestClient(url);
        String response = client.fetchJsonArrayString(url);
        // The retry uses a fresh client. If the refresh fails, the 401 response is returned as it
        // is.
        if (client.responseCode == 401 && Utility.refreshAccessToken()) {
            client = new RestClient(url);
            response = client.fetchJsonArrayString(url);
        }
        return response;
    }

    // ---- nested classes

    /**
     * Make list with letter separators; flag FALSE marks the selected row.
     */
    public static class SingleMakeChoiceListAdapter extends ClickableListAdapter {

        public SingleMakeChoiceListAdapter() {
        }

        @Override
        public ViewHolder createHolder(View view, boolean separator) {
            ListData.MyViewHolder holder;
            if (separator) {
                // Separator rows have only a label; item rows also have the radio, and both the
                // row and the radio get a click listener.
                holder = new ListData.MyViewHolder((android.widget.TextView) view.findViewById(R.id.tvSeprator));
            } else {
                holder = new ListData.MyViewHolder((android.widget.TextView) view.findViewById(R.id.srchselename), (RadioButton) view.findViewById(R.id.imgRight));
                view.setOnClickListener(new AdNewPostActivity$SingleMakeChoiceListAdapter$1(this, holder));
                holder.radioButton.setOnClickListener(new AdNewPostActivity$SingleMakeChoiceListAdapter$1(this, holder));
            }
            return holder;
        }

        @Override
        public void bindHolder(ViewHolder viewHolder) {
            ListData.MyViewHolder holder = (ListData.MyViewHolder) viewHolder;
            ListData.MyData data = (ListData.MyData) holder.item;
            holder.textView.setText(data.name);
            if (holder.radioButton != null) {
                holder.radioButton.setCheckedImmediately(Boolean.FALSE.equals(data.flag));
            }
        }
    }

    /**
     * Picture tiles: uploaded pictures (JSON objects with an id and a largeThumbnail url) and
     * local paths still uploading. A tile's spinner holds the picture actions.
     */
    public static class GridViewAdapter extends BaseAdapter {
        public final AdNewPostActivity activity;
        public final ArrayList items;

        public GridViewAdapter(AdNewPostActivity activity, ArrayList items) {
            this.activity = activity;
            this.items = items;
        }

        public static class ViewHolder {
            public ImageView imageView;
            public View preorderIcon;
            public Spinner orderSpinner;
            public View progressView;
            public int position;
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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A tile view is inflated only when the grid has none to reuse; the holder is kept as
            // the view's tag.
            if (view == null) {
                view = activity.inflater.inflate(R.layout.adpost_picture_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = view.findViewById(R.id.imgAdPostPicture);
                holder.preorderIcon = view.findViewById(R.id.imgAdPostPictureMenu);
                holder.orderSpinner = view.findViewById(R.id.spnAdPostPictureMenu);
                holder.progressView = view.findViewById(R.id.pvAdPostPicture);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The position is set on every bind, because a reused view moves between positions.
            holder.position = position;
            // Every bind starts in the loading state: progress shown and menu icon hidden.
            holder.progressView.setVisibility(View.VISIBLE);
            holder.preorderIcon.setVisibility(View.GONE);
            Object item = items.get(position);
            Object model;
            if (item instanceof JSONObject) {
                JSONObject picture = (JSONObject) item;
                JSONObject thumbnail = picture.optJSONObject("largeThumbnail");
                // An uploaded picture loads from largeThumbnail.url, or from its own url; a tile
                // that is still uploading loads the local file.
                model = thumbnail != null ? thumbnail.optString("url") : picture.optString("url");
                // The content description carries "id##position", for example "17##3".
                holder.orderSpinner.setContentDescription(picture.optString("id") + "##" + position);
                holder.orderSpinner.setTag("true");
            } else {
                model = new File("" + item);
                holder.orderSpinner.setTag("true");
            }
            // The last entry, cancel, is where the spinner rests: resettingListener returns to
            // options.size() - 1, which is 6.
            ArrayList<String> options = new ArrayList<>();
            options.add(activity.getString(R.string.optSetMain));
            options.add(activity.getString(R.string.optMvFwd));
            options.add(activity.getString(R.string.optMvBkwd));
            options.add(activity.getString(R.string.optRotRight));
            options.add(activity.getString(R.string.optRotLeft));
            options.add(activity.getString(R.string.optDelImg));
            options.add(activity.getString(R.string.cancel));
            holder.orderSpinner.setOnItemSelectedListener(resettingListener(new AdNewPostActivity$GridViewAdapter$2(this, holder, options), options.size() - 1));
            holder.orderSpinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, options));
            view.setOnClickListener(new AdNewPostActivity$GridViewAdapter$1(holder));
            Glide.with(activity).load(model).listener(new AdNewPostActivity$GridViewAdapter$3(holder)).into(holder.imageView);
            return view;
        }
    }

    /**
     * Replaces the uploaded pictures of the grid, keeping the ones still uploading.
     */
    public final void setPictures(JSONArray images) {
        ArrayList uploading = new ArrayList();
        // Items that aren't objects are local paths of uploads still running; they are put back
        // after the server's list.
        for (Object item : imageAdapter.items) {
            if (!(item instanceof JSONObject)) {
                uploading.add(item);
            }
        }
        imageAdapter.items.clear();
        for (int i = 0; i < images.length(); i++) {
            imageAdapter.items.add(images.optJSONObject(i));
        }
        imageAdapter.items.addAll(uploading);
        imageAdapter.notifyDataSetChanged();
        try {
            // formData follows the server's list, so rebuilding the section shows the same
            // pictures.
            formData.put("images", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one picture file to the ad; the tile shows the local file until it is done.
     */
    public class UploadImageTask extends AsyncTask<String, Void, JSONObject> {
        public final String path;
        public RestClient client;

        public UploadImageTask(String path) {
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            // The path goes into the grid at once as an uploading tile; onPostExecute removes it
            // by equality.
            imageAdapter.items.add(path);
            imageAdapter.notifyDataSetChanged();
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject result = new JSONObject();
            try {
                // The whole file is read into memory and sent as base64 in a JSON body, together
                // with the file name.
                FileInputStream in = new FileInputStream(path);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                JSONObject body = new JSONObject();
                body.put("fileName", new File(path).getName());
                body.put("data", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
                // Pictures are posted under the ad's own URL, so they go to the sketch or ad named
                // by adId.
                String url = Url.adItemUrl + adId + "/images";
                client = new RestClient(url);
                result = client.postJson(url, body);
                // A 401 is retried once after a token refresh, with the same client and body.
                if (client.responseCode == 401 && Utility.refreshAccessToken()) {
                    result = client.postJson(url, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            pendingUploads.remove(this);
            // The path is removed before the answer is applied, so setPictures does not keep it as
            // still uploading.
            imageAdapter.items.remove(path);
            // Success needs status 200 and an images array. Anything else, including an exception
            // before the client existed, shows the generic error after the tile is removed.
            if (client != null && client.responseCode == 200 && result != null && result.optJSONArray("images") != null) {
                isDraftSaved = true;
                setPictures(result.optJSONArray("images"));
            } else {
                imageAdapter.notifyDataSetChanged();
                Toast.makeText(AdNewPostActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A picture action: with an action code, 736 moves the picture to order, 555 turns it right
     * and 333 left; the two-argument form deletes it.
     */
    public class ReorderImageTask extends AsyncTask<String, Void, JSONObject> {
        public final String image;
        public final String order;
        public final int position;
        public final int action;
        public RestClient client;

        public ReorderImageTask(String image, String order, int position, int action) {
            this.image = image;
            this.order = order;
            this.position = position;
            this.action = action;
        }

        public ReorderImageTask(String image, String order) {
            // Action 0 makes doInBackground send a DELETE.
            this(image, order, -1, 0);
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject result = new JSONObject();
            try {
                String url = Url.adItemUrl + adId + "/images/" + image;
                client = new RestClient(url);
                JSONObject body = new JSONObject();
                // The order is parsed from text; "2" sends {"order": 2}.
                if (action == 736) {
                    body.put("order", Integer.parseInt(order));
                } else if (action == 555) {
                    body.put("rotate", "right");
                } else if (action == 333) {
                    body.put("rotate", "left");
                }
                // Action 0 sends a DELETE; every other code sends a PUT, whose body is empty for
                // codes other than the three handled above.
                result = action == 0 ? client.delete(url) : client.putJson(url, body);
                if (client.responseCode == 401 && Utility.refreshAccessToken()) {
                    result = action == 0 ? client.delete(url) : client.putJson(url, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // Handled like an upload: a 200 with images replaces the grid, and anything else shows
            // the generic error.
            if (client != null && client.responseCode == 200 && result != null && result.optJSONArray("images") != null) {
                isDraftSaved = true;
                setPictures(result.optJSONArray("images"));
            } else {
                Toast.makeText(AdNewPostActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends changes to the ad with a PUT, retrying once after a token refresh.
     */
    public class PutSketch extends AsyncTask<String, Void, JSONObject> {
        public final JSONObject changes;
        public boolean onlyLatest;
        public long requestTime;
        public boolean showErrors = true;
        public RestClient client;

        public PutSketch(JSONObject changes) {
            this.changes = changes;
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject result = new JSONObject();
            try {
                String url = Url.adItemUrl + adId;
                client = new RestClient(url);
                result = client.putJson(url, changes);
                if (client.responseCode == 401 && Utility.refreshAccessToken()) {
                    result = client.putJson(url, changes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // A 200 needs nothing more. A null client means the task failed before connecting, and
            // that case also ends here.
            if (client == null || client.responseCode == 200) {
                return;
            }
            // Failures of stale requests are dropped: with changes sent at 100 and at 250, and
            // adId2 at 250, a failure of the request from 100 is ignored.
            if (onlyLatest && requestTime != adId2) {
                return;
            }
            // No error is shown while the activity is finishing.
            if (showErrors && !isFinishing()) {
                Utility.showErrorFromJson(result, AdNewPostActivity.this);
            }
        }
    }

    /**
     * Reads the sketch from the server before leaving, to keep the pictures uploaded meanwhile.
     */
    public class getsketchfromBackpress extends AsyncTask<String, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject result = new JSONObject();
            try {
                String url = Url.adUrl + "/" + adId;
                RestClient client = new RestClient(url);
                // After the fetch, the body is read from client.responseBody and parsed below.
                client.fetchJsonObject();
                result = new JSONObject(client.responseBody);
                // Unwraps "result" in the same way as onCreate.
                JSONObject ad = result.optJSONObject("result") != null ? result.getJSONObject("result") : result;
                if (client.responseCode == 200 && ad.optJSONArray("images") != null) {
                    // Only the images are copied into formData, and only when the answer is 200.
                    formData.put("images", ad.getJSONArray("images"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Looks the vehicle up by register number and fills the form with what the register knows.
     */
    public class GetViRegnoData extends AsyncTask<String, Void, JSONObject> {
        public final String registerNumber;
        public RestClient client;

        public GetViRegnoData(String registerNumber) {
            this.registerNumber = registerNumber;
        }

        @Override
        public JSONObject doInBackground(String... args) {
            JSONObject result = new JSONObject();
            try {
                // The register number is trimmed and URL-encoded before it goes into the query.
                String url = Url.optionsUrl + "vehicle?registerNumber=" + URLEncoder.encode(registerNumber.trim(), "UTF-8");
                client = new RestClient(url);
                client.fetchJsonObject();
                if (client.responseCode == 401 && Utility.refreshAccessToken()) {
                    // The retry after a token refresh uses a fresh client.
                    client = new RestClient(url);
                    client.fetchJsonObject();
                }
                result = new JSONObject(client.responseBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // A failure leaves result as the empty object, so a failed request and an empty answer
            // both show the not found message.
            if (client == null || client.responseCode != 200 || result.length() == 0) {
                Toast.makeText(AdNewPostActivity.this, getString(R.string.lblAdPostRegNoNotFound), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Every key of the answer overwrites formData; the basic section is then rebuilt
                // from it, and the same object is sent as the change.
                Iterator<String> keys = result.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    formData.put(key, result.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isDraftSaved = true;
            fillBasicInfoSection();
            submitPost(result);
        }
    }

    /**
     * Loads the models of the chosen make for the wanted exchange cars and shows them to pick.
     */
    public class ModelMultiChoiceDialog extends AsyncTask<String, Void, JSONArray> {
        public final AdNewPostActivity this$0 = AdNewPostActivity.this;
        /** The exchange row, which holds the list of wanted models. */
        public final View loadingOverlay;
        public final String makeId;
        public final String title;
        public MultipCHKBoxAdapter adapter;
        public Dialog modelDialog;

        public ModelMultiChoiceDialog(RelativeLayout row, String makeId, String makeName) {
            this.loadingOverlay = row;
            this.makeId = makeId;
            this.title = makeName;
        }

        @Override
        public void onPreExecute() {
            // The dialog is shown on the UI thread before the options load; onPostExecute hides
            // myrelatiview once the list is filled.
            modelDialog = new Dialog(this$0);
            modelDialog.contentView(R.layout.detailshow);
            modelDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((android.widget.TextView) modelDialog.findViewById(R.id.title_name)).setText(title);
            modelDialog.findViewById(R.id.iv_ok).setVisibility(View.GONE);
            modelDialog.findViewById(R.id.iv_cancel).setVisibility(View.GONE);
            modelDialog.positiveAction(getString(R.string.ok));
            modelDialog.positiveActionClickListener(new AdNewPostActivity$ModelMultiChoiceDialog$1(this));
            modelDialog.negativeAction(getString(R.string.cancel));
            modelDialog.negativeActionClickListener(new AdNewPostActivity$ModelMultiChoiceDialog$2(this));
            this$0.dialog = modelDialog;
            modelDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... args) {
            try {
                // A null response becomes the text "null", which fails to parse as an array, so
                // the dialog gets an empty list.
                return new JSONArray("" + fetchOptions(Url.optionsUrl + "model?makeId=" + makeId));
            } catch (Exception e) {
                e.printStackTrace();
                return new JSONArray();
            }
        }

        @Override
        public void onPostExecute(JSONArray options) {
            // The saved wanted models come from exchangeInfo.model; a choice is ticked when its
            // numeric id is among them.
            ArrayList<Integer> saved = new ArrayList<>();
            JSONObject exchangeInfo = formData.optJSONObject("exchangeInfo");
            JSONArray models = exchangeInfo == null ? null : exchangeInfo.optJSONArray("model");
            for (int i = 0; models != null && i < models.length(); i++) {
                saved.add(models.optInt(i));
            }
            ArrayList<BeanItemChoice> choices = new ArrayList<>();
            try {
                choices = toChoices(options);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (BeanItemChoice choice : choices) {
                choice.selected = saved.contains(choice.position);
            }
            adapter = new MultipCHKBoxAdapter(this$0, choices, null, "model", true);
            ((ListView) modelDialog.findViewById(R.id.listView)).setAdapter(adapter);
            modelDialog.findViewById(R.id.myrelatiview).setVisibility(View.GONE);
        }
    }

    /**
     * Multi-choice options of a field: chargingType at the top level of formData, the others
     * inside exchangeInfo.
     */
    public class commonMultiChoiceDialog extends AsyncTask<String, Void, JSONArray> {
        public final AdNewPostActivity this$0 = AdNewPostActivity.this;
        public final View container;
        public final String jsonName;
        public final String sketchTag;
        public MultipCHKBoxAdapter adapter;
        public Dialog choiceDialog;

        public commonMultiChoiceDialog(RelativeLayout row) {
            JSONObject tag = (JSONObject) row.getTag();
            this.container = row;
            // entity_key names the options endpoint, and sketchTag is the key the saved values are
            // stored under.
            this.jsonName = tag.optString("entity_key");
            this.sketchTag = tag.optString("sketchTag");
        }

        @Override
        public void onPreExecute() {
            choiceDialog = new Dialog(this$0);
            choiceDialog.contentView(R.layout.detailshow);
            choiceDialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((android.widget.TextView) choiceDialog.findViewById(R.id.title_name)).setText(((JSONObject) container.getTag()).optString("name_fi"));
            choiceDialog.findViewById(R.id.iv_ok).setVisibility(View.GONE);
            choiceDialog.findViewById(R.id.iv_cancel).setVisibility(View.GONE);
            choiceDialog.neutralAction(getString(R.string.lblAdPostClear));
            choiceDialog.neutralActionClickListener(new AdNewPostActivity$commonMultiChoiceDialog$1(this));
            choiceDialog.positiveAction(getString(R.string.ok));
            choiceDialog.positiveActionClickListener(new AdNewPostActivity$commonMultiChoiceDialog$2(this));
            choiceDialog.negativeAction(getString(R.string.cancel));
            choiceDialog.negativeActionClickListener(new AdNewPostActivity$commonMultiChoiceDialog$3(this));
            this$0.dialog = choiceDialog;
            choiceDialog.show();
        }

        @Override
        public JSONArray doInBackground(String... args) {
            try {
                return new JSONArray("" + fetchOptions(Url.optionsUrl + jsonName));
            } catch (Exception e) {
                e.printStackTrace();
                return new JSONArray();
            }
        }

        @Override
        public void onPostExecute(JSONArray options) {
            JSONArray saved;
            if (jsonName.equalsIgnoreCase("chargingType")) {
                saved = formData.optJSONArray(sketchTag);
            } else {
                JSONObject exchangeInfo = formData.optJSONObject("exchangeInfo");
                saved = exchangeInfo == null ? null : exchangeInfo.optJSONArray(sketchTag);
            }
            // The options go into the activity's items field, replacing any earlier list.
            items = new ArrayList();
            try {
                items.addAll(toChoices(options));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (Object item : items) {
                BeanItemChoice choice = (BeanItemChoice) item;
                for (int i = 0; saved != null && i < saved.length(); i++) {
                    // A choice is ticked when any saved entry equals its id; saved [2, 5] ticks
                    // the options with ids 2 and 5.
                    choice.selected = choice.selected || saved.optInt(i) == choice.position;
                }
            }
            adapter = new MultipCHKBoxAdapter(this$0, items, null, jsonName, true);
            ((ListView) choiceDialog.findViewById(R.id.listView)).setAdapter(adapter);
            choiceDialog.findViewById(R.id.myrelatiview).setVisibility(View.GONE);
        }
    }

    /**
     * Single choice of a field's options (from the options endpoint named by entity_key); OK
     * stores the choice in formData and sends it.
     */
    public class SingleChoiRbtnDialog extends Dialog {
        public final RelativeLayout row;
        public final String sketchTag;
        public final String entityKey;
        public final ListView choiceList;
        public ArrayList<BeanItemChoice> choices = new ArrayList<>();
        /** One more than the index of the stored choice, 1 when none is stored. */
        public int initialIndex = 1;

        public SingleChoiRbtnDialog(RelativeLayout row) {
            // The dialog is built and its options start loading in the constructor; the caller
            // only shows it.
            super(AdNewPostActivity.this);
            JSONObject tag = (JSONObject) row.getTag();
            this.row = row;
            this.sketchTag = tag.optString("sketchTag");
            this.entityKey = tag.optString("entity_key");
            contentView(R.layout.detailshow);
            layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((android.widget.TextView) findViewById(R.id.title_name)).setText(tag.optString("name_fi"));
            findViewById(R.id.iv_ok).setVisibility(View.GONE);
            findViewById(R.id.iv_cancel).setVisibility(View.GONE);
            this.choiceList = findViewById(R.id.listView);
            // In single choice mode the list keeps one checked row, which manipulactionTask reads.
            this.choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            positiveAction(getString(R.string.ok));
            positiveActionClickListener(new AdNewPostActivity$SingleChoiRbtnDialog$1(this));
            negativeAction(getString(R.string.cancel));
            negativeActionClickListener(new AdNewPostActivity$SingleChoiRbtnDialog$2(this));
            // Loading starts in the constructor, so the options can arrive after the dialog is
            // already showing.
            new AsyncTaskRunner(this).execute();
        }

        /**
         * Loads and sorts the options, then checks the stored one.
         */
        public class AsyncTaskRunner extends AsyncTask<String, Void, JSONArray> {
            public final SingleChoiRbtnDialog dialog;

            public AsyncTaskRunner(SingleChoiRbtnDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public JSONArray doInBackground(String... args) {
                String url = Url.optionsUrl + entityKey;
                if (entityKey.equals("model")) {
                    // Dependent lists are filtered by the parent's stored id: region with country
                    // 5 asks for region?countryId=5.
                    url = url + "?makeId=" + formData.opt("make");
                } else if (entityKey.equals("region")) {
                    url = url + "?countryId=" + formData.opt("country");
                } else if (entityKey.equals("town")) {
                    url = url + "?regionId=" + formData.opt("region");
                }
                try {
                    return new JSONArray("" + fetchOptions(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    return new JSONArray();
                }
            }

            @Override
            public void onPostExecute(JSONArray options) {
                try {
                    dialog.choices = toChoices(options);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The options are sorted before the labels are collected, so the indexes below
                // refer to the sorted order.
                Collections.sort(dialog.choices, new AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$1());
                ArrayList<String> names = new ArrayList<>();
                String stored = storedText(sketchTag);
                boolean found = false;
                for (int i = 0; i < dialog.choices.size(); i++) {
                    names.add(dialog.choices.get(i).value);
                    // The stored value is compared as text with each tag, so 12 matches both 12
                    // and "12"; with duplicates, the last match wins.
                    if (stored.equals("" + dialog.choices.get(i).tag)) {
                        dialog.initialIndex = i + 1;
                        found = true;
                    }
                }
                dialog.choiceList.setAdapter(new ArrayAdapter<>(AdNewPostActivity.this, android.R.layout.simple_list_item_single_choice, names));
                if (found) {
                    // initialIndex is one-based, so the checked row is one less.
                    dialog.choiceList.setItemChecked(dialog.initialIndex - 1, true);
                }
                dialog.findViewById(R.id.myrelatiview).setVisibility(View.GONE);
                dialog.choiceList.post(new AdNewPostActivity$SingleChoiRbtnDialog$AsyncTaskRunner$2(this));
            }
        }

        /**
         * Stores the checked option under sketchTag (its label under sketchTag + "_name") and
         * sends it.
         */
        public class manipulactionTask extends AsyncTask<String, Void, JSONObject> {
            public BeanItemChoice choice;

            @Override
            public void onPreExecute() {
                // Read on the UI thread before the background step. With nothing checked or an
                // index out of range, choice stays null and nothing is stored.
                int checked = choiceList.getCheckedItemPosition();
                if (checked >= 0 && checked < choices.size()) {
                    choice = choices.get(checked);
                }
            }

            @Override
            public JSONObject doInBackground(String... args) {
                JSONObject change = new JSONObject();
                if (choice != null) {
                    try {
                        // The change sent holds only the id under sketchTag; the label is stored
                        // in formData but not sent.
                        change.put(sketchTag, choice.tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return change;
            }

            @Override
            public void onPostExecute(JSONObject change) {
                if (choice == null) {
                    return;
                }
                try {
                    formData.put(sketchTag, choice.tag);
                    formData.put(sketchTag + "_name", choice.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isDraftSaved = true;
                TextView summaryView = row.findViewById(R.id.tvncsbttl);
                summaryView.setText(choice.value);
                summaryView.setVisibility(View.VISIBLE);
                // The row goes back to white and its error entry is dropped, which can let
                // isFormValid pass.
                row.setBackgroundColor(getResources().getColor(R.color.white));
                fieldErrors.remove(sketchTag);
                submitPost(change);
                // Visibility follows the new value; choosing a make, for example, shows the model
                // row.
                updateFieldVisibility();
            }
        }
    }
}
