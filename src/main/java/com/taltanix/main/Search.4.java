package com.taltanix.main;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.taltanix.handler.Database;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.models.BeanSaveSearchList;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.LocalDataStoredUtil;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends BaseFragmentActivity implements View.OnClickListener {

	public TextView lblSearchCount, lblSearchTitle, labelTextJ, clearText, sortLabel, regionLabel, areaValue,
			valueTextS1, makeModelLabel, fuelLabel,
			roadWorthySubtext,
			bodyTypeSubtext, accelerationValue, batteryCapacitySubtext;

	public LinearLayout filterLayout, clearBarLayout;

	public Switch advancedSwitch;

	public JSONObject searchParams = new JSONObject();

	public HashMap comboDomTown;

	public Database database;

	public JSONObject clearedFilters = new JSONObject();

	public RelativeLayout filterLayout3;

	public final void applyAllFilter(String type) throws JSONException {
		// Only "All", in any letter case, resets the filters; every other type leaves all state
		// untouched.
		if (type.equalsIgnoreCase("All")) {

			roadWorthySubtext.setText(getResources().getString(R.string.kaikki));

			clearedFilters.put("status", getString(R.string.adtype_forsale));
			advancedSwitch.setCheckedImmediately(false);

			JSONArray statusJA = new JSONArray();
			statusJA.put("forsale");
			searchParams.put("status", statusJA);
			searchParams.put("includeMakeModel", true);
			searchParams.put("isPriced", true);
			searchParams.put("vatDeduct", true);
			searchParams.put("taxFree", true);
			searchParams.put("powerUnitIsKw", true);
			searchParams.put("towWeightWithBrakes", false);
			searchParams.put("accessoriesCondition", "and");
			searchParams.put("ifWarranty", false);
			// Sort option is stored as "order##field"
			String userSort = Utility.getUserSortOption();
			String sortLabl = LocalDataStoredUtil.getSortLabel(this, userSort);
			sortLabel.setText(sortLabl);

			// userSort must contain "##": with no separator, sortValues[1] throws
			// ArrayIndexOutOfBoundsException, which the JSONException catch below does not handle.
			// For example, "DESC##lastModified" gives sortOrder "DESC" and sortBy "lastModified".
			String[] sortValues = userSort.split("##");
			try {
				searchParams.put("sortOrder", sortValues[0]);
				searchParams.put("sortBy", sortValues[1]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			areaValue.setText(getResources().getString(R.string.kaikki));
			// 0 is View.VISIBLE.
			areaValue.setVisibility(0);
			JSONArray locationJA = new JSONArray();
			locationJA.put("1");
			locationJA.put("2");

			filterLayout3.setVisibility(View.GONE);
			makeModelLabel.setText(getResources().getString(R.string.merkkiandmalli));
			findViewById(R.id.rlKunta).setVisibility(View.GONE);
			regionLabel.setText(getResources().getString(
				R.string.label_sijanti));
			filterLayout3.setVisibility(View.GONE);
			Utility.isNightMode = true;
			comboDomTown = new HashMap();
		}
	}

	public final void animateShowView(int viewId) {
		findViewById(viewId).setVisibility(View.VISIBLE);
		// rlKunta is shown only after the 100 ms Landing animation of filterLayout3 ends, so it
		// does not appear before its container has landed.
		YoYo.with(Techniques.Landing).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (viewId == R.id.filterLayout3)
					findViewById(R.id.rlKunta)
						.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).duration(100).delay(0).playOn(
			findViewById(viewId));
	}

	public final String buildSearchSummary(JSONObject userSearch) {
		try {
			String model = userSearch.optString("model");
			// When includeMakeModel is false, everything up to the first "-" is dropped, so
			// "Audi-A4" becomes "A4". A missing flag counts as true. With no "-", indexOf returns
			// -1, so the whole string is kept.
			if (!searchParams.optBoolean("includeMakeModel", true))
				model = model.substring(model.indexOf("-") + 1, model.length());
			String priceTo = userSearch.optString("priceTo");
			// Keeps only the text after the first ":", so "0:20000" becomes "20000". Empty values
			// are returned unchanged, and a value without ":" is kept whole.
			priceTo = priceTo.trim().isEmpty() ? priceTo : priceTo
				.substring(priceTo.indexOf(":") + 1, priceTo.length());
			String yearTo = userSearch.optString("yearTo");
			yearTo = yearTo.trim().isEmpty() ? yearTo : yearTo
				.substring(yearTo.indexOf(":") + 1,
					yearTo.length());
			String fuelType = userSearch.optString("fuelType");
			return model + " " + priceTo + " " + yearTo + " "
				+ fuelType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Nothing happens unless the intent carries isFromNotification=true and non-null extras.
	 */
	public final void handleNotificationIntent() {
		if (getIntent().getBooleanExtra("isFromNotification", false)) {
			Intent intent = null;
			String id = "";
			String navigate = "";
			BeanSaveSearchList agentBean = new BeanSaveSearchList();
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// If reading an extra fails, the routing below still runs with whatever navigate
				// and id were read so far.
				try {
					if (bundle.containsKey("navigate"))
						navigate = bundle.getString("navigate");
					if (navigate.equalsIgnoreCase("favorite")) {
						if (bundle.containsKey("adId"))
							id = bundle.getString("adId");
					} else if (navigate.equalsIgnoreCase("searchagent")) {
						String agentId = "";
						if (bundle.containsKey("id"))
							agentId = bundle.getString("id");
						id = agentId;
						String agentName = "";
						if (bundle.containsKey("agentName"))
							agentName = bundle.getString("agentName");

						agentBean.sortOrder = "DESC";
						agentBean.sortBy = "lastModified";
						agentBean.name = agentName;
						agentBean.id = agentId;
						// dateValue is read only when dateField is present, so the two are set
						// together.
						if (bundle.containsKey("dateField")) {
							agentBean.dateField = bundle.getString("dateField");
							agentBean.dateValue = bundle.getString("dateValue");
						}
					} else if (navigate.equalsIgnoreCase("question"))
						id = bundle.getString("adId");
					else if (navigate.equalsIgnoreCase("inboxweb"))
						if (bundle.containsKey("id"))
							id = bundle.getString("id");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (navigate.equalsIgnoreCase("favorite")) {
					intent = new Intent(Search.this,
						FavMainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("fullAdId", id);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
				} else if (navigate.equalsIgnoreCase("searchagent")) {
					intent = new Intent(Search.this,
						Savedsearch.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
					// instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
					intent.putExtra("notifAgent", agentBean);
				} else if (navigate.equalsIgnoreCase("question")) {
					intent = new Intent(Search.this,
						OwnAdActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("fullAdId", id);
					intent.putExtra("isFromNotify", true);
					intent.putExtra("goToScreen", navigate);
					Intent questionIntent = new Intent();
					questionIntent.setAction("com.garvolix.taltanix.question");
					questionIntent.putExtra("adID", id);
					// The broadcast goes out before the activity starts, so listeners that are
					// already running get the ad id first.
					sendBroadcast(questionIntent);
				} else if (navigate.equalsIgnoreCase("inboxweb")) {
					intent = new Intent(Search.this,
						ConversationListActivity.class);
					intent.putExtra("chatId", id);
					Intent questionIntent = new Intent();
					questionIntent.setAction("com.garvolix.taltanix.chatId");
					questionIntent.putExtra("chatId", id);
					LocalBroadcastManager.getInstance(this)
						.c(questionIntent);
				} else if (getIntent()
					.getBooleanExtra("FromSplashScreen", false)) {
					return;
				} else {
					intent = new Intent(Search.this,
						Search.class);
					// NEW_TASK with CLEAR_TASK discards the current task and relaunches Search as
					// its only activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	}

	public final void openCarAd(String id, boolean isVIN) {
		Intent carIntent = new Intent(this, CarAdviewSingle.class);
		// Only one of "vin" or "fullAdId" is put, depending on isVIN.
		if (isVIN)
			carIntent.putExtra("vin", id);
		else
			carIntent.putExtra("fullAdId", id);
		carIntent.putExtra("classname", "");
		carIntent.putExtra("imagesFrom", "Search");
		startActivity(carIntent);
	}
}
