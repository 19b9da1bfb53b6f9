/*
 * Shows a dialog with two wheels for choosing a lower and an upper bound for engine power, fuel
 * consumption or electric consumption, plus a spinner for the unit or driving category, and writes
 * the chosen range into the parent Search screen's searchParams. The constructor reads the target
 * view's JSON tag and the stored parameters to pick the keys, the unit and the starting bounds.
 * onCreate builds the wheel lists and wires up the buttons. The OK handler turns wheel positions
 * back into numbers, replaces the old min, max and unit entries, records a summary in
 * clearedFilters, sets the target view's text and asks Search to recount. Cancelling by back press
 * or an outside tap goes through the OK handler too.
 */
package com.taltanix.handler;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltanix.main.Search;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PowerDlg extends TaltaNixDialog implements CompleteTaskListner {
    public final Search search;
    public Button okButton4 = null;
    public Button cancelButton = null;
    /**
     * Shown summary of the chosen range. Its tag holds the JSON that configures this dialog.
     */
    public final TextView targetView;
    public LinearLayout mainLayout = null;
    public Spinner unitSpinner = null;
    public TextView minMaxText = null;
    /**
     * Numeric value for each wheel entry, parallel to displayValues. After onCreate it starts and
     * ends with a 0 that stands for the open-ended label on each side.
     */
    public final ArrayList<Integer> values = new ArrayList<>();
    /**
     * Spinner labels. The entry at the same position in selectedItem is the code for that label.
     */
    public final ArrayList<String> unitItems = new ArrayList<>();
    /**
     * Codes stored in selectedUnit. The spinner position indexes both this list and unitItems.
     */
    public final ArrayList<String> selectedItem = new ArrayList<>();
    public final ArrayList<String> displayValues = new ArrayList<>();
    public ArrayWheelAdapter<String> wAdapter1 = null;
    public ArrayWheelAdapter<String> wAdapter2 = null;
    /**
     * Static, so the arrays are shared by every instance. onCreate nulls them before rebuilding,
     * and the OK handler does nothing to the filters while either one is null.
     */
    public static String[] rightList = null;
    public static String[] leftList = null;
    /**
     * Tag value that chooses the mode: "powerUnitIsKw", "consumptionPlace" or
     * "electricConsumption", matched without regard to case.
     */
    public String unitKey = "";
    /**
     * Goes between the range and the spinner label in the summary text: a space for power, a comma
     * and a space for consumption.
     */
    public String sep = "";
    /**
     * String entries of each wheel. The OK handler looks up the selected string here to find its
     * index, and each wheel listener passes the other wheel's list.
     */
    public List<String> leftI = new ArrayList<>();
    public List<String> rightI = new ArrayList<>();
    public int max = 0;
    public int min = 0;
    public JSONObject tag = null;
    public String title = "";
    public String maxKey = "";
    public String minKey = "";
    public String selectedUnit = "";

    public PowerDlg(Search parent, TextView _targetView) {
        super(parent, R.layout.wheelpowerdialog);
        this.search = parent;
        this.targetView = _targetView;
        try {
            // The tag must hold title, keymax, keymin and unit. A missing key throws, which is
            // only logged, so the fields read after it keep their defaults.
            tag = new JSONObject(_targetView.getTag().toString());
            title = tag.getString("title");
            maxKey = tag.getString("keymax");
            minKey = tag.getString("keymin");
            unitKey = tag.getString("unit");
            if (unitKey.equalsIgnoreCase("powerUnitIsKw")) {
                // Horsepower is chosen only when the flag is stored and false. A missing flag
                // defaults to the kW code.
                if (this.search.searchParams.has(unitKey) && !this.search.searchParams.getBoolean(unitKey))
                    selectedUnit = parent.getString(R.string.unitHp);
                else selectedUnit = parent.getString(R.string.unitkkw);
                unitItems.add(parent.getString(R.string.unitKw));
                unitItems.add(parent.getString(R.string.unitHv));
                selectedItem.add(parent.getString(R.string.unitkkw));
                selectedItem.add(parent.getString(R.string.unitHp));
                sep = " ";
            } else if (unitKey.equalsIgnoreCase("consumptionPlace")) {
                // The category whose From or To key is already stored wins, checked in the order
                // urban, road, combined, and urban is the fallback. The chosen pair becomes minKey
                // and maxKey, so stored bounds are read from that pair.
                if (search.searchParams.has("consumptionUrbanFrom") || search.searchParams.has("consumptionUrbanTo")) {
                    selectedUnit = "1";
                    minKey = "consumptionUrbanFrom";
                    maxKey = "consumptionUrbanTo";
                } else if (search.searchParams.has("consumptionRoadFrom") || search.searchParams.has("consumptionRoadTo")) {
                    selectedUnit = "2";
                    minKey = "consumptionRoadFrom";
                    maxKey = "consumptionRoadTo";
                } else if (search.searchParams.has("consumptionCombinedFrom") || search.searchParams.has("consumptionCombinedTo")) {
                    selectedUnit = "3";
                    minKey = "consumptionCombinedFrom";
                    maxKey = "consumptionCombinedTo";
                } else {
                    selectedUnit = "1";
                    minKey = "consumptionUrbanFrom";
                    maxKey = "consumptionUrbanTo";
                }
                sep = ", ";
                selectedItem.add("1");
                selectedItem.add("2");
                selectedItem.add("3");

                unitItems.add("Kaupunki");
                unitItems.add("Maantie");
                unitItems.add("Yhdistetty");
            } else if (unitKey.equalsIgnoreCase("electricConsumption")) {
                if (search.searchParams.has("electricConsumptionUrbanFrom") || search.searchParams.has("electricConsumptionUrbanTo")) {
                    selectedUnit = "1";
                    minKey = "electricConsumptionUrbanFrom";
                    maxKey = "electricConsumptionUrbanTo";
                } else if (search.searchParams.has("electricConsumptionRoadFrom") || search.searchParams.has("electricConsumptionRoadTo")) {
                    selectedUnit = "2";
                    minKey = "electricConsumptionRoadFrom";
                    maxKey = "electricConsumptionRoadTo";
                } else if (search.searchParams.has("electricConsumptionCombinedFrom") || search.searchParams.has("electricConsumptionCombinedTo")) {
                    selectedUnit = "3";
                    minKey = "electricConsumptionCombinedFrom";
                    maxKey = "electricConsumptionCombinedTo";
                } else {
                    selectedUnit = "1";
                    minKey = "electricConsumptionUrbanFrom";
                    maxKey = "electricConsumptionUrbanTo";
                }
                sep = ", ";
                selectedItem.add("1");
                selectedItem.add("2");
                selectedItem.add("3");

                unitItems.add("Kaupunki");
                unitItems.add("Maantie");
                unitItems.add("Yhdistetty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loads the stored bounds so the wheels can open on them. A key that is absent leaves the
        // bound at 0, which the wheels show as the open-ended label.
        try {
            if (search.searchParams.has(maxKey)) {
                max = search.searchParams.getInt(maxKey);
            }
            if (search.searchParams.has(minKey)) {
                min = search.searchParams.getInt(minKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cancelling applies the current selection by clicking OK. The cancel button calls
        // dismiss(), which does not fire this listener, so that button discards changes.
        this.setOnCancelListener(dialog -> {
            okButton4.performClick();
        });
    }

    @Override
    public void onTaskComplete(JSONArray result) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        mainLayout = findViewById(R.id.LinearLayoutMain);
        Button imgv = new Button(this.search);
        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(300, 300);
        imgv.setLayoutParams(params);
        // The hidden button is added with GONE visibility, so it takes no space in the layout.
        imgv.setVisibility(View.GONE);
        unitSpinner = findViewById(R.id.spinner1);
        minMaxText = (TextView) findViewById(R.id.tvminmaxtxt);

        if (unitKey.equalsIgnoreCase("electricConsumption") || unitKey.equalsIgnoreCase("consumptionPlace")) {
            minMaxText.setVisibility(View.GONE);
        }

        // Both callbacks are empty. The spinner position is read only when OK is pressed.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        ArrayAdapter<String> unitdataAdapter = new ArrayAdapter<>(search,
                R.layout.layout_spinerwheel, R.id.txtwhLbl, unitItems);
        unitSpinner.setAdapter(unitdataAdapter);


        mainLayout.addView(imgv);

        // Cleared before the lists are rebuilt below. If the build throws, they stay null and OK
        // leaves the filters unchanged.
        leftList = null;
        rightList = null;

        final TextView header = (TextView) findViewById(R.id.wheel_name);
        header.setText(title);
        okButton4 = findViewById(R.id.iv_ok);
        if (selectedUnit.trim().length() > 0)
            unitSpinner.setSelection(selectedItem.indexOf(selectedUnit));
        else
            unitSpinner.setSelection(0);
        okButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while either wheel is still moving is ignored, so positions are never read
                // mid-scroll.
                if (minWheel.isScrolling() || maxWheel.isScrolling()) {
                    return;
                }
                if (leftList != null && rightList != null) {

                    // Reads the unit code from the spinner position through the parallel
                    // selectedItem list.
                    selectedUnit = String.valueOf(selectedItem.get(unitSpinner.getSelectedItemPosition()));
                    try {
                        PowerDlg.this.search.searchParams.remove(unitKey);
                        PowerDlg.this.search.clearedFilters.put(unitKey, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The right wheel has no leading open-ended entry, so its position is offset
                    // by one. With power values [0,50,...,500,0], right position 7 reads values[8]
                    // = 120, and the last right position reads the trailing 0, meaning no upper
                    // bound.
                    int left = values.get(minWheel.getCurrentPosition());
                    int right = values.get(maxWheel.getCurrentPosition() + 1);
                    // Removes the old pair before the spinner can switch keys below. Changing
                    // consumption category therefore drops the previous category's bounds.
                    PowerDlg.this.search.searchParams.remove(maxKey);
                    PowerDlg.this.search.searchParams.remove(minKey);
                    try {
                        PowerDlg.this.search.clearedFilters.put(maxKey, "");
                        PowerDlg.this.search.clearedFilters.put(minKey, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int indexOfLeft = leftI.indexOf(minWheel.getSelectionItem().toString());
                    int indexOfRight = rightI.indexOf(maxWheel.getSelectionItem().toString());
                    // Both wheels on their open-ended labels clear the filter and hide the
                    // summary.
                    if (left == 0 && right == 0) {
                        targetView.setText("");
                        targetView.setVisibility(View.GONE);
                    } else {

                        if (left == 0) {
                            min = 0;
                        } else {
                            // The index of the selected string in leftI equals its index in
                            // values, because leftList copies displayValues one for one.
                            min = Integer.valueOf(values.get(indexOfLeft));
                        }

                        if (right == 0) {
                            max = 0;
                        } else {
                            max = Integer.valueOf(values.get(indexOfRight + 1));
                        }


                        String _one = leftI.get(indexOfLeft);
                        String _two = rightI.get(indexOfRight);

                        // replaceAll treats the label strings and unit suffixes as regular
                        // expressions. Removing them leaves bare numbers, or an empty string for
                        // an open-ended side.
                        _one = _one.replaceAll(search.getResources().getString(R.string.lblMinLimit), "");
                        _two = _two.replaceAll(search.getResources().getString(R.string.lblMaxLimit), "");
                        _one = _one.replaceAll(" l/100 km","");
                        _one = _one.replaceAll(" kWh/100 km","");
                        _two = _two.replaceAll(" l/100 km","");
                        _two = _two.replaceAll(" kWh/100 km","");
                        if (_one.trim().length() == 0 && _two.trim().length() == 0) {
                            targetView.setText("");
                        } else if (unitKey.equalsIgnoreCase("consumptionPlace")) {
                            // For example left 5 and right 10 in the first category gives "5 - 10
                            // l/100 km, Kaupunki".
                            targetView.setText(_one + " - " + _two + " l/100 km" + sep + unitItems.get(unitSpinner.getSelectedItemPosition()));
                        } else if (unitKey.equalsIgnoreCase("electricConsumption")) {
                            targetView.setText(_one + " - " + _two + " kWh/100 km" + sep + unitItems.get(unitSpinner.getSelectedItemPosition()));
                        } else if (unitKey.equalsIgnoreCase("powerUnitIsKw")) {
                            // The unit label is added only to a side that has a number, so a power
                            // range open at the bottom shows " - 120" followed by the unit label.
                            if(!_one.isEmpty()){
                                _one = _one + " " + unitItems.get(unitSpinner.getSelectedItemPosition());
                            }
                            if(!_two.isEmpty()){
                                _two = _two + " " + unitItems.get(unitSpinner.getSelectedItemPosition());
                            }
                            targetView.setText(_one + " - " +_two);

                        } else {

                            targetView.setText(_one + " - " + _two + sep + unitItems.get(unitSpinner.getSelectedItemPosition()));

                        }
                        targetView.setVisibility(View.VISIBLE);

                        // The key pair follows the spinner position: 0 is urban, 1 is road, and
                        // any other position is combined.
                        if (PowerDlg.this.unitKey.equalsIgnoreCase("consumptionPlace")) {
                            if (unitSpinner.getSelectedItemPosition() == 0) {
                                PowerDlg.this.minKey = "consumptionUrbanFrom";//Min
                                PowerDlg.this.maxKey = "consumptionUrbanTo";//Max
                            } else if (unitSpinner.getSelectedItemPosition() == 1) {
                                PowerDlg.this.minKey = "consumptionRoadFrom";//Min
                                PowerDlg.this.maxKey = "consumptionRoadTo";//Max
                            } else {
                                PowerDlg.this.minKey = "consumptionCombinedFrom";//Min
                                PowerDlg.this.maxKey = "consumptionCombinedTo";//Max
                            }
                        } else if (PowerDlg.this.unitKey.equalsIgnoreCase("electricConsumption")) {
                            if (unitSpinner.getSelectedItemPosition() == 0) {
                                PowerDlg.this.minKey = "electricConsumptionUrbanFrom";//Min
                                PowerDlg.this.maxKey = "electricConsumptionUrbanTo";//Max
                            } else if (unitSpinner.getSelectedItemPosition() == 1) {
                                PowerDlg.this.minKey = "electricConsumptionRoadFrom";//Min
                                PowerDlg.this.maxKey = "electricConsumptionRoadTo";//Max
                            } else {
                                PowerDlg.this.minKey = "electricConsumptionCombinedFrom";//Min
                                PowerDlg.this.maxKey = "electricConsumptionCombinedTo";//Max
                            }
                        }
                        try {
                            // A bound of 0 is not stored, so each side is written only when it is
                            // a real limit. The kW flag is stored as true exactly when the chosen
                            // code equals the kW code.
                            if (max > 0) {
                                PowerDlg.this.search.searchParams.put(maxKey, max);
                                if (unitKey.equalsIgnoreCase("powerUnitIsKw")) {
                                    search.searchParams.put(unitKey, selectedUnit.equalsIgnoreCase(search.getString(R.string.unitkkw)));
                                }
                            }
                            if (min > 0) {
                                PowerDlg.this.search.searchParams.put(minKey, min);
                                if (unitKey.equalsIgnoreCase("powerUnitIsKw")) {
                                    search.searchParams.put(unitKey, selectedUnit.equalsIgnoreCase(search.getString(R.string.unitkkw)));
                                }
                            }
                            // The clearedFilters entry is keyed by mode: unitKey for electric,
                            // "consumption" for fuel, and maxKey otherwise. Except for the
                            // electric entry, the summary is prefixed with the title and a colon.
                            if (PowerDlg.this.maxKey.contains("electricConsumption")) {
                                PowerDlg.this.search.clearedFilters.put(unitKey, PowerDlg.this.targetView.getText().toString());
                            } else if (PowerDlg.this.maxKey.contains("consumption")) {
                                PowerDlg.this.search.clearedFilters.put("consumption", tag.getString("title") + ":" + PowerDlg.this.targetView.getText().toString());
                            } else {
                                PowerDlg.this.search.clearedFilters.put(maxKey, tag.getString("title") + ":" + PowerDlg.this.targetView.getText().toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs even when the lists were never built, so OK always triggers a recount and
                // closes the dialog.
                PowerDlg.this.search.runSearchCounter();
                search.powerDialog.dismiss();
            }
        });
        cancelButton = (Button) findViewById(R.id.iv_cancel);
        cancelButton.setTypeface(Utility.fontTypeface);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without touching searchParams.
                search.powerDialog.dismiss();
            }
        });
        // Search's loading views are pointed at this dialog's layout, and both are hidden once the
        // wheels are filled.
        search.filterLayout2 = (RelativeLayout) findViewById(R.id.myrelatiview);
        search.progressView = (ProgressView) findViewById(R.id.myprogbar);
        try {
            if (unitKey.equalsIgnoreCase("powerUnitIsKw")) {
                // The loop adds 9 and then the loop increment adds 1, so the values step by 10:
                // 50, 60, and so on up to 500, which gives 46 entries.
                for (int i = 50; i <= 500; i++) {
                    values.add(i);
                    displayValues.add(i + "");
                    i = i + 9;
                }
            } else if (this.unitKey.equalsIgnoreCase("consumptionPlace")) {
                for (int i = 1; i <= 30; i++) {
                    values.add(i);
                    displayValues.add(i + " l/100 km");
                }
            } else if (this.unitKey.equalsIgnoreCase("electricConsumption")) {
                for (int i = 1; i <= 30; i++) {
                    values.add(i);
                    displayValues.add(i + " kWh/100 km");
                }
            }
            // An open-ended label with value 0 is added at each end. For power, values then holds
            // 48 entries, [0,50,...,500,0].
            values.add(0, 0);
            displayValues.add(0, search.getString(R.string.lblMinLimit));
            values.add(0);
            displayValues.add(search.getString(R.string.lblMaxLimit));
            // The wheel arrays are always built here.
            if (!values.equals(" ")) {
                // The left wheel gets every entry but the last, the right wheel every entry but the first
                leftList = new String[values.size() - 1];
                rightList = new String[values.size() - 1];
                int len = values.size();
                for (int i = 0; i < values.size(); i++) {

                    if (i == 0) {
                        leftList[i] = displayValues.get(i);
                    } else if (i == (len - 1)) {
                        rightList[i - 1] = displayValues.get(i);
                    } else {
                        leftList[i] = displayValues.get(i);
                        rightList[i - 1] = displayValues.get(i);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        minWheel = findViewById(R.id.p1);
        minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                // The listener reads the rightI field when it fires, so it uses the list that is
                // rebuilt from rightList further down.
                syncWheelRanges(minWheel, rightI);

            }
        });
        wAdapter1 = new ArrayWheelAdapter<>(search);
        wAdapter2 = new ArrayWheelAdapter<>(search);

        minWheel.setWheelAdapter(wAdapter1);
        minWheel.setWheelData(Arrays.asList(leftList));


        leftI = Arrays.asList(leftList);
        if (min > 0) {
            // leftList positions match values indices, so a stored min of 120 selects position 8.
            minWheel.setSelection(values.indexOf(min));
        } else
            minWheel.setSelection(0);
        maxWheel = findViewById(R.id.p2);
        maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object item) {
                syncWheelRanges(maxWheel, leftI);

            }
        });
        maxWheel.setWheelAdapter(wAdapter2);
        maxWheel.setWheelData(Arrays.asList(rightList));

        rightI = Arrays.asList(rightList);
        if (max > 0) {
            // rightList is shifted by one against values, so a stored max of 120 at values index 8
            // selects position 7.
            maxWheel.setSelection(values.indexOf(max) - 1);
        } else
            maxWheel.setSelection(maxWheel.getWheelCount());
        search.progressView.setVisibility(View.GONE);
        search.filterLayout2.setVisibility(View.GONE);
    }

}
