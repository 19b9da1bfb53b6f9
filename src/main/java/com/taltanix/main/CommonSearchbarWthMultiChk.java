/*
 * Lets the user tick several items from a list loaded from the server and hands the ticks back to
 * the calling activity as result extras. onCreate reads the prior selection and the mode from the
 * launching intent, where the mode is chosen by substrings of apiUrl (engineMake, region? or
 * town?). It then sets up three header radio buttons and starts an asynchronous request.
 * onTaskComplete receives the JSON, builds choices and the allChoices snapshot, and wires the
 * adapter, which shares the choices list. The search box only scrolls to matching rows, and
 * finishWithResult, reached from back, home or the done item, rebuilds the id, name and
 * region-to-town collections and calls setResult.
 */
package com.taltanix.main;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.AsyncHttpsRequestMultiTown;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.MultipCHKBoxAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonSearchbarWthMultiChk extends AppCompatActivity implements SearchView.OnQueryTextListener, CompleteTaskListner {

    public SearchView searchView;
    public ListView listView;
    public MultipCHKBoxAdapter adapter;
    public String apiUrl = "", title = "";
    /**
     * Raw lists filled from intent extras and rebuilt in finishWithResult; ids are Integers, and
     * each name list holds the display strings of the same rows in the same order.
     */
    public ArrayList selectedIds,selectedDomIds, selectedNames, selectedNamesEng,
            selectedCtryIds, selectedCtryNames;
    public RadioButton eiValiaButton, clearCountryButton, clearRegionButton;
    /**
     * Rows the adapter shows; the adapter's items field refers to this same list, so clearing and
     * refilling it changes what the list view displays.
     */
    public ArrayList<BeanItemChoice> choices;
    /**
     * Every row built in onTaskComplete, kept so choices can be restored and so search can find a
     * row by its index.
     */
    public final ArrayList<BeanItemChoice> allChoices = new ArrayList<>();
    /**
     * domicileTowns maps a region key to a list of "townId##townName" strings and is sent back in
     * the result; beanDomicile maps a region id, as a string, to its display name and labels the
     * region headers in town mode.
     */
    public HashMap domicileTowns, beanDomicile;
    /**
     * Copied from the intent and combined with how the screen is left to set the doStartDomicile
     * and enableBackForth result extras.
     */
    public boolean backToDomicile, enableBackForth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_enginemake_searchlist);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Back returns the current ticks as a result, just as the home button does, instead of
        // cancelling; focus moves to llEngMkfocus first so the search field loses it.
        getOnBackPressedDispatcher().addCallback(this /* lifecycle owner */, new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                hideKeyboard(CommonSearchbarWthMultiChk.this);
                View llEngMkfocus = findViewById(R.id.llEngMkfocus);
                if ( llEngMkfocus != null ) {
                    llEngMkfocus.requestFocus();
                    llEngMkfocus.setFocusableInTouchMode(true);
                    llEngMkfocus.setFocusable(true);
                }
                finishWithResult(true);
                finish(); // finish activity
            }
        });

        // Default kept only when the intent has no apiUrl extra; otherwise it is replaced by the
        // comboDomTown extra.
        domicileTowns = new HashMap();

        // All selection extras are read only when apiUrl is given; selectedIds is used below
        // without a null check, so selectedList must then be present.
        if(getIntent().getStringExtra("apiUrl")!=null) {
            apiUrl = getIntent().getStringExtra("apiUrl");
            title = getIntent().getStringExtra("title");
            selectedIds = getIntent().getIntegerArrayListExtra("selectedList");
            domicileTowns = (HashMap) getIntent().getSerializableExtra("comboDomTown");
            backToDomicile = getIntent().getBooleanExtra("backToDomicile",false);
            enableBackForth = getIntent().getBooleanExtra("enableBackForth",false);
            selectedCtryIds = getIntent().getIntegerArrayListExtra("selectedCtryList");
        }
        selectedNames = new ArrayList<>();
        selectedCtryNames = new ArrayList<>();
        choices = new ArrayList<BeanItemChoice>();
        selectedNamesEng = new ArrayList<>();


        getSupportActionBar().setTitle(title);

        searchView = (SearchView) findViewById(R.id.multiChkSearchView);
        listView = (ListView) findViewById(R.id.multiChkListView);

        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getResources().getString(R.string.haku));

        // The header row holds three radio buttons and is added to the list view, so data row i
        // sits at list position i + 1.
        LayoutInflater myinflater = (LayoutInflater) getSystemService(CommonSearchbarWthMultiChk.this.LAYOUT_INFLATER_SERVICE);
        View dummyheader = myinflater.inflate(R.layout.mkmdl_eivalia, null, false);

        eiValiaButton = dummyheader.findViewById(R.id.rbEiValia);
        clearCountryButton = dummyheader.findViewById(R.id.rbclearctry);
        clearRegionButton = dummyheader.findViewById(R.id.rbclearregion);
        // engineMake uses only the first button; region? shows all three; town? relabels the first
        // button and reads the region ids and region names that drive the town request.
        if(apiUrl.contains("engineMake")) {
            eiValiaButton.setText(getResources().getString(R.string.eivalia));
        } else if(apiUrl.contains("region?")) {
            eiValiaButton.setText(getResources().getString(R.string.def_country));
            clearCountryButton.setVisibility(View.VISIBLE);
            clearCountryButton.setText(getResources().getString(R.string.kaikki));
            clearRegionButton.setVisibility(View.VISIBLE);
            // Initial region-mode state: no country and no region ids checks the clear-country
            // button, a country list of exactly [73] checks the first button, anything else leaves
            // the first button unchecked.
            if (selectedCtryIds.size() == 0 && selectedIds.size() == 0) {
                clearCountryButton.setCheckedImmediately(true);
                eiValiaButton.setCheckedImmediately(false);
            } else if (selectedCtryIds.size() == 1 && (Integer) selectedCtryIds.get(0) == 73) {
                clearCountryButton.setCheckedImmediately(false);
                eiValiaButton.setCheckedImmediately(true);
            } else {
                eiValiaButton.setCheckedImmediately(false);
            }
        } else if(apiUrl.contains("town?")) {
            eiValiaButton.setText(getResources().getString(R.string.kaikki));
            selectedDomIds = getIntent().getIntegerArrayListExtra("selectedDoms");
            beanDomicile = (HashMap) getIntent().getSerializableExtra("beanDomicile");
        }

        // Shared click handler for the three header buttons. In region mode it keeps them mutually
        // exclusive and adjusts the country lists, adding id 73 with the def_country label for the
        // first button and clearing them for the other two. In every mode it then unticks all rows
        // and ticks only the select-all rows (minValue -999), so pressing a header button resets
        // the list.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(clearCountryButton.getVisibility() == View.VISIBLE) {
                    if (v.getId() == R.id.rbEiValia) {
                        clearCountryButton.setChecked(false);
                        selectedCtryIds.add(73);
                        selectedCtryNames.add(getResources().getString(R.string.def_country));
                        clearRegionButton.setChecked(false);
                    } else if (v.getId() == R.id.rbclearctry) {
                        eiValiaButton.setChecked(false);
                        selectedCtryIds.clear();
                        selectedCtryNames.clear();
                        clearRegionButton.setChecked(false);
                    } else if (v.getId() == R.id.rbclearregion) {
                        eiValiaButton.setChecked(false);
                        clearCountryButton.setChecked(false);
                        selectedCtryIds.clear();
                        selectedCtryNames.clear();
                    }
                }
                for (int i = 0; i < choices.size(); i++) {
                    if (choices.get(i).minValue == -999) {
                        choices.get(i).selected = true;
                    } else {
                        choices.get(i).selected = false;
                    }
                }
                adapter.notifyDataSetChanged();
                hideKeyboard(CommonSearchbarWthMultiChk.this);
            }
        };

        // An id of 1500 in the incoming list starts the third button checked; finishWithResult
        // adds 1500 to the country list again while that button stays checked.
        if(selectedIds.contains(1500)) {
            clearRegionButton.setCheckedImmediately(true);
        }

        eiValiaButton.setOnClickListener(listener);
        clearCountryButton.setOnClickListener(listener);
        clearRegionButton.setOnClickListener(listener);
        listView.addHeaderView(dummyheader);

        // Counts the incoming selections, where a country list holding only id 73 counts as zero;
        // e.g. selectedIds [4, 9] with countries [73] gives 2. Outside region mode the first
        // button starts checked only when this count is 0.
        int instrslctdsiz = 0;
        instrslctdsiz=instrslctdsiz+(selectedIds!=null ? selectedIds.size() : 0);
        instrslctdsiz=instrslctdsiz+(selectedCtryIds!=null ? (selectedCtryIds.size()==1 && (Integer) selectedCtryIds.get(0)==73 ? 0 : selectedCtryIds.size()) : 0);

        if(clearCountryButton.getVisibility() != View.VISIBLE) {
            if (instrslctdsiz == 0) {
                eiValiaButton.setCheckedImmediately(true);
            } else {
                eiValiaButton.setCheckedImmediately(false);
            }
        }

        // Town mode passes the selected region ids to a request built on a base URL ending in
        // regionId=; the other modes fetch apiUrl directly. Both run on the thread pool executor
        // and report back through onTaskComplete because this activity is the listener.
        if(apiUrl.contains("town?")) {
            AsyncHttpsRequestMultiTown townRequest = new AsyncHttpsRequestMultiTown();
            townRequest.activity = this;
            townRequest.listener = this;
            townRequest.townIds = selectedDomIds;
            townRequest.showProgress = true;
            townRequest.baseUrl = Url.optionsUrl+"town?regionId=";
            townRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AsyncHttpsRequestManage(this, apiUrl,this,1,true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the menu holding the done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses the search view's window token; any exception, such as from a null searchView, is only
     * logged.
     */
    public static void hideKeyboard(CommonSearchbarWthMultiChk activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    /**
     * Search does not filter: it lowercases the query with the default locale, finds the first row
     * in allChoices whose value starts with it and scrolls there, adding 1 for the header row.
     * Typing "ke" with rows [Helsinki, Kerava] selects list position 2. An empty query jumps to
     * the header; no match leaves the position unchanged.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        String text = newText;
        text = text.toLowerCase();
        text = text.toLowerCase(Locale.getDefault());
        if (text.length() > 0) {
            for (int i = 0; i < allChoices.size(); i++) {
                String newvalue = allChoices.get(i).value.toLowerCase(Locale.getDefault());

                if (newvalue.startsWith(text)) {
                    listView.clearFocus();
                    listView.smoothScrollToPosition(i + 1);
                    listView.setSelection(i + 1);
                    return true;
                }
            }
        } else {
            listView.setSelection(0);
            return true;
        }
        return true;
    }

    /**
     * choices is first reset to the full allChoices list. If no data has arrived yet (adapter
     * null) it returns without setting a result or finishing. Only rows that are ticked and have a
     * positive minValue count, so region headers (-111) and select-all rows (-999) are skipped;
     * rows with sortOrder 1500 go into the country lists, all others into selectedIds and the two
     * name lists.
     */
    public final void finishWithResult(boolean isBackPressed) {

        choices.clear();
        choices.addAll(allChoices);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            return;
        }
        selectedNames.clear();
        selectedNamesEng.clear();
        selectedIds.clear();
        selectedCtryNames.clear();
        // selectedCtryIds may be absent from the intent, so it is created here rather than
        // cleared.
        if(selectedCtryIds!=null) {
            selectedCtryIds.clear();
        } else {
            selectedCtryIds=new ArrayList<>();
        }
        // Town mode collects the ticked towns of the current region as "id##name" strings and
        // stores each batch under its region key. Example: rows header(-111), all(5), town 10(5),
        // town 11(5), header(-111), all(7), town 20(7), all ticked, give 5 → [10##…, 11##…] when
        // the second header is reached and 7 → [20##…] after the loop. A region with no ticked
        // town is not written, so it keeps the value stored when the data loaded.
        ArrayList mSelectedTowns = new ArrayList();
        int oldSortOrder = -1;
        for (int i = 0; i < adapter.items.size(); i++) {
            BeanItemChoice beanItemChoice = (BeanItemChoice) adapter.items.get(i);
            int sortOrder = beanItemChoice.sortOrder;
            int minValue = beanItemChoice.minValue;
            if(beanItemChoice.selected == true && minValue > 0) {
                int elementId = beanItemChoice.position;
                String elementName = beanItemChoice.value;
                //noinspection ConstantConditions
                String elementNameEng = beanItemChoice.code;
                if(sortOrder == 1500) {
                    //country
                    selectedCtryIds.add(elementId);
                    selectedCtryNames.add(elementName);
                } else {
                    //within finland
                    selectedIds.add(elementId);
                    selectedNames.add(elementName);
                    selectedNamesEng.add(elementNameEng);
                }

                if(apiUrl.contains("town?")) {
                    if (oldSortOrder > 0) {
                        if (oldSortOrder != sortOrder) {
                            ArrayList tmpValBak = new ArrayList();//to use new arraylist and clear old values keeping old values in hashmap
                            tmpValBak.addAll(mSelectedTowns);
                            domicileTowns.put(oldSortOrder, tmpValBak);
                            mSelectedTowns.clear();
                        }
                    }
                }

                oldSortOrder = ((BeanItemChoice) adapter.items.get(i)).sortOrder;
                if(apiUrl.contains("town?")) {
                    mSelectedTowns.add(elementId + "##" + elementName);
                    if (oldSortOrder != sortOrder) {
                        ArrayList tmpValBak = new ArrayList();//to use new arraylist and clear old values keeping old values in hashmap
                        tmpValBak.addAll(mSelectedTowns);
                        domicileTowns.put(oldSortOrder, tmpValBak);
                        mSelectedTowns.clear();
                        sortOrder = oldSortOrder;
                    }
                } else {
                    // Outside town mode every ticked id gets at least an empty entry in
                    // domicileTowns, keeping any list it already had.
                    if (domicileTowns.get(oldSortOrder) == null) {
                        domicileTowns.put(oldSortOrder,new ArrayList<>());
                    }
                }

            }

            // Runs for every row, ticked or not, so reaching the next region header flushes the
            // previous region's batch and sets oldSortOrder to -111, which stops further flushes
            // until the next ticked town.
            if(apiUrl.contains("town?")) {
                if (oldSortOrder > 0) {
                    if (oldSortOrder != sortOrder) {
                        ArrayList tmpValBak = new ArrayList();//to use new arraylist and clear old values keeping old values in hashmap
                        tmpValBak.addAll(mSelectedTowns);
                        domicileTowns.put(oldSortOrder, tmpValBak);
                        mSelectedTowns.clear();
                        oldSortOrder = sortOrder;
                    }
                }
            }
        }

        // Flushes the last region's batch, which has no following header to trigger the flush
        // above.
        if(mSelectedTowns.size()>0) {
            ArrayList tmpValBak = new ArrayList();//to use new arraylist and clear old values keeping old values in hashmap
            tmpValBak.addAll(mSelectedTowns);
            domicileTowns.put(oldSortOrder, tmpValBak);
            mSelectedTowns.clear();
        }

        // Outside town mode entries whose key is no longer ticked are dropped: key 1500 is checked
        // against the country ids, every other key against selectedIds. Removing through the
        // iterator avoids a ConcurrentModificationException.
        if(!apiUrl.contains("town?")) {
            Iterator<Map.Entry> itr = domicileTowns.entrySet().iterator();

            while(itr.hasNext())
            {
                Map.Entry entry = itr.next();
                int stw = Integer.parseInt(entry.getKey()+"");
                if(stw == 1500) {
                    if(!selectedCtryIds.contains(stw)) {
                        itr.remove();
                    }
                } else {
                    if(!selectedIds.contains(stw)) {
                        itr.remove();
                    }
                }

            }
        }

        // When no town was selected at all, every region key is kept but mapped to an empty
        // list. Replacing the value of an existing key is not a structural change, so iterating
        // while putting does not throw.
        if(apiUrl.contains("town?") && selectedIds.isEmpty() && selectedCtryIds.isEmpty()) {
            Iterator<Map.Entry> itr = domicileTowns.entrySet().iterator();

            while(itr.hasNext())
            {
                Map.Entry entry = itr.next();
                domicileTowns.put(Integer.parseInt(entry.getKey() + ""), new ArrayList());
            }
        }

        // The launching intent is reused as the result, so its original extras go back too, and
        // keys such as selectedList carry the new values.
        Intent notifyIntent = getIntent();
        // Joined without brackets, e.g. [A, B] becomes "A, B". The English variant is a JSON array,
        // e.g. ["A","B"].
        notifyIntent.putExtra("tvsetval", selectedNames.toString().replace("[", "").replace("]", ""));
        notifyIntent.putExtra("tvsetvalEng", new JSONArray(selectedNamesEng).toString());
        notifyIntent.putExtra("selectedList", selectedIds);
        notifyIntent.putExtra("selectedListinstrarr", selectedNames);
        notifyIntent.putExtra("comboDomTown", domicileTowns);
        // Back or home sends doStartDomicile as backToDomicile and enableBackForth as false; the
        // done item sends doStartDomicile false and passes enableBackForth through.
        notifyIntent.putExtra("doStartDomicile", backToDomicile && isBackPressed);
        notifyIntent.putExtra("enableBackForth", enableBackForth && !isBackPressed);
        // These additions come after the other extras are put but before tvsetvalCtry and
        // selectedCtryList, so id 73 or 1500 from the header buttons reaches only the country
        // extras.
        if(clearCountryButton.getVisibility() == View.VISIBLE) {
            if (eiValiaButton.isChecked()) {
                selectedCtryIds.add(73);
                selectedCtryNames.add(getResources().getString(R.string.def_country));
            }
        }
        if(clearCountryButton.getVisibility() == View.VISIBLE) {
            if (clearRegionButton.isChecked()) {
                selectedCtryIds.add(1500);
                selectedCtryNames.add(getResources().getString(R.string.lbl_outoffinland));
            }
        }
        notifyIntent.putExtra("tvsetvalCtry", selectedCtryNames.toString().replace("[", "").replace("]", ""));
        notifyIntent.putExtra("selectedCtryList", selectedCtryIds);
        // An empty map is sent when no names were loaded, so the receiver always gets a
        // beanDomicile extra.
        if(beanDomicile == null) {
            beanDomicile = new HashMap();
        }
        notifyIntent.putExtra("beanDomicile",beanDomicile);

        setResult(RESULT_OK, notifyIntent);
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuitem)  {
        int itmid=menuitem.getItemId();

        if (itmid == android.R.id.home){
            finishWithResult(true);
            return true;
        }  else if(itmid == R.id.action_addpost) {
            finishWithResult(false);
            return true;
        }
        return super.onOptionsItemSelected(menuitem);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Utility.pendingRequestCount++;
        if (Utility.isEnabled) {
            Utility.isEnabled = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Utility.pendingRequestCount--;
        if (Utility.pendingRequestCount == 0) {
            if (!Utility.isEnabled) {
                Utility.isEnabled = true;
            }
        }
    }

    @Override
    public final void onTaskComplete(JSONArray jsonarry) {

        try {
            if(!(jsonarry+"").equalsIgnoreCase("null")) {
                if (!apiUrl.contains("town?")) {
                    if (jsonarry.length() > 0) {
                        beanDomicile = new HashMap();
                    }
                    for (int i = 0; i < jsonarry.length(); i++) {
                        JSONObject countryzobj = jsonarry.getJSONObject(i);
                        int countrysortorder = jsonarry.getJSONObject(i).getInt("id");
                        String selVal = "";
                        String selValEnglish = "";
                        if(countryzobj.has("name")) {
                            selVal = countryzobj.getString("name");
                            selValEnglish = countryzobj.getString("name");
                        } else {
                            selVal = countryzobj.getString(Utility.languageCode);
                            selValEnglish = countryzobj.has("en") ? countryzobj.getString("en") : "";
                        }
                        BeanItemChoice bic = new BeanItemChoice();
                        bic.position = countrysortorder;
                        bic.value=selVal;
                        bic.code=selValEnglish;
                        bic.sortOrder=countrysortorder;

                        if (selectedIds.contains(countrysortorder)) {
                            bic.selected = true;
                        } else {
                            bic.selected = false;
                        }
                        choices.add(bic);

                        beanDomicile.put(countrysortorder+"",selVal);
                    }
                } else {
                    // In town mode each object maps region ids to town arrays. A region is shown
                    // only if it is in selectedDomIds or already has a domicileTowns entry. It
                    // becomes a header row (-111), then a select-all row (-999, ticked only when
                    // none of its towns is), then its towns.
                    for (int i = 0; i < jsonarry.length(); i++) {
                        JSONObject countryobj = jsonarry.optJSONObject(i);
                        Iterator<String> iter = countryobj.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            int k = Integer.parseInt(key);
                            // a failure inside one region skips only that region
                            try {
                                if (selectedDomIds.contains(k) || domicileTowns.get(k)!=null) {
                                    BeanItemChoice bicc = new BeanItemChoice();
                                    bicc.position = k;
                                    if (k == 1500) {
                                        bicc.value = getResources().getString(R.string.lbl_outoffinland);
                                    } else {
                                        bicc.value = "" + beanDomicile.get(k + "");
                                    }
                                    bicc.minValue = -111;
                                    bicc.sortOrder = -111;
                                    choices.add(bicc);

                                    ArrayList<BeanItemChoice> townChoices = new ArrayList<>();
                                    JSONArray jsonarrTown = countryobj.getJSONArray(k + "");
                                    ArrayList tmpval = new ArrayList();
                                    boolean isAllTownSelected = true;
                                    for (int l = 0; l < jsonarrTown.length(); l++) {
                                        int townid = jsonarrTown.getJSONObject(l).getInt("id");
                                        // Town id 73 is left out of region 1500 only; towns of
                                        // that region are matched against the country ids, others
                                        // against selectedIds, and each ticked one is recorded as
                                        // "id##name".
                                        if (townid != 73 || k != 1500) {
                                            JSONObject townObj = jsonarrTown.getJSONObject(l);
                                            String selVal = "";
                                            String selValEnglish = "";
                                            if(townObj.has("name")) {
                                                selVal = townObj.getString("name");
                                                selValEnglish = townObj.getString("name");
                                            } else {
                                                selVal = townObj.getString(Utility.languageCode);
                                                selValEnglish = townObj.has("en") ? townObj.getString("en") : "";
                                            }
                                            BeanItemChoice bic = new BeanItemChoice();
                                            bic.position = townid;
                                            bic.value = selVal;
                                            bic.code = selValEnglish;
                                            bic.sortOrder = k;

                                            if(k == 1500) {
                                                if (!(selectedCtryIds.contains(townid))) {
                                                    bic.selected = false;
                                                } else {
                                                    bic.selected = true;
                                                    tmpval.add(bic.position + "##" + bic.value);
                                                    isAllTownSelected = false;
                                                }
                                            } else {
                                                if (!(selectedIds.contains(townid))) {
                                                    bic.selected = false;
                                                } else {
                                                    bic.selected = true;
                                                    tmpval.add(bic.position + "##" + bic.value);
                                                    isAllTownSelected = false;
                                                }
                                            }
                                            townChoices.add(bic);
                                        }
                                    }
                                    // Stores this region's ticked towns as loaded, the value
                                    // finishWithResult keeps when nothing in the region is ticked.
                                    domicileTowns.put(k, tmpval);
                                    // Only region 1500 is sorted by display name; other regions
                                    // keep the server order.
                                    if (k == 1500) {
                                        Collections.sort(townChoices, new Comparator() {
                                            @Override
                                            public int compare(Object o1, Object o2) {
                                                BeanItemChoice x1 = (BeanItemChoice) o1;
                                                BeanItemChoice x2 = (BeanItemChoice) o2;
                                                return x1.value.compareTo(x2.value);
                                            }
                                        });
                                    }
                                    BeanItemChoice bic = new BeanItemChoice();
                                    bic.position = k;
                                    bic.sortOrder = k;
                                    if (k == 1500) {
                                        bic.value = getResources().getString(R.string.strallctry);
                                        bic.value = getResources().getString(R.string.strallctry);
                                    } else {
                                        bic.value = getResources().getString(R.string.strselectall);
                                    }
                                    bic.minValue = -999;
                                    bic.selected = isAllTownSelected;
                                    choices.add(bic);
                                    choices.addAll(townChoices);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so rows built before the exception are still shown. The
        // adapter gets the same choices list and the three header buttons.
        allChoices.addAll(choices);
        adapter = new MultipCHKBoxAdapter();
        adapter.filterKey = "";
        adapter.multipleAllowed = false;
        adapter.activity = this;
        adapter.items = choices;
        adapter.allRadio = eiValiaButton;
        adapter.inflater = LayoutInflater.from(this);
        adapter.makeRadio = clearCountryButton;
        adapter.makeRadioAlt = clearRegionButton;

        listView.setAdapter(adapter);

        // Scrolls to the first ticked data row, offset by 1 for the header; any exception stops
        // the search.
        for(int i=0;i<allChoices.size();i++) {
            try {
                if(allChoices.get(i).selected == true && allChoices.get(i).minValue>0) {
                    listView.clearFocus();
                    listView.smoothScrollToPosition(i + 1);
                    listView.setSelection(i + 1);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
