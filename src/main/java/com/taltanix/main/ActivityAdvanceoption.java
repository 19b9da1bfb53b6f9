/*
 * Edits a listing search filter passed in as JSON text in the "mainobj" extra, with matching
 * human-readable labels in "mainobjTxtValue", and hands both back as strings with RESULT_OK when
 * the user leaves. Three switches write boolean keys straight into filterJson. Two tappable rows
 * open a SingleChoiceListDialog, which writes either a day count plus a computed UTC
 * "lastModifiedFrom" timestamp or a status array into filterJson, and the chosen label into
 * displayJson. onStart and onStop keep the shared Utility counter and flag in step with this
 * screen being visible.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.SingleChoiceRadioAdapter;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Switch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdvanceoption extends AppCompatActivity implements View.OnClickListener {

    /**
     * Switches mirror the "isPriced", "vatDeduct" and "taxFree" keys of filterJson.
     */
    public Switch vatSwitch, pricedSwitch, taxFreeSwitch;
    /**
     * Each of these views carries a JSONObject tag with "title" and "jObjectkey", which the dialog
     * reads to know what it edits.
     */
    public TextView modifiedDateView, statusView;
    /**
     * filterJson holds the values returned as the filter; displayJson holds the label text for the
     * same keys and is returned alongside it.
     */
    public JSONObject filterJson = new JSONObject(), displayJson = new JSONObject();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activityadvanceoption);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ttlntfmoddt));


        // The callback is enabled from the start, so every back press, and the home and done menu
        // items, returns the launching intent carrying the current JSON. Concatenating with ""
        // turns each object into compact JSON text.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ActivityAdvanceoption act = ActivityAdvanceoption.this;
                Intent i = act.getIntent();
                i.putExtra("mainobj", act.filterJson + "");
                i.putExtra("mainobjTxtValue", act.displayJson + "");
                act.setResult(RESULT_OK, i);
                act.finish();
            }
        });

        pricedSwitch = (Switch) findViewById(R.id.swtNormaali);
        vatSwitch = findViewById(R.id.swtvat);
        taxFreeSwitch = findViewById(R.id.swtTaxFreeprice);

        // The labels are parsed only when a filter was passed. If "mainobjTxtValue" is missing or
        // invalid, the exception is caught after filterJson has already been replaced, so
        // displayJson stays empty.
        if (null != getIntent().getStringExtra("mainobj")) {
            try {
                filterJson = new JSONObject(getIntent().getStringExtra("mainobj"));
                displayJson = new JSONObject(getIntent().getStringExtra("mainobjTxtValue"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        ((RelativeLayout) findViewById(R.id.RlmdfDate)).setOnClickListener(ActivityAdvanceoption.this);
        modifiedDateView = findViewById(R.id.tvPstngMdfctnDatetxt);
        // The dialog constructor parses this tag through toString(), so the keys "title" and
        // "jObjectkey" must be present with exactly these names.
        JSONObject itemDataObject = new JSONObject();
        try {
            itemDataObject.put("title", getResources().getString(R.string.shrtntfmoddt));
            itemDataObject.put("jObjectkey", "maxDaysSinceModification");
        } catch (Exception e) {
            e.printStackTrace();
        }
        modifiedDateView.setTag(itemDataObject);
        ((RelativeLayout) findViewById(R.id.rliimoitustyyppi)).setOnClickListener(ActivityAdvanceoption.this);
        statusView = (TextView) findViewById(R.id.iimoitustyyppisubtxt);
        TextView ilmoitustxt = (TextView) findViewById(R.id.iimoitustyyppi);
        itemDataObject = new JSONObject();
        try {
            itemDataObject.put("title", getResources().getString(R.string.Ilmoitustyyppi));
            itemDataObject.put("jObjectkey", "status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusView.setTag(itemDataObject);
        // A status label can only be restored from displayJson, since filterJson holds the status
        // as an array rather than text.
        if (displayJson.has("status")) {
            try {
                statusView.setText(displayJson.getString("status"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The modification label is rebuilt from the stored day count instead of being read from
        // displayJson, and the rebuilt text is written back so the returned labels stay
        // consistent.
        if (filterJson.has("maxDaysSinceModification")) {
            try {
                String modificationDate = LocalDataStoredUtil.getModificationDateLabel(this, filterJson.getInt("maxDaysSinceModification"));
                modifiedDateView.setText(modificationDate);
                displayJson.put("maxDaysSinceModification", modificationDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Initial states are set before any listener is attached, so loading the screen writes no
        // keys. A key absent from filterJson shows as off.
        pricedSwitch.setCheckedImmediately(filterJson.optBoolean("isPriced", false));
        vatSwitch.setCheckedImmediately(filterJson.optBoolean("vatDeduct", false));
        taxFreeSwitch.setCheckedImmediately(filterJson.optBoolean("taxFree", false));

        pricedSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                try {
                    // The switch is read again instead of using isChecked. Both hold the new
                    // state, and the key is created on the first toggle.
                    filterJson.put("isPriced", pricedSwitch.isChecked());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the caption toggles the switch, which fires the listener above and updates
        // filterJson.
        findViewById(R.id.txtNormaali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pricedSwitch.toggle();
            }
        });
        vatSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                try {
                    filterJson.put("vatDeduct", vatSwitch.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.txtvat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vatSwitch.toggle();
            }
        });
        taxFreeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch switchView, boolean isChecked) {
                try {
                    filterJson.put("taxFree", taxFreeSwitch.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.txtTaxFreeprice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                taxFreeSwitch.toggle();
            }
        });
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home and the done item both route through the dispatcher, so they return the same result
        // as the back callback.
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.action_addpost:
                getOnBackPressedDispatcher().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Each started instance raises the counter and clears the flag. The matching decrement in
        // onStop sets the flag back only once the count reaches zero.
        Utility.pendingRequestCount++;
        if (Utility.isEnabled) {
            Utility.isEnabled = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Utility.pendingRequestCount--;
        if (Utility.pendingRequestCount == 0 && Utility.isEnabled == false) {
            Utility.isEnabled = true;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.RlmdfDate) {
            // Each choice's tag is a day count. The first option uses -1, which the dismiss
            // handler treats as "no limit" and uses to remove the date keys. For example, picking
            // the second option stores 28 and a timestamp 28 days back.
            ArrayList choices = new ArrayList();
            BeanItemChoice choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.eivalia);
            choice.tag = -1;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.pstingModificationDate1);
            choice.tag = 28;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.pstingModificationDate2);
            choice.tag = 14;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.pstingModificationDate3);
            choice.tag = 7;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.pstingModificationDate4);
            choice.tag = 3;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.pstingModificationDate5);
            choice.tag = 1;
            choices.add(choice);
            // The target view's tag tells the dialog to edit "maxDaysSinceModification".
            SingleChoiceListDialog mChoiceDialogWithIcon = new SingleChoiceListDialog(com.rey.material.R.style.Material_App_Dialog_Simple_Light, modifiedDateView, choices);
            mChoiceDialogWithIcon.show();
        } else if (id == R.id.rliimoitustyyppi) {
            // Status tags are JSONArrays stored into filterJson as they are. The sold option
            // groups three status values under one choice.
            ArrayList choices = new ArrayList();
            BeanItemChoice choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.adtype_forsale);
            JSONArray forSaleTag = new JSONArray();
            forSaleTag.put("forsale");
            choice.tag = forSaleTag;
            choices.add(choice);
            choice = new BeanItemChoice();
            choice.value = getResources().getString(R.string.adtype_sold);
            JSONArray soldTag = new JSONArray();
            soldTag.put("expired");
            soldTag.put("sold");
            soldTag.put("removed");
            choice.tag = soldTag;
            choices.add(choice);
            SingleChoiceListDialog mChoiceDialogWithIcon = new SingleChoiceListDialog(com.rey.material.R.style.Material_App_Dialog_Simple_Light, statusView, choices);
            mChoiceDialogWithIcon.show();
        }
    }

    // Stores the UTC time of the given number of days ago as "lastModifiedFrom".
    public final void setLastModifiedFrom(int abc) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -abc);
        SimpleDateFormat dateFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcDateString = dateFormatUtc.format(cal.getTime());
        try {
            filterJson.put("lastModifiedFrom", utcDateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single-choice dialog bound to one target TextView. It writes the chosen tag into
     * filterJson under the key from that view's tag, unless the user cancels.
     */
    public class SingleChoiceListDialog extends Dialog {
        public final TextView targetView;
        public String jsonKey = "", title = "";
        public final ArrayList choices;
        public SingleChoiceRadioAdapter adapter;
        public ListView listView;
        public Object selectedValue = "";
        public boolean cancelled;

        public SingleChoiceListDialog(int theme, TextView txtTarget, ArrayList choices) {
            super(ActivityAdvanceoption.this, theme);
            this.choices = choices;
            targetView = txtTarget;
            try {
                // When the key is absent, selectedValue becomes -1, which preselects the "no
                // limit" date option. If the tag cannot be parsed, jsonKey stays "" and
                // selectedValue stays "".
                JSONObject jsonObject = new JSONObject(targetView.getTag().toString());
                title = jsonObject.getString("title");
                jsonKey = jsonObject.optString("jObjectkey");
                jsonObject.optString("apikeyname", "");
                if (filterJson.has(jsonKey)) {
                    selectedValue = filterJson.get(jsonKey);
                } else {
                    selectedValue = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            contentView(R.layout.detailshow);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            listView = (ListView) findViewById(R.id.listView);
            findViewById(R.id.iv_ok).setVisibility(View.GONE);
            findViewById(R.id.iv_cancel).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_name)).setText(title);
            ((RelativeLayout) findViewById(R.id.myrelatiview)).setVisibility(View.GONE);

            // Index 0 is preselected when no tag matches. A match needs either the same object or
            // equals(), so a stored 14 selects the option tagged 14.
            int currentlySelected = 0;
            for (int i = 0; i < choices.size(); i++) {
                if (selectedValue == ((BeanItemChoice) choices.get(i)).tag || selectedValue.equals(((BeanItemChoice) choices.get(i)).tag)) {
                    currentlySelected = i;
                    ((BeanItemChoice) choices.get(i)).selected = true;
                    break;
                }
            }

            adapter = new SingleChoiceRadioAdapter(ActivityAdvanceoption.this, choices, currentlySelected);
            listView.setAdapter(adapter);
            listView.setItemsCanFocus(true);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The listener is empty. The pick is read from adapter.selectedIndex when the dialog
            // is dismissed.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                }
            });

            // The flag is reset on every content creation, so a previous cancel does not suppress
            // the next apply.
            cancelled = false;

            positiveAction(ActivityAdvanceoption.this.getString(R.string.ok));
            positiveActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK only dismisses. The dismiss listener below applies the selection.
                    dismiss();
                }
            });
            negativeAction(ActivityAdvanceoption.this.getString(R.string.cancel));
            negativeActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag must be set before dismiss(), because the dismiss listener checks
                    // it synchronously.
                    cancelled = true;
                    dismiss();
                }
            });

            // Unless cancelled, applies the adapter's selected choice to the filter and its label
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!cancelled) {
                        String key = jsonKey;
                        targetView.setVisibility(View.VISIBLE);
                        // The tag of the adapter's selected row replaces selectedValue; it is an
                        // Integer for date choices and a JSONArray for status choices.
                        selectedValue = ((BeanItemChoice) choices.get(adapter.selectedIndex)).tag;
                        try {
                            targetView.setVisibility(View.VISIBLE);
                            // Status is tested first because a JSONArray tag's text would not
                            // parse as a number in the next branch.
                            if (key.equalsIgnoreCase("status")) {
                                targetView.setText(((BeanItemChoice) choices.get(adapter.selectedIndex)).value);
                                filterJson.put(key, selectedValue);
                                displayJson.put(key, ((BeanItemChoice) choices.get(adapter.selectedIndex)).value);
                            } else if (Double.parseDouble("" + selectedValue) < 0) {
                                targetView.setText("");
                                filterJson.remove(key);
                                displayJson.put(key, "");
                                filterJson.remove("lastModifiedFrom");
                            } else {
                                // For tag 7, the timestamp for seven days ago is stored first, and
                                // then "maxDaysSinceModification" = 7 and its label are recorded.
                                setLastModifiedFrom(Integer.parseInt("" + selectedValue));
                                targetView.setText(((BeanItemChoice) choices.get(adapter.selectedIndex)).value);
                                filterJson.put(key, selectedValue);
                                displayJson.put(key, ((BeanItemChoice) choices.get(adapter.selectedIndex)).value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
