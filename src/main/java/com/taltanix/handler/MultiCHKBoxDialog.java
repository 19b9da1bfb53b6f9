/*
 * Shows a multiple-choice dialog for one filter of the Search screen and writes the picked options
 * back into that screen's filter maps when it closes. The constructor reads the filter's title,
 * option-set name and parameter key from the JSON held in the display TextView's tag, and preloads
 * any values already stored in the screen's searchParams. onCreate either builds the two fixed
 * steering-side options or requests the option list over HTTPS; onTaskComplete parses the reply
 * and bindAdapter attaches it to the list. On an OK dismiss, the adapter's selected items replace
 * the stored parameter, dependent filters are reset and the search counter is run again.
 */
package com.taltanix.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.main.Search;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.MultipCHKBoxAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCHKBoxDialog extends Dialog implements CompleteTaskListner {
	/**
	 * Heading for the dialog, read from the "title" key of the display view's tag.
	 */
	public String title = "";
	/**
	 * TextView that opened the dialog. Its tag holds the JSON configuration and its text receives
	 * the comma-separated names of the chosen options.
	 */
	public final TextView displayView;
	/**
	 * Set only by the negative button, so the dismiss listener can tell a cancel from an OK and
	 * leave the filter untouched.
	 */
	public boolean cancelled;
	public ListView listView;
	public final Activity activity;
	/**
	 * BeanItemChoice options shown in the list. The header radio clears their selected flags
	 * directly rather than through the adapter.
	 */
	public ArrayList choices;
	public MultipCHKBoxAdapter adapter;
	public View headerView;
	/**
	 * Header-row radio that stands for no specific option. It starts checked when nothing is
	 * preselected, and clicking it deselects every choice; it is also handed to the adapter.
	 */
	public RadioButton anyOptionRadio;
	/**
	 * Key under which this filter's values are kept in searchParams, hiddenFilters, englishParams
	 * and clearedFilters.
	 */
	public String paramKey;
	/**
	 * Option-set name appended to the options URL. The value "steeringWheelLeft" switches to the
	 * fixed boolean choices instead of a request.
	 */
	public String apiKeyName = "";
	public String requestUrl = "";
	public RelativeLayout progressLayout;
	public JSONArray apiKeyNamesArray;
	/**
	 * When true, parseChoices preselects nothing from the stored values.
	 */
	public boolean requireStringValue;
	/**
	 * Code handed to the request manager along with this dialog as its completion listener.
	 */
	public final int requestCode = 1;
	public boolean initialSelectionFound = false;
	/**
	 * Index in choices of the first preselected option; bindAdapter scrolls to it.
	 */
	public int initialSelectionIndex = 0;
	/**
	 * Tags of the chosen options (ids, or booleans for steering side), kept parallel to
	 * selectedNames and selectedDescriptions. Filled from stored params in the constructor and
	 * rebuilt from the adapter on dismiss.
	 */
	public final ArrayList selectedValues;
	public final ArrayList selectedNames;
	public final ArrayList selectedDescriptions;
	public JSONArray initialValues;

	/**
	 * Requires the activity to be a Search screen. Any failure here, such as a missing tag key, is
	 * printed and leaves the remaining fields at their defaults.
	 */
	public MultiCHKBoxDialog(Activity activity, int layout, TextView display) {
		super(activity, layout);
		this.activity = activity;
		displayView = display;
		selectedValues = new ArrayList();
		selectedNames = new ArrayList();
		selectedDescriptions = new ArrayList();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(display.getTag().toString());
			title = jsonObject.getString("title");
			apiKeyName = jsonObject.getString("apikeyname");
			paramKey = jsonObject.getString("jArrayKey");
			requireStringValue = jsonObject.optBoolean("reqStrVal", false);
			initialValues = new JSONArray();
			if (((Search) activity).searchParams.has(paramKey)) {
				// Steering-side values may be stored either as a JSON array or as a single
				// Boolean, so both shapes are normalised to a boolean array.
				if (apiKeyName.equalsIgnoreCase("steeringWheelLeft")) {
					initialValues = new JSONArray();

					if (((Search) activity).searchParams.get(paramKey) instanceof JSONArray) {
						// Two entries mean both sides are selected, so true and false are
						// preloaded regardless of their stored order.
						if (((Search) activity).searchParams.getJSONArray(paramKey).length() == 2) {
							initialValues.put(true);
							initialValues.put(false);
						} else if (((Search) activity).searchParams.getJSONArray(paramKey).length() == 1) {
							// A single entry is read by testing whether the array's string form,
							// for example [true], contains "true".
							initialValues.put(((Search) activity).searchParams.getString(paramKey).contains("true"));
						}
					} else if (((Search) activity).searchParams.get(paramKey) instanceof Boolean) {
						initialValues = new JSONArray();
						initialValues.put(((Search) activity).searchParams.get(paramKey));
					}
				} else {
					// Every other filter is stored as a JSON array of option ids.
					initialValues = ((Search) activity).searchParams.getJSONArray(paramKey);
				}
				for (int i = 0; i < initialValues.length(); i++) {
					selectedValues.add(initialValues.get(i));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the dialog UI. Options load asynchronously, except the steering-side pair, which is
	 * built inline.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.detailshow);
		// -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the dialog takes the full
		// width and the height of its content.
		layoutParams(-1, -2);
		progressLayout = findViewById(R.id.myrelatiview);
		listView = findViewById(R.id.listView);

		// The layout's own OK and cancel icons are hidden because the dialog's positive and
		// negative actions take their place.
		findViewById(R.id.iv_ok).setVisibility(View.GONE);
		findViewById(R.id.iv_cancel).setVisibility(View.GONE);

		TextView tv_title_name = findViewById(R.id.title_name);
		// Starts a fresh list that parseChoices or the steering branch fills.
		choices = new ArrayList();

		tv_title_name.setText(title);
		positiveAction(activity.getString(R.string.ok));
		positiveActionClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// OK only dismisses. The selection is committed by the dismiss listener, since
				// cancelled stays false.
				dismiss();
			}
		});
		negativeAction(activity.getString(R.string.cancel));
		negativeActionClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelled = true;
				dismiss();
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancel, or a dismiss before the options arrive, skips every update below, so the
				// stored search parameters stay exactly as they were.
				if (!cancelled && adapter != null) {
					// Locals used by the committing code, which casts the context back to the
					// Search screen for every update.
					String tempParamKey = paramKey;
					Context tempContext = activity;
					selectedNames.clear();
					selectedValues.clear();
					selectedDescriptions.clear();
					// The selection is rebuilt from the items the adapter marks as selected.
					if (adapter != null) {
						for (int i = 0; i < adapter.items.size(); i++) {
							if (((BeanItemChoice) adapter.items.get(i)).selected) {
								selectedValues.add(((BeanItemChoice) adapter.items.get(i)).tag);
								selectedNames.add(((BeanItemChoice) adapter.items.get(i)).value);
								selectedDescriptions.add(((BeanItemChoice) adapter.items.get(i)).code);
							}
						}
					}
					// ArrayList.toString gives "[a, b]", so stripping the brackets yields "a, b".
					// An empty selection gives an empty string.
					String text = selectedNames.toString().replace("[", "").replace("]", "");
					displayView.setText(text);
					displayView.setVisibility(View.VISIBLE);
					try {
						((Search) tempContext).searchParams.remove(tempParamKey);
						((Search) tempContext).hiddenFilters.remove(tempParamKey);
						((Search) tempContext).englishParams.remove(tempParamKey);
						((Search) tempContext).clearedFilters.put(tempParamKey, "");

						if (selectedValues.size() > 0) {

							JSONArray jArray = new JSONArray(selectedValues);
							((Search) tempContext).searchParams.put(tempParamKey, jArray);
						}
						((Search) tempContext).clearedFilters.put(tempParamKey, selectedNames.toString().replace("[", "").replace("]", ""));

						// Display and English names are stored only for parameters that
						// Utility.translateFilterParam maps to a non-blank label.
						if (Utility.translateFilterParam(tempParamKey).trim().length() > 0) {
							((Search) tempContext).hiddenFilters.put(tempParamKey, new JSONArray(selectedNames));
							((Search) tempContext).englishParams.put(tempParamKey, new JSONArray(selectedDescriptions));
						}

						// A blank display text leaves the cleared-filter label empty.
						if (displayView.getText().toString().trim().length() == 0) {
							((Search) tempContext).clearedFilters.put(tempParamKey, "");
						}

						// A new vehicle type invalidates make and model. Both are removed from the
						// params, labels and filter maps, allData is emptied and the model row is
						// hidden.
						if (tempParamKey.equalsIgnoreCase("vehicleType")) {
							((Search) tempContext).allData.clear();
							((Search) tempContext).clearedFilters.put("make", "");
							((Search) tempContext).clearedFilters.put("model", "");
							((Search) tempContext).searchParams.remove("make");
							((Search) tempContext).searchParams.remove("model");
							((Search) tempContext).makeSubtext.setText("");
							((Search) tempContext).modelSubtext.setText("");
							((Search) tempContext).modelLayout.setVisibility(View.GONE);
							((Search) tempContext).makeModelLabel.setText(activity.getResources().getString(R.string.merkkiandmalli));

							((Search) tempContext).hiddenFilters.remove("make");
							((Search) tempContext).englishParams.remove("make");

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Fuel type decides which electric and combustion rows the Search screen
					// shows. When the electric rows are hidden, their ranges, labels and
					// cleared-filter entries are removed too. The search counter then runs for
					// every committed change, not only for fuel type.
					if (tempParamKey.equalsIgnoreCase("fuelType")) {
						if (((Search) tempContext).hasFuelTypeFourFiveEightOrNine()) {
							((Search) tempContext).chargingTypeLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).chargingPowerLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).batteryCapacityLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).electricRangeLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).electricConsumptionLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).rlbatteryGuaranteeKmLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).batteryGuaranteeMonthLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).maximumChargingPowerLayout.setVisibility(View.VISIBLE);

							// For the single-fuel case, the engine-size, consumption and emission
							// rows are hidden and their stored ranges and labels cleared.
							if (((Search) tempContext).isSingleFuelTypeFour()) {
								((Search) tempContext).engineSizeLayout.setVisibility(View.GONE);
								((Search) tempContext).accelerationValue.setText("");
								((Search) tempContext).searchParams.remove("engineSizeFrom");
								((Search) tempContext).searchParams.remove("engineSizeTo");
								((Search) tempContext).clearedFilters.remove("engineSizeTo");

								((Search) tempContext).consumptionLayout.setVisibility(View.GONE);
								((Search) tempContext).consumptionSubtext.setText("");
								((Search) tempContext).searchParams.remove("consumptionUrbanFrom");
								((Search) tempContext).searchParams.remove("consumptionUrbanTo");
								((Search) tempContext).searchParams.remove("consumptionRoadFrom");
								((Search) tempContext).searchParams.remove("consumptionRoadTo");
								((Search) tempContext).searchParams.remove("consumptionCombinedFrom");
								((Search) tempContext).searchParams.remove("consumptionCombinedTo");
								((Search) tempContext).clearedFilters.remove("consumptionPlace");

								((Search) tempContext).emissionLayout.setVisibility(View.GONE);
								((Search) tempContext).searchParams.remove("co2EmissionFrom");
								((Search) tempContext).searchParams.remove("co2EmissionTo");
								((Search) tempContext).clearedFilters.remove("co2EmissionTo");
								((Search) tempContext).co2EmissionSubtext.setText("");

							} else {
								((Search) tempContext).emissionLayout.setVisibility(View.VISIBLE);
								((Search) tempContext).consumptionLayout.setVisibility(View.VISIBLE);
								((Search) tempContext).engineSizeLayout.setVisibility(View.VISIBLE);
							}
						} else {
							((Search) tempContext).emissionLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).consumptionLayout.setVisibility(View.VISIBLE);
							((Search) tempContext).engineSizeLayout.setVisibility(View.VISIBLE);

							((Search) tempContext).electricConsumptionLayout.setVisibility(View.GONE);
							((Search) tempContext).chargingTypeLayout.setVisibility(View.GONE);
							((Search) tempContext).chargingPowerLayout.setVisibility(View.GONE);
							((Search) tempContext).rlbatteryGuaranteeKmLayout.setVisibility(View.GONE);
							((Search) tempContext).batteryGuaranteeMonthLayout.setVisibility(View.GONE);
							((Search) tempContext).maximumChargingPowerLayout.setVisibility(View.GONE);

							((Search) tempContext).chargingTypeSubtext.setText("");
							((Search) tempContext).chargingPowerSubtext.setText("");

							((Search) tempContext).searchParams.remove("chargingType");
							((Search) tempContext).searchParams.remove("chargingPowerFrom");
							((Search) tempContext).searchParams.remove("chargingPowerTo");

							((Search) tempContext).searchParams.remove("batteryCapacityTo");
							((Search) tempContext).searchParams.remove("batteryCapacityFrom");
							((Search) tempContext).clearedFilters.remove("batteryCapacityTo");
							((Search) tempContext).batteryCapacitySubtext.setText("");
							((Search) tempContext).batteryCapacityLayout.setVisibility(View.GONE);

							((Search) tempContext).searchParams.remove("electricRangeTo");
							((Search) tempContext).searchParams.remove("electricRangeFrom");
							((Search) tempContext).clearedFilters.remove("electricRangeTo");
							((Search) tempContext).electricRangeSubtext.setText("");
							((Search) tempContext).electricRangeLayout.setVisibility(View.GONE);

							((Search) tempContext).electricConsumptionSubtext.setText("");
							((Search) tempContext).maximumChargingPowerSubtext.setText("");
							((Search) tempContext).batteryGuaranteeMonthSubtext.setText("");
							((Search) tempContext).batteryGuaranteeKmSubtext.setText("");

							((Search) tempContext).searchParams.remove("maximumChargingPowerFrom");
							((Search) tempContext).searchParams.remove("maximumChargingPowerTo");

							((Search) tempContext).searchParams.remove("electricConsumptionUrbanFrom");
							((Search) tempContext).searchParams.remove("electricConsumptionUrbanTo");
							((Search) tempContext).searchParams.remove("electricConsumptionRoadFrom");
							((Search) tempContext).searchParams.remove("electricConsumptionRoadTo");
							((Search) tempContext).searchParams.remove("electricConsumptionCombinedFrom");
							((Search) tempContext).searchParams.remove("electricConsumptionCombinedTo");
							((Search) tempContext).clearedFilters.remove("electricConsumption");

							((Search) tempContext).clearedFilters.remove("maximumChargingPowerTo");
							((Search) tempContext).clearedFilters.remove("batteryGuaranteeMonthTo");
							((Search) tempContext).clearedFilters.remove("batteryGuaranteeKmTo");

							((Search) tempContext).searchParams.remove("batteryGuaranteeMonthFrom");
							((Search) tempContext).searchParams.remove("batteryGuaranteeMonthTo");
							((Search) tempContext).searchParams.remove("batteryGuaranteeKmFrom");
							((Search) tempContext).searchParams.remove("batteryGuaranteeKmTo");
						}
					}

					((Search) tempContext).runSearchCounter();
				}
			}
		});

		// The header is added before bindAdapter sets the adapter, so list positions include it.
		headerView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_eivalia, null, false);
		listView.addHeaderView(headerView);
		anyOptionRadio = (RadioButton) headerView.findViewById(R.id.rbEiValia);

		// For fuelType and gearType, the header text comes from the kaikki string resource instead
		// of the layout default.
		if (paramKey.equalsIgnoreCase("fuelType") || paramKey.equalsIgnoreCase("gearType")) {
			anyOptionRadio.setText(activity.getResources().getString(R.string.kaikki));
		}

		anyOptionRadio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View pView) {
				// Deselects every choice and redraws the list; the header radio's own check state
				// is left to the radio.
				for (int i = 0; i < choices.size(); i++) {
					((BeanItemChoice) choices.get(i)).selected = false;
				}
				adapter.notifyDataSetChanged();
			}
		});

		// selectedValues is always non-null here, so the check comes down to whether anything was
		// preloaded.
		if (selectedValues != null && selectedValues.size() == 0) {
			anyOptionRadio.setCheckedImmediately(true);
		} else {
			anyOptionRadio.setCheckedImmediately(false);
		}
		// Steering side has exactly two choices, tagged true and false, so no request is made.
		if (apiKeyName.equalsIgnoreCase("steeringWheelLeft")) {
			choices = new ArrayList();
			BeanItemChoice leftRightBean = new BeanItemChoice();
			leftRightBean.value = activity.getResources().getString(R.string.LeftHandDrive);
			leftRightBean.tag = true;
			choices.add(leftRightBean);
			leftRightBean = new BeanItemChoice();
			leftRightBean.value = activity.getResources().getString(R.string.RightHandDrive);
			leftRightBean.tag = false;
			choices.add(leftRightBean);

			// One stored value selects the matching side, and two select both. For example, a
			// stored [false] checks only the right-hand entry.
			if (selectedValues.size() == 1) {
				if (selectedValues.contains(true)) {
					((BeanItemChoice) choices.get(0)).selected = true;
				} else {
					((BeanItemChoice) choices.get(1)).selected = true;
				}
			} else if (selectedValues.size() == 2) {
				((BeanItemChoice) choices.get(0)).selected = true;
				((BeanItemChoice) choices.get(1)).selected = true;
			}
			bindAdapter();
		} else {
			// The reply arrives in onTaskComplete because this dialog is passed as the listener.
			requestUrl = Url.optionsUrl + apiKeyName;
			AsyncHttpsRequestManage asyncMasterData = new AsyncHttpsRequestManage(activity, requestUrl, this, requestCode, false);
			asyncMasterData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Hides the progress view and shows the current choices. It is called after the steering
	 * choices are built or after a reply is parsed.
	 */
	public final void bindAdapter() {
		progressLayout.setVisibility(View.GONE);
		adapter = new MultipCHKBoxAdapter(activity, choices, anyOptionRadio, apiKeyName, false);
		listView.setAdapter(adapter);
		// The scroll is queued on the list's message queue so that it runs after the new adapter
		// has been applied.
		listView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The list has a header view, so list positions are shifted by one
					if (initialSelectionIndex > 0) {
						listView.setSelection(initialSelectionIndex + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public final void onTaskComplete(JSONArray jArray) {
		try {
			parseChoices(jArray);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bindAdapter();
	}

	/**
	 * Appends one BeanItemChoice per reply entry, keeping the id as tag, the display name as value
	 * and the English name as code.
	 */
	public final void parseChoices(JSONArray jsonArray) throws JSONException {

		// A null argument concatenates to "null", so a missing reply adds no choices.
		if (!(jsonArray + "").equalsIgnoreCase("null")) {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String name, name_en;
				// Entries with "name" use it for both display and English text. Other entries use
				// the Utility.languageCode key for display and "en" for English.
				if (jsonObject.has("name")) {
					name = jsonObject.getString("name");
					name_en = jsonObject.getString("name");
				} else {
					name = jsonObject.getString(Utility.languageCode);
					name_en = jsonObject.getString("en");
				}
				Object id = jsonObject.get("id");

				// Entries whose name equals this literal, ignoring case, are left out of the list.
				if (name.equalsIgnoreCase("Ei saatavilla")) {
					continue;
				}
				// For fuelType, id 3 is omitted and id 5 is relabelled to the hybrid-all text;
				// this cast expects integer ids for that filter.
				if (paramKey.equalsIgnoreCase("fuelType") && (Integer) id == 3) {
					continue;
				} else if (paramKey.equalsIgnoreCase("fuelType") && (Integer) id == 5) {
					if ("fi".equalsIgnoreCase(Utility.languageCode)) {
						name = "Hybridi (kaikki)";
						name_en = "Hybrid (all)";
					} else {
						name = "Hybrid (all)";
						name_en = "Hybrid (all)";
					}
				}
				BeanItemChoice itemChoice = new BeanItemChoice();
				itemChoice.tag = id;
				itemChoice.value = name;
				itemChoice.code = name_en;
				// Matching uses equals between the stored values and the parsed ids. For example,
				// if stored [2, 7] first matches id 2 when choices already holds one item,
				// initialSelectionIndex becomes 1 and the list scrolls to position 2.
				if (!requireStringValue && selectedValues.contains(id)) {
					if (!initialSelectionFound) {
						initialSelectionFound = true;
						// Only the first match is recorded. This is its index in the choice list,
						// excluding any entries skipped above.
						initialSelectionIndex = choices.size();
					}
					itemChoice.selected = true;
				} else {
					itemChoice.selected = false;
				}
				choices.add(itemChoice);
			}
		}
	}
}
