/*
 * Loads the user's sketch ad and routes it to the post editor. fetchSketch stores the id in adId
 * and runs getSketchOperation, which GETs the ad. For a "sketch-" id, a 200 opens showSketchDialog
 * and a 404 runs CreateSketch, which POSTs a default sketch built from the stored user and then
 * opens AdNewPostActivity. Any other id opens the editor directly with the response's "result"
 * object. Both tasks share the outer adId, db and user fields and the activity, so adId must be
 * set before getSketchOperation runs.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.taltanix.handler.Database;
import com.taltanix.models.FullUser;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SketchOperation {
    /**
     * Host screen for the loaders, dialogs, toasts, intents and finish calls; it is set once in
     * the constructor.
     */
    public final Activity activity;

    public SketchOperation(Activity activity){
        this.activity=activity;
    }

    /**
     * db and user are filled by CreateSketch on its worker thread. user supplies the profile
     * fields and the uuid used in the editor's ad id.
     */
    public Database db;
    public FullUser user;
    /**
     * getSketchOperation reads this to build the GET url and to choose between the sketch path and
     * the plain-ad path.
     */
    public String adId;

    public final void fetchSketch(String sketchId){
        adId=sketchId;
        (new getSketchOperation()).execute();
    }

    /**
     * Creates a new sketch ad on the server from the logged-in user's profile while a blocking
     * loader is shown. The response reaches the editor only on a 200 with a non-empty body.
     */
    public class CreateSketch extends AsyncTask<String,String,JSONObject> {
        public android.app.Dialog progressDialog;
        public JSONObject sketchJson;
        public RestClient client;
        /**
         * This stays empty unless doInBackground threw. onPostExecute shows it only when there is
         * no 200 or 403 response.
         */
        public String errorMessage="";

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The loader is a full-screen, transparent dialog that cannot be cancelled, so
            // onPostExecute is the only place that closes it.
            progressDialog = new android.app.Dialog(activity,com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final JSONObject doInBackground(String... f_url) {
            String postUrl;
            JSONObject json=new JSONObject();
            try{
                // Any exception from here on, including a failed parseInt, sends the task to the
                // catch with an empty result and the timeout message.
                db = new Database(activity );
                db.openDatabase();
                user=db.getUser(Utility.getUserId());
                sketchJson=new JSONObject();
                sketchJson.put("status","sketch");
                sketchJson.put("vehicleType", 1);
                sketchJson.put("showRegisterNumber", true);
                sketchJson.put("showPriceHistory", true);
                sketchJson.put("steeringWheelLeft", true);
                sketchJson.put("powerUnitIsKw", true);

                // User type "D" takes the delivery-cost branch and any other type gets
                // showExactLocation. A blank delivery cost is left out, while a non-numeric one
                // throws into the catch.
                if(!user.userType.equalsIgnoreCase("D")) {
                    sketchJson.put("showExactLocation", true);
                }else{
                    if(user.deliveryCost.trim().length()>0){
                        sketchJson.put("deliveryCost",Integer.parseInt(user.deliveryCost));
                    }
                }
                sketchJson.put("isAdExchange", false);
                // Country is sent only when the id is neither null nor blank.
                if(user.countryId!=null && user.countryId.trim().length()>0)
                    sketchJson.put("country",Integer.parseInt(user.countryId));
                // region "15" carries no region or town
                if(!"15".equalsIgnoreCase(user.regionId)) {
                    sketchJson.put("region", Integer.parseInt(user.regionId));
                    sketchJson.put("town", Integer.parseInt(user.townId));
                }

                // The default sketch is POSTed to the ad endpoint. The parsed body is returned,
                // and the status code stays in client.responseCode for onPostExecute.
                postUrl=Url.adUrl;
                client = new RestClient(postUrl);
                json = client.postJson(postUrl, sketchJson);
                boolean status = false;
                // retry once if the access token could be refreshed
                if(client.responseCode==401){
                    try {
                        status=Utility.refreshAccessToken();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the refresh fails, the 401 result is kept. errorMessage is still empty in
                    // that case, so onPostExecute shows no message.
                    if(status){
                        json = client.postJson(postUrl, sketchJson);
                    }
                    else{
                        Objects.toString(json);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // An empty object together with the timeout message tells onPostExecute that the
                // task failed.
                json = new JSONObject();

                errorMessage = activity.getString(R.string.contimeout);
            }
            return json;
        }

        @Override
        public final void onPostExecute(JSONObject json) {

            super.onPostExecute(json);
            // client is still null if the task failed before creating it. Then only the error
            // message is shown and the dialog is dismissed.
            if(client!=null){
                // For example, a 200 with a non-empty body opens the editor, while a 200 with {}
                // shows the something-wrong toast.
                if(client.responseCode==200 ) {
                    if(json.length()>0){
                        Intent intent = new Intent(activity, AdNewPostActivity.class);
                        intent.putExtra("adTypeToPost", Utility.forSaleType);
                        intent.putExtra("fullSketchObj", "" + json);
                        // The editor's ad id is the "sketch-" prefix plus the uuid from the user's
                        // database row.
                        intent.putExtra("adId", "sketch-" + user.userUuid);
                        activity.startActivity(intent);
                        if(!Utility.getUserType().equalsIgnoreCase("dealer") && !(activity instanceof Search)){
                            activity.finish();
                        }
                    }
                    else{
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.somethingwrong),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (client.responseCode == 403) {
                    // A 403 shows the server's "error" text. Any other code shows the error
                    // message when the task failed.
                    if (json.has("error")) {
                        try {
                            String error = json.getString("error");
                            Toast.makeText(activity, "" + error, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Example: a thrown exception leaves client null and errorMessage set, so the timeout
            // toast appears. A 500 from a request that did not throw has an empty errorMessage and
            // shows nothing.
            if(errorMessage.length()>0 && (client==null || (client.responseCode!=200 && client.responseCode!=403))){
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }

            // The loader is closed last, after any activity launch or toast.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }
    }



    /**
     * Fetches the ad for adId and decides what to open: the sketch dialog, a new sketch or the
     * post editor. Only one 401 retry is made, after a token refresh whose result is ignored.
     */
    public class getSketchOperation extends AsyncTask<String,String,JSONObject> {
        public android.app.Dialog progressDialog;
        public RestClient client;
        public JSONObject json;
        public String errorMessage="";

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
            progressDialog.setContentView(R.layout.transloading);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent
            );
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public final JSONObject doInBackground(String... args) {
            try{
                // For example, adId "sketch-abc" gives adUrl + "/sketch-abc".
                String getUrl=Url.adUrl + "/"+adId;
                client = new RestClient(getUrl);
                client.fetchJsonObject();
                // A 401 body is not parsed since the request is retried. A 404 body that is not
                // JSON gives an empty object; any other non-JSON body ends in the catch and sets
                // errorMessage.
                json = client.responseCode == 401 ? new JSONObject() : parseResponse(client);
                // on 401 refresh the access token and fetch once more
                if(client.responseCode == 401){
                    try {
                        Utility.refreshAccessToken();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A new RestClient is built for the retry, so onPostExecute sees the second
                    // response's code and body.
                    client = new RestClient(getUrl);
                    client.fetchJsonObject();
                    json = parseResponse(client);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                json = new JSONObject();
                errorMessage = activity.getString(R.string.somethingwrong);
            }

            return json;
        }

        /**
         * Parses the raw body as a JSON object. A non-JSON body on a 404 becomes an empty object
         * so onPostExecute can still take the create-sketch path, and other parse errors propagate
         * to the caller.
         */
        private JSONObject parseResponse(RestClient response) throws JSONException {
            try {
                return new JSONObject(response.responseBody);
            } catch (JSONException e) {
                if (response.responseCode == 404) {
                    return new JSONObject();
                }
                throw e;
            }
        }

        @Override
        public final void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            Objects.toString(json);

            // The loader is closed before any branch, so it is gone before the sketch dialog, the
            // next screen or the toast appears.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            // An empty object covers both the failure path and an empty body, except a 404 for a
            // sketch id. errorMessage stays "" unless doInBackground failed.
            if(json!=null && (json.length()!=0 || (client!=null && client.responseCode==404 && adId.startsWith("sketch")))) {
                // For sketch ids, a 200 shows the edit/delete dialog and a 404 creates a new
                // sketch. Any other code does nothing, not even a toast.
                if (adId.startsWith("sketch")) {
                    try {
                        if (client.responseCode == 200) {
                            showSketchDialog(SketchOperation.this, json, adId);
                        } else if (client.responseCode == 404) {
                            // CreateSketch runs on the same outer instance, so it is the task that
                            // fills db and user here.
                            try {
                                (new CreateSketch()).execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else{
                    // For non-sketch ids the editor gets the "result" object and its adType. If
                    // "result" is missing, getJSONObject throws before the editor starts. If it is
                    // empty, the extra carries the text "null" and no ad type.
                    JSONObject SketchObj = null;
                    try {
                        Intent intent = new Intent(activity, AdNewPostActivity.class);
                        if (json.getJSONObject("result").length() > 0) {
                            SketchObj = json.getJSONObject("result");
                            intent.putExtra("adTypeToPost", SketchObj.getString("adType"));
                        }
                        intent.putExtra("fullSketchObj", ""+SketchObj);
                        intent.putExtra("adId", ""+adId);
                        activity.startActivity(intent);

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                // Reached when the result is empty and is not a sketch 404. The toast text is
                // errorMessage, so it is blank unless the fetch threw.
                Toast.makeText(activity , errorMessage+"",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the choice dialog for an existing sketch. The edit button opens the editor with
     * sketchObj, the delete button removes the ad, and Cancel dismisses the dialog.
     */
    public static void showSketchDialog(SketchOperation sketchOperation, JSONObject sketchObj, String adId){
        Dialog dialog;
        // The sketch image is revealed only when the host is the first ad-post screen.
        if(sketchOperation.activity!=null && sketchOperation.activity instanceof Activity_first_adpost_view){
            ((Activity_first_adpost_view)sketchOperation.activity).sketchImage.setVisibility(View.VISIBLE);
        }
        Dialog.Builder builder = new SketchOperation$1(R.style.SimpleDialogLight);

        LayoutInflater inflater = sketchOperation.activity.getLayoutInflater();
        View content =  inflater.inflate(R.layout.fragment_opteditnewpost, null);

        final com.rey.material.widget.Button buttonGoToEditPost = (com.rey.material.widget.Button)content.findViewById(R.id.btn_gotoeditpost);
        com.rey.material.widget.Button buttonDeletepost= (com.rey.material.widget.Button) content.findViewById(R.id.btn_deleteeditpost);
        builder.negativeAction(sketchOperation.activity.getString(R.string.cancel));
        // The dialog is built before the listeners are attached because each listener needs the
        // Dialog instance in order to dismiss it.
        dialog = builder.build(sketchOperation.activity);
        dialog.contentView(content);

        buttonGoToEditPost.setOnClickListener(new SketchOperation$2(sketchOperation, dialog, sketchObj, adId));
        buttonDeletepost.setOnClickListener(new SketchOperation$3(sketchOperation, dialog, adId));
        dialog.negativeActionClickListener(new SketchOperation$4(dialog));

        dialog.show();
    }

}
