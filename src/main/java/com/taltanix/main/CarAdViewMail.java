/*
 * Shows a contact form for one ad, checks it and posts it to the lead endpoint, optionally with a
 * trade-in vehicle attached. onCreate fills the form from intent extras, the stored user or
 * Utility fields, starts loading the make list and, for a logged-in user, counts that user's own
 * ads per site. The trade-in part is a set of rows built from exchangeLabels and exchangeKeys:
 * rebuildExchangeFields creates blank rows, and GetSpecificAdData creates prefilled rows once the
 * user picks an own ad in the spinner or types an identifier in a dialog. GetOwnAdsData fills
 * exchangeAds for that spinner in two passes, first page counts and then the pages. onClick checks
 * the form and starts SendmailServer, which calls sendLead in the background and shows the
 * outcome. The steps pass state through the activity's public fields, such as exchangeRegNo,
 * exchangeSite, mailResult and errorMessage.
 */
package com.taltanix.main;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.handler.Database;
import com.taltanix.models.BeanExchangecarMailview;
import com.taltanix.models.FullUser;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles the back, send, spinner-head and
 * identifier-dialog views registered in onCreate; the nested AsyncTask classes are inner classes
 * and write straight into this activity's fields.
 */
public class CarAdViewMail extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * The four contact fields read by sendLead; for a logged-in user onCreate makes any of the
     * first three read-only when the stored user has a value for it.
     */
    public EditText nameField;
    public EditText phoneField;
    public EditText emailField;
    public EditText messageField;
    public LinearLayout focusLayout;
    public TextView sendCopyLabel;
    public RelativeLayout loadingLayout;
    public String adId;
    /**
     * Response of the last sendLead call, written by SendmailServer.doInBackground and read in its
     * onPostExecute; it stays null until a call returns, and a call that throws leaves the
     * previous value in place.
     */
    public JSONObject mailResult = null;
    /**
     * Error text for the user, reset to empty before each send and filled by sendLead from a 401
     * that could not be retried or from a 422 body; SendmailServer shows it when the response
     * lacks a success result.
     */
    public String errorMessage;
    public String carMake;
    public String carModel;
    public String carUrl;
    public InputMethodManager inputMethodManager;
    public TextView titleView;
    public ImageView backButton;
    public ScrollView scrollView;
    /**
     * Set by sendLead just before posting; true only when the e-mail text is longer than three
     * characters and sendCopySwitch is checked.
     */
    public boolean sendCopy;
    public Switch sendCopySwitch;

    public Spinner exchangeSpinner;
    public LinearLayout switchLayout;
    public Switch exchangeSwitch;
    public TextView exchangeLabel;
    public LinearLayout exchangeItemsLayout;

    /**
     * Display labels and request keys for the trade-in rows, matched by index:
     * rebuildExchangeFields uses label x as the hint and key x as the row's tag, and sendLead and
     * onClick read the tag back, so both lists must keep the same length and order.
     */
    public final ArrayList exchangeLabels = new ArrayList();
    public final ArrayList exchangeKeys = new ArrayList();
    /**
     * Spinner entries for the user's own ads: a site header row (empty attachments) followed by
     * that site's ad rows. GetOwnAdsData replaces the list at the start of each run, and
     * ExchangeAdapter reads it by position.
     */
    public ArrayList exchangeAds = new ArrayList();
    public ArrayList pendingAds;

    public RelativeLayout spinnerLayout;
    public TextView spinnerLabel;
    public LinearLayout dialogLayout;
    public TextView dialogLabel;
    public TextView exchangeIdView;
    public String carRegNo = "";

    /**
     * Make names and ids are parallel lists, so makeIds.get(i) belongs to makeNames.get(i), and
     * GetMakeData replaces both together. makeSuggestions is the list makeAdapter shows, and
     * makeBuffer holds the latest filter result.
     */
    public ArrayList makeNames;
    public ArrayList makeSuggestions;
    public ArrayAdapter makeAdapter;
    public ArrayList makeBuffer;
    public boolean makesAvailable;
    /**
     * Id of the make the model list should belong to; empty means no make resolved yet. lastMakeId
     * is the id the last GetModelData request used, and it starts as a single space so it differs
     * from a real id and the first focus on the model field triggers a load.
     */
    public String selectedMakeId = "";
    public ArrayList makeIds;
    public String lastMakeId = " ";

    /**
     * Model names and ids, parallel like the make lists; GetModelData assigns new list objects
     * rather than refilling them, which still reaches the dropdown because CustomModleNameAdapter
     * reads the modelNames field each time it filters.
     */
    public ArrayList modelNames;
    public ArrayList modelSuggestions;
    public ArrayAdapter modelAdapter;
    public ArrayList modelBuffer;
    public ArrayList modelIds;


    /**
     * The most recent page-load or single-ad lookup task, kept so onDestroy can cancel it;
     * starting another one overwrites the reference.
     */
    public AsyncTask adDataTask;
    /**
     * Identifier and site name of the chosen trade-in ad, sent by sendLead; GetSpecificAdData sets
     * them when it finds fields, or when a non-numeric identifier finds nothing, and empty means
     * none chosen.
     */
    public String exchangeRegNo = "";
    public String exchangeSite = "";
    /**
     * Page counts for the site codes NA, NM and NV; the counting pass of GetOwnAdsData stores them
     * and the loading pass uses them as loop bounds.
     */
    public int taltanixPages;
    public int nettimotoPages;
    public int nettiannePages;

    /**
     * Rows per page, used both as the rows request parameter and to turn a total into a page
     * count.
     */
    public final int pageSize = 50;

    public CarAdViewMail() {
        errorMessage = "";
    }

    /**
     * Reads the ad's extras, prepares the contact and trade-in views and starts the background
     * loads. It expects the launching intent to carry extras: adId must parse as an int in
     * sendLead, carUrl goes into the default message, and carMake and carModel into the logged
     * lead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.hold);
        setContentView(R.layout.cardetail_mailview);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        ((ImageButton) findViewById(R.id.sendMail)).setOnClickListener(this);


        // Keeps the keyboard closed when the screen opens, and focusLayout taking focus stops the
        // first field from grabbing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        focusLayout = (LinearLayout) findViewById(R.id.linear);
        focusLayout.requestFocus();

        scrollView = (ScrollView) findViewById(R.id.exscrollbar);

        loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
        loadingLayout.setVisibility(View.GONE);
        adId = (String) getIntent().getExtras().get("car_id");
        carMake = (String) getIntent().getExtras().get("car_make");
        carModel = (String) getIntent().getExtras().get("car_model");
        String carType = (String) getIntent().getExtras().get("car_engine");
        String carPrice = (String) getIntent().getExtras().get("adtypedisplay");
        carUrl = (String) getIntent().getExtras().get("car_url");
        String mailtext = (String) getIntent().getExtras().get("car_mail");
        String carTitle = (String) getIntent().getExtras().get("car_title");
        carRegNo = (String) getIntent().getExtras().get("car_regno");

        titleView = (TextView) findViewById(R.id.mail_title);
        titleView.setText(getString(R.string.mail_title));
        titleView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sendCopyLabel = (TextView) findViewById(R.id.sendCopytxt);
        // The copy switch starts disabled, dimmed, checked and hidden. sendLead reads only
        // isChecked, so with this state a copy is requested whenever the e-mail text is longer
        // than three characters, even though the switch cannot be seen.
        sendCopySwitch = (Switch) findViewById(R.id.sendCopy);
        sendCopySwitch.setEnabled(false);
        sendCopySwitch.setChecked(true);
        sendCopySwitch.setOnCheckedChangeListener(null);
        sendCopySwitch.setClickable(false);
        sendCopySwitch.setFocusable(false);
        sendCopySwitch.setAlpha(0.5f);
        sendCopyLabel.setText(getResources().getString(R.string.lbl_mailcopy));
        sendCopySwitch.setVisibility(View.GONE);
        sendCopyLabel.setTextColor(getResources().getColor(R.color.emailtextcolor));
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 0, 0, 0);
        sendCopyLabel.setLayoutParams(linearLayoutParams);
        nameField = (EditText) findViewById(R.id.first);
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Prefilled from Utility.sessionKey when it is not null; for a logged-in user the stored
        // profile below overwrites it.
        if (Utility.sessionKey != null) nameField.setText(Utility.sessionKey);
        nameField.setTypeface(Utility.fontTypeface);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        nameField.clearFocus();
        // Each contact field scrolls the form to focusLayout's top when it gains focus, so the
        // field is brought into view above the keyboard.
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.scrollTo(0, focusLayout.getTop());
                }
            }
        });
        phoneField = (EditText) findViewById(R.id.second);
        phoneField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (Utility.cachedToken != null) phoneField.setText(Utility.cachedToken);
        phoneField.setTypeface(Utility.fontTypeface);
        phoneField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.scrollTo(0, focusLayout.getTop());
                }
            }
        });
        emailField = (EditText) findViewById(R.id.third);
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // A non-empty refresh token marks a logged-in user: the stored profile fills the fields,
        // and any non-empty value becomes read-only so it cannot be edited here. Any exception
        // while reading the user is printed and leaves the earlier prefills in place.
        if (Utility.getRefreshToken().length() > 0) {
            try {
                Database db = new Database(this);
                db.openDatabase();
                FullUser fullUser = db.getUser(Utility.getUserId());
                String email = fullUser.email;
                String mobile = fullUser.mobile;
                nameField.setText(fullUser.firstName + " " + fullUser.lastName);
                phoneField.setText(mobile != null ? mobile : "");
                emailField.setText(email != null ? email : "");
                if (nameField.getText().toString().trim().length() > 0) {
                    nameField.setKeyListener(null);
                    nameField.setFocusable(false);
                    nameField.setFocusableInTouchMode(false);
                }
                if (mobile != null && mobile.trim().length() > 0) {
                    phoneField.setKeyListener(null);
                    phoneField.setFocusable(false);
                    phoneField.setFocusableInTouchMode(false);
                }
                if (email != null && email.trim().length() > 0) {
                    emailField.setKeyListener(null);
                    emailField.setFocusable(false);
                    emailField.setFocusableInTouchMode(false);
                }
                // For a logged-in user the copy switch is enabled without testing the e-mail
                // format.
                sendCopySwitch.setEnabled(true);
                sendCopySwitch.setClickable(true);
                sendCopySwitch.setFocusable(true);
                sendCopySwitch.setAlpha(1f);
                sendCopyLabel.setTextColor(getResources().getColor(R.color.textcolor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Not logged in: Utility.cachedUserId, when set, fills the e-mail field, and the
            // switch is enabled only if it matches Utility.emailPattern. The e-mail focus listener
            // and the text watchers below are attached only in this branch, so for a logged-in
            // user typing neither clears errors nor toggles the switch.
            if (Utility.cachedUserId != null) {
                emailField.setText(Utility.cachedUserId);
                if (Utility.emailPattern.matcher(Utility.cachedUserId).matches()) {
                    sendCopySwitch.setEnabled(true);
                    sendCopySwitch.setClickable(true);
                    sendCopySwitch.setFocusable(true);
                    sendCopySwitch.setAlpha(1f);
                    sendCopyLabel.setTextColor(getResources().getColor(R.color.textcolor));
                    sendCopyLabel.setTypeface(Utility.fontTypeface);
                } else {
                    sendCopySwitch.setEnabled(false);
                    sendCopySwitch.setOnCheckedChangeListener(null);
                    sendCopySwitch.setClickable(false);
                    sendCopySwitch.setFocusable(false);
                    sendCopySwitch.setAlpha(0.5f);
                    sendCopyLabel.setTextColor(getResources().getColor(R.color.emailtextcolor));
                    sendCopyLabel.setTypeface(Utility.fontTypeface);
                }
            }
            emailField.setTypeface(Utility.fontTypeface);
            emailField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        scrollView.scrollTo(0, focusLayout.getTop());
                    }
                }
            });

            // Clears the field's error once it holds any text; onClick is what sets the error.
            nameField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) nameField.setError(null);
                }
            });
            phoneField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) phoneField.setError(null);
                }
            });
            emailField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // the copy switch is only usable with a valid e-mail address
                    if (Utility.emailPattern.matcher(s.toString().trim()).matches()) {
                        // The trimmed text is tested on every edit, so the switch follows the
                        // current input, and trailing spaces do not disable it.
                        sendCopySwitch.setEnabled(true);
                        sendCopySwitch.setClickable(true);
                        sendCopySwitch.setFocusable(true);
                        sendCopySwitch.setAlpha(1f);
                        sendCopyLabel.setTextColor(getResources().getColor(R.color.textcolor));
                        sendCopyLabel.setTypeface(Utility.fontTypeface);
                    } else {
                        sendCopySwitch.setEnabled(false);
                        sendCopySwitch.setOnCheckedChangeListener(null);
                        sendCopySwitch.setClickable(false);
                        sendCopySwitch.setFocusable(false);
                        sendCopySwitch.setAlpha(0.5f);
                        sendCopyLabel.setTextColor(getResources().getColor(R.color.emailtextcolor));
                        sendCopyLabel.setTypeface(Utility.fontTypeface);
                    }
                }
            });
        }
        messageField = (EditText) findViewById(R.id.mail_body);
        messageField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A non-blank Utility.cachedUuid becomes the message text; otherwise a default body is
        // built from three string resources, with carUrl on its own line.
        if (Utility.cachedUuid != null && Utility.cachedUuid.trim().length() > 0)
            messageField.setText(Utility.cachedUuid);
        else
            messageField.setText(getString(R.string.car_mailbody_part1) + "\n" + getString(R.string.car_mailbody_part2) + "\n" + carUrl + "\n\n" + getString(R.string.car_mailbody_part4));
        messageField.setTypeface(Utility.fontTypeface);
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.scrollTo(0, focusLayout.getTop());
                }
            }
        });
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && messageField.getError() != null) messageField.setError(null);
            }
        });
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


        switchLayout = (LinearLayout) findViewById(R.id.llSwitch);
        exchangeSpinner = (Spinner) findViewById(R.id.exlstspinner);
        exchangeItemsLayout = (LinearLayout) findViewById(R.id.llParentitemLayout);
        exchangeSwitch = (Switch) findViewById(R.id.swtExcopt);
        exchangeLabel = (TextView) findViewById(R.id.tvexclbl);


        // Labels are appended in the order make, model, kilometers, year, price, matching the keys
        // added next.
        exchangeLabels.add("Merkki");
        exchangeLabels.add("Malli");
        exchangeLabels.add("Mittarilukema");
        exchangeLabels.add("Vuosimalli");
        exchangeLabels.add("Vaihdokin arvo");

        exchangeKeys.add("make");
        exchangeKeys.add("model");
        exchangeKeys.add("kilometers");
        exchangeKeys.add("year");
        exchangeKeys.add("price");


        // The exchange part starts collapsed and switched off; the check listener below opens it.
        switchLayout.setVisibility(View.GONE);
        exchangeSwitch.setChecked(false);


        spinnerLayout = (RelativeLayout) findViewById(R.id.rlexchoisespiner);
        spinnerLayout.setOnClickListener(this);
        dialogLayout = (LinearLayout) findViewById(R.id.rlexchoisedialog);
        dialogLayout.setOnClickListener(this);

        spinnerLabel = (TextView) findViewById(R.id.tvspiner);
        spinnerLabel.setOnClickListener(this);
        dialogLabel = (TextView) findViewById(R.id.tvdialog);
        dialogLabel.setOnClickListener(this);
        // The leading asterisk is coloured red by a span over character 0 only; onClick highlights
        // dialogLayout when the identifier is still empty.
        dialogLabel.setText("*" + getString(R.string.regno_id), TextView.BufferType.SPANNABLE);
        ((Spannable) dialogLabel.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.tvspinerval)).setOnClickListener(this);
        exchangeIdView = (TextView) findViewById(R.id.tvdialogval);
        exchangeIdView.setOnClickListener(this);

        // Turning the exchange switch on shows the trade-in views. The spinner is usable only for
        // a logged-in user with network; otherwise it is dimmed to 0.3 alpha. Turning it off hides
        // the rows but keeps their text, exchangeRegNo and exchangeSite, and sendLead ignores them
        // while the switch is off.
        exchangeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isChecked) {
                switchLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    if (Utility.getRefreshToken().length() > 0 && InternetConnectionChangeReceiver.isNetworkAvailable()) {
                        spinnerLayout.setAlpha(1.0f);
                        exchangeSpinner.setEnabled(true);
                    } else {
                        spinnerLayout.setAlpha(0.3f);
                        exchangeSpinner.setEnabled(false);
                    }
                    exchangeItemsLayout.setVisibility(View.VISIBLE);
                    scrollView.post(new Runnable()        // scroll to the bottom to show the exchange fields
                    {
                        @Override
                        public void run() {
                            // Posting defers the scroll until the newly visible views are laid
                            // out, so fullScroll sees the new height.
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                } else {
                    exchangeItemsLayout.setVisibility(View.GONE);

                }
            }
        });


        // exchangeAds was just created empty, so this always takes the else branch: the spinner
        // starts disabled, it is dimmed for a logged-in user, and the make list is fetched when
        // the network is up.
        if (exchangeAds.size() > 0) {
            exchangeSpinner.setEnabled(true);
        } else {
            exchangeSpinner.setEnabled(false);
            if (Utility.getRefreshToken().length() > 0) spinnerLayout.setAlpha(0.3f);
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) new GetMakeData().execute(new String[0]);
            else Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }


        // Picking an own ad looks up its fields: subject holds the ad id and sentDate the site
        // code, which GetSpecificAdData uses to choose the search URL. The task is kept in
        // adDataTask so onDestroy can cancel it.
        exchangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                BeanExchangecarMailview selected = (BeanExchangecarMailview) adapterView.getItemAtPosition(position);
                // site header rows carry no fields
                if (selected == null || selected.attachments.length() == 0) return;
                if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    GetSpecificAdData lookup = new GetSpecificAdData(selected.subject);
                    lookup.siteCode = selected.sentDate;
                    adDataTask = lookup.execute(new String[0]);
                }
                else
                    Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tapping the exchange label scrolls to the bottom after layout, to reveal the trade-in
        // fields.
        exchangeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        // Any exception from the ad SDK initialisation is printed, and the screen continues
        // without it.
        try {
            XandrAd.init(6931, CarAdViewMail.this, true, new InitListener() {
                @Override
                public void onInitFinished(boolean success) {
                    // nothing to do once the ad SDK is initialised
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Backing lists for the autocompletes. Each adapter is built on its suggestions list,
        // while its filter draws candidates from the names list, so what the dropdown shows
        // changes only through publishResults.
        makeNames = new ArrayList();
        makeSuggestions = new ArrayList();
        makeBuffer = new ArrayList();
        makeAdapter = new CustomMakeNameAdapter(this, R.layout.row_autocompitem, R.id.autoCompleteItem, makeSuggestions);
        makeIds = new ArrayList();

        modelNames = new ArrayList();
        modelSuggestions = new ArrayList();
        modelBuffer = new ArrayList();
        modelAdapter = new CustomModleNameAdapter(this, R.layout.row_autocompitem, R.id.autoCompleteItem, modelSuggestions);
        modelIds = new ArrayList();
        // Builds the blank trade-in rows; it must run after makeAdapter and modelAdapter exist,
        // because the make and model rows attach them.
        rebuildExchangeFields();
        // For a logged-in user only the page counts are fetched now (countOnly true); the ads
        // themselves load when the spinner head is tapped.
        if (Utility.getRefreshToken().length() > 0) {
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) new GetOwnAdsData(true).execute(new String[0]);
            else Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Cancels only the task referenced by adDataTask, and cancel(true) also asks for its thread to
     * be interrupted; SendmailServer, GetMakeData and GetModelData are not stored there.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (adDataTask != null) adDataTask.cancel(true);
    }


    /**
     * Fetches one page of the user's ads for a site code and returns it as a JSONArray. The code
     * in url chooses the search URL (NA, NM or NV; any other code gives an empty URL), and
     * postParams becomes the query string, with keys joined in JSONObject iteration order, for
     * example rows 50 and page "2" giving "?rows=50&page=2" followed by the other pairs.
     */
    public static JSONArray fetchAdPage(CarAdViewMail activity, JSONObject postParams, String url) throws JSONException {
        String queryString = "";

        Iterator keys = postParams.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                String value = "" + postParams.get(key);
                // The first pair is preceded by "?" and every later one by "&"; values are turned
                // into text with "" + value.
                if (queryString.length() == 0) queryString += "?";
                else queryString += "&";
                queryString += key + "=" + value;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        url = "NA".equalsIgnoreCase(url) ? Url.carSearchUrl : ("NM".equalsIgnoreCase(url) ? Url.bikeSearchUrl : ("NV".equalsIgnoreCase(url) ? Url.boatSearchUrl : ""));
        RestClient restClient = new RestClient(url);
        String responseJson = restClient.fetchJsonArrayString(url + queryString);     //get the response from the request

        int respCode = restClient.responseCode;
        JSONArray jsonArray;
        // Statuses other than 200 and 401 yield an empty array, so a failed page looks like a page
        // with no ads to the caller.
        if (respCode == HttpURLConnection.HTTP_OK) {
            jsonArray = new JSONArray(responseJson);
        } else if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED)    //refresh the access token and retry the request
        {
            // One token refresh and retry; the retried response is parsed without checking its
            // status, and an exception in the refresh, the request or the parse makes the result
            // null.
            try {
                Utility.refreshAccessToken();
                restClient = new RestClient(url);
                responseJson = restClient.fetchJsonArrayString(url + queryString);     //get the response from the request
                jsonArray = new JSONArray(responseJson);
            } catch (Exception e) {
                e.printStackTrace();
                jsonArray = null;
            }       //If retry failed too, end processing
        } else jsonArray = new JSONArray();

        return jsonArray;
    }

    /**
     * Builds the lead body from the form and posts it to the lead endpoint, returning the response
     * JSON, or the initial empty object if the first post throws. It runs on SendmailServer's
     * background thread, reads the views directly, and writes activity.sendCopy and
     * activity.errorMessage as side results. An adId that is not an int makes Integer.parseInt
     * throw out of this method, because only JSONException is caught around it.
     */
    public static JSONObject sendLead(CarAdViewMail activity) {
        String email = activity.emailField.getText().toString();
        activity.titleView.getText().toString();
        String name = activity.nameField.getText().toString();
        String phone = activity.phoneField.getText().toString();
        String adBody = activity.messageField.getText().toString();
        JSONObject jsonResult = new JSONObject();
        String url = Url.carApiUrl + "lead";
        RestClient restClient = new RestClient(url);
        JSONObject postParams = new JSONObject();

        // For example, "a@b" (three characters) sends no copy, while "a@bc" does when the switch
        // is checked.
        if (email.length() > 3 && activity.sendCopySwitch.isChecked())
            activity.sendCopy = true;
        else
            activity.sendCopy = false;

        try {
            postParams.put("sendCopy", activity.sendCopy);
            postParams.put("name", name);
            postParams.put("email", email);
            // Phone is the only optional contact key; name, email and message are sent even when
            // empty.
            if (phone.length() > 0) postParams.put("phone", phone);
            postParams.put("message", adBody);
            postParams.put("adId", Integer.parseInt(activity.adId));


        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Trade-in data is added only while the exchange switch is on. The site name goes on the
        // top level, whereas adIdRegNo goes into exchangeItems, which is attached only when the
        // rows layout has children, so without rows the identifier is not sent.
        if (activity.exchangeSwitch.isChecked()) {
            JSONObject exchangeItems = new JSONObject();

            if (activity.exchangeRegNo.trim().length() > 0) {
                try {
                    exchangeItems.put("adIdRegNo", activity.exchangeRegNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (activity.exchangeSite.trim().length() > 0) {
                try {
                    postParams.put("exchangeAdSite", activity.exchangeSite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With rows present the lead type becomes "exchange", and each row contributes its tag
            // as the key: kilometers, year and price are sent as ints and skipped when empty, and
            // other tags are sent as text. A value that Integer.parseInt rejects is printed and
            // left out, and the remaining rows are still read.
            if (activity.exchangeItemsLayout.getChildCount() > 0) {
                try {
                    postParams.put("leadType", "exchange");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int x = 0; x < activity.exchangeItemsLayout.getChildCount(); x++) {
                    View childView = activity.exchangeItemsLayout.getChildAt(x);
                    TextInputLayout textInputLayout = (TextInputLayout) ((LinearLayout) childView).findViewById(R.id.txtInptLyout);
                    AutoCompleteTextView itemNameEdittext = (AutoCompleteTextView) textInputLayout.findViewById(R.id.edtExcnmval);
                    try {
                        if ("kilometers".equalsIgnoreCase("" + itemNameEdittext.getTag()) || "year".equalsIgnoreCase("" + itemNameEdittext.getTag()) || "price".equalsIgnoreCase("" + itemNameEdittext.getTag()))   // If is a numeric field
                        {
                            if (itemNameEdittext.getText().toString().length() > 0)
                                exchangeItems.put("" + itemNameEdittext.getTag(), Integer.parseInt(itemNameEdittext.getText().toString()));
                        } else {
                            exchangeItems.put(itemNameEdittext.getTag().toString(), itemNameEdittext.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    if (exchangeItems.has("make")) exchangeItems.getString("make");
                    if (exchangeItems.has("model")) exchangeItems.getString("model");
                    postParams.put("exchangeAd", exchangeItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        // Statuses other than 401 and 422 leave errorMessage empty, and the body is returned for
        // SendmailServer to inspect.
        try {
            jsonResult = restClient.postJson(url, postParams);
            int responseCode = restClient.responseCode;
            // On 401 the token is refreshed once. If that succeeds, the same body is posted again
            // with a new client and the retry's response is returned whatever its status;
            // otherwise the 401 body becomes errorMessage.
            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)    //refresh the access token and retry the request
            {
                boolean success = false;
                try {
                    success = Utility.refreshAccessToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (success)						//try the request on server again
                {
                    restClient = new RestClient(url);
                    jsonResult = restClient.postJson(url, postParams);
                } else {
                    activity.errorMessage = "" + jsonResult;
                }

            }
            //on error during request, set the error
            else if (responseCode == 422) {
                // A 422 body is walked key by key, and nested objects contribute their inner
                // values. Each value overwrites errorMessage, so only the last one visited is
                // shown: {"email":"bad","errors":{"phone":"short"}} ends with "short" when the
                // keys come in that order.
                try {
                    Iterator itr = jsonResult.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        if (jsonResult.get(key) instanceof JSONObject) {
                            JSONObject itemObj = (JSONObject) jsonResult.get(key);
                            Iterator itr2 = itemObj.keys();
                            while (itr2.hasNext()) {
                                activity.errorMessage = "" + itemObj.get((String) itr2.next());
                            }
                        } else {
                            activity.errorMessage = "" + jsonResult.get(key);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonResult;

    }


    @Override
    public void onClick(View view) {   //handle user interaction with the buttons
        // valid collects every failed check, so all offending fields are marked in one tap; only
        // an empty message returns at once.
        boolean valid = true;


        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sendMail:
                if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    inputMethodManager.hideSoftInputFromWindow(nameField.getApplicationWindowToken(), 0);
                    if (messageField.getText().toString().trim().length() == 0)     //check if the message is typed
                    {
                        focusLayout.requestFocus();
                        // The error text is a single space, so the field is marked without a
                        // written message.
                        messageField.setError(" ");
                        return;
                    } else messageField.setError(null);
                    nameField.setError(null);
                    phoneField.setError(null);
                    emailField.setError(null);
                    if (Utility.getRefreshToken().trim().length() == 0)            //validate the contact fields when not logged in
                    {
                        String name = nameField.getText().toString().trim();
                        String phone = phoneField.getText().toString().trim();
                        String email = emailField.getText().toString().trim();
                        if (name.equalsIgnoreCase("")) {
                            focusLayout.requestFocus();
                            nameField.setError(getString(R.string.car_mail_message));
                            valid = false;
                        }
                        if (phone.length() == 0) {
                            focusLayout.requestFocus();
                            phoneField.setError(getString(R.string.car_mail_message));
                            valid = false;
                        } else {
                            if (phone.length() > 0) {
                                // Separators are stripped before the phone pattern check: the
                                // character class removes '-', '+', '_' and whitespace, so "+12
                                // 34-5" is tested as "12345".
                                String format = phone.replaceAll("[-+_\\s+]", "");
                                Matcher zipCodeMatcher = Utility.phoneRegex.matcher(format);
                                if (!zipCodeMatcher.matches()) {
                                    focusLayout.requestFocus();
                                    phoneField.setError(getString(R.string.car_mail_message));
                                    valid = false;
                                }
                            }
                        }
                        if (email.equalsIgnoreCase("") || !Utility.emailPattern.matcher(email).matches()) {
                            focusLayout.requestFocus();
                            emailField.setError(getString(R.string.car_mail_message));
                            valid = false;
                        }

                    }
                    // With the exchange switch on, exchangeIdView must show an identifier;
                    // otherwise dialogLayout is highlighted and the row checks are skipped. Make,
                    // model and kilometers must be non-blank, and a year other than "-" must lie
                    // between 1900 and the next calendar year, so 1899 fails and the current year
                    // plus one passes.
                    if (exchangeSwitch.isChecked()) {
                        if (exchangeIdView.getText().toString().trim().length() == 0) {
                            dialogLayout.setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                            valid = false;
                        } else {
                            for (int x = 0; x < exchangeItemsLayout.getChildCount(); x++) {
                                View childView = exchangeItemsLayout.getChildAt(x);
                                TextInputLayout textInputLayout = (TextInputLayout) ((LinearLayout) childView).findViewById(R.id.txtInptLyout);
                                AutoCompleteTextView itemNameEdittext = (AutoCompleteTextView) textInputLayout.findViewById(R.id.edtExcnmval);
                                if ((itemNameEdittext.getTag().toString().equalsIgnoreCase("make") || itemNameEdittext.getTag().toString().equalsIgnoreCase("model") || itemNameEdittext.getTag().toString().equalsIgnoreCase("kilometers"))
                                        && itemNameEdittext.getText().toString().trim().length() == 0) {
                                    textInputLayout.setError(" ");
                                    valid = false;
                                    continue;
                                }

                                if (itemNameEdittext.getTag().toString().equalsIgnoreCase("year")) {
                                    if (itemNameEdittext.getText().toString().trim().length() == 0) {
                                        textInputLayout.setError(" ");
                                        valid = false;
                                        continue;
                                    }

                                    if (itemNameEdittext.getText().toString().trim().length() > 0 && !itemNameEdittext.getText().toString().trim().equalsIgnoreCase("-")) {
                                        int exYear = Integer.parseInt(itemNameEdittext.getText().toString());
                                        if (exYear > (Calendar.getInstance().get(Calendar.YEAR) + 1) || exYear < 1900) {
                                            textInputLayout.setError(" ");
                                            valid = false;
                                            continue;
                                        }
                                    }

                                }
                            }
                        }

                    }
                    // SendmailServer is started without being stored in adDataTask, so onDestroy
                    // does not cancel it.
                    if (valid) {
                        new SendmailServer().execute(new String[0]);
                    }
                } else Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                break;

            case R.id.tvspiner:            //trigger when the spinner head is clicked..
            case R.id.tvspinerval:
            case R.id.rlexchoisespiner:
                // The spinner head acts only for a logged-in user. With ads loaded it opens the
                // spinner when online; with none loaded but the spinner enabled by the counting
                // pass, it starts the loading pass, whose onPostExecute opens the spinner.
                if (Utility.getRefreshToken().length() > 0) {
                    if (exchangeAds.size() > 0) {
                        if (InternetConnectionChangeReceiver.isNetworkAvailable()) exchangeSpinner.performClick();
                    } else if (exchangeSpinner.isEnabled()) adDataTask = new GetOwnAdsData(false).execute(new String[0]);
                }
                break;

            case R.id.tvdialog:            //trigger when the dialog is clicked on header or the value
            case R.id.tvdialogval:
            case R.id.rlexchoisedialog:

                // The identifier dialog is prefilled with the current exchangeIdView text, with
                // the cursor at its end. OK trims the input and closes the dialog, and for a
                // non-empty value looks the identifier up through GetSpecificAdData with its
                // default site code NA; an empty value just closes the dialog.
                final Dialog dialog = new Dialog(this, R.style.SimpleDialogLight);
                dialog.contentView(R.layout.dialog_search_id_for_exchange);
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText idText = (EditText) dialog.findViewById(R.id.edtSearchId);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.title_name);
                dialogTitle.setText(getResources().getString(R.string.regno_id));
                TextView infoText = (TextView) dialog.findViewById(R.id.tvMsg_name);
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.search_reg_id_msg));
                idText.setHint(getResources().getString(R.string.emptyExchsrchIdMsg));
                idText.setText("" + exchangeIdView.getText());
                idText.setSelection(("" + exchangeIdView.getText()).length());

                dialog.findViewById(R.id.iv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String regNo = idText.getText().toString().trim();
                        dialog.dismiss();
                        if (regNo.length() > 0) {
                            if (InternetConnectionChangeReceiver.isNetworkAvailable())
                                adDataTask = new GetSpecificAdData(regNo).execute(new String[0]);
                            else
                                Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The keyboard's enter (IME_NULL) or done action acts like the OK button.
                idText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                            dialog.findViewById(R.id.iv_ok).performClick();
                            return true;
                        }
                        return false;
                    }
                });
                // The keyboard is shown with the dialog, and the window resizes around it.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                dialog.show();
                break;

        }
    }


    /**
     * Shows loadingLayout, calls sendLead off the main thread and then reports the outcome. A
     * response without "success" shows errorMessage or a generic text; success true toasts the
     * server message, logs the lead and closes the screen; success false toasts errorMessage.
     */
    public class SendmailServer extends AsyncTask           //send the lead in the background
    {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public final Object doInBackground(Object[] objects) {
            try {
                errorMessage = "";
                mailResult = sendLead(CarAdViewMail.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            // doInBackground always returns null, so the String cast passes.
            super.onPostExecute((String) o);
            loadingLayout.setVisibility(View.GONE);           //hide progress, then check if sending succeeded

            if (mailResult == null || mailResult.has("success") == false) {
                if (errorMessage != null && errorMessage.length() > 0)
                    Utility.showMessageDialog(CarAdViewMail.this, errorMessage);
                else
                    Utility.showMessageDialog(CarAdViewMail.this, getString(R.string.unabletosentmail));
            } else {
                try {
                    if (mailResult.getBoolean("success"))           //show message and close if is successful
                    {
                        String message = mailResult.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();


                        // The logged bundle combines item extras from the launching intent with
                        // carMake and carModel; getStringExtra gives null for any extra that is
                        // absent.
                        final String itemId = getIntent().getStringExtra("item_id");
                        final String itemName = getIntent().getStringExtra("item_name");
                        final String itemCategory = getIntent().getStringExtra("item_category");
                        final String yearModel = getIntent().getStringExtra("year_model");
                        final String price = getIntent().getStringExtra("price");
                        final String seller = getIntent().getStringExtra("seller");

                        Bundle params = MyApplication.buildItemBundle(itemName, itemCategory,
                                carMake, carModel, yearModel, seller, price, itemId);
                        params.putString("lead_type", "contact_form");
                        MyApplication.logEvent(params, "generate_lead");
                        MyApplication.trackEvent("Liidi", "S\u00e4hk\u00f6postiApp", "");
                        finish();
                    } else {
                        // With success false the toast shows errorMessage, which is empty unless
                        // sendLead set it.
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Replaces the trade-in rows with blank, editable ones, one per key. Each AutoCompleteTextView
     * is tagged with its key, so sendLead, onClick and the listeners here can find it with
     * findViewWithTag. It is called from onCreate and when a non-numeric identifier finds no ad.
     */
    public final void rebuildExchangeFields()               //add the exchange car fields to the UI layout
    {
        exchangeItemsLayout.removeAllViews();


        for (int x = 0; x < exchangeLabels.size(); x++) {
            LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_exchangenameitemval, null); //prepare the item field layout
            TextView textView = (TextView) itemLayout.findViewById(R.id.tvExcnmlabel);                            //get the UI text and edittext from new layout
            AutoCompleteTextView editText = (AutoCompleteTextView) itemLayout.findViewById(R.id.edtExcnmval);

            TextInputLayout textInputLayout = (TextInputLayout) itemLayout.findViewById(R.id.txtInptLyout);
            // Price is the only field whose hint has no suffix and whose label has no red star.
            if (((String) exchangeKeys.get(x)).equalsIgnoreCase("price"))
                textInputLayout.setHint("" + exchangeLabels.get(x));
            else
                textInputLayout.setHint(exchangeLabels.get(x) + " (pakollinen)");
            // The make field starts suggesting after one typed character. Choosing a suggestion
            // drops the selected make id, the old models and the model text, then looks the name
            // up in makeNames to take the id at the same index in makeIds and load that make's
            // models. The model row is found by its tag, which every row gets before a selection
            // can happen.
            if (((String) exchangeKeys.get(x)).equalsIgnoreCase("make")) {
                editText.setAdapter(makeAdapter);
                editText.setThreshold(1);
                editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        selectedMakeId = "";
                        modelNames.clear();
                        modelIds.clear();
                        ((AutoCompleteTextView) exchangeItemsLayout.findViewWithTag("model")).setText("");
                        String make = "" + adapterView.getItemAtPosition(i);
                        int index = makeNames.indexOf(make);
                        if (index > -1) {
                            selectedMakeId = "" + makeIds.get(index);
                            if (InternetConnectionChangeReceiver.isNetworkAvailable()) new GetModelData().execute(new String[0]);
                            else
                                Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
            if (((String) exchangeKeys.get(x)).equalsIgnoreCase("model")) {
                editText.setAdapter(modelAdapter);
                editText.setThreshold(1);
                // The model field resolves the make when it gains focus: with no id selected, the
                // make text is matched exactly against makeNames. Models are fetched when an id is
                // known and the list is empty or belongs to another make; for example, lastMakeId
                // "12" with selectedMakeId "15" reloads.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b) return;
                        textInputLayout.setError(null);
                        if (selectedMakeId.trim().length() == 0) {
                            String make = ((AutoCompleteTextView) exchangeItemsLayout.findViewWithTag("make")).getText().toString();
                            int index = makeNames.indexOf(make);
                            if (index > -1) selectedMakeId = "" + makeIds.get(index);
                        }
                        // load the models when the make is known and they are missing or stale
                        if (selectedMakeId.trim().length() > 0 && (modelNames.size() == 0 || !lastMakeId.equals(selectedMakeId))) {
                            if (InternetConnectionChangeReceiver.isNetworkAvailable()) new GetModelData().execute(new String[0]);
                            else
                                Toast.makeText(CarAdViewMail.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }

            // The tag is the key itself; the listeners and sendLead compare tags
            // case-insensitively.
            editText.setTag(exchangeKeys.get(x));

            try {                       //fill the field with labels and input settings
                if (((String) exchangeKeys.get(x)).equalsIgnoreCase("make") || ((String) exchangeKeys.get(x)).equalsIgnoreCase("model") || ((String) exchangeKeys.get(x)).equalsIgnoreCase("year") || ((String) exchangeKeys.get(x)).equalsIgnoreCase("kilometers")) {
                    textView.setText("*" + exchangeLabels.get(x), TextView.BufferType.SPANNABLE);
                    ((Spannable) textView.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else textView.setText("" + exchangeLabels.get(x));

                // Price accepts digits only, up to seven characters, shows the layout's unit view
                // and clears its error on any edit.
                if (((String) exchangeKeys.get(x)).equalsIgnoreCase("price")) {
                    ((TextView) itemLayout.findViewById(R.id.tvExcunit)).setVisibility(View.VISIBLE);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            editText.setError(null);
                        }
                    });

                }
                // Kilometers also takes up to seven digits, with "km" as its visible unit.
                if (((String) exchangeKeys.get(x)).equalsIgnoreCase("kilometers")) {
                    ((TextView) itemLayout.findViewById(R.id.tvExcunit)).setVisibility(View.VISIBLE);
                    ((TextView) itemLayout.findViewById(R.id.tvExcunit)).setText("km");
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            editText.setError(null);
                        }
                    });


                }
                // Year allows four digits; its unit is made invisible rather than gone, so the row
                // keeps the same spacing.
                if (((String) exchangeKeys.get(x)).equalsIgnoreCase("year")) {
                    ((TextView) itemLayout.findViewById(R.id.tvExcunit)).setVisibility(View.INVISIBLE);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                }
                // Every row except model gets this listener, because a view holds one focus
                // listener and the model row already has its own. On losing focus, an empty make,
                // kilometers or year row is marked, and a digit-only year outside 1900 to next
                // year is marked; gaining focus clears the mark.
                if (!((String) exchangeKeys.get(x)).equalsIgnoreCase("model")) {
                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if (b) {
                                textInputLayout.setError(null);
                                return;
                            }
                            String tag = "" + view.getTag();
                            String value = ((AutoCompleteTextView) view).getText().toString().trim();
                            if (value.length() == 0) {
                                if (tag.equalsIgnoreCase("make") || tag.equalsIgnoreCase("kilometers") || tag.equalsIgnoreCase("year"))
                                    textInputLayout.setError(" ");
                            } else if (tag.equalsIgnoreCase("year") && value.matches("[0-9]+")) {
                                int exYear = Integer.parseInt(value);
                                if (exYear > (Calendar.getInstance().get(Calendar.YEAR) + 1) || exYear < 1900)
                                    textInputLayout.setError(" ");
                                else textInputLayout.setError(null);
                            }
                        }
                    });
                }

                // The last key is price, so only the price row gets the done action.
                if (x == exchangeLabels.size() - 1)
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);        //last field gets the done action
                // addView is inside the try, so a row whose setup throws is left out of the
                // layout.
                exchangeItemsLayout.addView(itemLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Spinner adapter over exchangeAds. Rows with empty attachments are site headers drawn bold,
     * grey and 12sp, with a no-op click listener that consumes taps on them; ad rows use the
     * default face, black and 16sp. A new row view is inflated on every call, and holder refers
     * only to the last one.
     */
    public class ExchangeAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Viewholder holder;

        public ExchangeAdapter() {
            inflater = LayoutInflater.from(CarAdViewMail.this);
        }

        @Override
        public int getCount() {
            return exchangeAds.size();
        }

        @Override
        public Object getItem(int i) {
            return exchangeAds.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = inflater.inflate(R.layout.layout_spinerexchagelist, null);
            holder = new Viewholder();
            holder.label = ((TextView) view.findViewById(R.id.txtExLbl));
            holder.label.setTag(holder);
            holder.label.setText(((BeanExchangecarMailview) exchangeAds.get(i)).sender);
            if (((BeanExchangecarMailview) exchangeAds.get(i)).attachments.length() == 0)           //if taltanix/nettimoto header, bold
            {
                holder.label.setTypeface(Typeface.DEFAULT_BOLD);
                holder.label.setTextColor(getResources().getColor(R.color.graytext));
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                view.setOnClickListener(new View.OnClickListener() {     //consume click on header rows
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {

                holder.label.setTypeface(Typeface.DEFAULT);
                holder.label.setTextColor(getResources().getColor(R.color.black));
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            return view;
        }

        public class Viewholder {
            public TextView label;
        }

    }

    /**
     * ArrayAdapter over makeSuggestions whose filter does a case-insensitive prefix match against
     * makeNames, so typing "ab" offers "Abx" and "ABy" but not "Cab". publishResults puts the
     * matches into makeSuggestions; with no match, or a null constraint (count 0), the list is
     * emptied and the data set invalidated.
     */
    public class CustomMakeNameAdapter extends ArrayAdapter<String> {
        public CustomMakeNameAdapter(Context context, int resource, int textViewResourceId, ArrayList mItems) {
            super(context, resource, textViewResourceId, mItems);

        }

        @Override
        public final Filter getFilter() {
            Filter myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        makeBuffer = new ArrayList();
                        for (Object tag : makeNames) {
                            if (tag.toString().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                makeBuffer.add(tag);
                            }
                        }
                        filterResults.values = makeBuffer;
                        filterResults.count = makeBuffer.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    makeSuggestions.clear();
                    if (results != null && results.count > 0) {
                        makeSuggestions.addAll((ArrayList) results.values);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

            };
            return myFilter;
        }

    }

    /**
     * Same prefix filter as CustomMakeNameAdapter, drawing candidates from modelNames into
     * modelSuggestions through modelBuffer.
     */
    public class CustomModleNameAdapter extends ArrayAdapter<String> {
        public ArrayList items;

        public CustomModleNameAdapter(Context context, int resource, int textViewResourceId, ArrayList mItems) {
            super(context, resource, textViewResourceId, mItems);

        }

        @Override
        public final Filter getFilter() {
            Filter myFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        modelBuffer = new ArrayList();
                        for (Object tag : modelNames) {
                            if (tag.toString().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                                modelBuffer.add(tag);
                            }
                        }
                        filterResults.values = modelBuffer;
                        filterResults.count = modelBuffer.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    modelSuggestions.clear();
                    if (results != null && results.count > 0) {
                        modelSuggestions.addAll((ArrayList) results.values);
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

            };
            return myFilter;
        }
    }

    /**
     * Loads all makes from the options endpoint behind a cancelable, transparent loading dialog.
     * Names and ids are collected in parallel buffers and replace makeNames and makeIds only when
     * the array is non-empty, so a failed or empty response keeps the previous lists. The returned
     * count decides whether onPostExecute refreshes makeAdapter or sets makesAvailable to false.
     */
    public class GetMakeData extends AsyncTask           //load the list of makes
    {
        public android.app.Dialog progressDialog;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();


        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String url, response;
            JSONArray jsonArray = null;
            ArrayList makesBuffer = new ArrayList();
            ArrayList idBufffer = new ArrayList();

            try {
                url = Url.optionsUrl + "make";
                RestClient restClient = new RestClient(url);
                response = restClient.fetchJsonArrayString(url);     //get the response from the request
                try {
                    jsonArray = new JSONArray("" + response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject makeObj = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing name or id, so every entry
                        // still adds one item to each buffer and the two stay paired.
                        String makeName = makeObj.optString("name");
                        String makeId = makeObj.optString("id");
                        makesBuffer.add(makeName);
                        idBufffer.add(makeId);
                    }
                    // Both lists are cleared and refilled together to keep their indexes aligned.
                    makeNames.clear();
                    makeIds.clear();
                    makeNames.addAll(makesBuffer);
                    makeIds.addAll(idBufffer);

                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return makesBuffer.size();
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((Integer) o);
            progressDialog.dismiss();
            loadingLayout.setVisibility(View.GONE);
            if ((Integer) o > 0) makeAdapter.notifyDataSetChanged();
            else makesAvailable = false;
        }
    }

    /**
     * Loads the models of selectedMakeId while loadingLayout is visible. It records the id in
     * lastMakeId before the request, so the model field's focus check can tell whether the list
     * matches the make. Lists are replaced only by a non-empty response, and the returned size is
     * that of modelNames afterwards.
     */
    public class GetModelData extends AsyncTask           //load the models of the selected make
    {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadingLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public final Object doInBackground(Object[] objects) {
            String url, response;
            JSONArray jsonArray = null;

            try {
                lastMakeId = selectedMakeId;
                url = Url.optionsUrl + "model?makeId=";
                // With no make selected, the URL ends in "makeId=" with no value.
                if (selectedMakeId.length() > 0) {
                    url += selectedMakeId;
                }

                RestClient restClient = new RestClient(url);
                response = restClient.fetchJsonArrayString(url);     //get the response from the request

                try {
                    jsonArray = new JSONArray("" + response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList names = new ArrayList();
                    ArrayList ids = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject modelObj = jsonArray.getJSONObject(i);
                        String modelId = modelObj.optString("id");
                        // An id such as "3,4" is skipped together with its name, keeping the two
                        // lists aligned.
                        if (!modelId.contains(",")) {
                            String modelName = modelObj.optString("name");
                            names.add(modelName);
                            ids.add(modelId);
                        }

                    }
                    modelNames = names;
                    modelIds = ids;
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return modelNames.size();
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute((Integer) o);           //hide progress bar
            loadingLayout.setVisibility(View.GONE);
            if ((Integer) o > 0) modelAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Runs in one of two modes over the site codes NA, NM and NV, in that order. With countOnly,
     * the count endpoint's total becomes a page count per site; without it, the stored page counts
     * are used to fetch every page into exchangeAds. doInBackground returns the sum of the three
     * page counts, and onPostExecute enables the spinner when ads or pages exist.
     */
    public class GetOwnAdsData extends AsyncTask           //load the user's own ads for the exchange spinner
    {
        public android.app.Dialog progressDialog;
        public final boolean countOnly;

        public GetOwnAdsData(boolean countOnly) {
            this.countOnly = countOnly;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(true);
            progressDialog.show();

        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // The list is replaced in both modes, so after a counting pass the spinner has no
            // entries until the loading pass runs.
            exchangeAds = new ArrayList();

            taltanixPages = loadAdPages("NA", countOnly);
            nettimotoPages = loadAdPages("NM", countOnly);
            nettiannePages = loadAdPages("NV", countOnly);
            return (taltanixPages + nettimotoPages + nettiannePages);
        }

        /**
         * Handles one site code: it chooses the count URL, the header text and the previously
         * stored page count. An unknown code keeps an empty URL and a page count of 0.
         */
        public final int loadAdPages(String siteCode, boolean countOnly) {
            String url = "";
            String headerText = "";
            int pageCount = 0;

            if ("NA".equalsIgnoreCase(siteCode)) {
                url = Url.carSearchCountUrl + "?uuid=" + Utility.getUuid() + "&adType=forsale";
                headerText = "Taltanix";
                pageCount = taltanixPages;
            } else if ("NM".equalsIgnoreCase(siteCode)) {
                url = Url.bikeSearchCountUrl + "?uuid=" + Utility.getUuid() + "&adType=forsale";
                headerText = "Nettimoto";
                pageCount = nettimotoPages;
            } else if ("NV".equalsIgnoreCase(siteCode)) {
                url = Url.boatSearchCountUrl + "?uuid=" + Utility.getUuid() + "&adType=forsale";
                headerText = "Nettivene";
                pageCount = nettiannePages;
            }

            // Counting mode: a total of 120 with 50 rows per page gives ceil(2.4) = 3 pages, and a
            // total of 0 gives 0. A non-200 status or an exception keeps the previously stored
            // count.
            if (countOnly) {
                try {
                    RestClient restClient = new RestClient(url);
                    restClient.fetchJsonObject();
                    if (restClient.responseCode == HttpURLConnection.HTTP_OK) {
                        int count = new JSONObject(restClient.responseBody).getInt("total");
                        if (count > 0)
                            pageCount = (int) Math.ceil((count / (double) pageSize));
                        else
                            pageCount = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Loading mode fetches pages 1 to pageCount and skips a null or empty page. The
                // site's header row is added just before the items of page 1, so a site whose
                // first page is empty gets no header.
                for (int pageNo = 1; pageNo <= pageCount; pageNo++) {
                    try {

                        JSONArray jsonArray;
                        JSONObject postParams = new JSONObject();
                        postParams.put("rows", pageSize);
                        postParams.put("page", "" + pageNo);
                        postParams.put("uuid", Utility.getUuid());
                        postParams.put("adType", "forsale");

                        jsonArray = fetchAdPage(CarAdViewMail.this, postParams, siteCode);

                        if (jsonArray == null || jsonArray.length() <= 0)
                            continue;

                        if (pageNo == 1) {

                            // Header rows have empty attachments, which ExchangeAdapter and the
                            // spinner listener use to tell them apart from ads; their subject and
                            // sentDate are "0".
                            BeanExchangecarMailview exchangecarMailview = new BeanExchangecarMailview();
                            exchangecarMailview.subject = "0";
                            exchangecarMailview.attachments = new JSONArray();
                            exchangecarMailview.sender = headerText;
                            exchangecarMailview.sentDate = "0";
                            exchangeAds.add(exchangecarMailview);
                        }

                        for (int i = 0; i < jsonArray.length(); i++)             //iterate through every listed car
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String title = "";
                            // Each ad becomes a row whose subject is the ad id, sender a display
                            // title, sentDate the site code and attachments a list of
                            // name/text/value objects in the order make, model, kilometers, year,
                            // price. Make is added only when it is an object and kilometers only
                            // when the key exists; model, year and price are always present, with
                            // "" or 0 for missing values. A make "Abx" and model "Q" with year 0
                            // give the title "Abx Q ".
                            BeanExchangecarMailview exchangecarMailview = new BeanExchangecarMailview();
                            exchangecarMailview.subject = jsonObject.getString("id");
                            JSONArray attachments = new JSONArray();
                            JSONObject exMailView = new JSONObject();

                            String make = "";
                            if (jsonObject.has("make") && (JSONObject.NULL != jsonObject.get("make")) && jsonObject.get("make") instanceof JSONObject) {
                                make = jsonObject.getJSONObject("make").getString("name");
                                exMailView.put("name", "make");
                                exMailView.put("text", "Merkki");
                                exMailView.put("value", "" + make);
                                attachments.put(exMailView);
                                title += make + " ";
                            }

                            String model = "";
                            if (jsonObject.has("model") && (JSONObject.NULL != jsonObject.get("model")) && jsonObject.get("model") instanceof JSONObject) {
                                model = jsonObject.getJSONObject("model").getString("name");
                            }
                            exMailView = new JSONObject();
                            exMailView.put("name", "model");
                            exMailView.put("text", "Malli");
                            exMailView.put("value", "" + model);
                            title += model + " ";
                            attachments.put(exMailView);

                            int kilometers = 0;
                            if (jsonObject.has("kilometers")) {
                                kilometers = jsonObject.optInt("kilometers", 0);
                                exMailView = new JSONObject();
                                exMailView.put("name", "kilometers");
                                exMailView.put("text", "Mittarilukema");
                                exMailView.put("value", kilometers);

                                attachments.put(exMailView);
                            }

                            int year = jsonObject.optInt("year", 0);
                            exMailView = new JSONObject();
                            exMailView.put("name", "year");
                            exMailView.put("text", "Vuosimalli");
                            exMailView.put("value", year);
                            // The year in brackets is appended only for a positive year.
                            if (year > 0)
                                title += "(" + year + ")";

                            attachments.put(exMailView);

                            int price = jsonObject.optInt("price", 0);
                            exMailView = new JSONObject();
                            exMailView.put("name", "price");
                            exMailView.put("text", "Vaihdokin arvo");
                            exMailView.put("value", price);
                            attachments.put(exMailView);

                            exchangecarMailview.attachments = attachments;
                            exchangecarMailview.sender = title;
                            exchangecarMailview.sentDate = siteCode;

                            exchangeAds.add(exchangecarMailview);
                        }
                    } catch (Exception e) {
                        // A page that fails to load or parse is printed, and the loop moves on to
                        // the next page.
                        e.printStackTrace();
                    }
                }
            }
            // In loading mode the stored count is returned unchanged.
            return pageCount;
        }

        /**
         * The label is reset in both modes. The adapter is set and the spinner enabled when ads
         * were loaded or any site has pages; after the loading pass the spinner is opened at once
         * unless the activity is finishing.
         */
        @Override
        public final void onPostExecute(Object count) {
            super.onPostExecute((Integer) count);
            progressDialog.dismiss();
            spinnerLabel.setText(getResources().getString(R.string.valitsekohde));


            if (exchangeAds.size() > 0 || ((Integer) count) > 0) {
                exchangeSpinner.setAdapter(new ExchangeAdapter());
                spinnerLabel.setTextColor(getResources().getColor(R.color.black));
                spinnerLayout.setAlpha(1.0f);
                exchangeSpinner.setEnabled(true);
                if (exchangeAds.size() > 0 && exchangeSpinner != null && !isFinishing())
                    exchangeSpinner.performClick();
            }


        }


    }

    /**
     * Looks up one ad by id or registration number on the site chosen by siteCode (NM and NV pick
     * their own search URL, any other code the car one) and turns the first result into trade-in
     * rows. identifier comes from the spinner (an ad id) or from the dialog (typed text), and the
     * progress dialog cannot be cancelled while the lookup runs.
     */
    public class GetSpecificAdData extends AsyncTask           //load the fields of one exchange ad by id or registration number
    {
        public android.app.Dialog progressDialog;
        public final String identifier;
        public String title = "";
        public String errorText = "";
        public JSONArray adFields = new JSONArray();
        public String siteCode = "NA";


        public GetSpecificAdData(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(CarAdViewMail.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public final Object doInBackground(Object[] objects) {
            try {
                // The identifier is URL-encoded as UTF-8 and passed as identificationList; only
                // the first array element is used.
                String url = ("NM".equalsIgnoreCase(siteCode) ? Url.bikeSearchUrl : ("NV".equalsIgnoreCase(siteCode) ? Url.boatSearchUrl : Url.carSearchUrl)) + "?identificationList=" + URLEncoder.encode(identifier, "UTF-8");
                RestClient restClient = new RestClient(url);
                String responseBody = restClient.fetchJsonArrayString(url);
                // The body is parsed as an array before its status is checked, so a body that is
                // not an array ends in the catch below, and the task returns null with no error
                // text.
                JSONArray jsonArray = new JSONArray("" + responseBody);
                JSONObject jsonObject = null;
                if (jsonArray.length() > 0) {
                    jsonObject = jsonArray.getJSONObject(0);
                }

                // On 401 a token refresh is attempted, any failure is printed, and the request is
                // repeated once.
                if (restClient.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)    //refresh the access token and retry the request
                {
                    try {
                        Utility.refreshAccessToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    restClient = new RestClient(url);
                    responseBody = restClient.fetchJsonArrayString(url);
                    jsonArray = new JSONArray("" + responseBody);
                    if (jsonArray.length() > 0)
                        jsonObject = jsonArray.getJSONObject(0);

                }

                // No result or a non-200 status leaves adFields empty; a 404 whose first element
                // carries "error" keeps that text for onPostExecute.
                if (jsonObject == null || restClient.responseCode != HttpURLConnection.HTTP_OK) {
                    if (restClient.responseCode == HttpURLConnection.HTTP_NOT_FOUND && jsonObject != null && jsonObject.has("error"))   //keep the error message from the server
                    {
                        errorText = jsonObject.getString("error");
                    }
                } else {
                    // The fields are built the same way as the ad rows in loadAdPages, and title
                    // collects "make model (year)" for the spinner label.
                    JSONArray attachments = new JSONArray();
                    JSONObject exMailView = new JSONObject();
                    String make = "";
                    if (jsonObject.has("make") && (JSONObject.NULL != jsonObject.get("make")) && jsonObject.get("make") instanceof JSONObject) {
                        make = jsonObject.getJSONObject("make").getString("name");
                        exMailView.put("name", "make");
                        exMailView.put("text", "Merkki");
                        exMailView.put("value", "" + make);
                        attachments.put(exMailView);
                        title += make + " ";
                    }

                    String model = "";
                    if (jsonObject.has("model") && (JSONObject.NULL != jsonObject.get("model")) && jsonObject.get("model") instanceof JSONObject) {
                        model = jsonObject.getJSONObject("model").getString("name");
                    }
                    exMailView = new JSONObject();
                    exMailView.put("name", "model");
                    exMailView.put("text", "Malli");
                    exMailView.put("value", "" + model);
                    title += model + " ";
                    attachments.put(exMailView);

                    int kilometers = 0;
                    if (jsonObject.has("kilometers")) {
                        kilometers = jsonObject.optInt("kilometers", 0);
                        exMailView = new JSONObject();
                        exMailView.put("name", "kilometers");
                        exMailView.put("text", "Mittarilukema");
                        exMailView.put("value", kilometers);

                        attachments.put(exMailView);
                    }

                    int year = jsonObject.optInt("year", 0);
                    exMailView = new JSONObject();
                    exMailView.put("name", "year");
                    exMailView.put("text", "Vuosimalli");
                    exMailView.put("value", year);
                    if (year > 0)
                        title += "(" + year + ")";

                    attachments.put(exMailView);

                    int price = jsonObject.optInt("price", 0);
                    exMailView = new JSONObject();
                    exMailView.put("name", "price");
                    exMailView.put("text", "Vaihdokin arvo");
                    exMailView.put("value", price);
                    attachments.put(exMailView);

                    adFields = attachments;
                    return "ok";
                }
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * With fields, the blank rows are replaced by prefilled ones, and exchangeRegNo,
         * exchangeSite and exchangeIdView take this identifier and site. Without fields, an error
         * dialog is shown, and a non-numeric identifier is kept as a typed registration number
         * with the NA site name, with blank rows rebuilt for manual entry.
         */
        @Override
        public final void onPostExecute(Object status) {
            super.onPostExecute((String) status);
            progressDialog.dismiss();

            if (adFields.length() > 0) {
                exchangeItemsLayout.removeAllViews();
                spinnerLabel.setText(title);       //show name on top
                exchangeRegNo = identifier;
                // The site name sent by sendLead comes from siteCode: NM and NV have their own
                // names, and any other code falls back to the NA site's name.
                exchangeSite = "NM".equalsIgnoreCase(siteCode) ? "Nettimoto" : ("NV".equalsIgnoreCase(siteCode) ? "Nettivene" : "Taltanix");
                exchangeIdView.setText("" + exchangeRegNo);
                dialogLayout.setBackgroundColor(getResources().getColor(R.color.white));       //clear the highlight

                for (int x = 0; x < adFields.length(); x++) {

                    LinearLayout itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_exchangenameitemval, null); //prepare the item field layout
                    TextView unitView = (TextView) itemLayout.findViewById(R.id.tvExcunit);            //get the UI text and edittext from new layout
                    TextView textView = (TextView) itemLayout.findViewById(R.id.tvExcnmlabel);            //get the UI text and edittext from new layout
                    AutoCompleteTextView editText = (AutoCompleteTextView) itemLayout.findViewById(R.id.edtExcnmval);
                    TextInputLayout textInputLayout = (TextInputLayout) itemLayout.findViewById(R.id.txtInptLyout);
                    try {
                        String itemName = adFields.getJSONObject(x).getString("name");
                        String itemLabel = adFields.getJSONObject(x).getString("text");
                        String itemValue = adFields.getJSONObject(x).getString("value");
                        // A value of "0" is shown blank, so a missing kilometers, year or price
                        // appears empty and stays editable.
                        if ("0".equalsIgnoreCase(itemValue)) itemValue = "";
                        editText.setText(itemValue);
                        editText.setTag(itemName);                 //tag the field with its item name
                        if (itemName.equalsIgnoreCase("price"))
                            textInputLayout.setHint(itemLabel);
                        else
                            textInputLayout.setHint(itemLabel + " (pakollinen)");

                        if (itemName.equalsIgnoreCase("make") || itemName.equalsIgnoreCase("model") || itemName.equalsIgnoreCase("year") || itemName.equalsIgnoreCase("kilometers")) {
                            textView.setText("*" + itemLabel, TextView.BufferType.SPANNABLE);
                            ((Spannable) textView.getText()).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Required rows here only clear their error on gaining focus; unlike
                            // rebuildExchangeFields, nothing is checked when focus leaves.
                            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View view, boolean b) {
                                    if (b) {
                                        textInputLayout.setError(null);
                                    }

                                }
                            });

                        } else textView.setText(itemLabel);

                        if (itemName.equalsIgnoreCase("price")) {
                            unitView.setVisibility(View.VISIBLE);
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    editText.setError(null);
                                }
                            });

                        }
                        if (itemName.equalsIgnoreCase("kilometers")) {
                            unitView.setVisibility(View.VISIBLE);
                            unitView.setText("km");
                            // Only an empty kilometers field gets numeric input and a length
                            // limit, since a filled one is locked below.
                            if (itemValue.isEmpty()) {
                                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
                                editText.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        editText.setError(null);
                                    }
                                });

                            }

                        }
                        if (itemName.equalsIgnoreCase("year")) {

                            unitView.setVisibility(View.INVISIBLE);
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

                        }

                        // A field holding a value from the ad is made read-only, so the user fills
                        // in only what the ad lacks.
                        if (itemValue.trim().length() > 0) {
                            editText.setClickable(false);
                            editText.setKeyListener(null);
                            editText.setFocusable(false);
                            editText.setFocusableInTouchMode(false);
                        }

                        // Price is always the last field built, so it gets the done action.
                        if (x == adFields.length() - 1)
                            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);        //last field gets the done action
                        exchangeItemsLayout.addView(itemLayout);          //add item to the UI layout


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }

            } else {           //no ad found
                // The server's error text is preferred over the generic message.
                if (errorText != null && errorText.length() > 0)           //show error in dialog
                    Utility.showMessageDialog(CarAdViewMail.this, errorText);
                else Utility.showMessageDialog(CarAdViewMail.this, getResources().getString(R.string.nosuchexchangeid));
                // An identifier made only of digits, as from the spinner, is dropped after the
                // error. Any other identifier is kept as the exchange identifier, with blank rows
                // so the user can type in the vehicle details.
                if (!identifier.matches("^[0-9]*$")) {
                    exchangeIdView.setText(identifier);
                    exchangeRegNo = identifier.concat("");
                    exchangeSite = "Taltanix";
                    rebuildExchangeFields();
                }
            }


        }
    }

}
