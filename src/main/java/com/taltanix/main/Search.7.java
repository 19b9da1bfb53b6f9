package com.taltanix.main;

import android.content.BroadcastReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.taltanix.models.BeanItemModeltype;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search form screen. searchParams holds the parameters built from the form; clearTagObject holds,
 * per filter key, the text shown for that filter.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {

    public TextView txtGearS;
    public LinearLayout filterLayout;
    public TextView txtBatteryGuaranteeOfKm;
    public TextView txtBatteryGuaranteeOfMonths;
    public boolean editSearchAgent;
    /**
     * Only ever set to false here (more than one make, or a make with more than one model), never
     * back to true.
     */
    public boolean isSingle;
    public TextView makeText;
    public boolean includeMakeModel;
    public TextView txtCo2Emission;
    public TextView txtTopS;
    public TextView txtConsumption;
    public TextView txtBatteryCapacity;
    public TextView txtDriveTypeS;
    public TextView accessoriesText;
    public TextView txtAccceleration;
    public TextView emptyView;
    public RelativeLayout layCo2Emission;
    public RelativeLayout lLayElecRange;
    public TextView txtChargingType;
    public RelativeLayout layBatteryCapacity;
    public TextView txtMaxChargingPower;
    public RelativeLayout divMax;
    public RelativeLayout layBatteryGuaranteeOfKm;
    public RelativeLayout layBatteryGuaranteeOfMonths;
    public TextView txtAgeS;
    public RelativeLayout layMaxChargingPower;
    public RelativeLayout layMaxBrakes;
    public RelativeLayout lLayLongRangeRoad;
    public TextView regionLabel;
    public TextView txtColorS;
    public TextView townLabel;
    public TextView txtBodyTypS;
    public TextView regionText;
    public TextView txtMileageS;
    public TextView townText;
    public Switch switch01;
    public LinearLayout lLayFilter;
    public TextView txtSearchCount;
    public RelativeLayout lLayAdType;
    public TextView makeModelTitle;
    public LinearLayout llClear;
    public TextView txtClearTitle;
    public View view;
    public TextView menuSearch;
    public TextView modelText;
    public TextView txtRLocation;
    public TextView txtDomicileR;
    public TextView txtBodyType;
    public RelativeLayout modelLayout;
    public TextView menuFilter;
    public RelativeLayout lLayEnginSize;
    public RelativeLayout lLayConsumption;
    public JSONObject searchParams = new JSONObject();
    public JSONObject clearTagObject = new JSONObject();
    public ArrayList<BeanMakeModel> selectedMakeModels = new ArrayList<>();
    public String adStatusValue = "";
    public String editAdId;
    public String editAdName;
    public JSONObject hiddenFilters;
    public JSONObject englishParams;
    /**
     * Keyed by String region ids; regionTowns is keyed by Integer ids and holds "townId##townName"
     * entries.
     */
    public HashMap regionNames;
    public HashMap regionTowns;
    public final BroadcastReceiver connectivityReceiver;

    // Restores the search form and its parameters from a saved search JSON
    public final void loadSearch(String data) {

        // Collects the parameters rebuilt from the saved search; it becomes searchParams once the
        // parse loop ends, normally or not.
        JSONObject target = new JSONObject();
        // Region maps are rebuilt on every load, so regions from an earlier load do not linger.
        regionTowns = new HashMap<>();
        regionNames = new HashMap<>();

        // Any exception in this block (a missing "fi" or "id" field, a non-numeric range value, a
        // month outside 1..12) ends the key loop. Keys not yet visited are neither copied nor
        // shown, but the partial target still becomes searchParams below.
        try {
            JSONObject jsonObject = new JSONObject(data);

            // "id" marks an edited saved search; "name" must accompany it, or getString throws and
            // aborts the load.
            if (jsonObject.has("id")) {
                editAdName = jsonObject.getString("name");
                editAdId = jsonObject.getString("id");
                if (jsonObject.has("includeMakeModel")) {
                    editSearchAgent = true;
                    if (jsonObject.optBoolean("includeMakeModel", true)) {
                        includeMakeModel = true;
                        searchParams.put("includeMakeModel", true);
                    } else {
                        includeMakeModel = false;
                        searchParams.put("includeMakeModel", false);
                    }
                }
                // id and name are removed so the copy loop below does not treat them as filters.
                jsonObject.remove("id");
                jsonObject.remove("name");
                getSupportActionBar().setTitle(editAdName);

            } else {
                editAdName = "";
                editAdId = "";
            }
            // Engine size values become Double before copying, so target holds numbers rather than
            // strings. A JSON null on either side leaves that side as is. Example: "1.6" becomes
            // 1.6.
            if ((jsonObject.has("engineSizeTo") && jsonObject.has("engineSizeFrom")) && (jsonObject.get("engineSizeTo") != JSONObject.NULL && jsonObject.get("engineSizeFrom") != JSONObject.NULL)) {
                jsonObject.put("engineSizeFrom", Double.parseDouble(jsonObject.getString("engineSizeFrom")));
                jsonObject.put("engineSizeTo", Double.parseDouble(jsonObject.getString("engineSizeTo")));
            } else if (jsonObject.has("engineSizeFrom") && (jsonObject.get("engineSizeFrom") != JSONObject.NULL)) {
                jsonObject.put("engineSizeFrom", Double.parseDouble(jsonObject.getString("engineSizeFrom")));
            } else if (jsonObject.has("engineSizeTo") && (jsonObject.get("engineSizeTo") != JSONObject.NULL)) {
                jsonObject.put("engineSizeTo", Double.parseDouble(jsonObject.getString("engineSizeTo")));
            }

            // Same conversion for acceleration.
            if ((jsonObject.has("accelerationTo") && jsonObject.has("accelerationFrom")) && (jsonObject.get("accelerationTo") != JSONObject.NULL && jsonObject.get("accelerationFrom") != JSONObject.NULL)) {
                jsonObject.put("accelerationFrom", Double.parseDouble(jsonObject.getString("accelerationFrom")));
                jsonObject.put("accelerationTo", Double.parseDouble(jsonObject.getString("accelerationTo")));
            } else if (jsonObject.has("accelerationFrom") && (jsonObject.get("accelerationFrom") != JSONObject.NULL)) {
                jsonObject.put("accelerationFrom", Double.parseDouble(jsonObject.getString("accelerationFrom")));
            } else if (jsonObject.has("accelerationTo") && (jsonObject.get("accelerationTo") != JSONObject.NULL)) {
                jsonObject.put("accelerationTo", Double.parseDouble(jsonObject.getString("accelerationTo")));
            }

            Iterator keysToCopyIterator = jsonObject.keys();
            while (keysToCopyIterator.hasNext()) {
                String key = (String) keysToCopyIterator.next();
                // Arrays hold selected options as objects with "id" and a name; only the ids go
                // into target, and the names go to the display rows.
                if (jsonObject.get(key) instanceof JSONArray) {
                    if (key.equalsIgnoreCase("accessories")) {
                        JSONArray accessoryIds = new JSONArray();
                        JSONArray accessories = (JSONArray) jsonObject.get(key);
                        ArrayList<String> accessoryNames = new ArrayList<>();
                        for (int i = 0; i < accessories.length(); i++) {
                            // The "fi" name is shown regardless of the current language.
                            accessoryNames.add(accessories.getJSONObject(i).getString("fi"));
                            accessoryIds.put(accessories.getJSONObject(i).getInt("id"));
                        }
                        // List toString gives "[a, b]"; stripping the brackets leaves "a, b".
                        accessoriesText.setText(accessoryNames.toString().replace("[", "").replace("]", ""));
                        accessoriesText.setVisibility(View.VISIBLE);
                        clearTagObject.put("accessories", accessoriesText.getText().toString());
                        target.put("accessories", accessoryIds);
                    } else if (key.equalsIgnoreCase("makeModel")) {
                        // Replaces any previous selection; the list is rebuilt from the saved
                        // makes only.
                        selectedMakeModels = new ArrayList<>();
                        JSONArray makes = (JSONArray) jsonObject.get(key);
                        ArrayList<String> modelLabels = new ArrayList<>();
                        ArrayList<String> makeNames = new ArrayList<>();
                        JSONArray bmwSeries = new JSONArray();
                        for (int i = 0; i < makes.length(); i++) {
                            BeanMakeModel makeModel = new BeanMakeModel();
                            makeModel.makeId = makes.getJSONObject(i).getString("id");
                            makeModel.makeName = makes.getJSONObject(i).getString("name");
                            makeNames.add(makes.getJSONObject(i).getString("name"));
                            // Make id 8 has its models grouped with the series passed in the intent
                            if (makes.getJSONObject(i).getInt("id") == 8
                                    && getIntent().getStringExtra("bmwseariesresponse") != null) {
                                bmwSeries = new JSONArray(getIntent().getStringExtra("bmwseariesresponse"));
                            }
                            if (!makes.getJSONObject(i).has("model")) {
                                modelLabels.add(makes.getJSONObject(i).getString("name") + ":"
                                        + getResources().getString(R.string.kaikkimallit));
                                makeModel.modelNames = getResources().getString(R.string.kaikkimallit);
                            } else {
                                JSONArray models = new JSONArray();
                                if (makes.getJSONObject(i).getInt("id") != 8) {
                                    models = makes.getJSONObject(i).getJSONArray("model");
                                } else {
                                    try {
                                        models = mergeBmwSeriesModels(bmwSeries,
                                                makes.getJSONObject(i).getJSONArray("model"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                ArrayList<String> modelIds = new ArrayList<>();
                                ArrayList<String> modelNames = new ArrayList<>();
                                // Any make with explicit models marks the search as an edited
                                // agent search.
                                editSearchAgent = true;
                                if (models.length() > 1) {
                                    isSingle = false;
                                }
                                ArrayList<BeanItemModeltype> modelTypes = new ArrayList<>();
                                for (int j = 0; j < models.length(); j++) {
                                    modelIds.add(models.getJSONObject(j).getString("id"));
                                    modelNames.add(models.getJSONObject(j).getString("name"));
                                    BeanItemModeltype modeltype = new BeanItemModeltype();
                                    modeltype.id = models.getJSONObject(j).getString("id");
                                    modeltype.name = models.getJSONObject(j).getString("name");
                                    modelTypes.add(modeltype);
                                }
                                makeModel.modelTypes = modelTypes;
                                modelLabels.add(makeModel.makeName + ":"
                                        + modelNames.toString().replace("[", "").replace("]", ""));
                                // Stored as "A, B". updateModelNames splits this back on commas,
                                // so a model name containing a comma would come back as two
                                // entries.
                                makeModel.modelNames = modelNames.toString().replace("[", "").replace("]", "");
                                makeModel.modelIds = modelIds;
                            }
                            selectedMakeModels.add(makeModel);
                        }
                        // More than one make also clears isSingle.
                        if (makes.length() > 1) {
                            isSingle = false;
                        }
                        if (selectedMakeModels != null && selectedMakeModels.size() > 0) {
                            makeText.setVisibility(View.VISIBLE);
                            makeModelTitle.setText(getResources().getString(R.string.merkkii));
                            modelText.setVisibility(View.VISIBLE);
                            modelLayout.setVisibility(View.VISIBLE);
                        } else {
                            makeModelTitle.setText(getResources().getString(R.string.merkkiandmalli));
                            modelLayout.setVisibility(View.GONE);
                        }
                        // The make and model id arrays come from the bean list, not from the
                        // original JSON.
                        target.put("make", getMakeIdArray(selectedMakeModels));
                        target.put("model", getModelIdArray(selectedMakeModels));
                        // Labels and make names are sorted separately, so their order need not
                        // match selectedMakeModels or each other.
                        Collections.sort(modelLabels);
                        Collections.sort(makeNames);
                        modelText.setText(modelLabels.toString().replace("[", "").replace("]", ""));
                        makeText.setText(makeNames.toString().replace("[", "").replace("]", ""));
                        clearTagObject.put("make", makeText.getText());
                        clearTagObject.put("model", modelText.getText());
                    } else if (key.equalsIgnoreCase("regionTown")) {
                        JSONArray regionIds = new JSONArray();
                        ArrayList<String> regionNameList = new ArrayList<>();
                        JSONArray townIds = new JSONArray();
                        ArrayList<String> townNames = new ArrayList<>();
                        JSONArray regions = (JSONArray) jsonObject.get(key);
                        String regionName = "";
                        for (int i = 0; i < regions.length(); i++) {
                            // Each region and town must carry a name under the current
                            // Utility.languageCode key; otherwise getString throws and the load
                            // stops.
                            int regionId = regions.getJSONObject(i).getInt("id");
                            regionName = regions.getJSONObject(i).getString(Utility.languageCode);
                            regionIds.put(regionId);
                            regionNameList.add(regionName);
                            if (regions.getJSONObject(i).has("town")) {
                                JSONArray towns = regions.getJSONObject(i).getJSONArray("town");
                                ArrayList<String> regionTownList = new ArrayList<>();
                                for (int j = 0; j < towns.length(); j++) {
                                    int townId = towns.getJSONObject(j).getInt("id");
                                    String townName = towns.getJSONObject(j).getString(Utility.languageCode);
                                    townIds.put(townId);
                                    townNames.add(townName);
                                    // Town entries are kept as "id##name" strings, e.g. id 91
                                    // becomes "91##<name>".
                                    regionTownList.add(townId + "##" + townName);
                                }
                                // regionTowns is keyed by Integer ids and regionNames by String
                                // ids, so lookups must use the matching type.
                                regionTowns.put(regionId, regionTownList);
                                regionNames.put("" + regionId, regionName);
                            } else {
                                // Regions without towns still get an entry with an empty list, so
                                // every selected region appears in both maps.
                                regionTowns.put(regionId, new ArrayList<>());
                                regionNames.put("" + regionId, regionName);
                            }
                        }
                        regionLabel.setVisibility(View.VISIBLE);
                        regionText.setVisibility(View.VISIBLE);
                        regionText.setText(regionName.replace("[", "").replace("]", ""));
                        // The town row and town parameter appear only when at least one town was
                        // selected.
                        if (townIds.length() > 0) {
                            townLabel.setVisibility(View.VISIBLE);
                            townText.setVisibility(View.VISIBLE);
                            townText.setText(townNames.toString().replace("[", "").replace("]", ""));
                            clearTagObject.put("town", townText.getText());
                            target.put("town", townIds);
                        }
                        regionText.setText(regionNameList.toString().replace("[", "").replace("]", ""));
                        target.put("region", regionIds);
                        clearTagObject.put("region", regionText.getText());
                    } else if (key.equalsIgnoreCase("country")) {
                        JSONArray countryIds = new JSONArray();
                        ArrayList<String> countryNames = new ArrayList<>();
                        JSONArray countries = (JSONArray) jsonObject.get(key);
                        for (int i = 0; i < countries.length(); i++) {
                            int countryId = countries.getJSONObject(i).getInt("id");
                            String countryName = countries.getJSONObject(i).getString(Utility.languageCode);
                            countryIds.put(countryId);
                            countryNames.add(countryName);
                        }
                        regionLabel.setVisibility(View.VISIBLE);
                        regionText.setVisibility(View.VISIBLE);
                        // Country id 73 alone goes to the region row, other countries to the town row
                        if (countryIds.length() == 1 && countryIds.getInt(0) == 73) {
                            regionText.setText(countryNames.toString().replace("[", "").replace("]", ""));
                            target.put("country", countryIds);
                            clearTagObject.put("country", countryNames.toString().replace("[", "").replace("]", ""));
                        } else if (countryIds.length() > 0) {
                            townLabel.setVisibility(View.VISIBLE);
                            townText.setVisibility(View.VISIBLE);
                            // append adds the country names after any text already in the town
                            // row.
                            townText.append(countryNames.toString().replace("[", "").replace("]", ""));
                            clearTagObject.put("country", countryNames.toString().replace("[", "").replace("]", ""));
                            target.put("country", countryIds);
                        }
                    } else if (!"status".equalsIgnoreCase(key)) {
                        StringBuilder builder = new StringBuilder();
                        JSONArray options = (JSONArray) jsonObject.get(key);
                        JSONArray optionIds = new JSONArray();
                        for (int i = 0; i < options.length(); i++) {
                            if (i != 0) {
                                builder.append(", ");
                            }
                            String optionName = options.getJSONObject(i).getString("fi");
                            int optionId = options.getJSONObject(i).getInt("id");
                            // Option id 5 of fuelType is shown with a label covering all hybrids,
                            // Finnish or English by Utility.languageCode.
                            if ("fuelType".equalsIgnoreCase(key) && optionId == 5) {
                                optionName = "fi".equalsIgnoreCase(Utility.languageCode) ? "Hybridi (kaikki)" : "Hybrid (all)";
                            }
                            builder.append(optionName);
                            optionIds.put(optionId);
                        }
                        // Ids go into target even when no matching row exists. Display needs a
                        // RelativeLayout tagged with the key whose second child is a TextView.
                        if (optionIds.length() > 0) {
                            target.put(key, optionIds);
                            if (filterLayout.findViewWithTag(key) instanceof RelativeLayout) {
                                RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                                if (parent != null && parent.getChildAt(1) instanceof TextView) {
                                    parent.setVisibility(View.VISIBLE);
                                    TextView valueText = (TextView) parent.getChildAt(1);
                                    valueText.setVisibility(View.VISIBLE);
                                    valueText.setText(builder.toString());
                                    clearTagObject.put(key, valueText.getText());
                                }
                            } else if (key.equalsIgnoreCase("colorType")) {
                                clearTagObject.put(key, "" + builder.toString());
                            }
                        }
                    } else {
                        // Any status not containing "forsale" is labelled as sold; the array
                        // itself is copied unchanged.
                        if (jsonObject.getString(key).contains("forsale")) {
                            clearTagObject.put(key, getResources().getString(R.string.adtype_forsale));
                        } else {
                            clearTagObject.put(key, getResources().getString(R.string.adtype_sold));
                        }
                        target.put(key, jsonObject.getJSONArray(key));
                    }
                } else if (jsonObject.get(key) instanceof JSONObject) {
                    if (key.equalsIgnoreCase("agentInfo")) {
                        // agentInfo is copied as-is and has no display row.
                        target.put("agentInfo", jsonObject.getJSONObject("agentInfo"));
                    } else {
                        JSONObject option = (JSONObject) jsonObject.get(key);
                        int optionId = option.getInt("id");
                        String optionName = "" + option.getString("fi");
                        // A name of "0" is shown as an empty value.
                        if (optionName.equalsIgnoreCase("0")) {
                            optionName = "";
                        }
                        // Unlike array options, object options reach target only when a matching
                        // row exists. Without one, the option is dropped from the search.
                        if (filterLayout.findViewWithTag(key) instanceof RelativeLayout) {
                            RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                            if (parent != null && parent.getChildAt(1) instanceof TextView) {
                                TextView valueText = (TextView) parent.getChildAt(1);
                                valueText.setVisibility(View.VISIBLE);
                                valueText.setText(optionName);
                                target.put(key, optionId);
                                clearTagObject.put(key, valueText.getText());
                            }
                        }
                    }
                } else {
                    Object stringToCopy = jsonObject.get(key);
                    // JSON null and the text "null" both become an empty value. It is stored as ""
                    // in both target and clearTagObject and is not shown.
                    if (("" + stringToCopy).equalsIgnoreCase("null"))
                        stringToCopy = "";
                    if (TextUtils.isEmpty("" + stringToCopy)) {
                        clearTagObject.put(key, "" + stringToCopy);
                        target.put(key, "" + stringToCopy);
                    } else {
                        // target gets the raw value; everything below only builds the display
                        // text.
                        target.put(key, stringToCopy);

                        // Range keys show as "from - to". replace swaps every "To" in the key, so
                        // the two halves must differ only in the suffix. Example: engineSizeFrom
                        // 1.6 and engineSizeTo 2.0 give "<1.6> - <2.0>" after formatRangeValue;
                        // only To gives " - <to>" and only From gives "<from> - ".
                        if (key.endsWith("To")) {
                            String fromKey = key.replace("To", "From");
                            if (jsonObject.has(fromKey)) {
                                String fromValue = "" + jsonObject.getString(fromKey);
                                // An empty other half is left empty rather than formatted.
                                if (fromValue.length() > 0) {
                                    fromValue = formatRangeValue(fromKey, fromValue, jsonObject);
                                }
                                stringToCopy = fromValue + " - " + formatRangeValue(key, "" + stringToCopy, jsonObject);
                            } else {
                                stringToCopy = " - " + formatRangeValue(key, "" + stringToCopy, jsonObject);
                            }
                        } else if (key.endsWith("From")) {
                            String toKey = key.replace("From", "To");
                            if (jsonObject.has(toKey)) {
                                String toValue = "" + jsonObject.getString(toKey);
                                if (toValue.length() > 0) {
                                    toValue = formatRangeValue(toKey, toValue, jsonObject);
                                }
                                stringToCopy = formatRangeValue(key, "" + stringToCopy, jsonObject) + " - " + toValue;
                            } else {
                                stringToCopy = formatRangeValue(key, "" + stringToCopy, jsonObject) + " - ";
                            }
                            // Range rows are tagged with their "To" key
                            key = toKey;
                        } else if (key.equalsIgnoreCase("maxDaysSinceModification")) {
                            if (!TextUtils.isEmpty("" + stringToCopy)) {
                                // A non-numeric value throws and stops the load.
                                stringToCopy = LocalDataStoredUtil.getModificationDateLabel(this, Integer.parseInt("" + stringToCopy));
                                clearTagObject.put(key, stringToCopy);
                            }
                        } else if (key.equalsIgnoreCase("firstRegistrationMonth") || key.equalsIgnoreCase("firstRegistrationYear")) {
                            // Month and year keys share one label, built from both keys whichever
                            // one is visited. The month must be 1..12 because it indexes the array
                            // at month - 1. Example: month 3 and year Y give "<monthArray[2]>, Y".
                            String[] monthArray = getResources().getStringArray(R.array.monthname_array);
                            if (!jsonObject.has("firstRegistrationMonth") && jsonObject.has("firstRegistrationYear")) {
                                stringToCopy = jsonObject.getInt("firstRegistrationYear");
                            } else if (jsonObject.has("firstRegistrationMonth") && !jsonObject.has("firstRegistrationYear")) {
                                stringToCopy = monthArray[jsonObject.getInt("firstRegistrationMonth") - 1];
                            } else {
                                stringToCopy = monthArray[jsonObject.getInt("firstRegistrationMonth") - 1] + ", " + jsonObject.getInt("firstRegistrationYear");
                            }
                            // The clear tag is always stored under the month key, even when only
                            // the year is set.
                            clearTagObject.put("firstRegistrationMonth", stringToCopy);
                        } else if (key.equalsIgnoreCase("lastInspectionMonth") || key.equalsIgnoreCase("lastInspectionYear")) {
                            String[] monthArray = getResources().getStringArray(R.array.monthname_array);
                            if (!jsonObject.has("lastInspectionMonth") && jsonObject.has("lastInspectionYear")) {
                                stringToCopy = jsonObject.getInt("lastInspectionYear");
                            } else if (jsonObject.has("lastInspectionMonth") && !jsonObject.has("lastInspectionYear")) {
                                stringToCopy = monthArray[jsonObject.getInt("lastInspectionMonth") - 1];
                            } else {
                                stringToCopy = monthArray[jsonObject.getInt("lastInspectionMonth") - 1] + ", " + jsonObject.getInt("lastInspectionYear");
                            }
                            clearTagObject.put("lastInspectionMonth", stringToCopy);
                        } else if ("roadWorthy".equalsIgnoreCase(key.toString())) {
                            // Only a JSON boolean true counts here; the string "true" shows the No
                            // label.
                            if (stringToCopy.equals(true))
                                stringToCopy = getResources().getString(R.string.roadPermYes);
                            else
                                stringToCopy = getResources().getString(R.string.roadPermNo);
                        } else if ("steeringWheelLeft".equalsIgnoreCase(key.toString())) {
                            if (stringToCopy.equals(true))
                                stringToCopy = getResources().getString(R.string.LeftHandDrive);
                            else
                                stringToCopy = getResources().getString(R.string.RightHandDrive);
                        } else if ("searchText".equalsIgnoreCase(key.toString())) {
                            // URL-decoded as UTF-8, so "+" and "%20" both become a space.
                            stringToCopy = URLDecoder.decode(stringToCopy + "", "UTF-8");
                        } else if ("towWeightWithBrakes".equalsIgnoreCase(key.toString())) {
                            if (("" + stringToCopy).equalsIgnoreCase("true")) {
                                // The listener is detached before setChecked so restoring the
                                // state does not trigger it, and it stays detached after this
                                // method.
                                switch01.setOnCheckedChangeListener(null);
                                switch01.setChecked(true);
                            }
                        }

                        // The urban, road and combined variants and their From/To halves all share
                        // one row, so the last one visited decides the row text. Example:
                        // consumptionUrbanFrom 5 with consumptionUrbanTo 8 gives "<5> - <8> l/100
                        // km, Kaupunki".
                        if (key.contains("electricConsumption")) {
                            if (key.contains("electricConsumptionUrban")) {
                                stringToCopy = stringToCopy + " kWh/100 km, Kaupunki";
                            } else if (key.contains("electricConsumptionRoad")) {
                                stringToCopy = stringToCopy + " kWh/100 km, Maantie";
                            } else {
                                stringToCopy = stringToCopy + " kWh/100 km, Yhdistetty";
                            }
                            key = "electricConsumption";
                        } else if (key.contains("consumption")) {
                            if (key.contains("consumptionUrban")) {
                                stringToCopy = stringToCopy + " l/100 km, Kaupunki";
                            } else if (key.contains("consumptionRoad")) {
                                stringToCopy = stringToCopy + " l/100 km, Maantie";
                            } else {
                                stringToCopy = stringToCopy + " l/100 km, Yhdistetty";
                            }
                            key = "consumption";
                        }
                        // The key here may differ from the JSON key, because range halves and
                        // consumption variants are retagged.
                        View view = filterLayout.findViewWithTag(key);
                        if (view instanceof RelativeLayout) {
                            final RelativeLayout parent = (RelativeLayout) filterLayout.findViewWithTag(key);
                            // Keys without a row, or without a TextView value child, are skipped;
                            // their value is still in target.
                            if (parent == null)
                                continue;
                            View valueView = parent.getChildAt(1);
                            if (!(valueView instanceof TextView))
                                continue;
                            final TextView valueText = (TextView) parent.getChildAt(1);
                            valueText.setVisibility(View.VISIBLE);
                            valueText.setText("" + stringToCopy);

                            if ("searchText".equalsIgnoreCase(key.toString())) {
                                // The search text tag is prefixed with the hakusana label.
                                clearTagObject.put(key, getResources().getString(R.string.hakusana) + ":" + valueText.getText());
                            } else
                                clearTagObject.put(key, valueText.getText());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Separate try, so a failure above does not skip the seller-type label and a failure here
        // does not stop the rest of the method.
        try {
            if (target.has("postedBy") && target.get("postedBy") != JSONObject.NULL) {
                // Any postedBy other than "seller" gets the business label.
                if (target.getString("postedBy").equalsIgnoreCase("seller")) {
                    txtDomicileR.setText(getResources().getString(R.string.ykityinenmyyjä));
                } else {
                    txtDomicileR.setText(getResources().getString(R.string.veneliike));
                }
                clearTagObject.put("postedBy", txtDomicileR.getText());
            }

            // A verified flag overrides the postedBy label; getString also returns "true" for a
            // boolean true.
            if (target.has("isVerified") && target.getString("isVerified").equalsIgnoreCase("true")) {
                txtDomicileR.setText("Yksityinen, varmennettu ilmoitus");
                clearTagObject.put("postedBy", txtDomicileR.getText());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces searchParams wholesale. Values put into it earlier in this method survive only
        // if their key was also copied into target, as includeMakeModel is through the scalar
        // path.
        searchParams = target;

        // Without a roadWorthy filter, the row shows "all".
        if (!target.has("roadWorthy")) {
            txtRLocation.setText(getResources().getString(R.string.kaikki));
        }

        // Electric searches show the battery and charging rows. searchParams is now the same
        // object as target, so the removals below change it too.
        if (isElectricSearch()) {
            lLayElecRange.setVisibility(View.VISIBLE);
            lLayLongRangeRoad.setVisibility(View.VISIBLE);
            layMaxBrakes.setVisibility(View.VISIBLE);
            layMaxChargingPower.setVisibility(View.VISIBLE);
            divMax.setVisibility(View.VISIBLE);
            layBatteryCapacity.setVisibility(View.VISIBLE);
            layBatteryGuaranteeOfKm.setVisibility(View.VISIBLE);
            layBatteryGuaranteeOfMonths.setVisibility(View.VISIBLE);

            // Without combustion, the engine size, consumption and CO2 rows are hidden and their
            // ranges dropped from the parameters and clear tags.
            if (isNoCombustionSearch()) {
                lLayEnginSize.setVisibility(View.GONE);
                txtAccceleration.setText("");
                searchParams.remove("engineSizeFrom");
                searchParams.remove("engineSizeTo");
                clearTagObject.remove("engineSizeTo");
                lLayConsumption.setVisibility(View.GONE);
                txtConsumption.setText("");
                searchParams.remove("consumptionUrbanFrom");
                searchParams.remove("consumptionUrbanTo");
                searchParams.remove("consumptionRoadFrom");
                searchParams.remove("consumptionRoadTo");
                searchParams.remove("consumptionCombinedFrom");
                searchParams.remove("consumptionCombinedTo");
                clearTagObject.remove("consumptionPlace");
                layCo2Emission.setVisibility(View.GONE);
                searchParams.remove("co2EmissionFrom");
                searchParams.remove("co2EmissionTo");
                clearTagObject.remove("co2EmissionTo");
                txtCo2Emission.setText("");
            } else {
                layCo2Emission.setVisibility(View.VISIBLE);
                lLayConsumption.setVisibility(View.VISIBLE);
                lLayEnginSize.setVisibility(View.VISIBLE);
            }

        } else {
            // Non-electric searches drop every electric range and charging filter, so a restored
            // electric value is not kept.
            layCo2Emission.setVisibility(View.VISIBLE);
            lLayConsumption.setVisibility(View.VISIBLE);
            lLayEnginSize.setVisibility(View.VISIBLE);

            lLayElecRange.setVisibility(View.GONE);
            lLayLongRangeRoad.setVisibility(View.GONE);
            layMaxBrakes.setVisibility(View.GONE);
            layMaxChargingPower.setVisibility(View.GONE);
            divMax.setVisibility(View.GONE);
            layBatteryCapacity.setVisibility(View.GONE);
            layBatteryGuaranteeOfKm.setVisibility(View.GONE);
            layBatteryGuaranteeOfMonths.setVisibility(View.GONE);
            txtChargingType.setText("");
            txtMaxChargingPower.setText("");
            txtBodyType.setText("");
            txtBatteryCapacity.setText("");
            txtBatteryGuaranteeOfKm.setText("");
            txtBatteryGuaranteeOfMonths.setText("");
            searchParams.remove("chargingType");
            searchParams.remove("batteryGuaranteeFrom");
            searchParams.remove("batteryGuaranteeTo");
            searchParams.remove("chargingPowerFrom");
            searchParams.remove("chargingPowerTo");
            searchParams.remove("maximumChargingPowerFrom");
            searchParams.remove("maximumChargingPowerTo");
            searchParams.remove("electricConsumptionUrbanFrom");
            searchParams.remove("electricConsumptionUrbanTo");
            searchParams.remove("electricConsumptionRoadFrom");
            searchParams.remove("electricConsumptionRoadTo");
            searchParams.remove("electricConsumptionCombinedFrom");
            searchParams.remove("electricConsumptionCombinedTo");
            clearTagObject.remove("electricConsumption");
            clearTagObject.remove("maximumChargingPowerTo");
            clearTagObject.remove("batteryGuaranteeMonthTo");
            clearTagObject.remove("batteryGuaranteeKmTo");
            searchParams.remove("batteryGuaranteeMonthFrom");
            searchParams.remove("batteryGuaranteeMonthTo");
            searchParams.remove("batteryGuaranteeKmFrom");
            searchParams.remove("batteryGuaranteeKmTo");
        }
        updateAdvancedFilterVisibility();
        // id and name never stay in the parameters, even if target gained them.
        searchParams.remove("id");
        searchParams.remove("name");

        // The count is refreshed last, once the parameters are final.
        runSearchCounter();
    }

    /**
     * The badge shows Utility.selectedIndex; zero or a negative value hides it.
     */
    public final void updateFilterCountBadge() {
        if (Utility.selectedIndex > 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("" + Utility.selectedIndex);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens every selected make's model names into one list and stores its JSON text under
     * "model" in hiddenFilters and englishParams. Both must be non-null, since only JSONException
     * is caught. Example: "A, B" and "" give ["A","B","All models"].
     */
    public final void updateModelNames(ArrayList<BeanMakeModel> selectedMakeModel) {
        JSONArray array = new JSONArray();
        try {
            for (int x = 0; x < selectedMakeModel.size(); x++) {
                String model = selectedMakeModel.get(x).modelNames;
                // An empty name means no models were chosen and counts once as "All models"; null
                // names are skipped.
                if (model != null && model.isEmpty()) {
                    if (!array.toString().contains("All models"))
                        array.put("All models");
                } else if (model != null && !model.isEmpty()) {
                    // Splits on commas and trims the whitespace around them, matching the "A, B"
                    // form built in loadSearch.
                    if (model.contains(",")) {
                        List<String> items = Arrays.asList(model.split("\\s*,\\s*"));
                        for (int y = 0; y < items.size(); y++) {
                            array.put(items.get(y));
                        }
                    } else {
                        // "Kaikki mallit" maps to the same single "All models" entry; this check
                        // does not apply inside comma lists.
                        if (model.contains("Kaikki mallit")) {
                            if (!array.toString().contains("All models"))
                                array.put("All models");
                        } else
                            array.put(model);
                    }
                }
            }
            // Stored as the array's string form, not as a JSONArray.
            hiddenFilters.put("model", "" + array);
            englishParams.put("model", "" + array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
