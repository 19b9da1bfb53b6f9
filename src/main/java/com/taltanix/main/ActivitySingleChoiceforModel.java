/*
 * Lets the user pick one vehicle model for the make stored at one position of a list passed in the
 * launching intent, then hands the updated list back as the activity result. onCreate reads that
 * list, builds the options request URL from the make id and an optional vehicle type, adds an "all
 * models" header radio, and starts an asynchronous request. onTaskComplete turns the JSON reply
 * into choice rows, grouping them into series when the stored model field is "bmw", marks rows
 * already held by the bean, and attaches the adapter. Tapping a row in the adapter selects it and
 * calls saveAndFinish, which writes the first selected row into the bean and finishes. onStart and
 * onStop keep a counter shared through Utility balanced.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.BeanItemModeltype;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;

public class ActivitySingleChoiceforModel extends AppCompatActivity implements CompleteTaskListner {
    public ListView listView;
    /**
     * Holds the BeanMakeModel list received under "alldata"; only the element at position is read
     * or changed, and the whole list is returned in the result.
     */
    public ArrayList makeModels;
    /**
     * url stays null when the intent has no "alldata" extra, because onCreate builds it only
     * inside that branch.
     */
    public String url, vehicleType, make, model;
    /**
     * Read from the "isactiveeditange" extra with default true. When false, selected rows are
     * drawn struck through in red. The value is passed back unchanged.
     */
    public boolean includeMakeModel;
    public int position;
    /**
     * Rows built by onTaskComplete. The adapter receives this same list instance, so selection
     * flags it sets are what saveAndFinish and the header radio later read and clear.
     */
    public ArrayList choices;
    public View headerView;
    public RadioButton allRadio;
    public ArrayList selectedModels, selectedNames;

    public SingleModelCHKBoxAdpter adapter;

    /**
     * Index in choices of the last pre-selected row, or 0 if none. It seeds the adapter's
     * selectedPosition and the initial scroll target.
     */
    public int selectedIndex=0;

    /**
     * Empty-string defaults let the "bmw" comparison and URL code run without null checks when no
     * extras arrive.
     */
    public ActivitySingleChoiceforModel() {
        this.includeMakeModel = true;
        this.vehicleType = "";
        this.model = "";
        this.make = "";
    }

    @Override
    public final void onTaskComplete(JSONArray jsonArray) {
        String groupId = "-1";
        int groupIndex = -1;
        this.choices = new ArrayList();
        try {
            // String concatenation turns a null array into "null", so a null reply leaves choices
            // empty but still creates the adapter below.
            if (!("" + jsonArray).equalsIgnoreCase("null")) {
                String id;
                String name;
                if ("bmw".equalsIgnoreCase(this.model)) {
                    // BMW models are grouped into series by their first letter; all M models form one series
                    HashMap seriesMap = new HashMap();
                    ArrayList seriesList;
                    jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        id = jsonArray.getJSONObject(i).getString("id");
                        name = jsonArray.getJSONObject(i).getString("name");
                        BeanItemChoice beanItemChoice = new BeanItemChoice();
                        beanItemChoice.label = id;
                        beanItemChoice.value = name;
                        // Names go to the "M" series when they start with "M" (e.g. "M3"), are Z,
                        // digit, M (e.g. "Z4M"), or digit then M (e.g. "1M"). Otherwise the first
                        // character is the key, so "320i" goes to "3". An empty name makes charAt
                        // throw, and the catch below leaves choices empty because rows are only
                        // added after this loop.
                        if (name.startsWith("M") || ((name.length() >= 3 && name.toLowerCase().startsWith("z") && Character.isDigit(name.charAt(1)) && ("" + name.charAt(2)).equalsIgnoreCase("M")) || (name.length() >= 2 && Character.isDigit(name.charAt(0)) && ("" + name.charAt(1)).equalsIgnoreCase("M")))) {
                            if (seriesMap.containsKey("M")) {
                                seriesList = (ArrayList) seriesMap.get("M");
                                seriesList.add(beanItemChoice);
                                seriesMap.put("M", seriesList);
                            } else {
                                seriesList = new ArrayList();
                                seriesList.add(beanItemChoice);
                                seriesMap.put("M", seriesList);
                            }
                        } else if (seriesMap.containsKey("" + name.charAt(0))) {
                            seriesList = (ArrayList) seriesMap.get("" + name.charAt(0));
                            seriesList.add(beanItemChoice);
                            seriesMap.put("" + name.charAt(0), seriesList);
                        } else {
                            seriesList = new ArrayList();
                            seriesList.add(beanItemChoice);
                            seriesMap.put("" + name.charAt(0), seriesList);
                        }
                    }
                    // Keys are sorted case-insensitively and copied into a LinkedHashMap so
                    // iteration keeps that order. For example, "X", "1" and "M" come out as "1",
                    // "M", "X".
                    LinkedHashMap sortedSeriesMap = new LinkedHashMap();
                    ArrayList seriesKeys = new ArrayList();
                    for (String key : (Set<String>) seriesMap.keySet()) {
                        seriesKeys.add(key);
                    }
                    Collections.sort(seriesKeys, new SeriesKeyComparator());
                    for (int i = 0; i < seriesKeys.size(); i++) {
                        sortedSeriesMap.put(seriesKeys.get(i), (ArrayList) seriesMap.get(seriesKeys.get(i)));
                    }
                    for (String key : (Set<String>) sortedSeriesMap.keySet()) {
                        ArrayList seriesChoices = (ArrayList) sortedSeriesMap.get(key);
                        ArrayList seriesIds = new ArrayList();
                        Collections.sort(seriesChoices, new ChoiceNameComparator());
                        for (int i = 0; i < seriesChoices.size(); i++) {
                            seriesIds.add(((BeanItemChoice) seriesChoices.get(i)).label);
                        }
                        // Adds a synthetic series row ahead of the series' models. Its label is
                        // the list's toString with brackets removed, e.g. ids 7 and 9 give "7, 9".
                        // The comma makes the pass below treat it as a group row.
                        BeanItemChoice seriesChoice = new BeanItemChoice();
                        seriesChoice.value = key + " - Sarja (Kaikki)";
                        seriesChoice.label = ("" + seriesIds).replace("[", "").replace("]", "");
                        seriesChoice.enabled = true;
                        this.choices.add(seriesChoice);
                        this.choices.addAll(seriesChoices);
                    }
                    // Second pass over the flattened list. A one-model series has a label without
                    // a comma, e.g. "5", but the next row has the same label, so the next-row
                    // check still marks it a group row.
                    for (int i = 0; i < this.choices.size(); i++) {
                        String label = ((BeanItemChoice) this.choices.get(i)).label;
                        if (label.contains(",")) {
                            ((BeanItemChoice) this.choices.get(i)).enabled = true;
                            groupIndex = i;
                            groupId = label;
                        } else {
                            ((BeanItemChoice) this.choices.get(i)).enabled = false;
                            if (this.choices.size() > i + 1 && ((BeanItemChoice) this.choices.get(i + 1)).label.equalsIgnoreCase(label)) {
                                ((BeanItemChoice) this.choices.get(i)).enabled = true;
                                groupIndex = i;
                                groupId = label;
                            }
                        }
                        ((BeanItemChoice) this.choices.get(i)).groupIndex = groupIndex;
                        // A row is pre-selected when the bean's models contain its label, except a
                        // disabled row whose label equals the current group id. In the "5" then
                        // "5" case, only the series row is selected, not the duplicate model row
                        // after it. A later match overwrites selectedIndex.
                        if ((!groupId.equalsIgnoreCase(label) || ((BeanItemChoice) this.choices.get(i)).enabled) && ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels() != null && ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels().contains(label)) {
                            this.selectedIndex = i;
                            ((BeanItemChoice) this.choices.get(i)).selected = true;
                        }
                    }
                } else {
                    // Without series grouping, rows keep server order and the next-id check reads
                    // the raw JSON instead of the built list.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        id = jsonArray.getJSONObject(i).getString("id");
                        name = jsonArray.getJSONObject(i).getString("name");
                        BeanItemChoice beanItemChoice = new BeanItemChoice();
                        beanItemChoice.label = id;
                        beanItemChoice.value = name;
                        if (id.contains(",")) {
                            beanItemChoice.enabled = true;
                            groupId = id;
                            groupIndex = i;
                        } else {
                            beanItemChoice.enabled = false;
                            if (jsonArray.length() > i + 1 && jsonArray.getJSONObject(i + 1).getString("id").equalsIgnoreCase(id)) {
                                beanItemChoice.enabled = true;
                                groupId = id;
                                groupIndex = i;
                            }
                        }
                        beanItemChoice.groupIndex = groupIndex;
                        if ((!groupId.equalsIgnoreCase(id) || beanItemChoice.enabled) && ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels() != null && ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels().contains(id)) {
                            beanItemChoice.selected = true;
                            this.selectedIndex = i;
                        }
                        this.choices.add(beanItemChoice);
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error, such as a missing "id" or "name", stops parsing. Rows already added
            // are kept, and the adapter is still attached below.
            e.printStackTrace();
        }
        // Pre-selection survives only when the bean holds exactly one model, or none. With two or
        // more stored models every row is cleared, so no single row looks chosen.
        if (!(this.makeModels == null || ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels() == null || ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels().size() == 1)) {
            for (int i = 0; i < this.choices.size(); i++) {
                ((BeanItemChoice) this.choices.get(i)).selected = false;
            }
        }
        // Passing the header radio lets row taps uncheck it.
        this.adapter = new SingleModelCHKBoxAdpter(this, this.choices, this.allRadio);
        this.listView.setAdapter(this.adapter);
        // The header row sits above the first model. With no pre-selected model the list stays
        // at the top, with the header shown.
        int listPosition = selectedIndex > 0 ? selectedIndex + this.listView.getHeaderViewsCount() : 0;
        this.listView.smoothScrollToPosition(listPosition);
        this.listView.setSelection(listPosition);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTheme(R.style.MyActivityTheme);
        if (getIntent().getSerializableExtra("alldata") != null) {
            // Without "alldata", position stays 0 and makeModels stays null.
            this.position = getIntent().getIntExtra("beanposition", 0);
            this.makeModels = (ArrayList) getIntent().getSerializableExtra("alldata");
            this.make = ((BeanMakeModel) this.makeModels.get(this.position)).make;
            this.model = ((BeanMakeModel) this.makeModels.get(this.position)).model;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(Url.optionsUrl);
            // With make "12" and vehicle type "3", the URL ends "model?makeId=12&vehicleTypeId=3".
            // An empty or missing type adds no second parameter.
            stringBuilder.append("model?makeId=");
            stringBuilder.append(this.make);
            this.url = stringBuilder.toString();
            this.vehicleType = getIntent().getStringExtra("vehicleTypeinfo");
            if (this.vehicleType != null && this.vehicleType.length() > 0) {
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(this.url);
                stringBuilder2.append("&vehicleTypeId=");
                stringBuilder2.append(this.vehicleType);
                this.url = stringBuilder2.toString();
            }
        }
        this.includeMakeModel = getIntent().getBooleanExtra("isactiveeditange", true);
        setContentView(R.layout.activity_enginemake_searchlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.malli));
        // The search box in the shared layout is hidden, so this screen shows only the list.
        findViewById(R.id.cv_srchview).setVisibility(View.GONE);
        this.listView = (ListView) findViewById(R.id.multiChkListView);
        this.headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_eivalia, null, false);
        this.allRadio = (RadioButton) this.headerView.findViewById(R.id.rbEiValia);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.allRadio.getLayoutParams();
        // The margin is 12 scaled by Utility.zoomFactor and truncated to int, e.g. a factor of 1.5
        // gives 18.
        marginLayoutParams.topMargin = (int) (Utility.zoomFactor * 12.0f);
        this.allRadio.setLayoutParams(marginLayoutParams);
        this.allRadio.setText((CharSequence) getResources().getString(R.string.kaikkimallit));
        // Tapping the header clears every row flag but does not finish. A later save then writes
        // an empty model list and the "all models" text.
        this.allRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < ActivitySingleChoiceforModel.this.choices.size(); i++) {
                    ((BeanItemChoice) ActivitySingleChoiceforModel.this.choices.get(i)).selected = false;
                }
                ActivitySingleChoiceforModel.this.adapter.notifyDataSetChanged();
            }
        });
        // The header starts checked when the bean has no model list or an empty one, and unchecked
        // when it holds any model.
        if (this.makeModels == null || ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels() == null) {
            this.allRadio.setChecked(true);
        } else if (((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels() == null || ((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels().size() != 0) {
            this.allRadio.setChecked(false);
        } else {
            this.allRadio.setChecked(true);
        }
        this.listView.addHeaderView(this.headerView);
        // This activity is both the context and the listener, so the reply arrives in
        // onTaskComplete. The thread-pool executor runs the task in parallel instead of queuing it
        // behind other AsyncTasks.
        new AsyncHttpsRequestManage(this, this.url, this, 1, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up and the done action both save the choice. They differ only in the isBackPress flag
        // sent back.
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            saveAndFinish(true);
            return true;
        }
        if (itemId == R.id.action_addpost) {
            saveAndFinish(false);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Only the first selected row is taken, and results are written to makeModels[position]. If
     * the response has not arrived yet (adapter is null), no result is set and the screen just
     * finishes.
     */
    public final void saveAndFinish(boolean isBackPress) {
        String string;
        // Fresh lists on each call, so saving twice does not accumulate earlier selections.
        this.selectedModels = new ArrayList();
        this.selectedNames = new ArrayList();
        if (this.adapter != null) {
            int i = 0;
            while (i < this.adapter.items.size()) {
                if (((BeanItemChoice) this.adapter.items.get(i)).selected) {
                    this.selectedModels.add(((BeanItemChoice) this.adapter.items.get(i)).label);
                    this.selectedNames.add(((BeanItemChoice) this.adapter.items.get(i)).value);
                    // Variants are replaced by one entry only when the chosen id is not already
                    // among the bean's models. The entry's value takes the row's id and its label
                    // takes the row's name, the reverse of BeanItemChoice. The existing variants
                    // list is cleared in place.
                    if (!((BeanMakeModel) this.makeModels.get(this.position)).getNonNullModels().contains(this.selectedModels.get(0))) {
                        ArrayList variants = ((BeanMakeModel) this.makeModels.get(this.position)).variants;
                        BeanItemModeltype beanItemModeltype = new BeanItemModeltype();
                        beanItemModeltype.value = ((BeanItemChoice) this.adapter.items.get(i)).label;
                        beanItemModeltype.label = ((BeanItemChoice) this.adapter.items.get(i)).value;
                        variants.clear();
                        variants.add(beanItemModeltype);
                        ((BeanMakeModel) this.makeModels.get(this.position)).variants = variants;
                    }
                    break;
                } else {
                    i++;
                }
            }
            // No selection gives the "all models" string. One name such as "320i" turns from
            // "[320i]" into "320i". This display text is stored in the bean's makeId field.
            if (this.selectedNames.size() == 0) {
                string = getResources().getString(R.string.kaikkimallit);
            } else {
                string = this.selectedNames.toString().replace("[", "").replace("]", "");
            }
            ((BeanMakeModel) this.makeModels.get(this.position)).models = this.selectedModels;
            ((BeanMakeModel) this.makeModels.get(this.position)).makeId = string;
            // The launching intent is reused as the result, so its other extras go back too.
            Intent intent = getIntent();
            intent.putExtra("alldata", this.makeModels);
            intent.putExtra("includeMakeModel", this.includeMakeModel);
            intent.putExtra("issingelditagent", true);
            intent.putExtra("isBackPress", isBackPress);
            // isBackPress tells the caller whether Up or the done action
            // closed the screen.
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public final void onStart() {
        // pendingRequestCount counts started screens, and Utility.isEnabled is false while any of
        // them is started. onStop must pair with this increment so the count reaches zero again.
        super.onStart();
        Utility.pendingRequestCount++;
        if (Utility.isEnabled) {
            Utility.isEnabled = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Only the last started screen to stop turns Utility.isEnabled back on.
        Utility.pendingRequestCount--;
        if (Utility.pendingRequestCount == 0 && !Utility.isEnabled) {
            Utility.isEnabled = true;
        }
    }

    /**
     * Single-choice adapter over the activity's shared choices list. It flips selected flags on
     * the shared rows directly and ends the screen on a tap.
     */
    public class SingleModelCHKBoxAdpter extends BaseAdapter {
        public final RadioButton allRadio;
        public final Activity context;
        public final ArrayList items;
        public final LayoutInflater inflater;

        public class Viewholder {
            public RadioButton checkBox;
            public TextView title;
        }

        /**
         * Overwritten in the constructor with selectedIndex. It tracks which row to clear when
         * another is picked.
         */
        public int selectedPosition = 0;

        /**
         * Reassigned on every getView call, so it only refers to the row being bound at that
         * moment.
         */
        public Viewholder holder;

        public SingleModelCHKBoxAdpter(Activity activity, ArrayList arrayList, RadioButton allRadio) {
            this.context = activity;
            this.items = arrayList;
            this.allRadio = allRadio;
            this.selectedPosition = selectedIndex;
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows keep their holder in the view tag, which avoids repeated findViewById
            // calls.
            if (view == null) {
                view = this.inflater.inflate(R.layout.type_row, null);
                this.holder = new Viewholder();
                this.holder.title = (TextView) view.findViewById(R.id.srchselename);
                this.holder.checkBox = (RadioButton) view.findViewById(R.id.imgRight);
                view.setTag(this.holder);
            } else {
                this.holder = (Viewholder) view.getTag();
            }
            this.holder.title.setText(((BeanItemChoice) this.items.get(i)).value);
            // Tagging the button with its position lets the shared listener find the right row
            // after the view is recycled.
            this.holder.checkBox.setTag(Integer.valueOf(i));
            // The old listener is removed before the checked state is set. Otherwise binding a
            // recycled row would fire the previous row's listener and select or finish wrongly.
            this.holder.checkBox.setOnCheckedChangeListener(null);
            this.holder.checkBox.setCheckedImmediately(((BeanItemChoice) this.items.get(i)).selected);
            // The value 16 is Paint.STRIKE_THRU_TEXT_FLAG, and -17 is its complement, which clears
            // the flag.
            if (((BeanItemChoice) this.items.get(i)).selected && !includeMakeModel) {
                this.holder.title.setPaintFlags(this.holder.title.getPaintFlags() | 16);
                this.holder.title.setTextColor(this.context.getResources().getColor(R.color.holo_red_dark));
            } else {
                this.holder.title.setPaintFlags(this.holder.title.getPaintFlags() & -17);
                if (((BeanItemChoice) this.items.get(i)).selected) {
                    this.holder.title.setTextColor(getResources().getColor(R.color.colorControlActivated));
                } else {
                    this.holder.title.setTextColor(getResources().getColor(R.color.textcolor));
                }
            }
            this.holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With selectedPosition 2 and a tap on row 5, row 2 is cleared, row 5 set, and
                    // selectedPosition becomes 5. Even an uncheck ends with the tapped row
                    // selected.
                    int pos = (Integer) buttonView.getTag();
                    ((BeanItemChoice) items.get(pos)).selected = isChecked;
                    if (allRadio != null) {
                        allRadio.setChecked(false);
                        ((BeanItemChoice) items.get(selectedPosition)).selected = false;
                        ((BeanItemChoice) items.get(pos)).selected = true;
                        selectedPosition=pos;
                       notifyDataSetChanged();
                        // The keyboard is hidden before leaving, and any failure there is only
                        // logged, so the save still runs.
                        try {
                            if (context.getCurrentFocus() != null) {
                                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A single tap ends the screen with that model, as a done action rather
                        // than back.
                        saveAndFinish(false);
                    }
                }
            });
            // The click looks the button up again through its parent layout and forces it checked,
            // so a click never leaves the row unchecked.
            this.holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) ((RelativeLayout) view.getParent()).findViewById(R.id.imgRight)).setChecked(true);
                }
            });
            return view;
        }
    }

    /**
     * Orders series keys case-insensitively by character code, so digits sort before letters, e.g.
     * "1" before "M" before "X".
     */
    class SeriesKeyComparator implements Comparator {
        SeriesKeyComparator() {
        }

        @Override
        public int compare(Object obj, Object obj2) {
            return ((String) obj).compareToIgnoreCase((String) obj2);
        }
    }

    /**
     * Sorts models inside a series by display name, ignoring case, e.g. "x3" before "X5".
     */
    class ChoiceNameComparator implements Comparator<BeanItemChoice> {
        ChoiceNameComparator() {
        }

        @Override
        public int compare(BeanItemChoice firstItemChoice, BeanItemChoice secondItemChoice) {
            return firstItemChoice.value.compareToIgnoreCase(secondItemChoice.value);
        }
    }
}
