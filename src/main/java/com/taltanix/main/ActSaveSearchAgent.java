/*
 * Lets the user save a search as an agent, or edit one, and sends it to the server. onCreate reads
 * the search JSON, a display JSON and a name from the launching intent. It fills defaults into the
 * nested agentInfo object, shows an HTML summary of the criteria, and wires dialogs that change
 * email frequency, push frequency and sort order in place on searchJson. Saving validates the name
 * and copies the switches into agentInfo; then SendSearchAgent POSTs a new agent or PUTs an edited
 * one by id. In create mode SavedAsync counts the user's active agents and turns the active switch
 * off when there are four or more.
 */
package com.taltanix.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.handler.Database;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.LocationChangeListener;
import com.taltanix.util.MyListAdapter;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in public fields that the listeners, the two AsyncTask inner classes and the
 * static helpers all read and write. searchJson is the one object they share and change.
 */
public class ActSaveSearchAgent extends AppCompatActivity implements LocationChangeListener {

    public LinearLayout timeIntervalLayout, pushLayout, emailFrequencyLayout, sortLayout;
    public TextView selectedIntervalText, selectedPushText, goToSearchText, selectedSortText, infoText;
    public EditText searchNameEdit;
    public Button saveButton;
    public Switch activeSwitch, showToDealerSwitch, newAdsOnlySwitch;
    /**
     * searchJson is the request body: it is edited in place by every dialog and switch and sent
     * as-is by SendSearchAgent. fullSearchJson holds the display text for each criterion; it is
     * only read by buildDescription and handed on to the Search screen.
     */
    public JSONObject searchJson, fullSearchJson;
    /**
     * Each label array is parallel to its code array: the label at index i is shown for the code
     * at index i. sortLabels is likewise indexed together with Utility.sortFieldKeys and
     * Utility.sortDirectionKeys.
     */
    public String[] timeIntervalLabels, timeIntervalCodes, pushFrequencyLabels, pushFrequencyCodes, sortLabels;
    /**
     * labelsJson maps a search key to the caption shown in the description. unitsJson maps a key
     * to a unit suffix; only towWeightTo gets one ("kg"), and every other key appends an empty
     * string.
     */
    public JSONObject labelsJson, unitsJson;
    /**
     * True when the intent carries a non-empty "id" and the search does not come from a local
     * agent. It selects PUT over POST and decides what happens after the save.
     */
    public boolean editMode;
    /**
     * Set from the "isfromlocalsaveagent" extra. It forces create mode even when an id is present,
     * and makes a successful save delete the local row with that id.
     */
    public boolean fromLocalAgent = false;

    /**
     * The order of this array is the order of lines in the description. Keys with no entry in
     * labelsJson still produce a line, with an empty caption. "excludeCountry" is handled apart
     * from the rest.
     */
    public final String[] searchKeys = {
            "postedBy", "status", "vehicleType", "includeMakeModel", "make", "model", "modelTypeName",
            "bodyType", "priceTo", "fuelType", "gearType", "yearTo", "engineSizeTo", "kilometersTo",
            "consumption", "electricConsumption", "co2EmissionTo", "seatsTo", "powerTo", "maximumChargingPowerTo",
            "batteryGuaranteeMonthTo", "batteryGuaranteeKmTo", "batteryCapacityTo", "chargingType",
            "chargingPowerTo", "electricRangeTo", "doorsTo", "torqueTo", "lastInspectionMonth", "curbWeightTo",
            "towWeightTo", "firstRegistrationMonth", "accelerationTo", "topSpeedTo", "driveType",
            "roadWorthy", "steeringWheelLeft", "excludeCountry", "region", "town", "country",
            "accessoriesCondition", "accessories", "color", "colorType", "vatDeduct",
            "taxFree", "ifWarranty", "maxDaysSinceModification", "searchText"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asksavesearch);
        // Stores this class name in the static Utility.pendingUuid; onResume repeats the
        // assignment.
        Utility.pendingUuid = "ActSaveSearchAgent";

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Back presses, including the toolbar home button routed through onOptionsItemSelected,
        // set Utility.refreshOnReturn before the screen finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Utility.refreshOnReturn = true;
                ActSaveSearchAgent.this.finish();
            }
        });


        // The code-to-label lookups below assume each label array is at least as long as its code
        // array.
        timeIntervalLabels = getResources().getStringArray(R.array.arr_times);
        timeIntervalCodes = getResources().getStringArray(R.array.arr_timecodes);
        pushFrequencyLabels = getResources().getStringArray(R.array.arr_pushfreq);
        pushFrequencyCodes = getResources().getStringArray(R.array.arr_pushcodes);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeIntervalLayout = (LinearLayout) findViewById(R.id.rltimeinterval);
        emailFrequencyLayout = (LinearLayout) findViewById(R.id.lldsblEmlfreq);
        pushLayout = (LinearLayout) findViewById(R.id.rlpush);
        LinearLayout showToDealerLayout = (LinearLayout) findViewById(R.id.llShwToDlr);
        selectedIntervalText = (TextView) findViewById(R.id.selntfIntrvl);
        selectedPushText = (TextView) findViewById(R.id.selntpush);
        LinearLayout descriptionLayout = (LinearLayout) findViewById(R.id.savedseachdescription);

        sortLabels = getResources().getStringArray(R.array.savedsearchsort_array);
        ArrayList<String> sortFieldList = new ArrayList<String>(Arrays.asList(Utility.sortFieldKeys));
        ArrayList<String> sortDirectionList = new ArrayList<String>(Arrays.asList(Utility.sortDirectionKeys));

        sortLayout = (LinearLayout) findViewById(R.id.rlsortOpt);
        selectedSortText = (TextView) findViewById(R.id.tvSelSortopt);
        infoText = (TextView) findViewById(R.id.tvinfoagent);
        activeSwitch = (Switch) findViewById(R.id.swAdStatus);

        // Only towWeightTo gets a unit, so its description line ends in " kg".
        unitsJson = new JSONObject();
        try {
            unitsJson.put("towWeightTo", "kg");
        } catch (Exception e) {
            e.printStackTrace();
        }

        fromLocalAgent = getIntent().getBooleanExtra("isfromlocalsaveagent", false);

        // The email-frequency row is hidden while the agent is active and shown while it is
        // inactive. SavedAsync also sets this visibility after it counts the user's active agents.
        activeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (checked) emailFrequencyLayout.setVisibility(View.GONE);
                else emailFrequencyLayout.setVisibility(View.VISIBLE);
            }
        });

        String adInfoResponse = (String) getIntent().getExtras().get("editadvResponse");
        String fullSearchJsonForTextValue = (String) getIntent().getExtras().get("fullSrchJsonfortxtvalue");
        String searchName = (String) getIntent().getExtras().get("name");

        try {
            // searchJson comes from the "editadvResponse" extra. fullSearchJson is parsed only
            // when "fullSrchJsonfortxtvalue" is present, and buildDescription runs only in that
            // case.
            searchJson = new JSONObject(adInfoResponse);
            if (fullSearchJsonForTextValue != null) fullSearchJson =
                    new JSONObject(fullSearchJsonForTextValue);
            labelsJson = buildLabelMap();
            // A stored emailFrequency is kept only if it exactly matches one of arr_timecodes, and
            // its label is then shown. Any other value is overwritten with the first code, so the
            // stored code and the displayed label always agree.
            if (searchJson.has("agentInfo") &&
                    searchJson.getJSONObject("agentInfo").has("emailFrequency")) {
                String emailFreq =
                        searchJson.getJSONObject("agentInfo").getString("emailFrequency");
                ArrayList<String> emailFreqCodes = new ArrayList<String>(Arrays.asList(timeIntervalCodes));
                int selectedIndex = emailFreqCodes.indexOf(emailFreq);
                if (selectedIndex >= 0) {
                    selectedIntervalText.setText(timeIntervalLabels[selectedIndex]);
                } else {
                    JSONObject agentInfo = searchJson.getJSONObject("agentInfo");
                    agentInfo.put("emailFrequency", timeIntervalCodes[0]);
                    searchJson.put("agentInfo", agentInfo);
                    selectedIntervalText.setText(timeIntervalLabels[0]);
                }
            } else {
                // Reached when agentInfo or its emailFrequency is missing. A fresh agentInfo
                // holding only the first email code replaces whatever agentInfo was there, so any
                // other fields it had are gone from here on.
                JSONObject agentInfo = new JSONObject();
                agentInfo.put("emailFrequency", timeIntervalCodes[0]);
                searchJson.put("agentInfo", agentInfo);
                selectedIntervalText.setText(timeIntervalLabels[0]);
            }
            // The push default is the second code, index 1, not the first. An unknown stored code
            // is replaced with that same default, so text and JSON match.
            if (searchJson.getJSONObject("agentInfo").has("pushNotificationFrequency")) {
                String pushFreq =
                        searchJson.getJSONObject("agentInfo").getString("pushNotificationFrequency");
                ArrayList<String> pushFreqCodes = new ArrayList<String>(Arrays.asList(pushFrequencyCodes));
                int selectedIndex = pushFreqCodes.indexOf(pushFreq);
                if (selectedIndex >= 0) {
                    selectedPushText.setText(pushFrequencyLabels[selectedIndex]);
                } else {
                    JSONObject agentInfo = searchJson.getJSONObject("agentInfo");
                    agentInfo.put("pushNotificationFrequency", pushFrequencyCodes[1]);
                    searchJson.put("agentInfo", agentInfo);
                    selectedPushText.setText(pushFrequencyLabels[1]);
                }
            } else {
                JSONObject agentInfo = searchJson.getJSONObject("agentInfo");
                agentInfo.put("pushNotificationFrequency", pushFrequencyCodes[1]);
                searchJson.put("agentInfo", agentInfo);
                selectedPushText.setText(pushFrequencyLabels[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fullSearchJson != null) buildDescription();

        goToSearchText = (TextView) findViewById(R.id.tvGotToEdtSrch);

        // Edit mode needs a non-empty "id" extra and a search that is not a local agent. In edit
        // mode the intro text is hidden and the active switch shows the stored isActive, default
        // false. Otherwise the "go to search" link is hidden.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))
                && !fromLocalAgent) {
            editMode = true;
            infoText.setVisibility(View.GONE);
            getSupportActionBar().setTitle(getResources().getString(R.string.hdrEdtAgnt));
            try {
                activeSwitch.setChecked(searchJson
                        .getJSONObject("agentInfo")
                        .optBoolean("isActive", false));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.hdrSvAgnt));
            goToSearchText.setVisibility(View.GONE);

            // The active-agent count cached in preferences turns the switch off at once when it is
            // 4 or more. SavedAsync then fetches the current count and applies the same rule.
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(MyApplication.appContext);
            int activeAgents = pref.getInt("prefActveAgntNum", 0);
            if (activeAgents >= 4) {
                activeSwitch.setCheckedImmediately(false);
                emailFrequencyLayout.setVisibility(View.VISIBLE);
            }

            SavedAsync savedAsync = new SavedAsync();
            savedAsync.execute(new String[0]);
        }

        searchNameEdit = (EditText) findViewById(R.id.edtSrchAgtName);
        // The "name" extra is trimmed before use, so it has to be present in the intent.
        searchNameEdit.setText("" + searchName.trim());
        // Any focus change clears the name field's error. The save button therefore moves focus
        // away before setting an error, so the error stays visible.
        searchNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchNameEdit.setError(null);
                if (!hasFocus) {
                    hideKeyboard(ActSaveSearchAgent.this);
                }
            }
        });
        if (!editMode) if (searchNameEdit.getText().toString().trim().length() == 0) {
            try {
                searchNameEdit.setText(Html.fromHtml(searchName.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        saveButton = (Button) findViewById(R.id.btn_saveSrchAgt);

        showToDealerSwitch = (Switch) findViewById(R.id.swShrToDlr);

        try {
            // Both switches start from agentInfo and default to false when the flag is missing.
            // Their listeners do nothing, and their state is read only when saving or jumping to
            // the search.
            showToDealerSwitch.setChecked(
                    searchJson.getJSONObject("agentInfo").optBoolean("showAgentToDealer", false));
        } catch (Exception e) {
            e.printStackTrace();
        }

        showToDealerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
            }
        });

        newAdsOnlySwitch = (Switch) findViewById(R.id.swPushOnlyNewAds);
        try {
            newAdsOnlySwitch.setChecked(
                    searchJson.getJSONObject("agentInfo").optBoolean("notificationFromNewAdsOnly", false));
        } catch (Exception e) {
            e.printStackTrace();
        }

        newAdsOnlySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
            }
        });

        // Opens a single-choice dialog for email frequency. OK writes the chosen code into
        // agentInfo and its label into the row. Cancel leaves searchJson unchanged.
        timeIntervalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(ActSaveSearchAgent.this);
                final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }
                };

                String selectedCode = timeIntervalCodes[0];
                try {
                    selectedCode = searchJson.getJSONObject("agentInfo")
                            .optString("emailFrequency", timeIntervalCodes[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Finds the stored code case-insensitively to preselect it. For example, a code
                // equal to timeIntervalCodes[2] preselects index 2, and no match preselects index
                // 0.
                int selectedIndex = 0;
                for (int i = 0; i < timeIntervalCodes.length; i++) {
                    if (selectedCode.equalsIgnoreCase(timeIntervalCodes[i])) {
                        selectedIndex = i;
                        break;
                    }
                }

                // single-choice list mode
                builder.items(timeIntervalLabels, selectedIndex);
                builder.title(getResources().getString(R.string.leftsvsemail));
                builder.positiveAction(getString(R.string.ok));
                builder.negativeAction(getString(R.string.cancel));
                final Dialog dialog = builder.build(ActSaveSearchAgent.this);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // getJSONObject returns the same agentInfo instance, so the put
                            // changes it in place; putting it back under "agentInfo" keeps that
                            // reference.
                            searchJson.put("agentInfo",
                                    searchJson.getJSONObject("agentInfo")
                                            .put("emailFrequency", timeIntervalCodes[builder.getSelectedIndex()]));
                            selectedIntervalText.setText(timeIntervalLabels[builder.getSelectedIndex()]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Same flow as the email dialog, but for pushNotificationFrequency. When the key is
        // missing here the fallback is index 0, while onCreate defaults it to index 1.
        pushLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(ActSaveSearchAgent.this);
                final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialogFragment) {
                        dialogFragment.dismiss();
                    }
                };

                String selectedCode = pushFrequencyCodes[0];
                try {
                    selectedCode = searchJson.getJSONObject("agentInfo")
                            .optString("pushNotificationFrequency", pushFrequencyCodes[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int selectedIndex = 0;
                for (int i = 0; i < pushFrequencyCodes.length; i++) {
                    if (selectedCode.equalsIgnoreCase(pushFrequencyCodes[i])) {
                        selectedIndex = i;
                        break;
                    }
                }

                // single-choice list mode
                builder.items(pushFrequencyLabels, selectedIndex);
                builder.title(getResources().getString(R.string.leftsvspush));
                builder.positiveAction(getString(R.string.ok));
                builder.negativeAction(getString(R.string.cancel));
                final Dialog dialog = builder.build(ActSaveSearchAgent.this);
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            searchJson.put("agentInfo",
                                    searchJson.getJSONObject("agentInfo")
                                            .put("pushNotificationFrequency",
                                                    pushFrequencyCodes[builder.getSelectedIndex()]));
                            selectedPushText.setText(pushFrequencyLabels[builder.getSelectedIndex()]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    }
                });
                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Save checks that the trimmed name is non-empty and that Utility.freeTextPattern matches
        // the whole string. It then copies the switch states and id into searchJson and starts
        // SendSearchAgent. Without a network connection only a toast is shown and nothing is sent.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(ActSaveSearchAgent.this);

                final String value = searchNameEdit.getText().toString().trim();
                if (value.length() == 0) {
                    // Focus moves before setError because the name field's focus listener clears
                    // its error on any focus change.
                    timeIntervalLayout.requestFocus();
                    searchNameEdit.setError(getString(R.string.emptySvAgtName));
                    return;
                } else {
                    Matcher m = Utility.freeTextPattern.matcher(value);
                    if (!m.matches()) {
                        timeIntervalLayout.requestFocus();
                        searchNameEdit.setError(getString(R.string.invalidSvAgtName));
                        return;
                    }
                }

                if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    try {
                        JSONObject agentInfo = searchJson.getJSONObject("agentInfo");
                        searchJson.put("name", value);
                        // A local agent keeps create mode even with an id. Otherwise the id is
                        // written into the body so SendSearchAgent can build the PUT URL from it.
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
                            if (fromLocalAgent) editMode = false;
                            else {
                                editMode = true;
                                searchJson.put("id", getIntent().getStringExtra("id"));
                            }
                        }
                        agentInfo.put("showAgentToDealer", showToDealerSwitch.isChecked());
                        agentInfo.put("isActive", activeSwitch.isChecked());
                        agentInfo.put("notificationFromNewAdsOnly", newAdsOnlySwitch.isChecked());
                        searchJson.put("agentInfo", agentInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // lastModifiedFrom is never sent. excludeCountry is dropped whenever a region
                    // is set, so the two are not sent together.
                    searchJson.remove("lastModifiedFrom");
                    if (searchJson.has("region")) searchJson.remove("excludeCountry");

                    SendSearchAgent sendSearchAgent = new SendSearchAgent();
                    sendSearchAgent.execute(new String[0]);
                } else {
                    Toast.makeText(ActSaveSearchAgent.this,
                            getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // "closest" is always mapped to index 5 of Utility.sortFieldKeys, Utility.sortDirectionKeys
        // and sortLabels. For other fields the label is taken where both field and direction
        // match. Only the field's first index and the one after it are tried, so a field's two
        // directions must sit next to each other. An index past the end is caught and leaves the
        // label unset.
        if (searchJson.has("sortBy")) {
            try {
                String sortBy = searchJson.getString("sortBy");
                String sortOrder = searchJson.optString("sortOrder", "");
                int selectedIndex = sortFieldList.indexOf(sortBy);
                if (sortBy.equalsIgnoreCase("closest")) {
                    // Whatever sortOrder was stored, "closest" is rewritten to the direction and
                    // field at index 5.
                    searchJson.put("sortOrder", Utility.sortDirectionKeys[5]);
                    searchJson.put("sortBy", Utility.sortFieldKeys[5]);
                    selectedSortText.setText(sortLabels[5]);
                } else if (selectedIndex >= 0) {
                    // Example: sortBy first found at index 2, with sortOrder matching only
                    // sortDirectionKeys[3], gives the label sortLabels[3]. A direction matching
                    // neither index leaves the label empty and the JSON unchanged.
                    if (sortDirectionList.get(selectedIndex).equalsIgnoreCase("" + sortOrder)) {
                        selectedSortText.setText(sortLabels[selectedIndex]);
                    } else {
                        try {
                            if (sortDirectionList.get(selectedIndex + 1)
                                    .equalsIgnoreCase("" + sortOrder))
                                selectedSortText.setText(sortLabels[selectedIndex + 1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A search without sortBy gets the index-5 field and direction, so every saved
                // agent carries a sort.
                searchJson.put("sortOrder", Utility.sortDirectionKeys[5]);
                searchJson.put("sortBy", Utility.sortFieldKeys[5]);
                selectedSortText.setText(sortLabels[5]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The sort picker is a plain framework dialog with no title bar, stretched to full width.
        // Picking a row closes it and writes that row's field and direction into searchJson.
        sortLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard(ActSaveSearchAgent.this);

                final android.app.Dialog dialog = new android.app.Dialog(ActSaveSearchAgent.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.searchresult_sortdialog);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                Button cancelButton = (Button) dialog.findViewById(R.id.peruuta);
                cancelButton.setTypeface(Utility.fontTypeface);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                android.widget.TextView dialogTitle = (android.widget.TextView) dialog.findViewById(R.id.title_name);
                dialogTitle.setTypeface(Utility.fontTypeface);
                dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

                ListView sortListView = (ListView) dialog.findViewById(R.id.sortlistView);
                final MyListAdapter adapter = new MyListAdapter(ActSaveSearchAgent.this, sortLabels);
                sortListView.setAdapter(adapter);
                sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String label = adapter.getItem(position).toString();
                        // The list position indexes sortLabels, Utility.sortFieldKeys and
                        // Utility.sortDirectionKeys together, so the three arrays must stay the same
                        // length and order.
                        String sortby = Utility.sortFieldKeys[position];
                        label = adapter.getItem(position).toString();
                        // Closing the dialog before writing the JSON is fine, because the put
                        // calls do not touch the dialog.
                        dialog.dismiss();
                        selectedSortText.setText(label);
                        try {
                            searchJson.put("sortOrder", Utility.sortDirectionKeys[position]);
                            searchJson.put("sortBy", Utility.sortFieldKeys[position]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }
        });

        // Copies the current name, id and switch states into searchJson, then opens Search with
        // CLEAR_TOP and SINGLE_TOP so an existing Search instance is reused. Both JSON objects
        // travel as strings, and a null fullSearchJson is sent as the text "null".
        goToSearchText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String value = searchNameEdit.getText().toString().trim();
                try {
                    JSONObject agentInfo = searchJson.getJSONObject("agentInfo");

                    searchJson.put("name", value);
                    searchJson.put("id", getIntent().getStringExtra("id"));
                    agentInfo.put("showAgentToDealer", showToDealerSwitch.isChecked());
                    agentInfo.put("isActive", activeSwitch.isChecked());
                    agentInfo.put("notificationFromNewAdsOnly", newAdsOnlySwitch.isChecked());
                    searchJson.put("agentInfo", agentInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent goToSearchIntent = new Intent(ActSaveSearchAgent.this,
                        com.taltanix.main.Search.class);
                goToSearchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                goToSearchIntent.putExtra("editadvResponse", "" + searchJson);
                goToSearchIntent.putExtra("fullSrchJsonfortxtvalue", "" + fullSearchJson);
                goToSearchIntent.putExtra("fromActAgent", true);
                startActivity(goToSearchIntent);
            }
        });

        // Puts initial focus on the interval row, not on the name field.
        timeIntervalLayout.requestFocus();
    }

    /**
     * Hides the soft keyboard using the name field's window token. Because it reads
     * searchNameEdit, it can only work after onCreate has assigned that field; any exception is
     * printed and ignored.
     */
    public static void hideKeyboard(ActSaveSearchAgent c) {
        try {
            InputMethodManager inputManager = (InputMethodManager) c
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(c.searchNameEdit.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {

        Utility.pendingToken = "ActSaveSearchAgent";
        super.onDestroy();

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            }

            case R.id.action_addpost: {
                saveButton.performClick();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 707) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(permissions[0])) {
                    Utility.showPermissionDialog(this, permissions);
                } else {
                    Toast.makeText(this, getResources()
                            .getString(R.string.no_permission), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public final void onResume() {

        Utility.pendingUuid = "ActSaveSearchAgent";
        super.onResume();

    }

    /**
     * make and model share one caption. isPriced is not in searchKeys but its caption is used in
     * the price suffix. A failing resource lookup leaves the keys already added and returns the
     * partial map.
     */
    public final JSONObject buildLabelMap() {
        JSONObject json = new JSONObject();
        try {
            json.put("postedBy", getResources().getString(R.string.myyja));
            json.put("status", getResources().getString(R.string.Ilmoitustyyppi));
            json.put("vehicleType", getResources().getString(R.string.auton));
            json.put("make", getResources().getString(R.string.merkkiandmalli));
            json.put("model", getResources().getString(R.string.merkkiandmalli));
            json.put("modelTypeName", getResources().getString(R.string.mallitarkenne));
            json.put("bodyType", getResources().getString(R.string.korimalli));
            json.put("priceTo", getResources().getString(R.string.hinta));
            json.put("fuelType", getResources().getString(R.string.fuellabel));
            json.put("gearType", getResources().getString(R.string.vaihteisto));
            json.put("yearTo", getResources().getString(R.string.vuosimalli));
            json.put("kilometersTo", getResources().getString(R.string.mittarilukema));
            json.put("consumption", getResources().getString(R.string.kulutustxt));
            json.put("electricConsumption", getResources().getString(R.string.electric_consumption));
            json.put("co2EmissionTo", getResources().getString(R.string.c02paastottxt));
            json.put("engineSizeTo", getResources().getString(R.string.moottorin));
            json.put("seatsTo", getResources().getString(R.string.henkilomaara));
            json.put("powerTo", getResources().getString(R.string.teho));
            json.put("maximumChargingPowerTo", getResources().getString(R.string.maximum_charging_power));
            json.put("batteryGuaranteeMonthTo", getResources().getString(R.string.battery_guarantee_kk));
            json.put("batteryGuaranteeKmTo", getResources().getString(R.string.battery_guarantee_km));
            json.put("batteryCapacityTo", getResources().getString(R.string.batterycapacity));
            json.put("chargingType", getResources().getString(R.string.lataustyyppi));
            json.put("chargingPowerTo", getResources().getString(R.string.latausteho));
            json.put("electricRangeTo", getResources().getString(R.string.electricrange));
            json.put("doorsTo", getResources().getString(R.string.ovine));
            json.put("torqueTo", getResources().getString(R.string.vaantotxt));
            json.put("lastInspectionMonth", getResources().getString(R.string.katsastettu));
            json.put("curbWeightTo", getResources().getString(R.string.curbweight));
            json.put("towWeightTo", getResources().getString(R.string.vetomassaatxt));
            json.put("firstRegistrationMonth", getResources().getString(R.string.kayttoonottopalivatxt));
            json.put("accelerationTo", getResources().getString(R.string.kiihtyvyystxt));
            json.put("topSpeedTo", getResources().getString(R.string.lblhuippuno));
            json.put("driveType", getResources().getString(R.string.vetotapa));
            json.put("roadWorthy", getResources().getString(R.string.tiel));
            json.put("steeringWheelLeft", getResources().getString(R.string.ohjauslaite));
            json.put("region", getResources().getString(R.string.label_sijanti));
            json.put("town", getResources().getString(R.string.label_accurlocation));
            json.put("accessories", getResources().getString(R.string.varusteet));
            json.put("color", getResources().getString(R.string.vari));
            json.put("colorType", getResources().getString(R.string.varityyppi));
            json.put("isPriced", getResources().getString(R.string.normaali));
            json.put("vatDeduct", getResources().getString(R.string.lblvat));
            json.put("taxFree", getResources().getString(R.string.taxfree));
            json.put("maxDaysSinceModification", getResources().getString(R.string.lbllstUpdtd));
            json.put("ifWarranty", getResources().getString(R.string.erityistakuuttxt));
            json.put("searchText", getResources().getString(R.string.hakusana));
            json.put("country", getResources().getString(R.string.country));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Walks searchKeys in order and appends "<br/><b>caption: </b>value" for each key found in
     * fullSearchJson, then renders the HTML into tvEdsrchdesc. Presence and flags are read from
     * searchJson, display text from fullSearchJson. An exception on one key only drops that key's
     * line.
     */
    public final void buildDescription() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < searchKeys.length; i++) {
            String key = searchKeys[i];
            // excludeCountry never reaches the generic line. With excludeCountry and no region or
            // town, a region line with R.string.lbl_outoffinland is written. Otherwise, when
            // fullSearchJson's country and region are both missing or blank, a location line with
            // R.string.kaikki is written.
            if (key.equalsIgnoreCase("excludeCountry")) {
                if (searchJson.has("excludeCountry") &&
                        (!searchJson.has("region") &&
                                !searchJson.has("town"))) {
                    sb.append("<br/><b>" +
                            labelsJson.optString("region", "") + ": </b>" +
                            getResources().getString(R.string.lbl_outoffinland));
                } else {
                    try {
                        if ((!fullSearchJson.has("country") ||
                                (fullSearchJson.has("country") &&
                                        fullSearchJson.getString("country").trim().length() == 0)) &&
                                (!fullSearchJson.has("region") ||
                                        (fullSearchJson.has("region") &&
                                                fullSearchJson.getString("region").trim()
                                                        .length() == 0))) {
                            sb.append("<br/><b>" +
                                    getResources().getString(R.string.label_sijanti) + ": </b>" +
                                    getString(R.string.kaikki) + " ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                continue;
            }
            if (fullSearchJson.has(key)) try {
                // Every value is turned into a string. A JSON null becomes "null" and is skipped
                // below, as is a blank value, except for priceTo, which is handled first.
                String value = "" + fullSearchJson.get(key);

                // Price text keeps what follows the first ':'; with no ':', indexOf gives -1 and
                // the whole text is kept. For example "x:500" shows "500". isPriced, taxFree and
                // vatDeduct, when true in searchJson, are appended in parentheses and separated by
                // commas.
                if ("priceTo".equalsIgnoreCase(key)) {
                    if (!value.trim().isEmpty()) {
                        value = value.substring(value.indexOf(":")
                                + 1, value.length());
                        sb.append("<br/><b>" +
                                labelsJson.optString(key, "") + ": </b>" + value);

                        String prc = "";
                        if (searchJson.optBoolean("isPriced", false))
                            prc = prc + labelsJson.optString("isPriced", "");
                        if (searchJson.optBoolean("taxFree", false)) {
                            if (prc.length() > 0)
                                prc = prc + ", ";
                            prc = prc + labelsJson.optString("taxFree", "");
                        }
                        if (searchJson.optBoolean("vatDeduct", false)) {
                            if (prc.length() > 0)
                                prc = prc + ", ";
                            prc = prc + labelsJson.optString("vatDeduct", "");
                        }
                        if (prc.trim().length() > 0)
                            prc = " (" + prc + ")";
                        sb.append(prc);
                    }
                    continue;
                } else if (value.equalsIgnoreCase("null")) {
                    continue;
                } else if ("".equalsIgnoreCase(value.trim())) {
                    continue;
                } else if ("modelTypeName".equalsIgnoreCase(key) ||
                        "searchText".equalsIgnoreCase(key) ||
                        key.endsWith("To") ||
                        key.contains("inspection") ||
                        key.contains("firstRegistrationMonth") ||
                        key.contains("lastInspectionMonth")) {
                    // For these keys, and any key ending in "To", the display text is cut after
                    // the first ':' as with price.
                    value = value.substring(value.indexOf(":")
                            + 1, value.length());
                }
                if ("make".equalsIgnoreCase(key)) {
                    // getString("includeMakeModel") throws when the key is absent, and the outer
                    // catch then drops the make line. "false" selects the excluded-makes heading
                    // and strips everything up to the first '-' from text starting with
                    // "Poissuljetut".
                    if (searchJson.getString("includeMakeModel").equalsIgnoreCase("false")) {
                        if (value.startsWith("Poissuljetut")) value =
                                value.substring(value.indexOf("-") + 1, value.length());
                        sb.append("<br/><b>Poissuljetut merkit : </b>" + value);
                    } else sb.append("<br/><b>Merkki : </b>" + value);
                    continue;
                } else if ("model".equalsIgnoreCase(key)) {
                    // Model text gets a space after every ':' before the same include or exclude
                    // handling as make.
                    value = value.replace(":", ": ");
                    if (searchJson.getString("includeMakeModel").equalsIgnoreCase("false")) {
                        if (value.startsWith("Poissuljetut")) value =
                                value.substring(value.indexOf("-") + 1, value.length());
                        sb.append("<br/><b>Poissuljetut mallit : </b>" + value);
                    } else sb.append("<br/><b>Malli : </b>" + value);
                    continue;
                } else if ("towWeightTo".equalsIgnoreCase(key)) {
                    // The tow-weight caption depends on towWeightWithBrakes in searchJson; both
                    // variants end in the "kg" unit.
                    if (searchJson.has("towWeightWithBrakes") && searchJson.optBoolean("towWeightWithBrakes")) {
                        sb.append("<br/><b>" + getString(R.string.lbltowWeightWithBrakes) + ": </b>" + value + " " + unitsJson.optString(key, ""));
                    } else sb.append("<br/><b>" + getString(R.string.lbltowWeightWithNoBrakes) + ": </b>" + value + " " + unitsJson.optString(key, ""));
                    continue;
                } else if ("coSeater".equalsIgnoreCase(key)) {
                    sb.append("<br/><b>" +
                            labelsJson.optString(key, "") + ": </b>" +
                            getResources().getString(R.string.actionYes));
                    continue;
                } else if ("region".equalsIgnoreCase(key)) {
                    // With a country array in searchJson, the region line gets
                    // R.string.lbl_outoffinland appended when the first entry is not 73. Without a
                    // country array, region falls through to the generic line.
                    if (searchJson.has("country")) {
                        sb.append("<br/><b>" +
                                labelsJson.optString(key, "") + ": </b>" + value);
                        JSONArray country = searchJson.getJSONArray("country");
                        if (country.length() > 0) if (country.getInt(0) != 73)
                            sb.append(", " + getResources().getString(R.string.lbl_outoffinland));
                        continue;
                    }
                } else if ("town".equalsIgnoreCase(key)) {
                    // The town line appends fullSearchJson's country text when it is non-empty.
                    // Without a country entry in fullSearchJson, town uses the generic line.
                    if (fullSearchJson.has("country")) {
                        sb.append("<br/><b>" +
                                labelsJson.optString(key, "") + ": </b>" + value);
                        if (fullSearchJson.getString("country").length() > 0)
                            sb.append(", " + fullSearchJson.getString("country"));
                        continue;
                    }
                } else if ("country".equalsIgnoreCase(key)) {
                    // A country line is written only when searchJson has neither region nor town,
                    // and no entry of its country array equals 73. It uses the town caption, and
                    // the key never reaches the generic line.
                    if (!searchJson.has("region") &&
                            !searchJson.has("town")) {
                        JSONArray country = searchJson.getJSONArray("country");
                        boolean isfinland = false;
                        for (int j = 0; j < country.length(); j++) if (country.getInt(j) == 73) {
                            isfinland = true;
                            break;
                        }
                        if (!isfinland) {
                            sb.append("<br/><b>" +
                                    labelsJson.optString("town", "") + ": </b>" + value);
                        }
                    }
                    continue;
                }
                // Generic line: caption, value, then a space and the key's unit, which is empty
                // for every key except towWeightTo.
                sb.append("<br/><b>" +
                        labelsJson.optString(key, "") + ": </b>" + value + " " + unitsJson.optString(key, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((TextView) findViewById(R.id.tvEdsrchdesc)).setText(Html.fromHtml("" + sb));
    }

    /**
     * Fetches the user's saved agents and counts those whose agentInfo has isActive true. Only
     * create mode starts it, and the count decides whether the new agent may start active.
     */
    public class SavedAsync extends AsyncTask<String, Void, JSONArray> {

        public int activeCount = 0;

        @Override
        public final JSONArray doInBackground(String... params) {
            JSONArray responseArray = new JSONArray();
            try {
                RestClient profileClient = new RestClient(Url.savedSearchAgents);
                String responseBody = profileClient.fetchJsonArrayString(Url.savedSearchAgents);
                // A 401 triggers one token refresh and one refetch, whose body is parsed without
                // checking its status. Any other status gives an empty list and a count of 0.
                if (profileClient.responseCode == HttpURLConnection.HTTP_OK) {
                    responseArray = new JSONArray(responseBody);
                } else if (profileClient.responseCode == 401) {
                    try {
                        // refresh token
                        Utility.refreshAccessToken();
                        profileClient = new RestClient(Url.savedSearchAgents);
                        responseBody = profileClient.fetchJsonArrayString(Url.savedSearchAgents);
                        responseArray = new JSONArray(responseBody);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    responseArray = new JSONArray();
                }
                // If an entry has no agentInfo, the exception stops counting, and the count found
                // so far is still saved.
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject agentSearch = responseArray.getJSONObject(i);
                    JSONObject agentInfo = agentSearch.getJSONObject("agentInfo");
                    if (agentInfo.optBoolean("isActive")) activeCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseArray;
        }

        @Override
        public final void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            // The count is saved through Utility.saveActiveAgentNumber. At 4 or more the active
            // switch is forced off and the email row shown; below 4 the email row is hidden
            // whatever the switch state.
            Utility.saveActiveAgentNumber(activeCount);

            if (activeCount >= 4) {
                activeSwitch.setCheckedImmediately(false);
                emailFrequencyLayout.setVisibility(View.VISIBLE);
            } else emailFrequencyLayout.setVisibility(View.GONE);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Shows a message with one OK button. Dismissing it in any way finishes the activity, and in
     * edit mode sets Utility.refreshOnReturn first.
     */
    public static void showMessageDialog(ActSaveSearchAgent c, String message) {
        final SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        // message mode
        builder.message(message);
        builder.title(c.getString(R.string.taltanix));
        builder.positiveAction(c.getString(R.string.ok));
        final Dialog dialog = builder.build(c);
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog2) {

                if (c.editMode) Utility.refreshOnReturn = true;
                c.finish();
            }
        });
        dialog.show();
    }

    /**
     * Sends searchJson to Url.searchAgent in the background and reports through errorMessage and
     * successMessage rather than a return value. A non-cancelable progress dialog stays up from
     * onPreExecute to onPostExecute.
     */
    public class SendSearchAgent extends AsyncTask<String, Void, String> {

        public final android.app.Dialog progressDialog;
        public String errorMessage = "";
        public String successMessage = "";
        public RestClient client;

        public SendSearchAgent() {
            // The progress dialog is built in the constructor, so the task must be created on the
            // UI thread, as the save click does.
            progressDialog = new android.app.Dialog(ActSaveSearchAgent.this, com.rey.material.R.style.Material_App);
        }

        @Override
        public final String doInBackground(String... params) {
            try {
                String url = Url.searchAgent;
                client = new RestClient(url);

                JSONObject jObject = new JSONObject();
                // A two-element steeringWheelLeft array is removed entirely. A shorter array
                // becomes a single boolean according to whether its text contains "true" or
                // "false"; for example [true] becomes true.
                if (searchJson.has("steeringWheelLeft") && searchJson.get("steeringWheelLeft") instanceof JSONArray) {
                    // both sides selected means no filter
                    if (searchJson.getJSONArray("steeringWheelLeft").length() == 2) {
                        searchJson.remove("steeringWheelLeft");
                    } else {
                        if (searchJson.getString("steeringWheelLeft").contains("true")) {
                            searchJson.put("steeringWheelLeft", true);
                        } else if (searchJson.getString("steeringWheelLeft").contains("false")) {
                            searchJson.put("steeringWheelLeft", false);
                        }
                    }
                }
                // excludeHidden is never sent.
                searchJson.remove("excludeHidden");
                if (!editMode) {
                    jObject = client.postJson(url, searchJson);
                } else {
                    // Edit mode puts the id in the URL path and strips id, userId, queryString and
                    // uuid from the body before the PUT.
                    url += ("/" + searchJson.get("id"));
                    searchJson.remove("id");
                    searchJson.remove("userId");
                    searchJson.remove("queryString");
                    searchJson.remove("uuid");
                    jObject = client.putJson(url, searchJson);
                }

                int respn = client.responseCode;
                // On 422 or 404 each non-"status" value overwrites successMessage, so the value
                // iterated last is shown. Other statuses leave both messages empty.
                if (respn == HttpURLConnection.HTTP_OK) {
                    successMessage = getString(R.string.msgsuccsavedagent);
                } else if (respn == 422 || respn == 404) {
                    try {
                        Iterator<String> iter = jObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (!key.equalsIgnoreCase("status")) {
                                successMessage = ("" + jObject.get(key));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (respn == 401) {
                    // On 401 the token is refreshed and the request sent once more: create posts
                    // to the base URL, edit reuses the URL that already holds the id. A 422 on the
                    // retry shows the "error" value, or every value on its own line.
                    try {
                        // refresh token
                        Utility.refreshAccessToken();
                        client = new RestClient(Url.searchAgent);
                        if (!editMode) {
                            jObject = client.postJson(Url.searchAgent, searchJson);
                        } else {
                            jObject = client.putJson(url, searchJson);
                        }

                        respn = client.responseCode;
                        if (respn == HttpURLConnection.HTTP_OK) {
                            successMessage = getString(R.string.msgsuccsavedagent);
                        } else if (respn == 422) {
                            try {
                                if (jObject.has("error")) {
                                    String error = "" + jObject.get("error");
                                    successMessage += error;
                                } else {
                                    Iterator<String> iter = jObject.keys();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        successMessage += (jObject.get(key) + "\n");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // errorMessage is set only when an exception reaches this catch, and a non-empty
                // errorMessage overrides every other outcome.
                errorMessage = getString(R.string.somethingwrong);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Errors and edit-mode results go to showMessageDialog, which finishes the activity
            // when dismissed. Create mode opens Savedsearch with successMessage, even after a
            // non-200 response, logs analytics events and finishes.
            if (errorMessage.trim().length() > 0) {
                showMessageDialog(ActSaveSearchAgent.this, errorMessage);
            } else {
                if (editMode) {
                    showMessageDialog(ActSaveSearchAgent.this, successMessage);
                    Utility.agentUpdated = true;
                } else {
                    if (fromLocalAgent) {
                        try {
                            // A local agent's row in "srchtab" is deleted only when the last
                            // request answered 200, using the "id" extra as its _id.
                            if (client.responseCode == HttpURLConnection.HTTP_OK) {
                                String localSeachId = getIntent().getStringExtra("id");
                                Database db = new Database(ActSaveSearchAgent.this);
                                db.openDatabase();
                                db.db.delete("srchtab", "_id=?", new String[]{localSeachId});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(ActSaveSearchAgent.this, Savedsearch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("savSearchMsg", "" + successMessage);
                    startActivity(intent);

                    overridePendingTransition(R.anim.pull_in_from_left,
                            R.anim.push_out_to_left);

                    MyApplication.sendGaEvent(getString(R.string.gacat_hakuagent),
                            getString(R.string.gaact_hakuagen), "");
                    Bundle params = new Bundle();
                    MyApplication.logAnalyticsEvent(params, "create_search_agent");
                    ActSaveSearchAgent.this.finish();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            // The transparent, non-cancelable progress view blocks input until onPostExecute
            // dismisses it.
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public final void onLocationChanged() {
    }
}
