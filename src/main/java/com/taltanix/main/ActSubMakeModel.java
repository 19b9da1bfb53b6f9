/*
 * Activity for choosing vehicle makes and models, entering an engine model and choosing whether to
 * consider or ignore search. The selection list allData moves between screens through the intent
 * extras "alldata", "engineModel" and "makeSearchOpt". Searchlist and ModelList are started
 * through resultLauncher, whose callback replaces allData and refreshes the subtitles with
 * updateDisplay. Back, the up arrow and the done menu item all return the current state as
 * RESULT_OK. When the activity is started with an empty list, it opens Searchlist at once.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

public class ActSubMakeModel extends AppCompatActivity {
    public TextView makeSubtitle, modelLabel, modelSubtitle;
    public String apiUrl = "";
    /**
     * Raw list of selections, passed as a serializable extra. It is null when the extra is absent,
     * and empty when nothing is chosen.
     */
    public ArrayList allData;
    public String makeText = "";
    public EditText engineModelInput;
    public RadioButton ignoreSearchButton;
    public RadioButton considerSearchButton;
    /**
     * Set from the "GotoList" extra. When true, onCreate opens the make list automatically.
     */
    public boolean gotoList;
    /**
     * Stored in extras as "Y" for true (consider search) or "N" for false (ignore search). It
     * defaults to consider.
     */
    public boolean makeSearchOpt = true;

    /**
     * Shows the model label in the active colour when the list has entries and in the inactive
     * colour when it is empty, then fills both subtitles using the Search helpers. For a null
     * list, the exception from size() is caught and printed, and the display is left unchanged.
     */
    public final void updateDisplay(ArrayList list) {
        try {
            if (list.size() > 0) {
                modelLabel.setTextColor(getResources().getColor(R.color.textcolor));
            } else {
                modelLabel.setTextColor(getResources().getColor(R.color.inactive));
            }
            makeSubtitle.setVisibility(View.VISIBLE);
            modelSubtitle.setVisibility(View.VISIBLE);
            String mkUpdt = Search.joinMakeNames(list);
            String mdlUpdt = Search.makeModelLabels(this, list);
            makeSubtitle.setText(mkUpdt);
            modelSubtitle.setText(mdlUpdt);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires. Results other than RESULT_OK are ignored.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            // A missing extra makes allData null. updateDisplay then catches the
                            // failure.
                            allData = (ArrayList) data.getSerializableExtra("alldata");
                            updateDisplay(allData);
                        } else {
                            // RESULT_OK without data runs the back callback, which returns the
                            // current state and finishes this screen.
                            getOnBackPressedDispatcher().onBackPressed();
                        }
                    }
                }
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiUrl = getIntent().getStringExtra("apiUrl");

        allData = (ArrayList) getIntent().getSerializableExtra("alldata");
        // Only an empty list, not a null one, triggers this. Searchlist is launched before the
        // layout is set, and its result arrives later through resultLauncher.
        if (allData != null && allData.size() == 0) {
            Intent intent = new Intent(ActSubMakeModel.this, Searchlist.class);
            intent.putExtra("apiUrl", apiUrl);
            intent.putExtra("alldata", allData);
            intent.putExtra("engineModel", getIntent().getStringExtra("engineModel"));
            // The option is forwarded as the raw incoming string, which may be null.
            intent.putExtra("makeSearchOpt", getIntent().getStringExtra("makeSearchOpt"));
            resultLauncher.launch(intent);
        }
        setTheme(R.style.MyActivityTheme);
        setContentView(R.layout.activity_merkki_andmalli);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.markkimalli));
        // Returns the incoming intent itself with updated extras, so the caller's other extras
        // come back unchanged. engineModelInput is assigned further down in onCreate, before any
        // back press can reach this callback.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent returnIntent = getIntent();
                returnIntent.putExtra("alldata", allData);
                returnIntent.putExtra("engineModel", engineModelInput.getText().toString());
                returnIntent.putExtra("makeSearchOpt", makeSearchOpt ? "Y" : "N");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        allData = new ArrayList();
        makeSubtitle = (TextView) findViewById(R.id.inwwmersubtxt);
        modelLabel = (TextView) findViewById(R.id.invwmalli);
        modelSubtitle = (TextView) findViewById(R.id.inwmallisubtxt);
        engineModelInput = findViewById(R.id.edpinvwMalli);
        ignoreSearchButton = (RadioButton) findViewById(R.id.rb_ignoresrch);
        considerSearchButton = (RadioButton) findViewById(R.id.rb_considerSrch);

        gotoList = false;


        // Incoming state is restored only when an apiUrl extra is present.
        if (getIntent().getStringExtra("apiUrl") != null) {
            apiUrl = getIntent().getStringExtra("apiUrl");
            makeText = getIntent().getStringExtra("merkkitxt");
            makeSubtitle.setVisibility(View.VISIBLE);
            makeSubtitle.setText(makeText);
            engineModelInput.setText(getIntent().getStringExtra("mallitxt"));
            gotoList = getIntent().getBooleanExtra("GotoList", false);
            allData = (ArrayList) getIntent().getSerializableExtra("alldata");
            if (allData != null) {
                updateDisplay(allData);
            }
            // Overwrites the "mallitxt" text set above, so the "engineModel" extra wins.
            engineModelInput.setText(getIntent().getStringExtra("engineModel"));

            // "Y" sets consider and "N" sets ignore. Null or any other value keeps the current
            // makeSearchOpt, which defaults to true.
            String mso = getIntent().getStringExtra("makeSearchOpt");
            if (mso != null && mso.equals("Y")) {
                considerSearchButton.setChecked(true);
                ignoreSearchButton.setChecked(false);
                makeSearchOpt = true;
            } else if (mso != null && mso.equals("N")) {
                considerSearchButton.setChecked(false);
                ignoreSearchButton.setChecked(true);
                makeSearchOpt = false;
            }

        }
        // Runs whichever branch applied above, so the radio buttons always match makeSearchOpt,
        // including when no option extra was given.
        if (makeSearchOpt) {
            considerSearchButton.setCheckedImmediately(true);
            ignoreSearchButton.setCheckedImmediately(false);
        } else {
            ignoreSearchButton.setCheckedImmediately(true);
            considerSearchButton.setCheckedImmediately(false);
        }

        TextView inv = (TextView) findViewById(R.id.invwMerkki);
        inv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the make list needs network access. Without it, a toast is shown and
                // nothing is launched.
                if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ActSubMakeModel.this, Searchlist.class);
                intent.putExtra("apiUrl", apiUrl);
                intent.putExtra("alldata", allData);
                intent.putExtra("engineModel", engineModelInput.getText().toString());
                intent.putExtra("makeSearchOpt", makeSearchOpt ? "Y" : "N");
                // Passes the current state, with dontFinishMe set to true.
                intent.putExtra("dontFinishMe", true);
                resultLauncher.launch(intent);

            }
        });


        ((TextView) findViewById(R.id.invwmalli)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The model list opens only when at least one make is selected. Otherwise the tap
                // does nothing beyond the network check.
                if (allData != null && allData.size() > 0) {
                    Intent intent = new Intent(ActSubMakeModel.this, ModelList.class);
                    intent.putExtra("apiUrl", apiUrl);
                    intent.putExtra("alldata", allData);
                    intent.putExtra("engineModel", engineModelInput.getText().toString());
                    intent.putExtra("makeSearchOpt", makeSearchOpt ? "Y" : "N");
                    resultLauncher.launch(intent);
                }
            }

        });
        // The two radio buttons are kept mutually exclusive by hand, and makeSearchOpt follows the
        // one tapped.
        considerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                considerSearchButton.setCheckedImmediately(true);
                ignoreSearchButton.setCheckedImmediately(false);
                makeSearchOpt = true;
            }
        });
        ignoreSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                considerSearchButton.setCheckedImmediately(false);
                ignoreSearchButton.setCheckedImmediately(true);
                makeSearchOpt = false;
            }
        });

        if (gotoList && !(allData != null && allData.size() == 0)) {
            inv.performClick();
        }
        // Final refresh, which also covers the no-apiUrl case where allData is the new empty list.
        if (allData != null) {
            updateDisplay(allData);
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mMenuInflater = getMenuInflater();
        // Inflates the menu that holds the done action.
        mMenuInflater.inflate(R.menu.srchdonemenu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through the back dispatcher, so the same result-returning callback
            // runs.
            this.getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (id == R.id.action_addpost) {
            Intent returnIntent = getIntent();
            // Returns the same extras as back. setFlags replaces all flags on this intent with
            // FLAG_ACTIVITY_FORWARD_RESULT.
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            returnIntent.putExtra("alldata", allData);
            returnIntent.putExtra("engineModel", engineModelInput.getText().toString());
            returnIntent.putExtra("makeSearchOpt", makeSearchOpt ? "Y" : "N");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The shared flag is cleared before backing out, so only the first screen that resumes
        // while it is set returns its result and closes.
        if (Utility.isDebugMode) {
            Utility.isDebugMode = false;
            this.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
