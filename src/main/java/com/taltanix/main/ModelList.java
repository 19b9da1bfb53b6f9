/*
 * Activity that lists one row per BeanMakeModel from the "alldata" extra, sorted by model. Each
 * row shows the entry's model as its heading, and either its makeId text with spaced colons or the
 * kaikkimallit string. Tapping a row opens the model dialog (ModelList$3). When there is a single
 * entry, that dialog opens automatically and its dismissal closes the screen. Results go back to
 * the caller either through the done menu item (isFromOk) or through back (ModelList$1,
 * isBackPress), both carrying allData and includeMakeModel. onStart and onStop keep a shared
 * counter and flag in Utility.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/*
 * This class is used for selecting make and model of the car
 */
public class ModelList extends AppCompatActivity {

    public LinearLayout makeLayout;
    /**
     * Raw list of BeanMakeModel; listeners look entries up by row index, so list order must match
     * the row tags.
     */
    public ArrayList allData;
    public String vehicleTypeInfo = "";
    public HashMap extras;
    /**
     * Defaults to true and is replaced by the "isactiveeditange" extra when "alldata" is supplied.
     */
    public boolean includeMakeModel = true;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the field is replaced; the row views built in onCreate keep their current text.
        allData = (ArrayList) data.getSerializableExtra("alldata");

    }

    @Override
    public final void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        extras = new HashMap<>();
        allData = new ArrayList();
        // Extras are read only when "alldata" is present; otherwise the list stays empty,
        // vehicleTypeInfo stays "" and includeMakeModel stays true.
        if (getIntent().getSerializableExtra("alldata") != null) {
            allData = (ArrayList) getIntent().getSerializableExtra("alldata");
            vehicleTypeInfo = getIntent().getStringExtra("vehicleTypeinfo");
            includeMakeModel = getIntent().getBooleanExtra("isactiveeditange", true);

        }

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_mulimodelselectionlst);
        getOnBackPressedDispatcher().addCallback(this, new ModelList$1(this));

        makeLayout = findViewById(R.id.Llmake);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (allData != null && allData.size() > 0) {
            // Sorting happens before the rows are built, so each row's index tag matches the
            // sorted position that ModelList$3 reads.
            Collections.sort(allData, new ModelList$2());
        }

        for (int i = 0; i < allData.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.modelselectionlst, null);
            TextView makeName = view.findViewById(R.id.tvmakeName);

            TextView modelNames = view.findViewById(R.id.TvmodelName);
            // ModelList$3 parses this tag as the row's selected position, so it must stay a
            // numeric string.
            modelNames.setTag("0");
            if (((BeanMakeModel) allData.get(i)).makeId != null && !((BeanMakeModel) allData.get(i)).makeId.isEmpty()) {
                // Colons gain a trailing space for display, so "Golf:Polo" shows as "Golf: Polo".
                modelNames.setText(((BeanMakeModel) allData.get(i)).makeId.replace(":", ": "));
            } else {
                modelNames.setText(getResources().getString(R.string.kaikkimallit));
            }

            makeName.setText(((BeanMakeModel) allData.get(i)).model);

            // Stored as an Integer; ModelList$3 parses it back, and findViewWithTag(0) below
            // matches it through Integer equality.
            view.setTag(i);

            view.setOnClickListener(new ModelList$3(this, modelNames));
            makeLayout.addView(view);
        }

        if (allData != null && allData.size() == 1) {
            // With one entry its dialog opens immediately, and ModelList$3$1 then closes this
            // screen when the dialog is dismissed.
            makeLayout.findViewWithTag(0).performClick();
        }


    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_addpost) {
            // The launching intent is reused as the result, so its original extras go back
            // alongside the new ones.
            Intent returnIntent = getIntent();
            returnIntent.putExtra("alldata", allData);
            returnIntent.putExtra("isFromOk", true);
            returnIntent.putExtra("issingelditagent", false);
            returnIntent.putExtra("includeMakeModel", includeMakeModel);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            setResult(RESULT_OK, returnIntent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Each started activity adds one to the shared counter and clears isEnabled; onStop undoes
        // this. For example, A starts (1), B starts (2), A stops (1) and the flag stays false,
        // then B stops (0) and it turns true again.
        Utility.pendingRequestCount++;
        if (Utility.isEnabled) {
            Utility.isEnabled = false;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        Utility.pendingRequestCount--;
        // The flag is restored only when the count drops back to zero.
        if (Utility.pendingRequestCount == 0 && !Utility.isEnabled) {
            Utility.isEnabled = true;
        }
    }
}
