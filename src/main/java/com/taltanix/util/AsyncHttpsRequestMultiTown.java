/*
 * Fetches one JSON array per entry of townIds, one after another on the background thread, and
 * returns them as a JSON array of single-key objects keyed by each id's string form. There is no
 * constructor, so the caller must set listener, townIds and baseUrl before execute, and must also
 * set activity when showProgress is true.
 */
package com.taltanix.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import com.garvolix.taltanix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpsRequestMultiTown extends AsyncTask<String, Integer, JSONArray> {

	public  CompleteTaskListner listener ;
    public   Activity activity;
    public   ArrayList townIds;
    public   String baseUrl;

	public Dialog progressDialog;
    public boolean showProgress;

	@Override
	public final void onPreExecute() {

        if (showProgress) {
            this.progressDialog = new Dialog(activity, com.rey.material.R.style.Material_App);
            this.progressDialog.setContentView(R.layout.transloading);
            this.progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        }
		super.onPreExecute();
	}

	@Override
	public final JSONArray doInBackground(String... params) {


		JSONArray results = new JSONArray();


		// townIds must hold Integer values because of the int cast below.
		for(int i = 0; i < townIds.size(); i++){

			JSONArray result = new JSONArray();
			RestClient rest  = null;
			String url;
			// Id 1500 stands for the country list instead of a region
			if(((int)townIds.get(i)) == 1500){

				url  = Url.optionsUrl+"country";
				rest = new RestClient(url);

			}else{

				// Other ids are appended to baseUrl unchanged, so a baseUrl ending in "/" and id
				// 42 yield ".../42".
				url  = baseUrl+townIds.get(i);
				rest = new RestClient(url);
			}

			String jarray = rest.fetchJsonArrayString(url);
			try {
				// A failed fetch or an unparsable body leaves result as the empty array created
				// above, so every id still gets an entry.
				result = new JSONArray(""+jarray);
			} catch (Exception e) {
				e.printStackTrace();
			}


			JSONObject job = new JSONObject();
			try {
				// Ids [1500, 42] yield [{"1500":[...]},{"42":[...]}], in list order.
				job.put(""+townIds.get(i), result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			results.put(job);

		}

		return results;
	}



	@Override
	public final void onPostExecute(JSONArray result) {
		try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (result != null) {
			listener.onTaskComplete(result);
		}
		super.onPostExecute(result);
	}


}
