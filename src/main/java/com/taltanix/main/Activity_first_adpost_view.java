/*
 * Entry screen for creating an ad post. The new-post button requires a refresh token and a network
 * connection, then either starts GetSSLToken on the user-verification URL when verification or
 * details are missing, or fetches the user's sketch through SketchOperation; without a token it
 * may show WelcomeFragment. The continue button first reveals the registration-number field, and
 * on later presses validates the plate and starts GetSSLToken on the vehicle-verify URL.
 * GetsketchInfo checks in the background whether a sketch exists for the user, retrying once after
 * a token refresh on 401, and shows sketchImage only if one does. Dealer users are sent away in
 * onResume.
 */
package com.taltanix.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Button;

import org.json.JSONObject;

import java.net.URLEncoder;

import userauthentication.WelcomeFragment;

public class Activity_first_adpost_view extends BaseFragmentActivity {

    /**
     * Time of the last accepted new-post tap, used for a two-second debounce; starting at 0 lets
     * the first tap through.
     */
    public long lastClickTime = 0;
    public ImageView sketchImage;
    public Button continueButton;
    public TextInputEditText regNoEdit;
    public TextInputLayout regNoLayout;
    public LinearLayout focusLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags value passed to hideSoftInputFromWindow.
        final int defaultCode = 0;
        final Activity_first_adpost_view activity = this;
        Utility.pendingUuid = "Activity_first_adpost_view";
        setContentView(R.layout.view_adpost);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.continueButton = findViewById(R.id.btnContinueWIthRegno);
        this.sketchImage = findViewById(R.id.imgAdpostSketchAvlbl);
        this.regNoLayout = findViewById(R.id.tilRegNo);
        this.regNoEdit = findViewById(R.id.edtRegNo);
        this.focusLayout = findViewById(R.id.llNewAdPostFormfocus);



        // Gaining focus clears any error left by a failed plate check.
        this.regNoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    regNoLayout.setError(null);
                    regNoLayout.setErrorEnabled(false);
                }
            }
        });

        findViewById(R.id.btnAdnewpost).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                long clickTime = System.currentTimeMillis();

                // ignore repeated taps within two seconds
                if(clickTime - lastClickTime < 2000L){
                    return;
                }else lastClickTime = clickTime;

                // A non-empty refresh token is treated as a signed-in user.
                if(Utility.getRefreshToken().length() > 0){
                    if(InternetConnectionChangeReceiver.isNetworkAvailable()){
                        if(Utility.isMobileVerificationRequired() || Utility.isMissingDetails()){
                            // Set just before the verification request is started.
                            Utility.isAdsEnabled = true;
                            try{
                                if(InternetConnectionChangeReceiver.isNetworkAvailable()){
                                    // The verification URL is passed both as the request URL and
                                    // as the second argument.
                                    GetSSLToken sslToken = new GetSSLToken(activity, Url.userVerificationUrl, Url.userVerificationUrl);
                                    sslToken.execute();
                                } else
                                    Toast.makeText(activity,activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                           // The id has the form "sketch-" plus the uuid, matching the path
                           // GetsketchInfo queries.
                           String sketchId = "sketch-"+ Utility.getUuid();
                            SketchOperation sketchOperation = new SketchOperation(activity);
                            sketchOperation.fetchSketch(sketchId);
                        }
                    }else {
                        Toast.makeText(activity,activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }else if(!Utility.isTrackingEnabled){
                    WelcomeFragment.newInstance(0, "Adpostview").show(activity.getSupportFragmentManager(), "dialog");
                }
            }
        });


        findViewById(R.id.BtnKilpailuta).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.openUrlInBrowser(activity, Url.kilpailutaUrl);
            }
        });

        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.regNoEdit.getApplicationWindowToken(), defaultCode);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                // The button works in two steps: while its text equals
                // R.string.j_t_varmennettu_ilmoitus, a press only widens it, relabels it and
                // reveals the plate field; later presses validate the plate.
                if(continueButton.getText().toString().equalsIgnoreCase(activity.getString(R.string.j_t_varmennettu_ilmoitus))){
                    LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    activity.continueButton.setLayoutParams(btnParam);
                    activity.continueButton.setText(getString(R.string.btn_continue));
                    activity.regNoLayout.setVisibility(View.VISIBLE);
                }else {
                    // An empty entry or one rejected by isValidPlateNumber shows the error. Focus
                    // moves to focusLayout first, since the focus listener clears the error
                    // whenever the field gains focus.
                    if(regNoEdit.getText().toString().trim().length() == 0 || !Utility.isValidPlateNumber(""+Activity_first_adpost_view.this.regNoEdit.getText()))
                    {
                        focusLayout.requestFocus();
                        activity.regNoLayout.setErrorEnabled(true);
                        try{
                            activity.regNoLayout.setError("Tarkista rekisterinumero");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        regNoEdit.clearFocus();
                    }else{

                        // Only the registration number is URL-encoded
                        String rdwDescription = Url.addVehicleVerifyUrl + URLEncoder.encode(""+regNoEdit.getText());
                        // The full URL with the encoded plate is the request, and the bare verify
                        // URL is the second argument.
                        GetSSLToken sslToken = new GetSSLToken(activity, rdwDescription,Url.addVehicleVerifyUrl);
                        sslToken.execute();
                    }
                }
            }
        });

        // The sketch check runs only for signed-in users whose user id is not "0"; for everyone
        // else the image is hidden at once.
        if(Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0"))
        {
            GetsketchInfo getRegNoInfo = new GetsketchInfo();
            getRegNoInfo.execute();
        }
        else sketchImage.setVisibility(View.GONE);


    }



    @Override
    public void onDestroy() {
        Utility.pendingToken = "Activity_first_adpost_view";
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utility.pendingUuid = "Activity_first_adpost_view";
        // Checked on each resume, which also follows onCreate, so a dealer never stays on this
        // screen.
        if (Utility.getUserType().equalsIgnoreCase("dealer"))
        {
            finish();
        }
    }


    public class GetsketchInfo extends AsyncTask<String, Integer, Integer> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work completes.
         */
        public boolean sketchFound;


        @Override
        public Integer doInBackground(String ... strings) {
            try
            {
                String sketchUrl = Url.adUrl + "/sketch-" +Utility.getUuid();
                RestClient restClient = new RestClient(sketchUrl);
                restClient.fetchJsonObject();
                // The body is parsed only for a 200, so a 401 with a non-JSON body still
                // reaches the retry.
                int responseCode = restClient.responseCode;
                // A 200 whose body is not a JSON object throws, and sketchFound stays false.
                if(responseCode == 200) {
                    // throws if the response is not a JSON object
                    new JSONObject(restClient.responseBody);
                    sketchFound = true;
                }
                else  if(responseCode == 401){
                    // A failed refresh is ignored and the request is retried anyway; a retry that
                    // does not return 200 leaves sketchFound false.
                    try{
                        Utility.refreshAccessToken();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    restClient = new RestClient(sketchUrl);
                    restClient.fetchJsonObject();
                    responseCode = restClient.responseCode;
                    // The retried body is not parsed, so any 200 counts as found.
                    if(responseCode == 200)
                        sketchFound = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; onPostExecute reads sketchFound instead.
            return null;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            try
            {
                // Any non-200 result or exception leaves the flag false, which hides the image.
                if(sketchFound)
                    sketchImage.setVisibility(View.VISIBLE);
                else
                    sketchImage.setVisibility(View.GONE);

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
