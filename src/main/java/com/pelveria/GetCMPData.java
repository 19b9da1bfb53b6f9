/*
 * Background task that asks the consent service whether the stored TC string still holds and
 * reacts to its answer. doInBackground builds the request from the "IABTCF_TCString" preference,
 * saves the returned URL through Utility.setCMPUrl, then either reapplies tracking settings
 * through AlmaGDPR (status CONSENT_OK) or opens CMPWebView on that URL (status DISPLAY_CMP). A
 * non-200 reply or any exception calls denyConsent, which denies all four Firebase consent types
 * and opts out of Google Analytics. The activity passed in supplies the preferences and starts
 * CMPWebView.
 */
package com.pelveria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.appnexus.opensdk.SDKSettings;
import com.lanlerex.userreport.UserReport;
import com.ralrevio.AlmaGDPR;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltanix.main.MyApplication;
import com.taltanix.util.Log;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetCMPData extends AsyncTask<String, String, Integer> {
	private Activity act;

	
	public GetCMPData(Activity act) {
		this.act = act;
		
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
	
	@Override
	protected Integer doInBackground(String... params) {
		
			// Empty when nothing was saved yet, so the request then carries an empty tcString
			// parameter.
			SharedPreferences visitorService =Utility.getSharedPreferences(act);
			String strTCString = visitorService.getString("IABTCF_TCString", "");
			
			// Every parameter is fixed except tcString, which comes from the last save in
			// CMPWebView.
			String strUrl = Url.cmpAmpUrl+"?platform=android&hostName=mobileapp.service-android.example&appId=YOUR_APP_ID&appVersion=4.2.4&environment=prod&tcString="+strTCString;

	        try {	
	        	RestClient client = new RestClient(strUrl);
				client.execute(0);
				
				int responseCode = client.getResponseCode(); 
				if(responseCode == 200) {
					JSONObject jsonResponse = new JSONObject(client.getResponse());
					// A 200 reply without status does nothing more; with status, url is required,
					// and its absence throws into the outer catch, which denies consent.
					if(jsonResponse.has("status")) {
						String strStatus = jsonResponse.getString("status");
						String url = jsonResponse.getString("url");
						
						// Stored before the status check, so both outcomes keep the latest URL.
						Utility.setCMPUrl(act, url);
						
						if(strStatus.equalsIgnoreCase("CONSENT_OK")) {
							
							try {					
							    UserReport uR = MyApplication.getApp().getUserReport();
							    
								// Each setting has its own try, so one failing does not stop the
								// others.
								if(AlmaGDPR.hasUserReportConsent(act)){
									uR.setAnonymousTracking(false);
								} else {
									uR.setAnonymousTracking(true);
								}
								
							} catch (Exception x) {
								x.printStackTrace();
							}
							
							try {								
								SDKSettings.setDoNotTrack(AlmaGDPR.doNotTrackConsent(act));
							} catch (Exception x) {
								x.printStackTrace();
							}

							// Unlike its neighbours, a failure here is rethrown, which skips the
							// logging below and reaches the outer catch, so all consent is denied.
							try {
								AlmaGDPR.setFirebaseConsent(act);
							} catch (Exception b) {
								throw new RuntimeException(b);
							}

							try {
								SharedPreferences sh=  Utility.getSharedPreferences(act);
								Type listType = new TypeToken<ArrayList<Integer>>() {}.getType();
								
								logConsent("IABTCF_nontcfdata", sh, listType);
								logConsent("IABTCF_TCString", sh, listType);
								logConsent("nonTCFVendors", sh, listType);
								logConsent("IABTCF_PurposeConsents", sh, listType);
								logConsent("IABTCF_currentstate_purposes_consent", sh, listType);
								logConsent("IABTCF_currentstate_whiteListVendors_consent", sh, listType);
								logConsent("IABTCF_currentstate_customPurposes_consent", sh, listType);
								logConsent("IABTCF_currentstate_specialFeatures", sh, listType);
							} catch (Exception c) {
								c.printStackTrace();
							}
							
						} else if(strStatus.equalsIgnoreCase("DISPLAY_CMP")) {
							//Display CMP
							Intent i = new Intent();
							// Any other status is ignored.
							i.setClass(act, CMPWebView.class);
							i.putExtra("shareurl", url);
							act.startActivity(i);
						}

						
					}
					
				} else {
					Log.d("consent tag", "false");
					// A non-200 reply is treated like a refusal of every consent.
					denyConsent();
					
				}

				
			} catch (Exception ex) {
				ex.printStackTrace();
				denyConsent();
			}
		
		// Always 1; onPostExecute does nothing with it.
		return 1;
	}

	/** Refuses every consent type and turns analytics off. */
	private void denyConsent() {
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettingsMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		consentSettingsMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
		mFirebaseAnalytics.setConsent(consentSettingsMap);
		GoogleAnalytics.getInstance(act).setAppOptOut(true);
		mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
	}
	
	@Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }
	/**
	 * Logs the stored text under key as it is, with "[]" when the key is absent; nothing is
	 * parsed, so plain strings such as the TC string are logged too.
	 */
	public void logConsent(String key, SharedPreferences sh, Type listType) {
		List<Integer> nonTcfdata = new ArrayList<>();
		Gson gson = new Gson();
		String json = sh.getString(key, "[]");
		Log.d("bbbbbb"+key, ""+json);
	}
}
