/*
 * Shows a multi-select list of models for one entry of the hosting ModelList activity and writes
 * the choice back into that entry. The caller creates the dialog, sets activity, title, make,
 * requestUrl, position and selectedText, and then shows it. onCreate reads those fields, adds an
 * all-models radio header and starts an HTTPS request whose JSON array comes back through
 * onTaskComplete. onTaskComplete builds BeanItemChoice rows from it, grouping one make's rows into
 * series with a header row each, preselects rows found in the entry's getNonNullModels() and
 * installs the adapter. The adapter, the radio and the OK handler all work on the same choices
 * list, so row toggles are what OK reads when it rewrites the entry's variants, models and makeId
 * and the activity's extras.
 */
package com.taltanix.handler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.main.ModelList;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.models.BeanItemModeltype;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;

/**
 * The dialog callbacks and the request listener share this instance's fields; adapter stays null
 * until onTaskComplete has run.
 */
public class MultiChoiceDialogforModel extends Dialog implements CompleteTaskListner {

    /**
     * Cast to ModelList everywhere, so it must be that activity; onCreate also reads its intent.
     */
    public Activity activity;
    /**
     * Set to the joined names, or the all-models text, when OK applies a selection.
     */
    public TextView selectedText;
    public ListView listView;
    /**
     * make is compared ignoring case in onTaskComplete to decide whether rows are grouped into
     * series.
     */
    public String title,make;
    public RelativeLayout loadingLayout;
    public RadioButton allModelsRadio;
    public View headerView;
    /**
     * Filled by onTaskComplete and passed to the adapter as its items, so the adapter, the
     * all-models radio and the OK handler read and change this one list.
     */
    public ArrayList choices;
    public MultiModelCHKBoxAdpter adapter;
    /**
     * Rebuilt on every applied OK; selectedIds gets each chosen row's label and selectedNames its
     * value, in list order.
     */
    public ArrayList selectedNames,selectedIds;
    public String requestUrl;
    /**
     * Index into the activity's allData of the BeanMakeModel being edited.
     */
    public int position;
    /**
     * Position in choices of the first row preselected from the saved models; used to scroll the
     * list once it is filled.
     */
    public int firstCheckedIndex;
    /**
     * Set at the first preselected row so later matches do not move firstCheckedIndex.
     */
    public boolean firstCheckedFound;
    /**
     * Set only after OK has written a selection back.
     */
    public boolean changed;
    /**
     * True when the result was null or empty, or parsing threw; OK then leaves the entry
     * unchanged.
     */
    private boolean loadFailed;

    /**
     * onCreate reads activity, position, title and requestUrl, so they must be set before the
     * dialog is shown.
     */
    public MultiChoiceDialogforModel(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.detailshow);
        // Full width, with the height following the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        loadingLayout=(RelativeLayout)findViewById(R.id.myrelatiview);

        listView=(ListView)findViewById(R.id.listView);
        // The layout's own OK and cancel images are hidden because the dialog's positive and
        // negative actions replace them.
        findViewById(R.id.iv_ok).setVisibility(View.GONE);
        findViewById(R.id.iv_cancel).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.title_name)).setText(title);

        // The extra defaults to true when absent; with includeMakeModel false the adapter draws
        // selected rows red and struck through.
        if(activity.getIntent().getBooleanExtra("isactiveeditange",true)) {
            ((ModelList)activity).includeMakeModel=true;
        }else{
            ((ModelList)activity).includeMakeModel=false;
        }

        positiveAction(activity .getString(R.string.ok));
        positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adapter is only created in onTaskComplete, so OK pressed before the list has
                // loaded, or after the list failed to load, just dismisses and changes nothing.
                if(adapter!=null && !loadFailed) {
                    // New lists each time, so an earlier OK's choice is not carried over.
                    selectedIds=new ArrayList();
                    selectedNames=new ArrayList();
                    // A selected row whose label is not yet in the entry's models is appended to
                    // variants as a new BeanItemModeltype. An unselected row whose label is there
                    // has its matching variants (id compared ignoring case) removed. So variants
                    // track the toggles, while models is replaced as a whole below.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (((BeanItemChoice) adapter.items.get(i)).selected) {
                            selectedIds.add(((BeanItemChoice) adapter.items.get(i)).label);
                            selectedNames.add(((BeanItemChoice)adapter.items.get(i)).value);

                            // A selected series header adds one variant whose id is its whole
                            // comma-joined label, e.g. "11, 12", the same string it is stored
                            // under in models.
                            if (!((BeanMakeModel) (((ModelList) activity).allData.get(position)))
                                    .getNonNullModels().contains(((BeanItemChoice) adapter.items.get(i)).label)) {
                                ArrayList<BeanItemModeltype> variants=((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants;
                                BeanItemModeltype bim = new BeanItemModeltype();
                                bim.id = ((BeanItemChoice) adapter.items.get(i)).label;
                                bim.name = ((BeanItemChoice) adapter.items.get(i)).value;
                                variants.add(bim);
                                ((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants=variants;
                            }
                        }else{
                            if (((BeanMakeModel) (((ModelList) activity).allData.get(position)))
                                    .getNonNullModels().contains(((BeanItemChoice) adapter.items.get(i)).label)) {
                                ArrayList<BeanItemModeltype> variants=((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants;
                                for(int j=0;j<((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants.size();j++) {
                                    if (((BeanItemModeltype)
                                            ((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants.get(j))
                                            .id.equalsIgnoreCase(((BeanItemChoice) adapter.items.get(i)).label)) {
                                        ((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants.remove(j);
                                    }
                                }
                                ((BeanMakeModel) (((ModelList) activity).allData.get(position))).variants=variants;
                            }
                        }
                    }

                    // With nothing selected the all-models string is used; otherwise
                    // ArrayList.toString has its brackets stripped, e.g. [A, B] becomes "A, B".
                    // This text goes to the activity's extras under the entry's model, to makeId
                    // and to selectedText, and models becomes selectedIds, the list onTaskComplete
                    // matches rows against.
                    String item = "";
                    if(selectedNames.size()==0){
                        item=activity.getResources().getString(R.string.kaikkimallit);
                    }else{
                        item=selectedNames.toString().replace("[","").replace("]","");
                    }

                    ((ModelList)activity).extras.put(((BeanMakeModel)(((ModelList) activity).allData.get(position))).model, item);
                    ((BeanMakeModel)(((ModelList) activity).allData.get(position))).models=selectedIds;
                    ((BeanMakeModel)(((ModelList) activity).allData.get(position))).makeId=item;
                    selectedText.setText(item);
                    // Stays false when OK found no loaded list.
                    changed =true;
                }

                // Runs whether or not anything was applied, so OK always closes the dialog.
                dismiss();
            }
        });
        negativeAction(activity.getString(R.string.cancel));
        // Cancel only closes; toggles already made stay in choices but never reach the entry,
        // because only the OK handler copies them.
        negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Inflated without a parent since the ListView attaches it as a header.
        headerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_eivalia, null, false);
        allModelsRadio = (RadioButton) headerView.findViewById(R.id.rbEiValia);
        allModelsRadio.setText(activity.getResources().getString(R.string.kaikkimallit));

        allModelsRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selected flag of every row and redraws; choices and adapter are the
                // objects created in onTaskComplete.
                for(int i=0;i<choices.size();i++){
                    ((BeanItemChoice)choices.get(i)).selected=false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Checked at start only when the entry's model list is non-null and empty.
        if(((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels()!=null&&(((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels().size()==0)) {
            allModelsRadio.setChecked(true);
        }else{
            allModelsRadio.setChecked(false);
        }

        // Added here, before onTaskComplete calls setAdapter, which ListView requires on older
        // platform versions.
        listView.addHeaderView(headerView);

        // Request id 1 with this dialog as listener; the thread pool executor keeps it from
        // waiting behind other tasks on AsyncTask's default serial executor.
        new AsyncHttpsRequestManage(activity, requestUrl, this, 1, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onTaskComplete(JSONArray result) {
        choices=new ArrayList();
        // A failed request arrives as an empty array.
        loadFailed=(result + "").equalsIgnoreCase("null") || result.length()==0;
        try {
            // Concatenating with "" turns a null reference into "null", so this test handles a
            // missing result without dereferencing it; the same check, through short-circuit
            // evaluation, guards length() in the loadFailed line.
            if (!(result + "").equalsIgnoreCase("null")) {
                // Only this one make gets series grouping; every other make keeps the server's
                // order in the else branch.
                if ("bmw".equalsIgnoreCase(make)) {
                    // BMW models are grouped into series by their first letter; all M models form one series
                    HashMap<String, ArrayList> splitChoices = new HashMap<>();
                    for (int i = 0; i < result.length(); i++) {

                        // getString throws on a missing id or name, which the catch below turns
                        // into loadFailed.
                        String item_label =  result.getJSONObject(i).getString("id");
                        String item_value = result.getJSONObject(i).getString("name");

                        BeanItemChoice sch = new BeanItemChoice();
                        sch.label = item_label;
                        sch.value = item_value;

                        // The key is "M" for names starting with uppercase M, names of the form z
                        // or Z, digit, m or M such as "Z9M", and names of a digit then m or M such
                        // as "7m". Every other name is keyed by its first character, case kept. An
                        // empty name throws at charAt and ends the loop through the catch.
                        if (item_value.startsWith("M")||(item_value.length()>=3&&item_value.toLowerCase().startsWith("z")&&Character.isDigit(item_value.charAt(1))&&(""+item_value.charAt(2)).equalsIgnoreCase("M"))||(item_value.length()>=2&&Character.isDigit(item_value.charAt(0))&&(""+item_value.charAt(1)).equalsIgnoreCase("M"))) {
                            if (splitChoices.containsKey("M")) {
                                ArrayList<BeanItemChoice> choiceCateList1 = splitChoices.get("M");
                                choiceCateList1.add(sch);
                                splitChoices.put("M", choiceCateList1);
                            } else {
                                ArrayList<BeanItemChoice> choiceCateList1 = new ArrayList<>();
                                choiceCateList1.add(sch);
                                splitChoices.put("M", choiceCateList1);
                            }
                        } else {
                            if (splitChoices.containsKey(item_value.charAt(0) + "")) {
                                ArrayList<BeanItemChoice> choiceCateList1 = splitChoices.get(item_value.charAt(0) + "");
                                choiceCateList1.add(sch);
                                splitChoices.put(item_value.charAt(0) + "", choiceCateList1);
                            } else {
                                ArrayList<BeanItemChoice> choiceCateList1 = new ArrayList<>();
                                choiceCateList1.add(sch);
                                splitChoices.put(item_value.charAt(0) + "", choiceCateList1);
                            }
                        }
                    }

                    // HashMap iteration order is unspecified, so the keys are copied, sorted
                    // ignoring case and reinserted into a LinkedHashMap to fix the series order.
                    LinkedHashMap<String,ArrayList> splitChoices1=new LinkedHashMap<>();
                    ArrayList<String> keys=new ArrayList<>();
                    for(String s:splitChoices.keySet()){
                        keys.add(s);
                    }
                    Collections.sort(keys, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            String s1 = (String) o1;
                            String s2 = (String) o2;
                            return s1.compareToIgnoreCase(s2);
                        }
                    });
                    for(int k=0;k<keys.size();k++){
                        splitChoices1.put(keys.get(k),splitChoices.get(keys.get(k)));
                    }

                    // each series gets a header entry whose id lists the ids of all its models
                    for(String name:splitChoices1.keySet()) {
                        // Models in each series are sorted by name ignoring case, and the header's
                        // label joins their ids in that order, e.g. ids 11 and 12 give "11, 12".
                        // The header is added just before its models, so the adapter can reach
                        // them as the rows that follow it.
                        ArrayList<BeanItemChoice> splitAlphabetical = splitChoices1.get(name);
                        ArrayList<String> splitAlphabeticalIds = new ArrayList<>();
                        Collections.sort(splitAlphabetical, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                BeanItemChoice s1 = (BeanItemChoice) o1;
                                BeanItemChoice s2 = (BeanItemChoice) o2;
                                return s1.value.compareToIgnoreCase(s2.value);
                            }
                        });
                        for (int j = 0; j < splitAlphabetical.size(); j++) {
                            splitAlphabeticalIds.add(splitAlphabetical.get(j).label);
                        }
                        BeanItemChoice sch = new BeanItemChoice();
                        sch.value = name+" - Sarja (Kaikki)";
                        sch.label = (splitAlphabeticalIds + "").replace("[", "").replace("]", "");
                        sch.enabled=true;
                        choices.add(sch);
                        choices.addAll(splitAlphabetical);
                    }

                    // firstSelectedItem and firstSelectedIndex hold the label and position of the
                    // latest header row seen.
                    String firstSelectedItem = "-1";
                    int firstSelectedIndex = -1;
                    for(int i=0;i<choices.size();i++){
                        String selectedItem=((BeanItemChoice)choices.get(i)).label;
                        // A comma in the label marks a header of several models.
                        if(selectedItem.contains(",")) {
                            ((BeanItemChoice)choices.get(i)).enabled=true;
                            firstSelectedItem=selectedItem;
                            firstSelectedIndex=i;
                        }else{
                            ((BeanItemChoice)choices.get(i)).enabled=false;
                            // A single-model series has a header whose label equals its one
                            // model's id, with no comma, so a row is also taken as a header when
                            // the next row has the same label. For example, with rows "42"
                            // (header) then "42" (model), the first is enabled and the second is
                            // not.
                            if(choices.size() > (i+1) && ((BeanItemChoice)choices.get(i+1)).label.equalsIgnoreCase(selectedItem)) {
                                ((BeanItemChoice)choices.get(i)).enabled=true;
                                firstSelectedItem=selectedItem;
                                firstSelectedIndex=i;
                            }
                        }
                        ((BeanItemChoice)choices.get(i)).groupIndex=firstSelectedIndex;

                        // Each row now holds its header's position in groupIndex, or -1 before any
                        // header. A row is preselected when the saved models contain its label,
                        // except a model row whose label equals its header's: in the "42" example
                        // only the header is preselected. A multi-model header matches because OK
                        // stores its whole comma-joined label as one entry in models.
                        if((!firstSelectedItem.equalsIgnoreCase(selectedItem)||((BeanItemChoice)choices.get(i)).enabled)&&((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels() != null && ((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels().contains(selectedItem)) {
                            if(!firstCheckedFound) {
                                firstCheckedFound =true;
                                firstCheckedIndex =i;
                            }
                            ((BeanItemChoice)choices.get(i)).selected=true;
                        }
                    }
                } else {
                    // Without grouping, rows keep the server's order and the same header detection
                    // and preselection run on the raw array; k is both the array index and the
                    // row's position in choices, since each element adds one row.
                    int firstSelectedIndex = -1;
                    String firstSelectedItem = "-1";
                    for (int k = 0; k < result.length(); k++) {
                        String item_label =  result.getJSONObject(k).getString("id");
                        String item_value = result.getJSONObject(k).getString("name");

                        BeanItemChoice bic = new BeanItemChoice();
                        bic.label = item_label;
                        bic.value = item_value;

                        String selectedItem = item_label;
                        if(selectedItem.contains(",")) {
                            bic.enabled=true;
                            firstSelectedItem=selectedItem;
                            firstSelectedIndex=k;
                        }else{
                            bic.enabled=false;
                            // Looks ahead in the JSON array because the next row has not been
                            // built yet.
                            if(result.length() > (k+1) && (result.getJSONObject(k+1).getString("id")).equalsIgnoreCase(selectedItem)) {
                                bic.enabled=true;
                                firstSelectedItem=selectedItem;
                                firstSelectedIndex=k;
                            }
                        }
                        bic.groupIndex=firstSelectedIndex;

                        if ((!firstSelectedItem.equalsIgnoreCase(selectedItem)||bic.enabled) && ((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels() != null && ((BeanMakeModel) (((ModelList) activity).allData.get(position))).getNonNullModels().contains(selectedItem)) {
                            if (!firstCheckedFound) {
                                firstCheckedFound = true;
                                firstCheckedIndex=k;
                            }
                            bic.selected = true;
                        }
                        choices.add(bic);
                    }
                }
            }
        } catch (Exception e) {
            // Rows added before the failure stay in choices and are still shown, but OK will not
            // apply them.
            loadFailed=true;
            e.printStackTrace();
        }

        final Activity mWeakReference = activity;
        // The loading layout is hidden whatever the outcome.
        loadingLayout.setVisibility(View.GONE);

        // The adapter receives the choices list itself, so its toggles are what the OK handler
        // reads.
        adapter = new MultiModelCHKBoxAdpter(mWeakReference, choices,allModelsRadio);
        listView.setAdapter(adapter);
        listView.setAdapter(adapter);

        // Posted so the scroll runs after the list has taken the new adapter and laid out.
        listView.post(new Runnable() {

            @Override
            public void run() {

                try {
                    // the list has a header view, so the item index is shifted by one
                    if(firstCheckedIndex>0){
                        // When no row was preselected firstCheckedIndex stays 0 and nothing
                        // scrolls; a first preselected row 5 gives setSelection(6).
                        listView.setSelection(firstCheckedIndex+1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adapter over the shared choices list whose rows show a name and a switch; switching keeps
     * the all-models radio in step and stops a series header and its models from being selected
     * together.
     */
    public class MultiModelCHKBoxAdpter extends
            BaseAdapter {

        public final LayoutInflater inflater;
        public final Activity activity;
        public final RadioButton allModelsRadio;
        public final ArrayList items;
        /**
         * A single holder field reused for whichever row getView is binding.
         */
        public Viewholder holder;
        public class Viewholder {
            public TextView nameView;
            public Switch checkSwitch;
        }

        public MultiModelCHKBoxAdpter(Activity c, ArrayList item,RadioButton allModelsRadio) {
            activity=c;
            items=item;
            this.allModelsRadio=allModelsRadio;
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {

            // Recycled rows keep their holder in the tag, so view lookups happen only on first
            // inflation.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_multichoise, null);
                holder = new Viewholder();
                holder.nameView = (TextView) view
                        .findViewById(R.id.srchselename);
                holder.checkSwitch = (Switch) view
                        .findViewById(R.id.imgRight1);
                view.setTag(holder);
            } else {
                holder = (Viewholder) view.getTag();
            }

            holder.nameView.setText(((BeanItemChoice)items.get(position)).value);

            // The row layout may lack the switch; such a row shows only the name.
            if(holder.checkSwitch==null)
                return view;
            // The tag carries the current position because recycled switches are rebound to other
            // rows.
            holder.checkSwitch.setTag(position);
            // The listener is removed first so setting this row's state does not fire the listener
            // left over from the row this view showed before.
            holder.checkSwitch.setOnCheckedChangeListener(null);
            holder.checkSwitch.setCheckedImmediately(((BeanItemChoice)items.get(position)).selected);

            // A selected row is red and struck through when the activity's includeMakeModel is
            // false; otherwise selected rows use the activated color and the rest the normal text
            // color.
            if(((BeanItemChoice)items.get(position)).selected&&!((ModelList)MultiChoiceDialogforModel.this.activity).includeMakeModel){
                holder.nameView.setTextColor(activity.getResources().getColor(R.color.holo_red_dark));
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                if(((BeanItemChoice) items.get(position)).selected)
                    holder.nameView.setTextColor(activity.getResources().getColor(R.color.colorControlActivated));
                else
                holder.nameView.setTextColor(activity.getResources().getColor(R.color.textcolor));
                // Clearing the flag matters because a recycled view may still carry the
                // strike-through from an earlier row.
                holder.nameView.setPaintFlags(holder.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            holder.checkSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(Switch view, boolean newValue) {

                        // The position is read from the tag at change time, so it is the row this
                        // view currently shows.
                        int mpos = (int) view.getTag();
                        ((BeanItemChoice)items.get(mpos)).selected = newValue;
                        if (allModelsRadio != null) {
                            // Unchecking the last selected row re-checks the all-models radio;
                            // checking any row unchecks it.
                            if (!newValue) {
                                boolean modelfound = false;
                                for (int i = 0; i < items.size(); i++) {
                                    if (((BeanItemChoice) items.get(i)).selected) {
                                        modelfound = true;
                                        break;
                                    }
                                }
                                if (!modelfound)
                                    allModelsRadio.setChecked(true);
                            } else {
                                allModelsRadio.setChecked(false);
                                // selecting a single model deselects its group entry, selecting a group deselects its models
                                if(!((BeanItemChoice)items.get(mpos)).enabled&&((BeanItemChoice)items.get(mpos)).groupIndex>=0){
                                    ((BeanItemChoice)items.get(((BeanItemChoice)items.get(mpos)).groupIndex)).selected=false;
                                }else {
                                    if (((BeanItemChoice)items.get(mpos)).enabled) {
                                        // A header's label holds one id per model that follows it,
                                        // so clearing parts.length rows after it clears exactly
                                        // its models; "11, 12" splits into 2 and clears rows
                                        // mpos+1 and mpos+2. A model row instead clears its header
                                        // at groupIndex.
                                        String[] parts = ((BeanItemChoice)items.get(mpos)).label.split("\\,");
                                        for (int i = 1; i <= parts.length; i++) {
                                            ((BeanItemChoice)items.get(mpos + i)).selected = false;
                                        }
                                    }
                                }
                            }
                        }
                        // Redraws so the colors and any rows cleared above are updated.
                        notifyDataSetChanged();

                    try {
                        // Hides the soft keyboard when some view has focus; a failure is printed
                        // and ignored.
                        if (activity.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(activity.
                                    getCurrentFocus().getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Tapping the name toggles the switch in the same RelativeLayout parent, which runs
            // the change listener above just like a direct tap on the switch.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Switch)((RelativeLayout)v.getParent()).findViewById(R.id.imgRight1)).toggle();
                }
            });
            return view;
        }
    }
}
