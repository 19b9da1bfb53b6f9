/*
 * Lets the user pick items from a list fetched from apiUrl, in either a single-choice or a
 * multi-choice mode, and hands the choice back to the calling screen or on to a follow-up screen.
 * onCreate reads the incoming selection and mode flags from the intent, builds the views and
 * starts an AsyncHttpsRequestManage request. Its JSON array arrives in onTaskComplete, which fills
 * the static itemIds, itemNames and sectionHeaders lists and then listItems. The two inner
 * adapters render listItems and read and write the activity's selectedIds and selectedModels
 * directly, so a choice made in either adapter is what saveAndReturn later sends. saveAndReturn
 * either sets the result and finishes, or launches ActivitySingleChoiceforModel or ModelList
 * through resultLauncher, whose callback may then finish this screen with the returned data.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.ListData;
import com.taltanix.util.Seprator;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives typed search text through the SearchView listener, used to jump within the list, and
 * receives the fetched JSON through CompleteTaskListner.onTaskComplete.
 */
public class Searchlist extends AppCompatActivity implements SearchView.OnQueryTextListener, CompleteTaskListner {
    /**
     * Rows shown by both adapters. Each row is a ListData.MyData whose count holds the item id,
     * with -1 marking a section header row. Each index here is one less than its ListView position
     * because of the "all" header view.
     */
    public final ArrayList listItems = new ArrayList<>();
    /**
     * singleMode picks which adapter is installed and which follow-up screen saveAndReturn opens.
     * editMode is set from the "iseditsearchagent" extra and stops saveAndReturn from writing the
     * mode preferences. dontFinishMe is stored inverted into Utility.isDebugMode on a back return.
     */
    public boolean editMode, singleMode, dontFinishMe;
    public SearchView searchView;
    /**
     * Chosen items as BeanMakeModel objects whose make field holds the item id as a string. This
     * list travels in and out of the screen under the "alldata" extra.
     */
    public ArrayList<BeanMakeModel> selectedModels;
    public String[] sectionTitles;
    public RadioButton allRadio;
    public MultiChoiceListAdapter multiAdapter;
    public singleChoiceAdapter singleAdapter;
    /**
     * Receives the follow-up screen's result. A returned "alldata" list replaces selectedModels.
     * Unless the child also sets "isBackPress", this screen then finishes with RESULT_OK and the
     * same three extras that saveAndReturn sends. A back return from the child therefore leaves
     * this list open, with selectedModels replaced.
     */
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent returnintet = result.getData();
                        if (returnintet != null) {

                            if (returnintet.getSerializableExtra("alldata") != null) {
                                selectedModels = (ArrayList) returnintet.getSerializableExtra("alldata");
                            }

                            if (!returnintet.getBooleanExtra("isBackPress", false)) {
                                Intent intent = getIntent();
                                intent.putExtra("alldata", selectedModels);
                                intent.putExtra("includeMakeModel", includeMakeModel);
                                intent.putExtra("issingelditagent", singleMode);
                                setResult(Activity.RESULT_OK, intent);
                                Searchlist.this.finish();
                            }
                        }
                    }
                }
            });
    public ListView listView;
    /**
     * Integer ids of the checked rows, read by both adapters when drawing. An entry of -1 stands
     * for the "all" choice; in multi mode it is removed as soon as a real id joins it.
     */
    public HashSet selectedIds;
    public Spinner spincExc;
    /**
     * Spinner labels. Position 0 sets includeMakeModel to true and position 1 sets it to false.
     */
    public final String[] spinnerArray = {"Hae vain valittuja", "Poista nämä tuloksista"};
    public TextView btnincExcLabel;
    /**
     * When includeMakeModel is false, selected rows are drawn in red with strike-through; the flag
     * is returned as the "includeMakeModel" extra. scrolledToSelection makes onTaskComplete record
     * just the first preselected index.
     */
    public boolean includeMakeModel = true, scrolledToSelection = false;
    public com.rey.material.widget.Switch makeSwitch;
    /**
     * Index into itemIds of the first preselected item. The posted scroll adds 1 for the header
     * view, and a value of 0 means no scroll happens.
     */
    public int firstSelectedIndex = 0;
    public String apiUrl = "", vehicleTypeInfo = "";
    /**
     * Make strings of the incoming selection, which onTaskComplete compares against "" + id. When
     * this list is empty, the "all" choice starts checked.
     */
    public ArrayList preselectedIds;
    public final ArrayList previousItems = new ArrayList<>();

    /**
     * These lists are static, so they outlive the activity and are shared by every instance;
     * onTaskComplete clears and rebuilds them on each response. itemIds and itemNames run in
     * parallel, with id -1 at each header row. Each Seprator holds its header's index in those
     * lists.
     */
    public static final ArrayList<Seprator> sectionHeaders = new ArrayList<>();
    public static final ArrayList<Integer> itemIds = new ArrayList<>();
    public static final ArrayList<String> itemNames = new ArrayList<>();

    /**
     * Adds the done action, which onOptionsItemSelected handles.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this screen's name in Utility.pendingUuid. onResume does the same again, so the
        // value is current after returning from a child screen.
        Utility.pendingUuid = "Searchlist";
        editMode = false;
        // A back press returns the current selection as RESULT_OK through saveAndReturn instead of
        // cancelling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveAndReturn(true);
                Searchlist.this.finish();
            }
        });

        // All intent-driven setup depends on the "apiUrl" extra. Without it, the fields keep their
        // declared defaults.
        if (getIntent().getStringExtra("apiUrl") != null) {
            apiUrl = getIntent().getStringExtra("apiUrl");

            selectedModels = (ArrayList<BeanMakeModel>) getIntent().getSerializableExtra("alldata");

            dontFinishMe = getIntent().getBooleanExtra("dontFinishMe", false);
            preselectedIds = new ArrayList<>();
            // The incoming make values become preselectedIds, which are checked against row ids
            // once the list arrives. With no incoming list, an empty list is used so that later
            // size and add calls work.
            if (selectedModels != null) {
                ArrayList<String> ids = new ArrayList<>();
                try {
                    for (int i = 0; i < selectedModels.size(); i++) {
                        ids.add(selectedModels.get(i).make);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                preselectedIds = ids;
            } else {
                selectedModels = new ArrayList<>();
            }

            // In edit mode both flags come from the intent, defaulting to single mode and
            // inclusion. Otherwise they come from the "prefSingle" preference and
            // Utility.isNightMode. saveAndReturn writes both back, so the last choice carries over
            // to the next visit.
            if (getIntent().getBooleanExtra("iseditsearchagent", false)) {
                editMode = true;
                includeMakeModel = getIntent().getBooleanExtra("isactiveeditange", true);
                singleMode = getIntent().getBooleanExtra("issingelditagent", true);
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
                boolean single = prefs.getBoolean("prefSingle", false);

                if (single) {
                    singleMode = true;
                } else {
                    singleMode = false;

                }

                if (Utility.isNightMode) {
                    includeMakeModel = true;
                } else {
                    includeMakeModel = false;

                }
            }
            vehicleTypeInfo = getIntent().getStringExtra("vehicleTypeinfo");
        }

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_searchlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getResources().getString(R.string.merkkii));

        // Starts empty here; onTaskComplete fills it from preselectedIds once the list arrives.
        selectedIds = new HashSet<>();
        searchView = (SearchView) findViewById(R.id.search_view);
        makeSwitch = (com.rey.material.widget.Switch) findViewById(R.id.sw_singleMulti);

        // An unchecked switch means single-choice and a checked switch means multi-choice. Each
        // change installs a new adapter over listItems and passes it the current section headers.
        makeSwitch.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {

                if (!checked) {
                    // Moving to single mode while more than one item is selected asks for
                    // confirmation first, since single mode keeps at most one choice.
                    if (selectedIds != null && selectedIds.size() > 1) {
                        Dialog.Builder builder = null;

                        builder = Utility.createSimpleDialogBuilder();
                        builder.contentView(R.layout.delete_alert_dialog);

                        final Dialog dialog = builder.build(Searchlist.this);
                        com.rey.material.widget.TextView tvtitlename = (com.rey.material.widget.TextView) dialog.findViewById(R.id.title_name);
                        tvtitlename.setText(getResources().getString(R.string.askforremovemulmodel));
                        // The dialog's own positive and negative actions just click these hidden
                        // layout buttons, so the real handling lives in the listeners set on those
                        // buttons below.
                        final Button droppedOkbtn = (Button) dialog.findViewById(R.id.iv_ok);
                        droppedOkbtn.setVisibility(View.GONE);
                        final Button droppedCancelbtn = (Button) dialog.findViewById(R.id.iv_cancel);
                        droppedCancelbtn.setVisibility(View.GONE);
                        dialog.positiveAction(Searchlist.this.getString(R.string.ok));
                        dialog.positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                droppedOkbtn.performClick();
                            }
                        });
                        dialog.negativeAction(Searchlist.this.getString(R.string.cancel));
                        dialog.negativeActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                droppedCancelbtn.performClick();
                            }
                        });

                        droppedOkbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming clears every selection, checks "all" and installs the
                                // single-choice adapter.
                                singleMode = true;

                                if (selectedIds != null && selectedIds.size() != 1) {
                                    selectedIds = new HashSet<>();
                                    selectedModels.clear();

                                    allRadio.setCheckedImmediately(true);

                                    singleAdapter = new singleChoiceAdapter(Searchlist.this);
                                    listView.setAdapter(singleAdapter);
                                    previousItems.addAll(listItems);
                                    singleAdapter.setSectionPositions(sectionHeaders);

                                }

                                dialog.dismiss();
                            }
                        });
                        droppedCancelbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling puts the switch back to the multi-choice position.
                                makeSwitch.setChecked(true);
                                dialog.dismiss();
                            }
                        });
                        dialog.title(Searchlist.this.getResources().getString(R.string.taltanix));
                        dialog.show();


                    } else {
                        // With zero or one item selected, the switch goes straight to single mode
                        // and keeps that selection.
                        singleMode = true;
                        singleAdapter = new singleChoiceAdapter(Searchlist.this);
                        listView.setAdapter(singleAdapter);
                        previousItems.addAll(listItems);
                        singleAdapter.setSectionPositions(sectionHeaders);
                    }

                } else {
                    singleMode = false;
                    multiAdapter = new MultiChoiceListAdapter(Searchlist.this);
                    listView.setAdapter(multiAdapter);
                    previousItems.addAll(listItems);
                    multiAdapter.setSectionPositions(sectionHeaders);
                }
                // Fast scroll is switched on after each adapter swap.
                listView.setFastScrollEnabled(true);
            }
        });
        // Tapping the label toggles the switch, so the change goes through the same listener.
        TextView btnSingleMultiLabel = (TextView) findViewById(R.id.tvlblsingleMulti);
        btnSingleMultiLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                makeSwitch.toggle();

            }
        });


        listView = (ListView) findViewById(R.id.Lv_searchlistview);
        spincExc = (Spinner) findViewById(R.id.spincExc);

        btnincExcLabel = (TextView) findViewById(R.id.btnincExc);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.haku));

        // This activity is passed as the listener, so the parsed response arrives in
        // onTaskComplete. The list stays empty until then.
        new AsyncHttpsRequestManage(Searchlist.this, apiUrl, Searchlist.this, 1, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);


        // The "all" radio sits in a ListView header view, which shifts every list position one
        // past its listItems index.
        View allhdr = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mkmdl_eivalia, null, false);
        allRadio = (RadioButton) allhdr.findViewById(R.id.rbEiValia);
        allRadio.setText(getResources().getString(R.string.kaikki));
        // Choosing "all" empties both selection holders and redraws whichever adapter matches
        // singleMode.
        allRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedIds.clear();
                selectedModels = new ArrayList<BeanMakeModel>();
                if (singleMode) {

                    singleAdapter.notifyDataSetChanged();

                } else {
                    multiAdapter.notifyDataSetChanged();
                }
            }
        });
        listView.addHeaderView(allhdr);

        // "All" starts checked when the incoming selection was empty. A null preselectedIds leaves
        // it unchecked.
        if (preselectedIds != null && preselectedIds.size() == 0) {
            allRadio.setCheckedImmediately(true);
        } else {
            allRadio.setCheckedImmediately(false);
        }

    }

    @Override
    public final void onResume() {
        Utility.pendingUuid = "Searchlist";
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        // Records this screen's name in Utility.pendingToken as the screen goes away.
        Utility.pendingToken = "Searchlist";
        super.onDestroy();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Paired with the increment in onStart. This class clears Utility.isEnabled on start and
        // sets it back here once the counter falls to zero.
        Utility.pendingRequestCount--;

        if (Utility.pendingRequestCount == 0 && !Utility.isEnabled) {
            Utility.isEnabled = true;
        }

    }

    @Override
    public final void onStart() {
        super.onStart();
        // Counts this screen as started; onStop holds the matching decrement.
        Utility.pendingRequestCount++;

        if (Utility.isEnabled) {
            Utility.isEnabled = false;

        }
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Jumps to the first row whose name starts with the typed text, ignoring case, and returns
     * true to mark the change as handled. The scan follows listItems order, so header rows match
     * too and the most-popular rows come first. For example, with a popular "Volvo" at index 1,
     * typing "v" lands on Volvo before the "V" header. Position i + 1 skips the "all" header view,
     * and an empty query goes back to the top.
     */
    @Override
    public final boolean onQueryTextChange(String query) {
        query = query.toLowerCase();

        final String text = query.toLowerCase(Locale.getDefault());
        if (text.length() > 0) {
            for (int i = 0; i < listItems.size(); i++) {
                String currentText = ((ListData.MyData) listItems.get(i)).name.toLowerCase();

                if (currentText.startsWith(text)) {
                    listView.clearFocus();
                    listView.smoothScrollToPosition(i + 1);
                    listView.setSelection(i + 1);
                    break;
                }
            }
        } else {

            listView.setSelection(0);
        }

        return true;
    }

    /**
     * Builds the list from the response in two passes. The first pass keeps each item as
     * "name##id" and copies items whose "mostPopular" is "true" into itemIds and itemNames; if any
     * exist, a "#" header row is put in front. The second pass adds a header row whenever a name's
     * first character differs from the previous one, then adds the item itself. For example, Audi
     * (1, popular), BMW (2) and Bentley (3) give itemIds [-1, 1, -1, 1, -1, 2, 3], with headers at
     * 0 "#", 2 "A" and 4 "B".
     */
    @Override
    public final void onTaskComplete(JSONArray object) {

        try {
            JSONArray maindata = new JSONArray("" + object);
            itemIds.clear();
            itemNames.clear();
            sectionHeaders.clear();
            ArrayList currentData = new ArrayList<String>();

            for (int i = 0; i < maindata.length(); i++) {
                JSONObject data = maindata.getJSONObject(i);

                String name = data.optString("name");
                int itemid = data.getInt("id");
                if (data.optString("mostPopular").equalsIgnoreCase("true")) {
                    itemIds.add(itemid);
                    itemNames.add(name);
                }
                currentData.add(name + "##" + itemid);
            }

            if (itemIds.size() > 0) {
                sectionHeaders.add(new Seprator(0, "#"));
                itemIds.add(0, -1);
                itemNames.add(0, getResources().getString(R.string.most_popular));
            }

            // Sections come from consecutive runs of the same first character, so the response
            // order decides the sections. The comparison is case-sensitive.
            char prevElement = 'Z';
            for (int i = 0; i < currentData.size(); i++) {
                String[] array = ((String) currentData.get(i)).split("##");
                if (prevElement != array[0].charAt(0)) {
                    prevElement = array[0].charAt(0);
                    sectionHeaders.add(new Seprator(itemIds.size(), "" + array[0].charAt(0)));
                    itemIds.add(-1);
                    itemNames.add("" + array[0].charAt(0));
                }

                itemIds.add(Integer.parseInt(array[1]));
                itemNames.add(array[0]);

            }


            // Row 0, the first header, is added while nothing is selected yet. With no
            // preselection, that row is flagged and -1 goes into selectedIds as the "all" choice.
            listItems.clear();
            if (selectedIds.size() == 0) {
                boolean flag = false;
                if (preselectedIds.size() == 0) {
                    selectedIds.add(-1);
                    flag = true;
                }
                listItems.add(new ListData.MyData(itemNames.get(0), itemIds.get(0), flag));
            }
            // A remaining row is flagged when its id, as a string, is in preselectedIds. That id
            // is also added to selectedIds so the adapters draw the row checked.
            for (int i = 1; i < itemIds.size(); i++) {
                if (preselectedIds.contains("" + itemIds.get(i))) {

                    listItems.add(new ListData.MyData(itemNames.get(i), itemIds.get(i), true));
                    selectedIds.add(itemIds.get(i));
                    if (!scrolledToSelection) {
                        scrolledToSelection = true;
                        firstSelectedIndex = i;
                    }
                } else {
                    listItems.add(new ListData.MyData(itemNames.get(i), itemIds.get(i), false));
                }
            }


        } catch (final Exception e) {

            // A malformed response is logged and leaves the lists as far as they were built. The
            // views below are still set up.
            e.printStackTrace();
        }


        // Section labels for the fast-scroll index, in header order. Both adapters return this
        // array from getSections.
        sectionTitles = new String[sectionHeaders.size()];
        int i = 0;
        for (Seprator seperator : sectionHeaders) {
            sectionTitles[i] = seperator.label;
            i++;
        }

        // The switch is set to match singleMode; checked means multi-choice.
        if (singleMode) {
            makeSwitch.setChecked(false);
        } else {
            makeSwitch.setChecked(true);
        }


        // The spinner chooses inclusion (position 0) or exclusion (position 1). Each selection
        // rebuilds the adapter so that row colours follow the new includeMakeModel. The
        // multi-choice adapter is used when an adapter is already set and singleMode is false;
        // otherwise the single-choice adapter is installed.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.layout_spinermodel, R.id.txtincexcLbl, spinnerArray);

        spincExc.setAdapter(adapter);

        spincExc.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        btnincExcLabel.setText(parent.getSelectedItem() + "");
                        if (position == 0) {
                            includeMakeModel = true;

                            if (listView.getAdapter() != null && !singleMode) {
                                multiAdapter = new MultiChoiceListAdapter(Searchlist.this);
                                listView.setAdapter(multiAdapter);
                                previousItems.addAll(listItems);
                                multiAdapter.setSectionPositions(sectionHeaders);
                            } else {
                                singleAdapter = new singleChoiceAdapter(Searchlist.this);
                                listView.setAdapter(singleAdapter);
                                previousItems.addAll(listItems);
                                singleAdapter.setSectionPositions(sectionHeaders);

                            }
                        } else {

                            includeMakeModel = false;

                            if (listView.getAdapter() != null && !singleMode) {
                                multiAdapter = new MultiChoiceListAdapter(Searchlist.this);
                                listView.setAdapter(multiAdapter);
                                previousItems.addAll(listItems);
                                multiAdapter.setSectionPositions(sectionHeaders);
                            } else {
                                singleAdapter = new singleChoiceAdapter(Searchlist.this);
                                listView.setAdapter(singleAdapter);
                                previousItems.addAll(listItems);
                                singleAdapter.setSectionPositions(sectionHeaders);
                            }

                        }

                        listView.setFastScrollEnabled(true);

                        // Posted so it runs after the new adapter is laid out. It scrolls to the
                        // first preselected row; for example, itemIds index 3 becomes list
                        // position 4 because of the header view.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    if (firstSelectedIndex > 0) {
                                        listView.setSelection(firstSelectedIndex + 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        // Setting the initial selection from includeMakeModel leads to onItemSelected, which
        // installs the first adapter.
        if (includeMakeModel) {
            spincExc.setSelection(0);
        } else {
            spincExc.setSelection(1);
        }
        // Tapping the label opens the spinner.
        btnincExcLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spincExc.performClick();
            }
        });
    }

    /**
     * Up behaves like back. The done action goes on through saveAndReturn once an adapter is set,
     * and simply closes the screen before that.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            saveAndReturn(true);
            return true;
        } else if (id == R.id.action_addpost) {
            if (listView.getAdapter() != null) {
                saveAndReturn(false);
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the selection on. An active "all" choice empties selectedModels first. Outside edit
     * mode, the chosen mode and inclusion flag are saved for the next visit. A back return and an
     * empty selection both finish with RESULT_OK and the "alldata", "includeMakeModel" and
     * "issingelditagent" extras. A non-empty selection instead opens the follow-up screen for the
     * current mode, and its result comes back in resultLauncher.
     */
    public final void saveAndReturn(boolean isbackpress) {

        if (allRadio.isChecked()) {

            selectedModels = new ArrayList<BeanMakeModel>();
        }

        if (!editMode) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
            SharedPreferences.Editor edi = prefs.edit();
            edi.putBoolean("prefSingle", singleMode);
            edi.commit();
            Utility.isNightMode = includeMakeModel;
        }

        if (isbackpress) {

            Intent intent = getIntent();
            intent.putExtra("alldata", selectedModels);
            intent.putExtra("includeMakeModel", includeMakeModel);
            intent.putExtra("issingelditagent", singleMode);
            setResult(Activity.RESULT_OK, intent);

            // Utility.isDebugMode is set to the inverse of the "dontFinishMe" extra before
            // finishing.
            Utility.isDebugMode = !dontFinishMe;
            finish();


        } else if (selectedModels.size() > 0) {
            if (singleMode) {

                // Single mode sends the selection, with "beanposition" 0, to
                // ActivitySingleChoiceforModel. Multi mode sends the whole list to ModelList.
                Intent intent = new Intent(this, ActivitySingleChoiceforModel.class);
                intent.putExtra("isactiveeditange", includeMakeModel);
                intent.putExtra("alldata", selectedModels);
                intent.putExtra("beanposition", 0);
                intent.putExtra("vehicleTypeinfo", vehicleTypeInfo);
                resultLauncher.launch(intent);

            } else {
                Intent intent = new Intent(this, ModelList.class);
                intent.putExtra("isactiveeditange", includeMakeModel);
                intent.putExtra("alldata", selectedModels);
                intent.putExtra("vehicleTypeinfo", vehicleTypeInfo);
                resultLauncher.launch(intent);
            }

        } else {

            Intent intent = getIntent();
            intent.putExtra("alldata", selectedModels);
            intent.putExtra("includeMakeModel", includeMakeModel);
            intent.putExtra("issingelditagent", singleMode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * ListData Adapter
     **/
    public class MultiChoiceListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Multi-choice adapter with one switch per item row. It holds no selection of its own:
         * each row reads and writes the enclosing activity's listItems, selectedIds and
         * selectedModels directly.
         */
        public final LayoutInflater inflater;
        public final ArrayList<Integer> sectionPositions = new ArrayList<>();
        /**
         * The holder of the most recently bound view, replaced on every getView call.
         */
        public Viewholder holder;
        public List sections = new ArrayList<String>();

        public MultiChoiceListAdapter(Searchlist searchlist) {
            inflater = LayoutInflater.from(searchlist);
        }

        /**
         * Copies each header's listItems index. Until this runs, the adapter reports a single
         * section at position 0.
         */
        public final void setSectionPositions(ArrayList<Seprator> sectionHeaders) {
            sectionPositions.clear();
            for (final Seprator header : sectionHeaders) {
                sectionPositions.add(header.position);
            }
        }

        @Override
        public final int getCount() {
            return listItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Returns the last section whose header index is at or below position. With headers
         * [0,2,4], position 1 gives 0, position 2 gives 1 and position 5 gives 2.
         */
        @Override
        public final int getSectionForPosition(final int position) {
            if (sectionPositions.size() > 0) {
                Iterator<Integer> it = sectionPositions.iterator();
                Integer prev = it.next();
                int index = 0;
                while (it.hasNext()) {
                    Integer next = it.next();
                    if (position < next) {
                        return index;
                    }
                    index++;
                    prev = next;
                }
                return index;
            }
            return 0;
        }

        /**
         * Returns the listItems index of the header for the given section, or 0 when there are no
         * headers.
         */
        @Override
        public final int getPositionForSection(final int section) {
            if (sectionPositions.size() > 0 && sectionPositions.size() >= section) {
                return sectionPositions.get(section);
            }
            return 0;
        }

        /**
         * Labels built in onTaskComplete and shared with the single-choice adapter.
         */
        @Override
        public final Object[] getSections() {
            return sectionTitles;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {


            // The row's count is its item id, and -1 selects the header layout. Because
            // holder.itemType also stores the id, a recycled view is reused only for a row with
            // the same id or for another header; any other row inflates a fresh view.
            int type = ((ListData.MyData) listItems.get(position)).count;

            if (convertView == null || ((Viewholder) (convertView).getTag()).itemType != type) {
                switch (type) {
                    case -1:
                        convertView = inflater.inflate(R.layout.mkheaders, null);
                        holder = new Viewholder();
                        holder.title = (TextView) convertView.findViewById(R.id.srchselename);

                        convertView.setTag(holder);

                        break;
                    default:

                        convertView = inflater.inflate(R.layout.makemdlrow, null);
                        holder = new Viewholder();
                        holder.title = (TextView) convertView.findViewById(R.id.srchselename);
                        holder.toggle = (com.rey.material.widget.Switch) convertView.findViewById(R.id.imgRight1);

                        convertView.setTag(holder);
                        break;
                }

            } else {
                holder = (Viewholder) convertView.getTag();
            }

            // Stored so that the recycle check above sees this row's id next time.
            holder.itemType = ((ListData.MyData) listItems.get(position)).count;
            holder.title.setText(((ListData.MyData) listItems.get(position)).name);

            if (holder.toggle != null) {

                // The checked state comes from selectedIds. The position tag lets the listener
                // find this row's data.
                holder.toggle.setChecked(selectedIds.contains(((ListData.MyData) listItems.get(position)).count));
                holder.toggle.setTag(position);

                // Unchecking drops the id, clears the row flag and removes the first bean whose
                // make equals the id. Checking adds the id, sets the flag and unchecks "all". It
                // also adds a bean with the id as make and the name as model, unless a bean with
                // that make already exists.
                holder.toggle.setOnCheckedChangeListener(new com.rey.material.widget.Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(com.rey.material.widget.Switch view, boolean checked) {
                        hideKeyboard();
                        if (!checked) {
                            if (selectedIds.contains(((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count)) {
                                selectedIds.remove(((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count);
                            }
                            ((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).flag = false;

                            for (int i = 0; i < selectedModels.size(); i++) {
                                if (selectedModels.get(i).make.equalsIgnoreCase(((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count + "")) {
                                    selectedModels.remove(i);
                                    break;
                                }
                            }
                        } else {
                            selectedIds.add(((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count);
                            ((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).flag = true;
                            allRadio.setChecked(false);

                            ArrayList<String> models = new ArrayList<>();
                            for (int i = 0; i < selectedModels.size(); i++) {
                                models.add(selectedModels.get(i).make);
                            }

                            if (!models.contains("" + ((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count)) {
                                BeanMakeModel bean = new BeanMakeModel();
                                bean.make = "" + ((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).count;
                                bean.model = "" + ((ListData.MyData) listItems.get(Integer.parseInt(view.getTag().toString()))).name;
                                bean.models = new ArrayList<>();
                                bean.makeId = "";
                                selectedModels.add(bean);
                            }

                        }
                        // Keeps "all" and real ids apart. With nothing left, or only -1 left,
                        // "all" is checked again; otherwise -1 is dropped. For example, {-1} plus
                        // id 7 gives {-1, 7}, size 2, so -1 is removed and {7} remains.
                        if (selectedIds.size() == 0 || (selectedIds.size() == 1 && selectedIds.contains(-1))) {
                            allRadio.setChecked(true);
                        } else {
                            selectedIds.remove(-1);
                        }

                        MultiChoiceListAdapter.this.notifyDataSetChanged();
                    }
                });

                // Selected rows are red and struck through in exclusion mode, and use the
                // activated colour in inclusion mode. The strike flag is cleared in every other
                // case so that an earlier binding's strike-through does not remain.
                if (selectedIds.contains(((ListData.MyData) listItems.get(position)).count) && !includeMakeModel) {
                    holder.title.setTextColor(getResources().getColor(R.color.holo_red_dark));
                    holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    if (selectedIds.contains(((ListData.MyData) listItems.get(position)).count)) {
                        holder.title.setTextColor(getResources().getColor(R.color.colorControlActivated));
                    } else {

                        holder.title.setTextColor(getResources().getColor(R.color.textcolor));
                    }

                    holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                // Tapping the name toggles the row's switch, found through the parent
                // RelativeLayout, so it runs the same listener as tapping the switch itself.
                holder.title.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RelativeLayout parent = (RelativeLayout) v.getParent();
                        com.rey.material.widget.Switch toggle = (com.rey.material.widget.Switch) parent.findViewById(R.id.imgRight1);
                        toggle.toggle();

                    }
                });

            }

            return convertView;
        }


        /**
         * Per-view cache of the row's widgets. toggle stays null for header rows, and that null is
         * how getView skips switch setup for them.
         */
        public class Viewholder {
            public TextView title;
            public com.rey.material.widget.Switch toggle;
            public int itemType = -1;
        }

    }


    /**
     * ListData Adapter
     **/
    public class singleChoiceAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Single-choice counterpart of MultiChoiceListAdapter, with the same section logic over
         * listItems. A row's radio button both selects the row and continues through
         * saveAndReturn.
         */
        public final ArrayList sectionPositions = new ArrayList<>();
        public Viewholder holder;
        public final LayoutInflater inflater;
        public List sections = new ArrayList<String>();

        public singleChoiceAdapter(Searchlist searchlist) {

            inflater = LayoutInflater.from(searchlist);

        }


        public final void setSectionPositions(ArrayList<Seprator> sectionHeaders) {
            sectionPositions.clear();
            for (final Seprator header : sectionHeaders) {
                sectionPositions.add(header.position);
            }
        }

        @Override
        public final int getCount() {
            return listItems.size();
        }

        @Override
        public final Object getItem(int position) {
            return listItems.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Same search as in MultiChoiceListAdapter: it counts headers until the next header lies
         * past position.
         */
        @Override
        public final int getSectionForPosition(final int position) {
            if (sectionPositions.size() > 0) {
                Iterator<Integer> it = sectionPositions.iterator();
                Integer prev = it.next();
                int index = 0;
                while (it.hasNext()) {
                    Integer next = it.next();
                    if (position < next) {
                        return index;
                    }
                    index++;
                    prev = next;
                }
                return index;
            }
            return 0;
        }

        @Override
        public final int getPositionForSection(final int section) {
            if (sectionPositions.size() > 0 && sectionPositions.size() >= section) {
                return (Integer) sectionPositions.get(section);
            }
            return 0;
        }

        @Override
        public final Object[] getSections() {
            return sectionTitles;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {

            // Same id-based recycle check as in the multi-choice adapter. Header rows get no radio
            // button.
            int type = ((ListData.MyData) listItems.get(position)).count;

            if (convertView == null || ((Viewholder) (convertView).getTag()).itemType != type) {
                switch (type) {
                    case -1:
                        convertView = inflater.inflate(R.layout.mkheaders, null);
                        holder = new Viewholder();
                        holder.title = (TextView) convertView.findViewById(R.id.srchselename);
                        convertView.setTag(holder);

                        break;
                    default:
                        convertView = inflater.inflate(R.layout.mkmdl_snglchrow, null);
                        holder = new Viewholder();
                        holder.title = (TextView) convertView.findViewById(R.id.srchselename);
                        holder.radioButton = (RadioButton) convertView.findViewById(R.id.imgRight);
                        convertView.setTag(holder);
                        break;
                }

            } else {
                holder = (Viewholder) convertView.getTag();
            }

            holder.title.setText(((ListData.MyData) listItems.get(position)).name);
            holder.itemType = ((ListData.MyData) listItems.get(position)).count;
            if (holder.radioButton != null) {
                // The radio state and title colour follow selectedIds and includeMakeModel, as in
                // the multi-choice adapter.
                holder.radioButton.setCheckedImmediately(selectedIds.contains(((ListData.MyData) listItems.get(position)).count));
                if (selectedIds.contains(((ListData.MyData) listItems.get(position)).count) && !includeMakeModel) {
                    holder.title.setTextColor(getResources().getColor(R.color.holo_red_dark));
                    holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {

                    if (selectedIds.contains(((ListData.MyData) listItems.get(position)).count)) {
                        holder.title.setTextColor(getResources().getColor(R.color.colorControlActivated));
                    } else {

                        holder.title.setTextColor(getResources().getColor(R.color.textcolor));
                    }
                    holder.title.setPaintFlags(holder.title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                // The position is stored as a string and parsed back in the click handler.
                holder.radioButton.setTag(position + "");

                // A click replaces the whole selection with this row: "all" is unchecked,
                // selectedIds holds just this id and selectedModels just this bean. The list is
                // then redrawn, and saveAndReturn(false) moves straight on to the follow-up screen
                // because the selection is not empty.
                holder.radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        boolean prevAllSelected = allRadio.isChecked();

                        if (prevAllSelected) {
                            allRadio.setChecked(false);
                        }

                        selectedModels = new ArrayList<BeanMakeModel>();

                        selectedIds.clear();
                        selectedIds.add(((ListData.MyData) listItems.get(position)).count);
                        ((ListData.MyData) listItems.get(position)).flag = true;
                        BeanMakeModel bean = new BeanMakeModel();
                        bean.make = ((ListData.MyData) listItems.get(Integer.parseInt(v.getTag().toString()))).count + "";
                        bean.model = ((ListData.MyData) listItems.get(Integer.parseInt(v.getTag().toString()))).name + "";
                        bean.models = new ArrayList<>();
                        bean.makeId = "";
                        selectedModels.add(bean);


                        singleChoiceAdapter.this.notifyDataSetChanged();

                        saveAndReturn(false);
                    }
                });
            }

            return convertView;
        }

        /**
         * Holder
         **/
        public class Viewholder {
            /**
             * radioButton stays null for header rows, and that null is how getView skips radio
             * setup for them.
             */
            public TextView title;
            public RadioButton radioButton;
            public int itemType = -1;
        }

    }

    /**
     * Hides the soft keyboard tied to the search field's window; the multi-choice switch listener
     * calls this on each change. Any exception is logged and ignored.
     */
    void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
