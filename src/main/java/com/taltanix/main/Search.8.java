package com.taltanix.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import com.taltanix.handler.Database;
import com.taltanix.handler.InspectDlg;
import com.taltanix.handler.MultiCHKBoxDialog;
import com.taltanix.handler.PowerDlg;
import com.taltanix.handler.SingleChoiceListDialog;
import com.taltanix.handler.WidthTypeAdv;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/*
 * This class used to search advertisement and display the number of record available
 * */
public class Search extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * The show filter switch.
     */
    public Switch advancedSwitch;

    /**
     * Flags of the search agent being edited.
     */
    public boolean editSearchAgent, isSingleAgent, includeMakeModelFlag;

    /**
     * The result count passed on to the search result screen.
     */
    public int filterMode;

    /**
     * The search parameters and the display texts of the selected filters.
     */
    public JSONObject searchParams = new JSONObject(), clearedFilters = new JSONObject(), hiddenFilters, englishParams;

    /**
     * The all data.
     */
    public ArrayList allData = new ArrayList<>();

    /**
     * The time of the last search agent click.
     */
    public long lastClickTime;

    /**
     * The db.
     */
    public Database database;

    public TextView gearSubtext, fuelSubtext,
            headerTextL, headerTextC, headerTextF, headerTextS,
            powerSubtext, colorLabel, fuelLabel, accelerationLabel, modelSubtext, bodyTypeSubtext, bodyTypeText, bodyTypeValue, clearText, canValue,
            batteryValue, electricConsumptionValue, freeSearchSubtext, topSpeedSubtext, roadWorthySubtext, postedBySubtext, valueTextS1,
            accelerationSubtext, torqueSubtext, inspectionSubtext, steeringSubtext, driveTypeSubtext, firstRegistrationSubtext,
            curbWeightSubtext, doorsSubtext, seatsSubtext, towWeightSubtext, lblSearchTitle, lblSearchCount, engineModelSubtext, consumptionSubtext, co2EmissionSubtext, electricRangeSubtext,
            padataLbl, engineSubtext, sortLabel, mileageSubtext;
    public LinearLayout filterLayout, basicFilters;

    /**
     * Holds the most recently opened range dialog; it is replaced on every tap.
     */
    public WidthTypeAdv widthTypeDialog;

    public InspectDlg inspectDialog;

    public PowerDlg powerDialog;

    /**
     * Sent to the save screen only when an existing agent is edited.
     */
    public String editAdId, editAdName;

    /**
     * comboDomTown goes to both the region and the town screens; domicileBean goes only to the
     * town screen.
     */
    public HashMap domicileBean, comboDomTown;
    public RelativeLayout consumptionLayout, co2EmissionLayout, batteryCapacityLayout, electricRangeLayout, rlTopSpeed,
            chargingPowerRow, chargingPowerLayout, batteryGuaranteeMonthLayout, rlRoadType, batteryRow;
    public TextView chargingPowerSubtext, chargingTypeSubtext, batteryCapacitySubtext, batteryGuaranteeMonthSubtext, batteryGuaranteeKmSubtext;
    /**
     * Each launcher serves one picker screen. domicileLauncher serves the town screen and
     * regionLauncher the region screen.
     */
    public final ActivityResultLauncher makeModelLauncher;
    public final ActivityResultLauncher domicileLauncher;
    public final ActivityResultLauncher regionLauncher;
    public final ActivityResultLauncher accessoriesLauncher;
    public final ActivityResultLauncher advanceOptionsLauncher;
    public final ActivityResultLauncher colorLauncher;

    /**
     * Dispatches every tap on the search screen by view id. Most branches that open a picker call
     * a_2.y with R.string.no_internet and return when there is no connection. The ones without
     * that check (search id, price, make list, year, power, consumption, inspection dates, sort,
     * seller, free text, engine model) open even when offline.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        /*Basic filter*/
        if (id == R.id.searchid) {
            showSearchIdDialog();

        } else if (id == R.id.malli) {

            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            // Comma-joined vehicle types, e.g. [1, 3] gives "1,3". It is "" when the key is
            // absent. If reading fails partway, the items read so far are kept.
            String vehicleTypeinfo = "";
            if (searchParams.has("vehicleType")) {
                try {
                    JSONArray vehicletypearray = searchParams.getJSONArray("vehicleType");
                    for (int i = 0; i < vehicletypearray.length(); i++) {
                        if (vehicleTypeinfo.length() > 0) {
                            vehicleTypeinfo += ",";
                        }
                        vehicleTypeinfo += vehicletypearray.get(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Picker choice: editing a single agent always uses the single-choice screen. Any
            // other edit, or the "prefSingle" preference being false, uses ModelList. Only when
            // not editing and "prefSingle" is true does the single-choice screen open.
            if ((editSearchAgent && isSingleAgent)) {
                Intent single = new Intent(this, ActivitySingleChoiceforModel.class);
                single.putExtra("alldata", allData);
                single.putExtra("isactiveeditange", includeMakeModelFlag);
                single.putExtra("vehicleTypeinfo", vehicleTypeinfo);

                makeModelLauncher.launch(single);
            } else if (editSearchAgent || (!PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("prefSingle", false))) {
                Intent toMakeModel = new Intent(this, ModelList.class);
                toMakeModel.putExtra("alldata", allData);
                // When editing, the flag comes from includeMakeModelFlag. Otherwise it comes from
                // the shared Utility.isActiveEditAgent.
                if (editSearchAgent) {
                    toMakeModel.putExtra("isactiveeditange", includeMakeModelFlag);
                } else {
                    toMakeModel.putExtra("isactiveeditange", Utility.isActiveEditAgent);
                }
                toMakeModel.putExtra("vehicleTypeinfo", vehicleTypeinfo);

                makeModelLauncher.launch(toMakeModel);
            } else {
                Intent singleChoiceforModels = new Intent(this, ActivitySingleChoiceforModel.class);
                singleChoiceforModels.putExtra("alldata", allData);
                singleChoiceforModels.putExtra("isactiveeditange", Utility.isActiveEditAgent);
                singleChoiceforModels.putExtra("vehicleTypeinfo", vehicleTypeinfo);


                makeModelLauncher.launch(singleChoiceforModels);
            }

        } else if (id == R.id.hinta) {
            showPriceDialog(padataLbl, getResources().getString(R.string.hinta));

        } else if (id == R.id.merkki) {
            launchSearchList();

        } else if (id == R.id.tyyppi) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, headerTextF).show();

        } else if (id == R.id.korimalli) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, bodyTypeSubtext).show();

        } else if (id == R.id.polttoaine) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, fuelSubtext).show();

        } else if (id == R.id.vaihteisto) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, gearSubtext).show();

        } else if (id == R.id.vuosimalli) {

            // Each tap replaces the stored dialog with a new instance bound to the tapped field's
            // text view.
            widthTypeDialog = new WidthTypeAdv(Search.this, headerTextL);
            widthTypeDialog.show();

        } else if (id == R.id.vetomassaa) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            // The range shown in the title must match the min and max passed after it, here 1 to
            // 3500 kg. Changing one without the other leaves a wrong hint.
            showMinMaxDialog("towWeightFrom", "towWeightTo", towWeightSubtext, getResources().getString(R.string.vetomassaatxt) + " (1 - 3 500)", 1, 3500, "kg");

        } else if (id == R.id.henkilom) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, seatsSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.ohjaus) {

            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, steeringSubtext).show();

        } else if (id == R.id.maakunta) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            ArrayList selRegionIDs, selectedCtryList;
            ArrayList selTownIDs;

            selRegionIDs = new ArrayList();
            selTownIDs = new ArrayList();


            // Regions, towns and countries are read in separate try blocks, so a bad value in one
            // list does not empty the others. A failure inside a list keeps the ids read before
            // it.
            try {
                if (searchParams.has("region")) {
                    for (int k = 0; k < (searchParams.getJSONArray("region")).length(); k++) {
                        selRegionIDs.add((searchParams.getJSONArray("region")).getInt(k));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (searchParams.has("town")) {
                    for (int k = 0; k < (searchParams.getJSONArray("town")).length(); k++) {
                        selTownIDs.add((searchParams.getJSONArray("town")).getInt(k));

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // 1500 stands for the "outside the country" choice
            if (searchParams.has("excludeCountry")) {
                selRegionIDs.add(1500);
            }

            selectedCtryList = new ArrayList();
            try {
                if (searchParams.has("country")) {
                    for (int k = 0; k < (searchParams.getJSONArray("country")).length(); k++) {
                        selectedCtryList.add((searchParams.getJSONArray("country")).getInt(k));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, CommonSearchbarWthMultiChk.class);
            intent.putExtra("apiUrl", Url.LOCATION_URL + "region?countryId=73");
            intent.putExtra("title", getResources().getString(R.string.lbl_area));

            intent.putExtra("selectedList", selRegionIDs);
            intent.putExtra("selectedTowns", selTownIDs);
            intent.putExtra("selectedCtryList", selectedCtryList);
            intent.putExtra("comboDomTown", comboDomTown);

            // enableBackForth is only ever set to true here, never false. It is set when no region
            // is chosen, or when the view's tag reads "true" in any letter case.
            if (selRegionIDs.size() == 0) {
                intent.putExtra("enableBackForth", true);
            }
            if (v.getTag() != null && "true".equalsIgnoreCase("" + v.getTag())) {
                intent.putExtra("enableBackForth", true);
            }
            regionLauncher.launch(intent);

        } else if (id == R.id.kunta) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            // Towns can only be picked after a region or the exclude-country choice is set.
            // Otherwise the tap does nothing after the connectivity check.
            if (searchParams.has("region")
                    || searchParams.has("excludeCountry")) {
                ArrayList selRegionIDs = new ArrayList();
                ArrayList selTownIDs = new ArrayList();
                if (searchParams.has("region")) {
                    // Towns are read only when a region is set. Towns and regions share one try,
                    // so a bad town value also stops the regions from being read.
                    try {
                        if (searchParams.has("town")) {
                            for (int k = 0; k < (searchParams.getJSONArray("town")).length(); k++) {
                                selTownIDs.add((searchParams.getJSONArray("town")).getInt(k));

                            }
                        }
                        for (int k = 0; k < (searchParams.getJSONArray("region")).length(); k++) {
                            selRegionIDs.add((searchParams.getJSONArray("region")).getInt(k));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (searchParams.has("excludeCountry")) {
                    selRegionIDs.add(1500);
                }

                ArrayList selectedCtryList = new ArrayList();
                try {
                    if (searchParams.has("country")) {
                        for (int k = 0; k < (searchParams.getJSONArray("country")).length(); k++) {
                            selectedCtryList.add((searchParams.getJSONArray("country")).getInt(k));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent1 = new Intent(this, CommonSearchbarWthMultiChk.class);
                // The URL ends at "region=" with no id appended here. The chosen regions travel
                // separately as "selectedDoms".
                intent1.putExtra("apiUrl", Url.LOCATION_URL + "town?region=");
                intent1.putExtra("title", getResources().getString(R.string.label_accurlocation));
                intent1.putExtra("selectedDoms", selRegionIDs);
                intent1.putExtra("selectedList", selTownIDs);
                intent1.putExtra("selectedCtryList", selectedCtryList);
                intent1.putExtra("comboDomTown", comboDomTown);
                intent1.putExtra("beanDomicile", domicileBean);


                if (v.getTag() != null && "true".equalsIgnoreCase("" + v.getTag())) {
                    intent1.putExtra("backToDomicile", true);
                    intent1.putExtra("enableBackForth", true);
                }

                domicileLauncher.launch(intent1);
            }

        } else if (id == R.id.lissaTwo) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            Intent activityAccesssories = new Intent(this, ActivityAccesssories.class);
            try {
                if (searchParams.has("accessories")) {
                    // The accessories go over as JSON text. When none are set they are sent as the
                    // empty array "[]".
                    activityAccesssories.putExtra("allAccessdata", "" + searchParams.getJSONArray("accessories"));

                } else {
                    activityAccesssories.putExtra("allAccessdata", "" + new JSONArray());
                }
                // getString throws when "accessoriesCondition" is missing. The exception is
                // caught, so the screen still opens with only the accessories extra.
                activityAccesssories.putExtra("accessoriesCondition", searchParams.getString("accessoriesCondition"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            accessoriesLauncher.launch(activityAccesssories);

        } else if (id == R.id.vari) {

            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            Intent activityColorSection = new Intent(this, ActivityColorSection.class);
            try {
                // Each color extra is sent only when its key exists, so the color screen can
                // receive neither, one or both.
                if (searchParams.has("colorType")) {
                    activityColorSection.putExtra("ColorType", "" + searchParams.getJSONArray("colorType"));
                }
                if (searchParams.has("color")) {
                    activityColorSection.putExtra("Color", "" + searchParams.getJSONArray("color"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            colorLauncher.launch(activityColorSection);

        } else if (id == R.id.tvadvanceopt) {
            Intent toAdvOptions = new Intent(this, ActivityAdvanceoption.class);
            // Both objects are passed as JSON text. The options screen works on a snapshot, not on
            // these objects.
            toAdvOptions.putExtra("mainobj", "" + searchParams);
            toAdvOptions.putExtra("mainobjTxtValue", "" + clearedFilters);
            advanceOptionsLauncher.launch(toAdvOptions);

        } else if (id == R.id.vetotapa) {

            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, driveTypeSubtext).show();

        } else if (id == R.id.kiihtyvyys) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, accelerationSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.huippuno) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, topSpeedSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tekniset_nomore) {
            // Switching to the advanced filters. INVISIBLE rows keep their space in the layout,
            // while GONE rows take none. For electric vehicles, consumption and CO2 are GONE; for
            // others they are INVISIBLE.
            filterLayout.setVisibility(View.VISIBLE);
            basicFilters.setVisibility(View.GONE);

            if (isElectric()) {
                consumptionLayout.setVisibility(View.GONE);
                co2EmissionLayout.setVisibility(View.GONE);

            } else {
                co2EmissionLayout.setVisibility(View.INVISIBLE);
                consumptionLayout.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.rlHenk).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlTeho).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlOvet).setVisibility(View.INVISIBLE);
            // The electric rows are only touched when hasElectricFilters() is true. Otherwise
            // their current visibility is left as it is.
            if (hasElectricFilters()) {
                batteryCapacityLayout.setVisibility(View.INVISIBLE);
                batteryRow.setVisibility(View.INVISIBLE);
                rlRoadType.setVisibility(View.INVISIBLE);
                batteryGuaranteeMonthLayout.setVisibility(View.INVISIBLE);
                rlTopSpeed.setVisibility(View.INVISIBLE);
                chargingPowerRow.setVisibility(View.INVISIBLE);
                chargingPowerLayout.setVisibility(View.INVISIBLE);
                electricRangeLayout.setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.RltechinfoNuOfBeds).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlkatsastettu).setVisibility(View.INVISIBLE);
            findViewById(R.id.RlOmamassa).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlvetomassaa).setVisibility(View.INVISIBLE);
            findViewById(R.id.llWithbrakes).setVisibility(View.INVISIBLE);
            findViewById(R.id.RltechinfoDraught).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlkiihtyvyys).setVisibility(View.INVISIBLE);
            findViewById(R.id.Rlhuippuno).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlVetot).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlTiel).setVisibility(View.INVISIBLE);
            findViewById(R.id.rlOhjaus).setVisibility(View.INVISIBLE);

            // Only one row is handed to animateShowView: electric consumption for electric
            // vehicles, Rlkulutus otherwise.
            if (isElectric()) {

                animateShowView(R.id.rlElectricConsumption);

            } else {
                animateShowView(R.id.Rlkulutus);

            }

        } else if (id == R.id.rlTiel) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, roadWorthySubtext, LocalDataStoredUtil.getRoadworthyOptions(Search.this)).show();

        } else if (id == R.id.quicktxt) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, headerTextS, null).show();

        } else if (id == R.id.qsortlbl) {
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, sortLabel, LocalDataStoredUtil.getSortOptions(this)
            ).show();

        } else if (id == R.id.myyja) {
            new SingleChoiceListDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, postedBySubtext, LocalDataStoredUtil.getSellerOptions(this)).show();

        } else if (id == R.id.btncount || id == R.id.btncountlbl) {

            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            } else {

                // Set before SearchResult is started.
                Utility.openedFromSearch = true;
                Intent searchResult = new Intent();
                searchResult.setClass(this, SearchResult.class);
                // Despite the key name, this is the whole searchParams object as JSON text, not a
                // URL.
                searchResult.putExtra("search_url", "" + searchParams);
                searchResult.putExtra("item_list_name", "Listaussivu");

                String tempAgntName = buildSearchSummary(clearedFilters);

                searchResult.putExtra("xandrjsonval", "" + hiddenFilters);
                searchResult.putExtra("xandrjsonEnval", "" + englishParams);

                searchResult.putExtra("tempAgntName", tempAgntName);
                // The count given to the result screen is the value held in filterMode.
                searchResult.putExtra("totalcount", filterMode);


                searchResult.putExtra("classname", "Search");
                // The result screen is started first. Saving the search and logging the events run
                // afterwards, within the same tap.
                startActivity(searchResult);
                String key = "";
                StringBuilder txt1 = new StringBuilder();
                // Joins the clearedFilters texts in summaryKeys order. A value that is empty,
                // blank or the text "null" is left out, and no separator is added for it, so two
                // real values never end up with ",," between them.
                for (int i = 0; i < summaryKeys.length; i++) {

                    try {

                        if (clearedFilters.has(summaryKeys[i])) {
                            key = clearedFilters.get(summaryKeys[i]) + "";
                            if (!key.equalsIgnoreCase("null") && txt1.toString().length() > 0 && !key.trim().isEmpty()) {
                                txt1.append(",");
                            }
                            if (!key.equalsIgnoreCase("null") && !key.trim().isEmpty()) {
                                txt1.append(key.replaceAll(", ", ","));
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }

                // The copy is made through the JSON text, so removing the sort keys does not
                // change searchParams itself. The stored search therefore never carries sortOrder
                // or sortBy.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(searchParams + "");
                    jsonObject.remove("sortOrder");
                    jsonObject.remove("sortBy");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The name is built in two passes: ", " inside a value is first collapsed to ",",
                // then every "," becomes ", ". For example, values "Audi, BMW" and "2010" give
                // txt1 "Audi,BMW,2010" and then the name "Audi, BMW, 2010".
                String name = txt1.toString().replaceAll(",", ", ");
                // A new Database is made on each count tap, and ensureDatabase runs before
                // saveSearch.
                database = new Database(this);
                database.ensureDatabase();
                this.database.saveSearch("" + jsonObject, name, clearedFilters + "");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);

                SharedPreferences.Editor edit = prefs.edit();
                // Marks that a previous search exists. commit writes synchronously on the UI
                // thread.
                edit.putBoolean("boolPrevSrch", true);
                edit.commit();
                String merkki = "Merkki", malli = "Malli";
                // Both stay "Merkki" and "Malli" unless a non-blank make text exists. If make is
                // set but model is absent, getString throws, and the whole search event in this
                // block is skipped.
                try {
                    if (clearedFilters.has("make") && clearedFilters.getString("make").trim().length() > 0) {
                        merkki = clearedFilters.getString("make");
                        malli = clearedFilters.getString("model");
                    }
                    Bundle bundle = new Bundle();
                    if (headerTextF.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_category", headerTextF.getText().toString());
                    }
                    if (lblSearchCount.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_brand", lblSearchCount.getText().toString().replaceAll(" ", ""));
                    }
                    if (modelSubtext.getText().toString().trim().length() > 0) {
                        bundle.putString("search_item_variant", modelSubtext.getText().toString().replaceAll(" ", ""));
                    }
                    // Price and year bounds are logged as strings, and only when present in
                    // searchParams.
                    if (searchParams.has("priceFrom")) {
                        bundle.putString("min_price", searchParams.getString("priceFrom"));
                    }

                    if (searchParams.has("priceTo")) {
                        bundle.putString("max_price", searchParams.getString("priceTo"));
                    }
                    if (searchParams.has("yearFrom")) {
                        bundle.putString("min_year", searchParams.getString("yearFrom"));
                    }
                    if (searchParams.has("yearTo")) {
                        bundle.putString("max_year", searchParams.getString("yearTo"));
                    }
                    bundle.putString("search_type", "app_default_search");
                    MyApplication.logEvent(bundle, "search");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String eventName;
                try {

                    // Several makes, or several models, go to trackEvent "TarkkaHakuTotal". A
                    // single choice is logged as "PikahakuTotal".
                    if (searchParams.has("make")) {
                        if (searchParams.getJSONArray("make").length() > 1 ||
                                (searchParams.has("model") && searchParams.getJSONArray("model").length() > 1)) {
                            MyApplication.trackEvent("TarkkaHakuTotal", "" + merkki, "" + malli);
                        } else {
                            String modelname;
                            // Only the part after the first ":" is logged as the model, so
                            // "Audi:A4" gives "A4". A text with no colon, or with the colon at
                            // index 0, gives an empty model.
                            if (malli.indexOf(":") > 0) {
                                modelname = malli.split(":")[1];
                            } else {
                                modelname = "";
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("make", "" + merkki);
                            bundle.putString("model", "" + modelname);
                            eventName = "PikahakuTotal";
                            MyApplication.logEvent(bundle, eventName);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("make", "" + merkki);
                        bundle.putString("model", "" + malli);
                        eventName = "PikahakuTotal";
                        MyApplication.logEvent(bundle, eventName);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

        } else if (id == R.id.btnEdtSrchAgts || id == R.id.llGotoSrchAgts) {
            // A non-empty user token opens the save screen directly. The edit button passes the
            // agent's id and name; the other entry passes a name built from the current filters.
            if (Utility.getUserToken().length() > 0) {

                Intent toSaveSearchAgent = new Intent();
                toSaveSearchAgent.setClass(this, ActSaveSearchAgent.class);
                toSaveSearchAgent.putExtra("editadvResponse", "" + searchParams);

                if (id == R.id.btnEdtSrchAgts) {
                    toSaveSearchAgent.putExtra("fullSrchJsonfortxtvalue", "" + clearedFilters);
                    toSaveSearchAgent.putExtra("id", editAdId);
                    toSaveSearchAgent.putExtra("name", editAdName);
                } else {
                    toSaveSearchAgent.putExtra("name", buildSearchSummary(clearedFilters));
                }
                startActivity(toSaveSearchAgent);
            } else {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                } else {
                    return;
                }
                // The welcome dialog opens only when Utility.isLoggedIn is false. With an empty
                // token but isLoggedIn true, the tap opens nothing. Only this path is throttled.
                if (!Utility.isLoggedIn) {
                    WelcomeFragment.newInstance(1, "SVS").show(getSupportFragmentManager(), "dialog");
                }
            }

            /*Advance filter*/
        } else if (id == R.id.c02paastot) {
            // The title range matches the bounds 0 to 999 g/km passed after it.
            showMinMaxDialog("co2EmissionFrom", "co2EmissionTo", co2EmissionSubtext, getResources().getString(R.string.c02paastottxt) + " (0 - 999)", 0, 999, "g/km");

        } else if (id == R.id.kulutus) {
            powerDialog = new PowerDlg(Search.this, consumptionSubtext);
            powerDialog.show();

        } else if (id == R.id.tvElectricConsumption) {
            powerDialog = new PowerDlg(Search.this, batteryValue);
            powerDialog.show();

        } else if (id == R.id.batterycapacity) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, batteryCapacitySubtext);
            widthTypeDialog.show();

        } else if (id == R.id.moottorin) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, engineSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.mittarilukema) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, mileageSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.vaanto) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, torqueSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvChargingType) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            new MultiCHKBoxDialog(Search.this, com.rey.material.R.style.Material_App_Dialog_Simple_Light, chargingTypeSubtext).show();

        } else if (id == R.id.tvChargingPower) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            // The title range matches the bounds 1 to 1000 kW passed after it.
            showMinMaxDialog("chargingPowerFrom", "chargingPowerTo", chargingPowerSubtext, getResources().getString(R.string.latausteho) + " (1 - 1 000)", 1, 1000, "kW");

        } else if (id == R.id.tvMaximumChargingPower) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, headerTextC);
            widthTypeDialog.show();

        } else if (id == R.id.rlelectricRange) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, electricRangeSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvbatteryGuaranteeMonth) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, batteryGuaranteeMonthSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvbatteryGuaranteeKm) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, batteryGuaranteeKmSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.teho) {
            powerDialog = new PowerDlg(Search.this, powerSubtext);
            powerDialog.show();

        } else if (id == R.id.ovine) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }
            widthTypeDialog = new WidthTypeAdv(Search.this, doorsSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.tvfreeEdtSearchText) {
            showCustomDialog("searchText", freeSearchSubtext, getResources().getString(R.string.hakusana), getResources().getString(R.string.hakuhint));

        } else if (id == R.id.katsastettu) {
            inspectDialog = new InspectDlg(Search.this, inspectionSubtext);
            inspectDialog.show();

        } else if (id == R.id.kayttoonottopaliva) {
            inspectDialog = new InspectDlg(Search.this, firstRegistrationSubtext);
            inspectDialog.show();

        } else if (id == R.id.Omamassa) {
            if (!InternetConnectionChangeReceiver.isConnected()) {
                androidx.room.util.a_2.y(getResources(), R.string.no_internet, getApplicationContext(), 0);
                return;
            }

            widthTypeDialog = new WidthTypeAdv(Search.this, curbWeightSubtext);
            widthTypeDialog.show();

        } else if (id == R.id.engineModel) {
            showCustomDialog("modelTypeName", engineModelSubtext, getResources().getString(R.string.mallitarkenne), getResources().getString(R.string.esimtxt));

        } else if (id == R.id.imgShareYourVehical) {

            Bundle bundle = new Bundle();
            bundle.putString("content_name", "sell_your_vehicle");
            bundle.putString("content_type", "front_page");
            MyApplication.logEvent(bundle, "button_clicks");
            startActivity(new Intent(Search.this, Activity_first_adpost_view.class));

        } else if (id == R.id.txtclr) {
            try {
                // Clearing runs only when the filters differ from the default. A JSONException
                // from isDefaultFilter leaves the filters untouched.
                if (!(isDefaultFilter()))
                    clearFilters();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.txtPrviSrch) {
            // Runs on THREAD_POOL_EXECUTOR, so the task does not wait behind other AsyncTasks on
            // the default serial executor.
            new PreviousSearchTask(v.getContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (id == R.id.tvOmatAutot) {
            showOmatAutotDialog(v);
        }
    }


}
