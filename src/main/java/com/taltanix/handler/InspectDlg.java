/*
 * Shows a two-wheel month and year picker for one search filter and writes the choice back into
 * the Search screen's parameters. The constructor reads the filter's title and parameter keys from
 * the JSON tag of the value TextView and loads any stored month and year. onCreate rebuilds the
 * static option lists, fills the wheels and preselects the stored values. Confirming stores the
 * chosen numbers in searchParams, a summary line in clearedFilters and the display text in the
 * TextView, then runs the search counter and dismisses; cancelling the dialog itself also goes
 * through the OK handler.
 */
package com.taltanix.handler;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.main.Search;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

public class InspectDlg extends TaltaNixDialog {
    /**
     * The number lists and name lists are index-aligned, and index 0 of each holds the "no choice"
     * placeholder with number 0, so a wheel position maps straight to a number.
     */
    public static ArrayList monthNumbers;
    public static ArrayList monthNameList;
    public static ArrayList yearNumbers;
    public static ArrayList yearNameList;
    public static String [] monthDisplayNames;
    public static String [] yearDisplayNames;
    public final Search searchScreen;
    public final TextView valueView;
    public Button okButton3;
    public Button cancelButton;
    public String title = "";
    public String monthKey = "";
    public String yearKey = "";
    /**
     * Both start at 0, meaning nothing is stored, and are only loaded from searchParams when the
     * key is present.
     */
    public int selectedYear = 0;
    public int selectedMonth=  0;
    public LinearLayout mainLayout;

    /**
     * Keeps the two wheels consistent: picking a real month while the year is still on the
     * placeholder moves the year wheel to position 2, which is the current year because position 1
     * holds next year; moving the year wheel back to the placeholder resets the month wheel. Any
     * wheel other than minWheel takes the second branch.
     */
    public static void linkWheelSelection(InspectDlg dlg, WheelView wheelViewLast) {
        if (wheelViewLast.equals(dlg.minWheel)) {
            if (dlg.minWheel.getCurrentPosition() > 0 && dlg.maxWheel.getCurrentPosition() == 0) {
                dlg.maxWheel.setSelection(2);
            }
        } else  {
            if (dlg.maxWheel.getCurrentPosition() == 0) {
                dlg.minWheel.setSelection(0);
            }
        }
    }


    public InspectDlg(Search searchScreen, TextView valueview) {
        super(searchScreen, R.layout.wheeldialog);
        this.searchScreen = searchScreen;
        this.valueView = valueview;
        try {
            // The tag must be JSON with "title", "year" and "month" entries; if parsing fails the
            // exception is only logged, leaving an empty title and keys and both selections at 0.
            JSONObject reqParams = new JSONObject(valueview.getTag().toString());
            title = reqParams.getString("title");
            yearKey = reqParams.getString("year");
            monthKey = reqParams.getString("month");

            if (searchScreen.searchParams.has(yearKey)) {
                this.selectedYear = searchScreen.searchParams.getInt(yearKey);
            }
            if (searchScreen.searchParams.has(monthKey)) {
                this.selectedMonth = searchScreen.searchParams.getInt(monthKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dismissing the dialog through cancel, such as with the back key, simulates an OK click,
        // so the current wheel choice is applied rather than thrown away.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                okButton3.performClick();
            }
        });
    }

    @Override
    public final void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity( Gravity.CENTER);
        // The lists are static, so they are recreated here; otherwise a second showing would
        // append another placeholder and twelve more months.
        monthNumbers = new ArrayList();
        monthNameList = new ArrayList();
        yearNumbers = new ArrayList();
        yearNameList = new ArrayList();
        mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);

        // Adds a hidden placeholder button to the main layout
        Button tempLayout = new Button(searchScreen);
        // 300 by 300 pixels, but GONE means it takes no space in the layout.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(300, 300);
        tempLayout.setLayoutParams(lp);
        tempLayout.setVisibility(View.GONE);
        mainLayout.addView(tempLayout);

        // Reset so that if building the lists below throws, the OK handler sees null names and
        // skips straight to counting and dismissing.
        monthDisplayNames = null;
        yearDisplayNames = null;
        ((TextView) findViewById(R.id.wheel_name)).setText(title);

        okButton3 = (Button)findViewById(R.id.iv_ok);
        okButton3.setTypeface(Utility.fontTypeface);
        okButton3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap while a wheel is still settling, since its current position may
                // not be final.
                if(minWheel.isScrolling() || maxWheel.isScrolling()) return;
                if(monthDisplayNames != null && yearDisplayNames != null) {
                    // Accepted cases are both placeholders, which clears the filter, or any real
                    // year with or without a month; a month with only the year placeholder falls
                    // to the else branch.
                    if (((minWheel.getCurrentPosition() == 0) && (maxWheel.getCurrentPosition() == 0)) ||
                            (maxWheel.getCurrentPosition() > 0)) {
                        int selectedYear = (int)InspectDlg.yearNumbers.get(maxWheel.getCurrentPosition());
                        int selectedMonth = (int)InspectDlg.monthNumbers.get(minWheel.getCurrentPosition());
                        // Both keys are removed first so that a placeholder on either wheel leaves
                        // that key unset instead of keeping an older value.
                        searchScreen.searchParams.remove(monthKey);
                        searchScreen.searchParams.remove(yearKey);
                        try
                        {
                            searchScreen.clearedFilters.put(monthKey, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (selectedMonth == 0 && selectedYear == 0) {
                            valueView.setText("");
                            valueView.setVisibility(View.GONE);
                            try
                            {
                                searchScreen.clearedFilters.put(monthKey, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            InspectDlg.this.selectedMonth = minWheel.getCurrentPosition();
                            InspectDlg.this.selectedYear = maxWheel.getCurrentPosition();

                            valueView.setVisibility(View.VISIBLE);
                            // Uses the local numbers to decide which parts appear: month 3 with a
                            // real year gives the third month name, a comma and the year, while
                            // month placeholder with a year gives the year alone.
                            valueView.setText(((selectedMonth != 0) ? (InspectDlg.monthDisplayNames[minWheel.getCurrentPosition()] + ", ") : "") +
                                    (( selectedYear != 0) ? InspectDlg.yearDisplayNames[maxWheel.getCurrentPosition()] : ""));
                            // The wheel positions are mapped back through the number lists, so the
                            // fields end up holding the month number and the actual year rather
                            // than positions.
                            InspectDlg.this.selectedMonth =  (int)InspectDlg.monthNumbers.get(minWheel.getCurrentPosition());
                            InspectDlg.this.selectedYear =  (int)InspectDlg.yearNumbers.get(maxWheel.getCurrentPosition());

                            try
                            {
                                // Only real values are stored; a placeholder month stays absent
                                // from searchParams after the removals above.
                                if(InspectDlg.this.selectedMonth > 0)
                                    searchScreen.searchParams.put(monthKey, InspectDlg.this.selectedMonth);
                                if(InspectDlg.this.selectedYear > 0)
                                    searchScreen.searchParams.put(yearKey, InspectDlg.this.selectedYear );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try
                            {
                                // Records a readable "title: value" entry under the month key,
                                // built from the text just shown.
                                searchScreen.clearedFilters.put(monthKey, title + ": " +  valueView.getText().toString() );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A month without a year is not accepted; the dialog stays open
                        return;
                    }
                }
                searchScreen.runSearchCounter();
                searchScreen.inspectDialog.dismiss();
            }
        });

        cancelButton = (Button)findViewById(R.id.iv_cancel);
        cancelButton.setTypeface(Utility.fontTypeface);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchScreen.inspectDialog.dismiss();
            }
        });

        // Hands the dialog's progress views to the search screen as its filterLayout2 and
        // progressView fields, which are hidden again once the wheels are filled.
        searchScreen.filterLayout2 = (RelativeLayout)findViewById(R.id.myrelatiview);
        searchScreen.progressView = (ProgressView)findViewById(R.id.myprogbar);
        minWheel = (WheelView)findViewById(R.id.p1);
        maxWheel = (WheelView)findViewById(R.id.p2);
        String [] months = null;
        try {
            months = searchScreen.getResources().getStringArray(R.array.monthname_array);
            findViewById(R.id.tvminmaxtxt).setVisibility(View.GONE);

            int currentYear = Calendar.getInstance().get(Calendar.YEAR);

            // Position 0 on both wheels is the placeholder with number 0, matching the checks for
            // 0 in the OK handler.
            InspectDlg.yearNumbers.add(0, 0);
            InspectDlg.yearNameList.add(0, searchScreen.getString(R.string.YearDef));
            InspectDlg.monthNumbers.add(0, 0);
            InspectDlg.monthNameList.add(0, searchScreen.getString(R.string.MonthDef));
            // Month numbers 1 to 12 land at positions 1 to 12, so a stored month number can be
            // used directly as a wheel position.
            for(int i = 1; i <= 12; i++)
            {
                InspectDlg.monthNumbers.add(i);
                InspectDlg.monthNameList.add(months[i - 1]);
            }
            InspectDlg.monthDisplayNames = new String[InspectDlg.monthNumbers.size()];
            // Most filters offer next year down to 1901, newest first; the "lastInspectionMonth"
            // filter only offers five years, from next year down to three years ago.
            if(!InspectDlg.this.monthKey.equalsIgnoreCase("lastInspectionMonth"))
            {
                for(int i = currentYear + 1; i >= 1901; i--)
                {
                    InspectDlg.yearNumbers.add(i);
                    InspectDlg.yearNameList.add(i + "");
                }
            }
            else
            {
                for(int i =  currentYear + 1; i >= currentYear - 3; i--)
                {
                    InspectDlg.yearNumbers.add(i);
                    InspectDlg.yearNameList.add(i + "");
                }
            }

            for (int i = 0; i < InspectDlg.monthNumbers.size(); i++) {
                InspectDlg.monthDisplayNames[i] = (String) InspectDlg.monthNameList.get(i);
            }
            InspectDlg.yearDisplayNames = new String[InspectDlg.yearNumbers.size()];

            for (int i = 0; i < InspectDlg.yearNumbers.size(); i++) {
                InspectDlg.yearDisplayNames[i] = (String) InspectDlg.yearNameList.get(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Wheels are only populated when the month names were built; otherwise they are left
        // empty.
        if(InspectDlg.monthDisplayNames != null)
        {
            minWheel.setWheelData(Arrays.asList(InspectDlg.monthDisplayNames));
            maxWheel.setWheelData(Arrays.asList(InspectDlg.yearDisplayNames));

            if(InspectDlg.this.selectedMonth > 0)
            {
                // Works because the month position equals the month number.
                minWheel.setSelection(InspectDlg.this.selectedMonth);
            }
            else
            {
                minWheel.setSelection(0);
            }

            minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
            {
                @Override
                public void onItemSelected(int position, Object item)
                {
                    InspectDlg.linkWheelSelection(InspectDlg.this, minWheel);
                }
            });

            if(InspectDlg.yearDisplayNames != null)
            {
                maxWheel.setWheelAdapter(new ArrayWheelAdapter(searchScreen));
                maxWheel.setMinimumWidth(300);
                if(InspectDlg.this.selectedYear > 0)
                {
                    // Years are not positioned by value, so the stored year is looked up in
                    // yearNumbers to find its wheel position.
                    maxWheel.setSelection(InspectDlg.yearNumbers.indexOf(InspectDlg.this.selectedYear));
                }
                else
                {
                    maxWheel.setSelection(0);
                }
                maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(int position, Object item)
                    {
                        InspectDlg.linkWheelSelection(InspectDlg.this, maxWheel);
                    }
                });
            }

            // The wheels are ready, so the progress spinner and its layout are hidden.
            searchScreen.progressView.setVisibility(View.GONE);
            searchScreen.filterLayout2.setVisibility(View.GONE);
        }
    }
}
