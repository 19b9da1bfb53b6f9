/*
 * Shows a two-wheel dialog for picking a from–to range for one field of the ad being posted, and
 * writes the chosen range into the activity's form data. The constructor reads the field's tag
 * JSON and any stored bounds from the exchangeInfo object in formData. onCreate fills the parallel
 * values and labels lists (years, kilometers from an asset file, or engine sizes in 0.1 steps),
 * builds each wheel's label list and calls setupWheels to load the wheels and restore stored
 * positions. When the dialog is dismissed while the inherited confirmed flag is still false, the
 * dismiss listener turns the wheel positions back into values, updates the summary text, merges
 * the bounds into exchangeInfo and sends them to submitPost. A value of "0" in values marks a "no
 * bound" entry.
 */
package com.taltanix.handler;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.main.AdNewPostActivity;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidthTypeAdspostDlg extends TaltaNixDialog {
    /**
     * Raw option ids as strings, with entry 0 always "0" for no bound. For non-year fields the
     * last entry is also "0". The position in this list is what the wheels map back to.
     */
    public final ArrayList values;
    /**
     * Display text parallel to values, index for index, with the placeholder string at each "0"
     * entry.
     */
    public final ArrayList labels;
    /**
     * Labels for the minimum wheel; entry i here is values entry i for every field type.
     */
    public final ArrayList firstWheelLabels;
    /**
     * Labels for the maximum wheel. For year fields this list equals the first one. For other
     * fields it starts at values entry 1, so position p stands for values entry p + 1.
     */
    public final ArrayList secondWheelLabels;
    /**
     * Prefix of the To and From keys written into exchangeInfo, and of the fieldErrors key that a
     * save clears.
     */
    public String sketchTag;
    /**
     * Picks the option source in onCreate and whether the second wheel is shifted; onCreate calls
     * toLowerCase on it, so it must have been read from the tag.
     */
    public String entityKey;
    /**
     * Text view in the calling row that shows the picked range, or is hidden when both bounds are
     * unset.
     */
    public com.rey.material.widget.TextView summaryView;
    public String title;
    /**
     * Stored or picked upper bound as a values string; empty means none, which setupWheels treats
     * as "select the default position".
     */
    public String toValue;
    public String fromValue;
    public ProgressView progressView;
    public RelativeLayout contentLayout;
    public Button cancelButton, okButton5;
    public TextView titleText;
    public LinearLayout mainLayout;

    /**
     * Refusing to close while a wheel is still moving makes the dismiss listener read settled
     * positions; the confirmed flag stays false, so that listener saves.
     */
    public final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            // Dismisses only when neither wheel is scrolling; otherwise the click does nothing.
            if (!minWheel.isScrolling() && !maxWheel.isScrolling()) {
                ((AdNewPostActivity) activity).widthTypeDialog.dismiss();
            }
        }
    };

    public WidthTypeAdspostDlg(AdNewPostActivity activity, RelativeLayout rlt) {
        super(activity, R.layout.wheeldialog);
        this.values = new ArrayList();
        this.labels = new ArrayList();
        this.title = "";
        this.toValue = "";
        this.fromValue = "";
        this.firstWheelLabels = new ArrayList();
        this.secondWheelLabels = new ArrayList();
        this.activity = activity;

        try {
            this.summaryView = rlt.findViewById(R.id.tvncsbttl);
            // The row's tag must be JSON with sketchTag, name_fi and entity_key. A missing key
            // throws, is printed, and leaves the later fields at their defaults.
            JSONObject obj = new JSONObject(rlt.getTag().toString());
            this.sketchTag = obj.getString("sketchTag");
            this.title = obj.getString("name_fi");
            this.entityKey = obj.getString("entity_key");
            if (activity.formData.has("exchangeInfo")) {
                JSONObject exchangeObj = activity.formData.getJSONObject("exchangeInfo");
                // A stored To or From whose text is "null" in any case, as a JSONObject.NULL
                // written by an earlier save reads back, leaves the bound empty.
                if (exchangeObj.has(sketchTag + "To") && exchangeObj.getString(sketchTag + "To").equalsIgnoreCase("null") == false) {
                    toValue = exchangeObj.getString(sketchTag + "To");
                }
                if (exchangeObj.has(sketchTag + "From") && exchangeObj.getString(sketchTag + "From").equalsIgnoreCase("null") == false) {
                    fromValue = exchangeObj.getString(sketchTag + "From");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Later lookups go through findViewById, so the layout has to be in place first, which the
        // parent's onCreate is expected to do.
        super.onCreate(savedInstanceState);

        this.mainLayout = findViewById(R.id.LinearLayoutMain);

        Button mFirstCursorView = new Button(activity);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(300, 300);
        mFirstCursorView.setLayoutParams(param);
        // GONE, so this button is added without taking layout space.
        mFirstCursorView.setVisibility(View.GONE);
        this.mainLayout.addView(mFirstCursorView);

        this.titleText = findViewById(R.id.wheel_name);
        titleText.setText(title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        this.okButton5 = findViewById(R.id.iv_ok);
        okButton5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        okButton5.setOnClickListener(okClickListener);
        this.cancelButton = findViewById(R.id.iv_cancel);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Setting confirmed before dismiss makes the dismiss listener skip saving, so
                // cancel keeps the form data as it was.
                confirmed = true;
                ((AdNewPostActivity) activity).widthTypeDialog.dismiss();
            }
        });

        contentLayout = findViewById(R.id.myrelatiview);
        progressView = findViewById(R.id.myprogbar);

        // Only three kinds of key load data: any key containing "year", and "kilometers" or
        // "engineSize" compared without case. For any other key setupWheels is not called, and the
        // wheels and loading views stay as the layout left them.
        if (entityKey.toLowerCase().contains("year")) {
            try {
                // Years run from next year down to 1901
                int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
                for (int i = year; i >= 1900 + 1; i--) {
                    values.add(i + "");
                    labels.add(Integer.toString(i));
                }
                // The "0" placeholder goes to the front after the years, so values and labels stay
                // index-aligned. For a current year Y that gives Y − 1899 years plus one
                // placeholder.
                values.add(0, "0");
                labels.add(0, activity.getResources().getString(R.string.lblValitse));
                // Both wheels get the same list, which is why the year path never shifts the
                // second wheel's index.
                for (int i = 0; i < values.size(); i++) {
                    firstWheelLabels.add(i, labels.get(i).toString());
                    secondWheelLabels.add(i, labels.get(i).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupWheels();
        } else if (entityKey.toLowerCase().equalsIgnoreCase("kilometers")) {
            JSONArray jsonArr = null;
            try {
                StringBuilder buf = new StringBuilder();
                // The asset must hold a JSON array of objects with id and name. Lines are joined
                // without separators before parsing.
                InputStream json = activity.getAssets().open("kilometersAdpost.json");
                BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                jsonArr = new JSONArray(buf.toString());
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // If reading or parsing failed, jsonArr stays null and no options are added, but
                // setupWheels still runs with whatever the lists hold.
                if (jsonArr != null) {
                    loadOptions(jsonArr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupWheels();
        } else if (entityKey.toLowerCase().equalsIgnoreCase("engineSize")) {
            try {
                JSONArray optionsArry = new JSONArray();
                // Repeated adding of 0.1 drifts (0.1+0.1+0.1 is 0.30000000000000004), so the last
                // step falls just under 10 and gives 10.0, the top of the search's range too.
                // Formatting to one decimal with Locale.US gives "0.3" with a dot in any locale.
                for (double i = 0.1; i < 10; i += 0.1) {
                    // "%.01f" rounds the drifting double, so the fourth step (about
                    // 0.4000000000000001) is written as "0.4".
                    String formtedVal = String.format(Locale.US, "%.01f", i);
                    JSONObject values = new JSONObject();
                    values.put("id", formtedVal);
                    values.put("name", formtedVal + "");
                    optionsArry.put(values);
                }
                loadOptions(optionsArry);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setupWheels();
        }
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // OK just dismisses, so the value is saved here; cancel sets confirmed first and
                // saves nothing.
                if (confirmed == false) {
                    if (firstWheelLabels != null) {
                        // The position is read from the p1 view and mapped straight into values;
                        // the leading placeholder gives "0", that is 0.
                        float firstSelectedValue = Float.valueOf(values.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition()).toString());

                        JSONObject obj = new JSONObject();
                        try {
                            float secondSelectedValue;
                            // Outside year ranges the second wheel is shifted by one entry against values
                            if (entityKey.toLowerCase().contains("year")) {
                                secondSelectedValue = Float.valueOf(values.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition()).toString());
                            } else {
                                // Example with options a, b, c: values is ["0", a, b, c, "0"] and
                                // the second wheel shows [a, b, c, placeholder]. Position 3 reads
                                // values entry 4, "0".
                                secondSelectedValue = Float.valueOf(values.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition() + 1).toString());
                            }

                            // With both bounds at 0, obj stays empty. The merge below then writes
                            // JSONObject.NULL for both keys, because isNull is true for a missing
                            // key.
                            if (firstSelectedValue == 0 && secondSelectedValue == 0) {
                                summaryView.setVisibility(View.GONE);
                            } else {

                                summaryView.setVisibility(View.VISIBLE);
                                // The indices come from the selected label text rather than from
                                // the position. If two labels are equal, indexOf returns the first
                                // one.
                                int firstWheelIndex = firstWheelLabels.indexOf(minWheel.getSelectionItem().toString());
                                int secWheelIndex = secondWheelLabels.indexOf(maxWheel.getSelectionItem().toString());
                                try {
                                    // Any key containing "year" (ignoring case) uses the
                                    // unshifted index; every other key adds one.
                                    if (entityKey.toLowerCase().contains("year")) {
                                        toValue = values.get(secWheelIndex).toString();
                                        fromValue = values.get(firstWheelIndex).toString();
                                    } else {
                                        toValue = values.get(secWheelIndex + 1).toString();
                                        fromValue = values.get(firstWheelIndex).toString();
                                    }
                                    // The placeholder text is removed in two ways: as the valitse
                                    // resource string, used as a regex, and as the literal
                                    // "Valitse". An end left on a placeholder then gives an empty
                                    // side, such as " - 5000".
                                    String str1 = firstWheelLabels.get(firstWheelIndex).toString().replaceAll(activity.getResources().getString(R.string.valitse), "");
                                    String str2 = secondWheelLabels.get(secWheelIndex).toString().replaceAll(activity.getResources().getString(R.string.valitse), "");

                                    if (str1.trim().length() == 0 && str2.trim().length() == 0) {
                                        summaryView.setText("");
                                    } else {
                                        summaryView.setText(str1.replaceAll("Valitse", "")
                                                + " - " + str2.replaceAll("Valitse", ""));
                                    }

                                    // Engine sizes are stored as doubles such as 1.5; every other
                                    // field is stored as an int. A "0" or an empty bound becomes
                                    // JSONObject.NULL in both cases.
                                    if (sketchTag.contains("engineSize")) {
                                        if (toValue.equalsIgnoreCase("0") || toValue.trim().length() <= 0) {
                                            obj.put("" + sketchTag + "To", JSONObject.NULL);
                                        } else {
                                            obj.put("" + sketchTag + "To", Double.parseDouble(toValue));
                                        }
                                        if (fromValue.equalsIgnoreCase("0") || fromValue.trim().length() <= 0) {
                                            obj.put("" + sketchTag + "From", JSONObject.NULL);
                                        } else {
                                            obj.put("" + sketchTag + "From", Double.parseDouble(fromValue));
                                        }
                                    } else {
                                        if (toValue.equalsIgnoreCase("0") || toValue.trim().length() <= 0) {
                                            obj.put("" + sketchTag + "To", JSONObject.NULL);
                                        } else {
                                            obj.put("" + sketchTag + "To", Integer.parseInt(toValue));
                                        }
                                        if (fromValue.equalsIgnoreCase("0") || fromValue.trim().length() <= 0) {
                                            obj.put("" + sketchTag + "From", JSONObject.NULL);
                                        } else {
                                            obj.put("" + sketchTag + "From", Integer.parseInt(fromValue));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((AdNewPostActivity) activity).isDraftSaved = true;

                        try {
                            // Merging replaces only this field's From and To, so bounds that other
                            // fields keep in exchangeInfo survive. Without an existing object, obj
                            // becomes exchangeInfo as it is.
                            if (((AdNewPostActivity) activity).formData.has("exchangeInfo")) {
                                JSONObject exchangeObject = ((AdNewPostActivity) activity).formData.getJSONObject("exchangeInfo");
                                if (obj.isNull("" + sketchTag + "From")) {
                                    exchangeObject.put("" + sketchTag + "From", JSONObject.NULL);
                                } else {
                                    exchangeObject.put("" + sketchTag + "From", obj.get("" + sketchTag + "From"));
                                }
                                if (obj.isNull("" + sketchTag + "To")) {
                                    exchangeObject.put("" + sketchTag + "To", JSONObject.NULL);
                                } else {
                                    exchangeObject.put("" + sketchTag + "To", obj.get("" + sketchTag + "To"));
                                }
                                ((AdNewPostActivity) activity).formData.put("exchangeInfo", exchangeObject);
                            } else {
                                ((AdNewPostActivity) activity).formData.put("exchangeInfo", obj);
                            }

                            // A save clears this field's validation error even when both bounds
                            // are now null.
                            if (((AdNewPostActivity) activity).fieldErrors != null) {
                                ((AdNewPostActivity) activity).fieldErrors.remove("Exchange" + sketchTag);
                            }
                            ((AdNewPostActivity) activity).submitPost(new JSONObject().put("exchangeInfo", ((AdNewPostActivity) activity).formData.getJSONObject("exchangeInfo")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run on empty lists, because the label lists are filled with index-based add calls that
     * need each list's size to equal the index. Commas in ids become dots, so decimal ids parse
     * with Double.parseDouble when saved.
     */
    public final void loadOptions(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            String id = jsonArray.getJSONObject(i).getString("id");
            String name = jsonArray.getJSONObject(i).getString("name");
            values.add(id.replace(",", "."));
            labels.add(name);
        }
        // With n options, values becomes ["0", id1 … idn, "0"], n + 2 entries, and labels mirrors
        // it with the placeholder at both ends.
        values.add(0, "0");
        labels.add(0, activity.getResources().getString(R.string.lblValitse));
        int position = values.size();
        values.add(position, "0");
        labels.add(position, activity.getResources().getString(R.string.lblValitse));
        int postionForLastElement = values.size();

        // The first wheel leaves out the trailing placeholder, the second one the leading placeholder
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                firstWheelLabels.add(i, labels.get(i).toString());
            } else if (i == postionForLastElement - 1) {
                secondWheelLabels.add(i - 1, labels.get(i).toString());
            } else {
                firstWheelLabels.add(i, labels.get(i).toString());
                secondWheelLabels.add(i - 1, labels.get(i).toString());
            }
        }
    }

    /**
     * Uses the inherited minWheel and maxWheel, and must run after the label lists are built,
     * since the wheels are given those lists and the stored bounds are looked up in values.
     */
    public final void setupWheels() {

        if (firstWheelLabels != null) {
            minWheel.setWheelData(firstWheelLabels);
            maxWheel.setWheelData(secondWheelLabels);
            if (fromValue.length() > 0) {
                // The first wheel is index-aligned with values for every field type, so a value's
                // index is its wheel position. indexOf gives -1 when the stored value is not an
                // entry.
                int fromIdx = values.indexOf(fromValue);
                minWheel.setSelection(fromIdx);
            } else {
                minWheel.setSelection(0);
            }
            // Year fields use the placeholder-aware sync, because both wheels start with the
            // placeholder; other fields, whose placeholders sit at opposite ends, use
            // syncWheelRanges.
            if (entityKey.toLowerCase().contains("year")) {
                minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, Object item) {
                        syncWheelRangesWithPlaceholder(minWheel, secondWheelLabels, true);
                    }
                });
            } else {
                minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, Object item) {
                        syncWheelRanges(minWheel, secondWheelLabels);
                    }
                });
            }

            if (secondWheelLabels != null) {
                try {
                    if (entityKey.toLowerCase().contains("year")) {
                        if (toValue.length() > 0) {
                            int toIdx = values.indexOf(toValue);
                            maxWheel.setSelection(toIdx);
                        } else {
                            // With no stored To, a year field's maximum wheel starts on its
                            // leading placeholder, that is, no upper bound.
                            maxWheel.setSelection(0);
                        }
                        maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, Object item) {
                                syncWheelRangesWithPlaceholder(maxWheel, firstWheelLabels, true);
                            }
                        });
                    } else {
                        if (toValue.length() > 0) {
                            int toIdx = values.indexOf(toValue);
                            // Subtracting one undoes the second wheel's shift. With values ["0",
                            // a, b, c, "0"], a stored b at index 2 selects position 1, which shows
                            // B.
                            maxWheel.setSelection(toIdx - 1);
                        } else {
                            // With no stored To, the selection is set from getWheelCount() minus
                            // one; the second wheel's last entry is the trailing placeholder,
                            // whose value is "0".
                            maxWheel.setSelection(maxWheel.getWheelCount() - 1);
                        }
                        maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position, Object item) {
                                syncWheelRanges(maxWheel, firstWheelLabels);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Both the progress view and the content layout are hidden once the wheels are loaded,
            // and only on this path, so fields whose key loads no data keep them as laid out.
            progressView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        }
    }

}
