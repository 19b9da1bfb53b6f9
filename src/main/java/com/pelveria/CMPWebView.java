/*
 * Hosts a consent page in a WebView and turns the user's saved choices into stored preferences and
 * tracking settings for several SDKs. onCreate loads the URL passed as the "shareurl" extra, hands
 * link navigations to an external ACTION_VIEW intent, and shows the loading bar until a page
 * finishes. The page talks back through WebAppInterface, registered as "Android": it reads
 * branding and the previously saved payload, and posts new payloads to getValueFromWebView. A
 * payload whose type is "save" is stored whole, split into IABTCF_* keys and integer lists, used
 * to switch tracking on or off, and then the activity closes.
 */
package com.pelveria;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appnexus.opensdk.SDKSettings;
import com.lanlerex.userreport.UserReport;
import com.ralrevio.AlmaGDPR;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.taltanix.main.MyApplication;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.Log;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs either with an up-navigation action bar or with none, chosen by the "showNavigation" extra;
 * the same flag decides whether Back may leave the activity.
 */
public class CMPWebView extends BaseFragmentActivity {

	private WebView myWebView;
	private RelativeLayout myrelativebar;
    /**
     * attrurl holds the "shareurl" extra that is loaded at start, and fromurl keeps a copy of it.
     */
    String attrurl,fromurl;
    private boolean isNavigation;

	/**
	 * loadingFinished and redirect tell a plain page load from one interrupted by another URL, so
	 * the loading bar is hidden only when a load ends with no redirect pending.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The theme is set before setContentView so the layout is inflated with it.
		this.setTheme(R.style.MyActivityTheme);
		    setContentView(R.layout.webview);
		    
	   		this.findViewById(R.id.panelTop).setVisibility(View.GONE);
	   		
	   		// Defaults to false when the extra is absent, which hides the action bar and makes
	   		// Back do nothing once the WebView history is empty.
	   		this.isNavigation = getIntent().getBooleanExtra("showNavigation", false);
	   		if (isNavigation) {
	   			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().hide();
			}
	   		
	   		myrelativebar = (RelativeLayout) this.findViewById(R.id.myrelative_layout);
	   		// The loading bar starts visible and is hidden by onPageFinished.
	   		myrelativebar.setVisibility(View.VISIBLE);
	   		
	   	   	 // Requires the launching intent to carry extras, as GetCMPData provides; with no
	   	   	 // extras getExtras() returns null and this line throws.
	   	   	 attrurl = (String)getIntent().getExtras().get("shareurl");
	   	fromurl=attrurl;
	   		myWebView = (WebView) this.findViewById(R.id.web_viewer);
		       // JavaScript must be on for the page to reach the "Android" bridge at all.
		       myWebView.getSettings().setJavaScriptEnabled(true);
		       // Page scripts see this object as window.Android, and only its @JavascriptInterface
		       // methods can be called.
		       myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		       myWebView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						
						String host = "";					
					    try {
							URI uri = new URI(url);
							host = uri.getHost();						
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A new URL arriving while a load is still running marks it as a redirect,
						// so the next onPageFinished keeps the bar visible.
						if(!loadingFinished) {
				            redirect = true;
				        }

				        loadingFinished = false;
				        // Every link is opened outside the web view
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						// Returning true stops the WebView from loading the URL itself, so link
						// targets open outside and the consent page stays on screen.
						return true;
					}

					@Override
	                public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						
						// Example: a load starts (loadingFinished false) and a link interrupts it
						// (redirect true); the first onPageFinished only clears redirect, and the
						// bar is hidden by a later onPageFinished that sees no redirect.
						if (!redirect) {
						    loadingFinished = true;
						}
						if(loadingFinished && !redirect){
						  //HIDE LOADING IT HAS FINISHED
						  myrelativebar.setVisibility(View.GONE);
						} else{
							redirect = false;
						}
						
					}

					// Called by the three-argument framework override below; each new page clears
					// loadingFinished and shows the bar again.
					public void onPageStarted(WebView view, final String url) {
						super.onPageStarted(view, url, null);
						loadingFinished = false;		
						myrelativebar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						onPageStarted(view, url);
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Appending "" turns a null description into the text "null" instead of
						// failing; the page itself is left as it is.
						Toast.makeText(getApplicationContext(), description + "", Toast.LENGTH_SHORT).show();
					}
				});
		       // Loaded only after the client and bridge are set, so the first page already has
		       // both.
		       myWebView.loadUrl(attrurl);
		
		       // Logs the key of each change made through these shared preferences while the
		       // listener is registered, including the keys written by getValueFromWebView.
		       final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
	               public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	                       Log.i("Change done in:", key);
	               }
		       };
		       Utility.getSharedPreferences(this).registerOnSharedPreferenceChangeListener(listener);
	}
	
	
	/**
	 * Methods called from page JavaScript on a WebView background thread rather than the UI
	 * thread; mContext is the activity and is used to reach the app's shared preferences.
	 */
	public class WebAppInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    @JavascriptInterface
	    public String getServiceBranding(){	    	
	    	JSONObject serviceBrand = new JSONObject();
	    	try {
	    		serviceBrand.put("backgroundColor", "#CD3300");
	    		serviceBrand.put("logoUrl", "https://cdn.media.example/webview/service-logo.png");
	    		serviceBrand.put("displayPreferencesCloseBtn", false);
	    		String json = serviceBrand.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	return serviceBrand.toString();
	    }
	    @JavascriptInterface
	    public String getValueFromStorage(){	
	    	
	    	JSONObject stringCMP = new JSONObject();
	    	String text = Utility.getSharedPreferences(mContext).getString("CMPData", "");	
	    	
	    try {
	        if (text.trim().length()>0) {
	        	
	            return text;
	        }
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }	 	
	    return "";
	    }
	    
	    @JavascriptInterface
	    public void getValueFromWebView(String user){
	    	Log.i("ChangedVal", user);
	    	
	    	JSONObject userObj = new JSONObject();
	    	try {
				userObj = new JSONObject(user);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	    	
	        	if(userObj.has("type")){
	        		String type=userObj.optString("type");
	        		if("save".equalsIgnoreCase(type)) {
	        			SharedPreferences.Editor ed=Utility.getSharedPreferences(mContext).edit();
		    	    	// The raw payload is kept so getValueFromStorage can hand it back to the
		    	    	// page later.
		    	    	ed.putString("CMPData", user);
		    	    	ed.commit();
		    	    	
		    	    	try {
		    	    		// If inAppTCData is missing, the TC string, non-TCF data and purpose
		    	    		// consents are all skipped, but the currentstate handling below still
		    	    		// runs.
		    	    		JSONObject st = userObj.getJSONObject("inAppTCData");
		    	    		
		    	    		// A missing nontcfdata stops only this inner block; the TC string
		    	    		// already put stays in the shared editor and is written by the next
		    	    		// commit or apply.
		    	    		try {
			    	    		//IABTCF_nontcfdata
			    	    		ed.putString("IABTCF_TCString", st.optString("tcString",""));
			    	    		ed.putString("IABTCF_nontcfdata", userObj.getString("nontcfdata"));
			    	    		ed.commit();
			    	    	} catch (Exception h) {
			    	    		h.printStackTrace();
			    	    		
			    	    	}	
		    	    		// Stored as the text under purpose.consents, or "" when that key is
		    	    		// absent.
		    	    		JSONObject purpose = st.getJSONObject("purpose");
		    	    		ed.putString("IABTCF_PurposeConsents", purpose.optString("consents",""));
		    	    		ed.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
		    	    	
		    	    	
		    	    	// Runs after the commits above, so anything it reads from preferences
		    	    	// already holds the new values.
		    	    	MyApplication.updateANGDPRSettings();
		    	    	
		    	    	
		    	    	// These lists are filled from currentstate and drive every tracking
		    	    	// decision below; a list stays empty when its section is missing, which
		    	    	// denies the consents that depend on it.
		    	    	List<Integer> whiteListVendors =new ArrayList<Integer>();
		    	    	List<Integer> purposes =new ArrayList<Integer>();
		    	    	List<Integer> nonTCFVendors =new ArrayList<Integer>();
		    	    	List<Integer> specialFeatures =new ArrayList<Integer>();
		    	    	 
		    	    	// Each section has its own try, so a missing or malformed one leaves only
		    	    	// its own list short; an exception partway through a loop keeps the ids
		    	    	// added so far but skips that section's stored value.
		    	    	try {
		    	    		JSONObject currentstate = userObj.getJSONObject("currentstate");
		    	    		try {
			    	    		//IABTCF_currentstate_purposes_consent
			    	    		JSONObject consent = currentstate.getJSONObject("purposes").getJSONObject("consent");	    	    		
			    	    		Iterator keys = consent.keys();	    	    		
			    	    		while(keys.hasNext()){	
			    	    			String key = (String)keys.next();
			    	    			if(consent.getBoolean(key)) {	   	    				 
			    	    				purposes.add(Integer.parseInt(key));
			    	    			}
			    	    		}
			    	    		
			    	    		ed.putString("IABTCF_currentstate_purposes_consent", new Gson().toJson(purposes));
			    	    		ed.apply();
			    	    	} catch (Exception e) {
			    	    		e.printStackTrace();
			    	    	}	
		    	    		try {
			    	    		//nonTCFVendors
			    	    		JSONArray nonTCFVendors1 = currentstate.getJSONArray("nonTCFVendors");	    	    		
			    	    	 
			    	    		// Only entries with consent true are kept, by their id; an entry
			    	    		// without consent is skipped, while one without an id ends the
			    	    		// loop.
			    	    		for(int i=0; i<nonTCFVendors1.length(); i++) {
			    	    			JSONObject nonTcFobject= nonTCFVendors1.getJSONObject(i);
			    	    			
			    	    			if(nonTcFobject.has("consent") && nonTcFobject.getBoolean("consent")) {
			    	    				nonTCFVendors.add(nonTcFobject.getInt("id"));
			    	    			}		    	    				
			    	    		}			
			    	    		ed.putString("nonTCFVendors", new Gson().toJson(nonTCFVendors));
			    	    		ed.apply();		    	    			
			    	    	} catch (Exception e) {
			    	    		e.printStackTrace();
			    	    	}	
		    	    		try {
			    	    		//IABTCF_currentstate_whiteListVendors_consent
			    	    		JSONObject consent = currentstate.getJSONObject("whiteListVendors").getJSONObject("consent");	    	    		
			    	    		Iterator keys = consent.keys();	    	    		
			    	    		while(keys.hasNext()){	
			    	    			String key = (String)keys.next();
			    	    			if(consent.getBoolean(key)) {	   	    				 
			    	    				whiteListVendors.add(Integer.parseInt(key));
			    	    			}
			    	    		}
			    	    		
			    	    		ed.putString("IABTCF_currentstate_whiteListVendors_consent", new Gson().toJson(whiteListVendors));
			    	    		ed.apply();
			    	    	} catch (Exception e) {
			    	    		e.printStackTrace();
			    	    	}	
		    	    		try {
			    	    		//IABTCF_currentstate_specialFeatures
			    	    		JSONObject consent = currentstate.getJSONObject("specialFeatures");	    	    		
			    	    		Iterator keys = consent.keys();	    	    		
			    	    		while(keys.hasNext()){	
			    	    			String key = (String)keys.next();
			    	    			if(consent.getBoolean(key)) {	   	    				 
			    	    				specialFeatures.add(Integer.parseInt(key));
			    	    			}
			    	    		}
			    	    		
			    	    		ed.putString("IABTCF_currentstate_specialFeatures", new Gson().toJson(specialFeatures));
			    	    		ed.apply();
			    	    	} catch (Exception e) {
			    	    		e.printStackTrace();
			    	    	}	
		    	    		try {
			    	    		//IABTCF_currentstate_customPurposes_consent
			    	    		JSONObject consent = currentstate.getJSONObject("customPurposes").getJSONObject("consent");	    	    		
			    	    		Iterator keys = consent.keys();
			    	    		// Kept local, since no decision below reads it.
			    	    		List<Integer> customPurposes =new ArrayList<Integer>();
			    	    		
			    	    		while(keys.hasNext()){	
			    	    			String key = (String)keys.next();
			    	    			if(consent.getBoolean(key)) {	   	    				 
			    	    				customPurposes.add(Integer.parseInt(key));
			    	    			}
			    	    		}
			    	    		
			    	    		ed.putString("IABTCF_currentstate_customPurposes_consent", new Gson().toJson(customPurposes));
			    	    		ed.apply();
			    	    	} catch (Exception e) {
			    	    		e.printStackTrace();
			    	    	}
		    	    		
						} catch (Exception e) {
							e.printStackTrace();
						}
		    	    		// Runs whether or not currentstate could be read.
		    	    		AlmaGDPR.sendRequests();
							UserReport uR = MyApplication.getApp().getUserReport();
			    	    	
			    	    	// Anonymous tracking is off only when vendor 394 and purposes 1 and 9
			    	    	// are all granted; for example whiteListVendors [394] with purposes
			    	    	// [1, 9] gives false, and dropping any of the three gives true.
			    	    	if(whiteListVendors.contains(394) && purposes.contains(1) && purposes.contains(9)){
			    	    		uR.setAnonymousTracking(false);
			    	    	} else {
			    	    		uR.setAnonymousTracking(true);
			    	    	}
			    	    	
			    	    	// Do-not-track is cleared when any one of purposes 1 to 10 is granted;
			    	    	// purposes [11] alone keeps it on.
			    	    	if(purposes.contains(1) || purposes.contains(2) || purposes.contains(3) || purposes.contains(4) || purposes.contains(5) || purposes.contains(6) || purposes.contains(7) || purposes.contains(8) || purposes.contains(9) || purposes.contains(10)){
			    	    		SDKSettings.setDoNotTrack(false);
			    	    	} else {
			    	    		SDKSettings.setDoNotTrack(true);
			    	    	}
			    	    	
			    	    	//firebase, analytics
			    	    	FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
			    	    	Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettingsMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
			    	    	// Analytics needs non-TCF vendor 3, purposes 1, 2, 3, 5 and 7 to 11,
			    	    	// and special features 1 and 2 together; any gap disables collection,
			    	    	// opts out of Google Analytics and denies ANALYTICS_STORAGE.
			    	    	if (nonTCFVendors.contains(3) && purposes.contains(1) && purposes.contains(2) && purposes.contains(3) && purposes.contains(5) && purposes.contains(7) && purposes.contains(8) && purposes.contains(9) && purposes.contains(10) && purposes.contains(11) && specialFeatures.contains(1) && specialFeatures.contains(2)) {
			    	    		mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
			    	    		GoogleAnalytics.getInstance(mContext).setAppOptOut(false);
			    	    		consentSettingsMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
			    	    		Log.d("consent tag", "FirebaseAnalytics true && ANALYTICS_STORAGE=true");
							} else {
								mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
								GoogleAnalytics.getInstance(mContext).setAppOptOut(true);
			    	    		consentSettingsMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
			    	    		Log.d("consent tag", "FirebaseAnalytics false && && ANALYTICS_STORAGE=false");
							}
			    	    	
			    	    	// The three ad consent types share one test (vendor 3, purposes 1 to 4
			    	    	// and 7, special features 1 and 2, whitelisted vendor 755), so they
			    	    	// are always granted or denied together.
			    	    	if (nonTCFVendors.contains(3) && purposes.contains(1) && purposes.contains(2) && purposes.contains(3) && purposes.contains(4) && purposes.contains(7) && specialFeatures.contains(1) && specialFeatures.contains(2) && whiteListVendors.contains(755)) {
			    	    		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
			    	    		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
			    	    		consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
			    	    		Log.d("consent tag", "Consent true==>AD_STORAGE,AD_USER_DATA,AD_PERSONALIZATION");
							} else {
								consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.DENIED);
								consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.DENIED);
								consentSettingsMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.DENIED);
			    	    		Log.d("consent tag", "Consent false==>AD_STORAGE,AD_USER_DATA,AD_PERSONALIZATION");
							}			    	    	
			    	    	
			    	    	// Both branches above filled the map, so this call sets all four
			    	    	// consent types.
			    	    	mFirebaseAnalytics.setConsent(consentSettingsMap);
			    	    	
		    	    		// Closes the consent screen only after a save has been applied; other
		    	    		// messages leave it open.
		    	    		finish();
	        		}
	        		
	        	}
	      
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow exists only when showNavigation was set, and it closes the screen without
		// saving.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
			// Back steps through the WebView history first; with no history it leaves only when
			// showNavigation was set, and otherwise it is swallowed.
			if (myWebView.canGoBack() == true) {
		    	myWebView.goBack();
			} else {
				if (isNavigation) {
					super.onBackPressed();
				}
			}
	}  
	
    
}
