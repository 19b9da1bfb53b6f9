package com.taltanix.main;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import com.taltanix.main.inbox.GetConversationListTask;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;
import com.sourcepoint.cmplibrary.SpConsentLib;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search form screen. Each picker result updates searchParams, which holds the filter values for
 * the query, and clearedFilters, which holds the display text for the same keys. It then refreshes
 * the result count through runSearchCounter.
 */
public class Search extends BaseFragmentActivity implements View.OnClickListener {
    public TextView fuelLabel;
    public boolean isSingleAgent;
    public TextView lblSearchCount;
    public boolean includeMakeModelFlag;
    public TextView bodyTypeText;
    public TextView driveTypeText;
    public TextView gearValue;
    public TextView accessoriesText;
    public TextView headerText;
    public TextView accessoriesValue;
    public TextView chargingTypeSubtext;
    public TextView chargingPowerSubtext;
    public TextView batteryGuaranteeKmSubtext;
    public RelativeLayout chargingPowerLayout;
    public RelativeLayout tvRoadType;
    public TextView regionLabel;
    public TextView municipalityValue;
    public TextView areaValue;
    public TextView accelerationLabel;
    public TextView townText;
    public TextView clearText;
    public Switch filterSwitch;
    public LinearLayout filterContainer;
    public OnConversationListLoadedListener conversationListListener;
    public TextView batteryCapacityValue;
    public RelativeLayout headerLayout;
    public TextView makeModelLabel;
    public LinearLayout optionsContainer;
    public TextView chargingTypeValue;
    public TextView fuelSubtext;
    public TextView valueText;
    public TextView modelSubtext;
    public TextView gearSubtext;
    public RelativeLayout filterLayout3;
    public TextView titleText;
    /**
     * Keys in clearedFilters mirror those in searchParams. A cleared filter is often kept as an
     * empty string rather than removed.
     */
    public JSONObject searchParams = new JSONObject(), clearedFilters = new JSONObject();
    public ArrayList allData = new ArrayList();
    public String emptyText = "";
    /**
     * Lists every search key with an empty value.
     */
    public final String defaultSearchJson = "{\"status\":\"\",\"postedBy\":\"\",\"vehicleType\":\"\",\"includeMakeModel\":\"\",\"make\":\"\",\"model\":\"\",\"modelTypeName\":\"\",\"bodyType\":\"\",\"priceTo\":\"\",\"fuelType\":\"\",\"gearType\":\"\",\"yearTo\":\"\",\"engineSizeTo\":\"\",\"kilometersTo\":\"\",\"consumption\":\"\",\"electricConsumption\":\"\",\"co2EmissionTo\":\"\",\"seatsTo\":\"\",\"powerTo\":\"\",\"maximumChargingPowerTo\":\"\",\"batteryGuaranteeMonthTo\":\"\",\"batteryGuaranteeKmTo\":\"\",\"batteryCapacityTo\":\"\",\"chargingType\":\"\",\"chargingPowerTo\":\"\",\"electricRangeTo\":\"\",\"doorsTo\":\"\",\"torqueTo\":\"\",\"lastInspectionMonth\":\"\",\"curbWeightTo\":\"\",\"towWeightTo\":\"\",\"towWeightWithBrakes\":\"\",\"firstRegistrationMonth\":\"\",\"accelerationTo\":\"\",\"topSpeedTo\":\"\",\"driveType\":\"\",\"roadWorthy\":\"\",\"steeringWheelLeft\":\"\",\"region\":\"\",\"town\":\"\",\"country\":\"\",\"accessoriesCondition\":\"\",\"accessories\":\"\",\"color\":\"\",\"colorType\":\"\",\"isPriced\":\"\",\"vatDeduct\":\"\",\"taxFree\":\"\",\"ifWarranty\":\"\",\"maxDaysSinceModification\":\"\",\"searchText\":\"\"}";
    public String editAdId = "", editAdName = "", countryText = "";
    public JSONObject hiddenFilters = new JSONObject(), englishParams = new JSONObject();
    public long lastClickTime = 0;
    public SpConsentLib consentLib = null;
    public boolean isConsentShown = false;

    public HashMap domicileBean = new HashMap(), comboDomTown = new HashMap();

    public boolean forcedUpdate = true;

    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
            }
    );

    // ActivityResult launchers
    public final ActivityResultLauncher<Intent> makeModelLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        // The previous make and model are cleared before the new selection is
                        // read. An empty selection therefore leaves no make or model filter and
                        // empty display text.
                        searchParams.remove("make");
                        searchParams.remove("model");
                        clearedFilters.put("make", "");
                        clearedFilters.put("model", "");

                        // A missing extra makes allData null, which ends in the catch below at
                        // size() at the latest. The later code casts every element to
                        // BeanMakeModel.
                        allData = (ArrayList) data.getSerializableExtra("alldata");
                        // Both booleans default to true when the extra is absent.
                        isSingleAgent = data.getBooleanExtra("issingelditagent", true);
                        boolean includeMakeModel = data.getBooleanExtra("includeMakeModel", true);

                        if (includeMakeModel) {
                            includeMakeModelFlag = true;
                            searchParams.put("includeMakeModel", true);
                        } else {
                            searchParams.put("includeMakeModel", false);
                            includeMakeModelFlag = false;
                        }
                        String txtData = joinMakeNames(allData);
                        String txtModel = "";

                        if (allData.size() > 0) {
                            searchParams.put("make", makeIdsToJson(allData));
                            searchParams.put("model", modelIdsToJson(allData));
                            txtModel = makeModelLabels(this, allData);

                            // Only the night-mode branch writes make to hiddenFilters and
                            // englishParams and calls updateModelNames. The other branch only
                            // stores prefixed display text.
                            if (!Utility.isNightMode) {
                                clearedFilters.put("make", "Poissuljetut merkit - " + txtData);
                                clearedFilters.put("model", "Poissuljetut mallit - " + txtModel);
                            } else {
                                clearedFilters.put("make", txtData);
                                clearedFilters.put("model", txtModel);

                                JSONArray modelArray;
                                try {
                                    // If collecting the model fields throws, an empty array is
                                    // used instead, so the make entry is still written.
                                    ArrayList models = new ArrayList<>();
                                    for (int i = 0; i < allData.size(); i++) {
                                        models.add(((BeanMakeModel) allData.get(i)).model);
                                    }
                                    modelArray = new JSONArray(models);
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    modelArray = new JSONArray();
                                }

                                if (modelArray.length() == 1) {
                                    // The array is stored as its JSON text, not as a JSONArray.
                                    hiddenFilters.put("make", modelArray + "");
                                    englishParams.put("make", modelArray + "");
                                } else {
                                    hiddenFilters.put("make", modelArray + "");
                                    englishParams.put("make", modelArray + "");
                                }

                                updateModelNames(this.allData);
                            }
                        } else {
                            hiddenFilters.remove("make");
                            englishParams.remove("make");
                        }

                        lblSearchCount.setVisibility(View.VISIBLE);
                        lblSearchCount.setText(txtData);
                        // Adds a space after each colon, e.g. "A:B" becomes "A: B".
                        modelSubtext.setText(txtModel.replace(":", ": "));

                        if (txtModel.trim().length() > 0) {
                            filterLayout3.setVisibility(View.VISIBLE);
                            modelSubtext.setVisibility(View.VISIBLE);
                        } else {
                            filterLayout3.setVisibility(View.GONE);
                        }

                        // This check runs after the model-text check, so its visibility setting
                        // wins. For example, empty model text with non-empty make text still
                        // leaves filterLayout3 visible.
                        if (txtData.equals("")) {
                            filterLayout3.setVisibility(View.GONE);
                            makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
                        } else {
                            filterLayout3.setVisibility(View.VISIBLE);
                            makeModelLabel.setText(getResources().getString(R.string.merkkii));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even when the block above threw, so the count uses whatever
                    // searchParams holds by then. Make and model may already be removed.
                    runSearchCounter();
                }
            }
    );

    public final ActivityResultLauncher<Intent> domicileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // The town filter is dropped on any OK result, even one without data. In that case
                // the tags below are reset to false.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    searchParams.remove("town");
                    try {
                        clearedFilters.put("town", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    boolean startDomicile = false;
                    if (data != null) {
                        try {
                            JSONArray selectedList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                            JSONArray selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                            comboDomTown = (HashMap) data.getSerializableExtra("comboDomTown");
                            startDomicile = data.getBooleanExtra("doStartDomicile", false);

                            // Town is written only for a non-empty selection. Country is written
                            // for a non-empty selection and removed otherwise.
                            if (selectedList.length() > 0) {
                                searchParams.put("town", selectedList);
                                clearedFilters.put("town", data.getStringExtra("tvsetval"));
                            }

                            if (selectedCtryList.length() > 0) {
                                searchParams.put("country", selectedCtryList);
                                clearedFilters.put("country", data.getStringExtra("tvsetvalCtry"));
                            } else {
                                searchParams.remove("country");
                                clearedFilters.remove("country");
                            }

                            townText.setVisibility(View.VISIBLE);
                            String region = data.getStringExtra("tvsetval");
                            String ctry = data.getStringExtra("tvsetvalCtry");

                            townText.setText(region);
                            // The separator is added only when both parts are non-empty, e.g. "A"
                            // and "B" give "A, B", and "A" and "" give "A".
                            if (!region.isEmpty() && !ctry.isEmpty()) townText.append(", ");
                            townText.append(ctry);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        runSearchCounter();

                        try {
                            if (this.areaValue.getText().toString().trim().length() == 0 ||
                                    this.areaValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                hiddenFilters.remove("region");
                                englishParams.remove("region");
                            } else {
                                // Wraps the shown label in brackets and parses it leniently, so
                                // "A, B" becomes ["A","B"]. Label text that is not valid list
                                // content throws JSONException, and the keys after it keep their
                                // earlier values.
                                hiddenFilters.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                                englishParams.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                            }

                            if (this.townText.getText().toString().trim().length() == 0) {
                                hiddenFilters.remove("town");
                                englishParams.remove("town");
                            } else {
                                hiddenFilters.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));

                                // The English town list comes from its own extra as complete JSON
                                // array text. It is not built from the shown label. A blank value
                                // leaves any earlier English town entry in place.
                                String townText = data.getStringExtra("tvsetvalEng");
                                if (townText.trim().length() > 0) {
                                    englishParams.put("town", new JSONArray(townText));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The tag is set before performClick so it is in place when the click runs.
                    if (startDomicile) {
                        this.regionLabel.setTag(true);
                        this.regionLabel.performClick();
                    } else {
                        this.regionLabel.setTag(false);
                        this.municipalityValue.setTag(false);
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> regionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // Unlike the domicile result, an OK result without data changes nothing here.
                    if (data != null) {
                        searchParams.remove("region");
                        try {
                            clearedFilters.put("region", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        boolean doStartDomicile = false;
                        try {
                            comboDomTown = (HashMap) data.getSerializableExtra("comboDomTown");
                            domicileBean = (HashMap) data.getSerializableExtra("beanDomicile");
                            JSONArray selectedList = new JSONArray(data.getIntegerArrayListExtra("selectedList"));
                            JSONArray selectedCtryList = new JSONArray(data.getIntegerArrayListExtra("selectedCtryList"));
                            doStartDomicile = data.getBooleanExtra("enableBackForth", false);

                            // With nothing selected, location resets to the "all" state. Town,
                            // country and excludeCountry are dropped and the municipality row is
                            // hidden.
                            if (selectedList.length() <= 0 && selectedCtryList.length() <= 0) {
                                townText.setText("");
                                regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                areaValue.setText(getString(R.string.kaikki));
                                clearedFilters.put("region", getString(R.string.kaikki));
                                findViewById(R.id.rlKunta).setVisibility(View.GONE);

                                searchParams.remove("town");
                                clearedFilters.put("town", "");
                                searchParams.remove("country");
                                searchParams.remove("excludeCountry");
                                clearedFilters.remove("excludeCountry");
                                clearedFilters.put("country", "");
                            } else {
                                if (selectedList.length() > 0) {
                                    searchParams.put("region", selectedList);
                                    clearedFilters.put("region", data.getStringExtra("tvsetval"));
                                    regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                }

                                findViewById(R.id.rlKunta).setVisibility(View.VISIBLE);
                                if (selectedCtryList.length() > 0) {
                                    // A lone country id 73 sets the country filter and drops any
                                    // excludeCountry. It also clears the town filter and hides the
                                    // municipality row.
                                    if (selectedCtryList.length() == 1 && selectedCtryList.getInt(0) == 73) {
                                        searchParams.put("country", selectedCtryList);
                                        clearedFilters.put("country", getResources().getString(R.string.def_country));
                                        searchParams.remove("excludeCountry");
                                        clearedFilters.remove("excludeCountry");
                                        findViewById(R.id.rlKunta).setVisibility(View.GONE);
                                        searchParams.remove("town");
                                        clearedFilters.put("town", "");

                                        regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                    } else if (selectedCtryList.length() == 1 && selectedCtryList.getInt(0) == 1500) {
                                        if (searchParams.has("country")) {
                                            if (searchParams.getJSONArray("country").length() == 1 &&
                                                    searchParams.getJSONArray("country").getInt(0) == 73) {
                                                searchParams.put("excludeCountry", 73);
                                                clearedFilters.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));
                                                searchParams.remove("country");
                                                clearedFilters.remove("country");
                                            }
                                        } else {
                                            searchParams.put("excludeCountry", 73);
                                            clearedFilters.put("excludeCountry", getResources().getString(R.string.lbl_outoffinland));
                                        }
                                        regionLabel.setText(getResources().getString(R.string.label_sijanti));
                                    } else {
                                        clearedFilters.put("excludeCountry", data.getStringExtra("tvsetvalCtry"));
                                        searchParams.put("excludeCountry", 73);
                                    }

                                    if (selectedList.length() == 0 && selectedCtryList.length() == 0) {
                                        searchParams.remove("country");
                                    }
                                } else {
                                    searchParams.remove("country");
                                    clearedFilters.remove("country");
                                    searchParams.remove("excludeCountry");
                                    clearedFilters.remove("excludeCountry");
                                }

                                // Collects town entries from every comboDomTown group except key
                                // 1500. Keys are read through their string form, so Integer and
                                // String keys both work. A non-numeric key, a null comboDomTown or
                                // a non-list value throws into the catch below, which skips the
                                // rest of the area text update.
                                ArrayList comboRegion = new ArrayList();
                                Set set = comboDomTown.entrySet();
                                Iterator i = set.iterator();

                                while (i.hasNext()) {
                                    Map.Entry entry = (Map.Entry) i.next();
                                    if (Integer.parseInt("" + entry.getKey()) == 1500) {
                                        continue;
                                    }
                                    comboRegion.addAll((ArrayList) entry.getValue());
                                }

                                Log.i("in mainJson", "" + comboRegion);

                                JSONArray jsonarray = new JSONArray();
                                ArrayList combotown = new ArrayList();

                                // entries are "id##name"
                                for (int j = 0; j < comboRegion.size(); j++) {
                                    String[] coo = ((String) comboRegion.get(j)).split("##");
                                    jsonarray.put(Integer.parseInt(coo[0]));
                                    combotown.add(coo[1]);
                                }

                                // Town ids replace the whole town filter, or the filter is removed
                                // when no ids were collected.
                                if (jsonarray.length() > 0) {
                                    searchParams.put("town", jsonarray);
                                } else {
                                    searchParams.remove("town");
                                    clearedFilters.put("town", "");
                                }

                                String countryTextString = clearedFilters.optString("country", "");

                                if (combotown.size() > 0 || countryTextString.length() > 0) {
                                    String strItem = "";
                                    if (combotown.size() > 0) {
                                        // ArrayList.toString with the brackets removed gives a
                                        // comma list, e.g. [A, B] becomes "A, B". Any brackets
                                        // inside names are removed too.
                                        strItem = combotown.toString();
                                        strItem = strItem.replace("[", "").replace("]", "");
                                        clearedFilters.put("town", townText.getText().toString());
                                    }
                                    townText.setText(strItem);
                                    if (strItem.length() > 0 && countryTextString.length() > 0) {
                                        townText.append(", ");
                                    }
                                    if (countryTextString.length() > 0) townText.append(countryTextString);
                                } else {
                                    clearedFilters.put("town", "");
                                    clearedFilters.put("country", "");
                                    townText.setText("");
                                }

                                String region = data.getStringExtra("tvsetval");
                                String ctry = data.getStringExtra("tvsetvalCtry");

                                areaValue.setText(region);
                                if (!region.isEmpty() && !ctry.isEmpty()) areaValue.append(", ");
                                areaValue.append(ctry);
                            }
                            areaValue.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        runSearchCounter();

                        // The "enableBackForth" extra decides whether the municipality picker is
                        // opened next.
                        if (doStartDomicile) {
                            this.municipalityValue.setTag(true);
                            this.municipalityValue.performClick();
                        } else {
                            this.municipalityValue.setTag(false);
                        }

                        try {
                            if (this.areaValue.getText().toString().trim().length() == 0 ||
                                    this.areaValue.getText().toString().equalsIgnoreCase(getString(R.string.kaikki))) {
                                hiddenFilters.remove("region");
                                englishParams.remove("region");
                            } else {
                                hiddenFilters.put("region", new JSONArray("[" + this.areaValue.getText().toString() + "]"));
                                // The English region comes from its own JSON array extra. A blank
                                // value keeps the previous englishParams region.
                                String regionText = data.getStringExtra("tvsetvalEng");
                                if (regionText.trim().length() > 0) {
                                    englishParams.put("region", new JSONArray(regionText));
                                }
                            }

                            if (this.townText.getText().toString().trim().length() == 0) {
                                hiddenFilters.remove("town");
                                englishParams.remove("town");
                            } else {
                                hiddenFilters.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));
                                englishParams.put("town", new JSONArray("[" + this.townText.getText().toString() + "]"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> accessoriesLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        // A missing "allAccessdata" extra makes this parse throw. Nothing below
                        // runs in that case, not even runSearchCounter.
                        JSONArray allAccessoriesArray = new JSONArray(data.getStringExtra("allAccessdata"));
                        searchParams.put("accessoriesCondition", data.getStringExtra("searchopt"));

                        if (allAccessoriesArray.length() > 0) {
                            searchParams.put("accessories", allAccessoriesArray);
                        } else {
                            searchParams.remove("accessories");
                        }

                        // Choosing non-electric clears the charging filters and their labels.
                        // Stale charging values are never sent.
                        if (isElectricSelected()) {
                            tvRoadType.setVisibility(View.VISIBLE);
                            chargingPowerLayout.setVisibility(View.VISIBLE);
                        } else {
                            tvRoadType.setVisibility(View.GONE);
                            chargingPowerLayout.setVisibility(View.GONE);
                            chargingTypeSubtext.setText("");
                            chargingPowerSubtext.setText("");
                            searchParams.remove("chargingType");
                            searchParams.remove("chargingPowerFrom");
                            searchParams.remove("chargingPowerTo");
                        }

                        String txt = data.getStringExtra("acctxt");
                        // The literal text "null" leaves the previous label unchanged.
                        if (!txt.equalsIgnoreCase("null")) {
                            accessoriesText.setText(txt);
                        }

                        // Reads the label after the update above, so an unchanged label is stored
                        // again.
                        clearedFilters.put("accessories", "" + accessoriesText.getText());
                        accessoriesText.setVisibility(View.VISIBLE);
                        runSearchCounter();

                        // Ids are compared as strings, so 1007 and "1007" both match.
                        List<String> allItemsList = new ArrayList<>();
                        for (int i = 0; i < allAccessoriesArray.length(); i++) {
                            allItemsList.add(allAccessoriesArray.get(i) + "");
                        }

                        if (allItemsList.contains("1007") || allItemsList.contains("1008")) {
                            hiddenFilters.put("na_search_airConditioning", true);
                            englishParams.put("na_search_airConditioning", true);
                        } else {
                            hiddenFilters.remove("airConditioning");
                            englishParams.remove("airConditioning");
                        }

                        if (allItemsList.contains("1005") || allItemsList.contains("1006")) {
                            hiddenFilters.put("cruiseControl", true);
                            englishParams.put("cruiseControl", true);
                        } else {
                            hiddenFilters.remove("cruiseControl");
                            englishParams.remove("cruiseControl");
                        }

                        if (allItemsList.contains("4")) {
                            hiddenFilters.put("towbar", true);
                            englishParams.put("towbar", true);
                        } else {
                            hiddenFilters.remove("towbar");
                            englishParams.remove("towbar");
                        }

                        if (allItemsList.contains("53")) {
                            hiddenFilters.put("hybridPlugin", true);
                            englishParams.put("hybridPlugin", true);
                        } else {
                            hiddenFilters.remove("hybridPlugin");
                            englishParams.remove("hybridPlugin");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
    );

    public final ActivityResultLauncher<Intent> advanceOptionsLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Intent data = result.getData();
                    try {
                        // Both objects are replaced wholesale by the JSON strings from the options
                        // screen. If the second string fails to parse, searchParams has already
                        // been replaced while clearedFilters keeps its earlier content.
                        this.searchParams = new JSONObject(data.getStringExtra("mainobj"));
                        this.clearedFilters = new JSONObject(data.getStringExtra("mainobjTxtValue"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runSearchCounter();
                }
            }
    );

    public final ActivityResultLauncher<Intent> colorLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Color filters are dropped on any OK result, and the counter runs even when data
                // is null.
                if (result.getResultCode() == RESULT_OK) {
                    searchParams.remove("color");
                    searchParams.remove("colorType");

                    Intent data = result.getData();
                    if (data != null) {
                        try {
                            JSONArray colorArray = new JSONArray(data.getStringExtra("Color"));
                            JSONArray colorTypeArray = new JSONArray(data.getStringExtra("ColorType"));
                            String colorType = data.getStringExtra("selectedcolortypename");

                            accessoriesValue.setText(data.getStringExtra("ColorText"));
                            accessoriesValue.setVisibility(View.VISIBLE);

                            // Empty arrays leave the keys absent, not empty.
                            if (colorArray.length() > 0) searchParams.put("color", colorArray);
                            if (colorTypeArray.length() > 0)
                                searchParams.put("colorType", colorTypeArray);

                            if (colorType != null && colorType.length() > 0) {
                                clearedFilters.put("colorType", colorType);
                            } else {
                                clearedFilters.put("colorType", "");
                            }

                            if (colorArray.length() > 0) {
                                // Uses the label text just set from "ColorText".
                                String colorName = "" + accessoriesValue.getText().toString();
                                clearedFilters.put("color", colorName);
                            } else {
                                clearedFilters.put("color", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    runSearchCounter();
                }
            }
    );

    public boolean adReady = false;


    /**
     * Each broadcast starts a new conversation list task with the current listener.
     */
    public final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new GetConversationListTask(Search.this, conversationListListener).execute();
        }
    };


}
