/*
 * Shows a screen for reporting an ad: the user picks one report category from radio buttons split
 * across three tabs, may add a message, and sends both to the server. onCreate builds the tabs and
 * starts AsyncRadioByType, which loads the category titles and tags and fills the three groups and
 * the shared radioButtons array. checkedChangeListener uses that array to keep one choice checked
 * across all groups and stores its tag in reportType. The submit handler checks reportType, builds
 * a JSON body and runs SendReportAdToServer. That task retries once after a token refresh, then
 * shows either a success dialog that closes the screen or an error dialog.
 */
package com.taltanix.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.TextView;

import java.util.Iterator;

import org.json.JSONObject;

public class ReportAdActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * reportType holds the tag of the checked button, and "" means nothing is chosen; adId stays
     * "" unless the launching intent carries a reportAdId extra, and it is sent as is.
     */
    public String reportType="", adId="";
    public LayoutInflater layoutInflater;
    public ScrollView scrollView;
    public RadioGroup vehicleGroup, sellerGroup, otherGroup;
    public EditText messageEditText;
    /**
     * Filled in order by AsyncRadioByType: vehicle buttons first, then seller, then other. The
     * reset loop and checkedChangeListener dereference all 16 slots, so the three title arrays
     * together must supply exactly 16 entries.
     */
    public final RadioButton[] radioButtons = new RadioButton[16];
    /**
     * Set by showSuccessDialog so that its click listener can reach the dialog it built.
     */
    public Dialog dialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_ad);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is read only when present, so a missing intent or extras leaves adId as "".
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("reportAdId") != null) {
            setTheme(R.style.MyActivityTheme);
            adId = intent.getExtras().getString("reportAdId");
        }

        final String selReportTypeStr = getResources().getString(R.string.lbl_select_report_type);
        com.rey.material.widget.TextView selRptTV = findViewById(R.id.tvselreporttype);
        // BufferType.SPANNABLE makes getText() return a Spannable, so the cast below holds; the
        // span from 0 to 1 colors only the leading asterisk red.
        selRptTV.setText("* " + selReportTypeStr, android.widget.TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) selRptTV.getText();
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.draftred)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        scrollView = findViewById(R.id.svreport);
        vehicleGroup = findViewById(R.id.rgrptvehicinfo);
        sellerGroup = findViewById(R.id.rgrptsellerinfo);
        otherGroup = findViewById(R.id.rgrptother);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The first tab starts selected, so only the vehicle group is left visible by the GONE
        // calls below.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_report_vehicle)), true);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_report_seller)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_report_other)));

        messageEditText = findViewById(R.id.edtUserreportMsg);
        Button sendBtn = findViewById(R.id.btn_reportSubmit);
        sendBtn.setOnClickListener(this);
        Button resetBtn = findViewById(R.id.btn_reportReset);
        resetBtn.setOnClickListener(this);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs on the thread pool; its non-cancelable progress dialog covers the screen until
        // every radioButtons slot has been filled.
        new AsyncRadioByType().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        otherGroup.setVisibility(View.GONE);
        sellerGroup.setVisibility(View.GONE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard();
                // Position 1 shows the seller group and position 2 the other group; any other
                // position falls back to the vehicle group.
                if (tab.getPosition() == 1) {
                    vehicleGroup.setVisibility(View.GONE);
                    sellerGroup.setVisibility(View.VISIBLE);
                    otherGroup.setVisibility(View.GONE);
                } else if (tab.getPosition() == 2) {
                    vehicleGroup.setVisibility(View.GONE);
                    sellerGroup.setVisibility(View.GONE);
                    otherGroup.setVisibility(View.VISIBLE);
                } else {
                    vehicleGroup.setVisibility(View.VISIBLE);
                    sellerGroup.setVisibility(View.GONE);
                    otherGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        messageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // Clears any error shown on the field as soon as the user returns to it.
                    messageEditText.setError(null);
                }
            }
        });

        // Let the message field scroll on its own while it is being touched
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtUserreportMsg){
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    int action = event.getAction();
                    // ACTION_MASK strips the pointer index so that an up event is still recognised
                    // when several pointers are involved; the ScrollView gets its interception
                    // back only then.
                    if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event to the EditText, so text editing and its own
                // scrolling keep working.
                return false;
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow simply closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void hideKeyboard() {
        try {
            // Without a focused view there is no window token to pass, so the keyboard is left
            // alone.
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_reportSubmit) {
            hideKeyboard();
            // No request is built when the device reports no network; a short toast is shown
            // instead.
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                if (TextUtils.isEmpty(reportType.trim())) {
                    showErrorDialog(getResources().getString(R.string.err_select_reporttype));
                    // Highlights the category section; checkedChangeListener turns it white again
                    // once a category is chosen.
                    findViewById(R.id.llreportradiosec).setBackgroundColor(getResources().getColor(R.color.mdtryhighlight));
                    return;
                }
                JSONObject reportJsonObject = new JSONObject();
                try {
                    reportJsonObject.put("description", messageEditText.getText().toString());
                    reportJsonObject.put("reportType", reportType);
                    reportJsonObject.put("siteName", "Taltanix");
                    reportJsonObject.put("idAd", adId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The body carries the free text, the chosen tag, a fixed site name and the ad id.
                new SendReportAdToServer(reportJsonObject).execute();
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_reportReset) {
            hideKeyboard();
            // Unchecking fires checkedChangeListener with isChecked false, which does nothing, so
            // reportType has to be cleared by hand below.
            for (int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setCheckedImmediately(false);
            }
            messageEditText.setText("");
            reportType = "";
        }
    }

    /**
     * Posts the report on a background thread, blocking the screen with a progress dialog until
     * the reply arrives.
     */
    public class SendReportAdToServer extends AsyncTask<Void, Void, JSONObject> {
        public final JSONObject requestBody;
        public android.app.Dialog progressDialog;
        public JSONObject response;
        public String errorMessage;

        public SendReportAdToServer(JSONObject requestBody) {
            this.requestBody = requestBody;
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable and with a transparent background, the dialog keeps the user from
            // submitting twice while the request runs.
            progressDialog = new android.app.Dialog(ReportAdActivity.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final JSONObject doInBackground(Void... params) {
            try {
                RestClient restClient = new RestClient(Url.badAdUrl);
                response = restClient.postJson(Url.badAdUrl, requestBody);
                // Only the expired_token and invalid_token errors lead to a retry; any other error
                // response is passed on unchanged to onPostExecute.
                if (response.has("error")){
                    // Retry once after refreshing an expired or invalid token
                    if (response.getString("error").equalsIgnoreCase("expired_token") ||
                            response.getString("error").equalsIgnoreCase("invalid_token")){
                        boolean isTokenRefreshed = false;
                        try { isTokenRefreshed = Utility.refreshAccessToken(); }catch (Exception e){e.printStackTrace();}
                        if (isTokenRefreshed) {
                            restClient = new RestClient(Url.badAdUrl);
                            // The second reply replaces the first one and is not checked for token
                            // errors again, so there is at most one retry.
                            response = restClient.postJson(Url.badAdUrl, requestBody);
                        } else {
                            errorMessage = "" + response;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the first post throws, response is still null, and onPostExecute shows this
                // timeout text.
                errorMessage = getString(R.string.contimeout);
            }
            return response;
        }

        @Override
        public final void onPostExecute(JSONObject response) {
            progressDialog.dismiss();
            // A null reply means the request failed before any response was stored; with no error
            // text, nothing is shown.
            if (response == null) {
                if (errorMessage != null && errorMessage.length() > 0) {
                    showErrorDialog(errorMessage);
                }
                return;
            }
            try {
                // On success the server's message, or "" if it has none, goes into the success
                // dialog, and errorMessage is emptied so that no error dialog follows.
                if (response.has("success") && response.getBoolean("success")) {
                    String msg = "";
                    if (response.has("message")) {
                        msg = "" + response.getString("message");
                    }
                    errorMessage = "";
                    showSuccessDialog(ReportAdActivity.this, msg);
                } else {
                    // The error text is taken from the first field found in this order:
                    // error_description, error, invalid_parameters. For example,
                    // {"success":false,"error":"x"} gives "x".
                    if (response.has("error_description"))
                        errorMessage = response.getString("error_description");
                    else if (response.has("error"))
                        errorMessage = response.getString("error");
                    else if (response.has("invalid_parameters"))
                        errorMessage = response.getString("invalid_parameters");
                    else {
                        // Falls back to the value of the first key the iterator returns; an empty
                        // object {} has no keys and leaves the text "{}".
                        errorMessage = response.toString();
                        Iterator<String> keys = response.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            try {
                                errorMessage = "" + response.get(key);
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                if (errorMessage != null && errorMessage.length() > 0) {
                    showErrorDialog(errorMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the category radio buttons from resource arrays, keeping them hidden behind a
     * progress dialog until they are ready.
     */
    public class AsyncRadioByType extends AsyncTask<String, Void, String> {

        public String[] vehicleTitles, vehicleTags, sellerTitles, sellerTags, otherTitles, otherTags;

        public android.app.Dialog progressDialog;

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(ReportAdActivity.this, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final String doInBackground(String... params) {
            // Each title array is paired by index with its tag array, so every pair must have the
            // same length.
            vehicleTitles = getResources().getStringArray(R.array.arr_report_vehicle);
            vehicleTags = getResources().getStringArray(R.array.arr_report_vehicle_tag);

            sellerTitles = getResources().getStringArray(R.array.arr_report_seller);
            sellerTags = getResources().getStringArray(R.array.arr_report_seller_tag);

            otherTitles = getResources().getStringArray(R.array.arr_report_other);
            otherTags = getResources().getStringArray(R.array.arr_report_other_tag);

            return null;
        }

        @Override
        public final void onPostExecute(String strMsg) {
            super.onPostExecute(strMsg);
            RadioButton radioButton;
            // k keeps counting across all three loops, so it gives each button a global position
            // in radioButtons rather than a position within its group.
            int k = 0;
            for (int i = 0; i < vehicleTitles.length; i++) {
                radioButton = (RadioButton) layoutInflater.inflate(R.layout.row_report_radio_button, null);
                // A generated id gives each inflated button a unique id, which its RadioGroup
                // needs to keep track of it.
                radioButton.setId(View.generateViewId());
                radioButton.setText(vehicleTitles[i]);
                // The tag is the value sent as reportType when this button is checked.
                radioButton.setTag(vehicleTags[i]);
                radioButton.setChecked(false);
                // The shared listener replaces per-group exclusivity, so one check clears buttons
                // in the other groups too.
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
                vehicleGroup.addView(radioButton);
                radioButtons[k] = radioButton;
                k++;
            }

            for (int i = 0; i < sellerTitles.length; i++) {
                radioButton = (RadioButton) layoutInflater.inflate(R.layout.row_report_radio_button, null);
                radioButton.setId(View.generateViewId());
                radioButton.setText(sellerTitles[i]);
                radioButton.setTag(sellerTags[i]);
                radioButton.setChecked(false);
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
                sellerGroup.addView(radioButton);
                radioButtons[k] = radioButton;
                k++;
            }

            for (int i = 0; i < otherTitles.length; i++) {
                radioButton = (RadioButton) layoutInflater.inflate(R.layout.row_report_radio_button, null);
                radioButton.setId(View.generateViewId());
                radioButton.setText(otherTitles[i]);
                radioButton.setTag(otherTags[i]);
                radioButton.setChecked(false);
                radioButton.setOnCheckedChangeListener(checkedChangeListener);
                otherGroup.addView(radioButton);
                radioButtons[k] = radioButton;
                k++;
            }
            // Dismissed only after all buttons are added, so the user cannot reach an unfilled
            // radioButtons array.
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a titled dialog with a single OK button that just closes it.
     */
    public final void showErrorDialog(String message) {
        SimpleDialog.Builder dialogB = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        dialogB.message(message);
        dialogB.title(getString(R.string.taltanix));
        dialogB.positiveAction(getString(R.string.ok));
        final Dialog dialog = dialogB.build(this);
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the success dialog from a custom layout, reusing it with its share widgets hidden and
     * only the server's message shown.
     */
    public static void showSuccessDialog(final ReportAdActivity activity, String msg) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);

        LayoutInflater liDl = activity.getLayoutInflater();
        View logoutDlView = liDl.inflate(R.layout.dialog_adpostsuccss, null);

        com.rey.material.widget.TextView tv_logoutTitle = logoutDlView.findViewById(R.id.tv_okdialogtitle);
        tv_logoutTitle.setText(R.string.appname);

        android.widget.TextView dlgPostSuccessTV = logoutDlView.findViewById(R.id.tvdlgpostscssdesc);
        dlgPostSuccessTV.setText(msg);
        // LinkMovementMethod makes links in the message clickable, and the transparent highlight
        // hides the tap highlight.
        dlgPostSuccessTV.setMovementMethod(LinkMovementMethod.getInstance());
        dlgPostSuccessTV.setHighlightColor(Color.TRANSPARENT);

        TextView sharePostItems = logoutDlView.findViewById(R.id.otherboldtext);
        sharePostItems.setVisibility(View.GONE);
        ImageView fbShareBtn = logoutDlView.findViewById(R.id.imgfbsharepost);
        fbShareBtn.setVisibility(View.GONE);
        ImageView twShareBtn = logoutDlView.findViewById(R.id.imgtwtrsharepost);
        twShareBtn.setVisibility(View.GONE);

        builder.negativeAction(activity.getResources().getString(R.string.promodialogcancel));
        activity.dialog = builder.build(activity);
        activity.dialog.contentView(logoutDlView);
        activity.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The cancel button only dismisses the dialog; the dismiss listener below then closes the
        // activity.
        activity.dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dialog.dismiss();
            }
        });
        // Closing the success dialog also closes the report screen
        activity.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        activity.dialog.show();
    }

    // Keeps a single report type checked across all three groups
    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only when a button becomes checked; the unchecking calls made inside the loop
            // come back with isChecked false and are ignored.
            if (isChecked) {
                for (int i = 0; i < radioButtons.length; i++) {
                    if (radioButtons[i] == buttonView) {
                        try {
                            // The clicked button's tag becomes the report type, and the category
                            // section loses the error highlight set by the submit handler.
                            reportType = radioButtons[i].getTag().toString();
                            findViewById(R.id.llreportradiosec).setBackgroundColor(getResources().getColor(R.color.white));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sets every slot, in every group, to checked only when it is the clicked
                    // button, so exactly one category is left checked on screen.
                    radioButtons[i].setCheckedImmediately(radioButtons[i] == buttonView);
                }
            }
        }
    };
}
