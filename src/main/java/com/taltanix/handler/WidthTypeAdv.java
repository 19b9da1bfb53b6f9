/*
 * Shows a two-wheel minimum/maximum picker dialog for one numeric search filter and writes the
 * chosen range back into the Search activity. The constructor reads the filter's title, API key
 * and min/max parameter keys from the summary view's JSON tag, along with any values already in
 * searchParams. onCreate builds the option list for that key, either from a bundled asset, from a
 * generated sequence or from years, and fills the wheels through loadOptions and refreshWheels.
 * When the dialog is dismissed without the cancel flag, the listener maps wheel positions back to
 * values, updates searchParams, hiddenFilters, englishParams, clearedFilters and the summary text,
 * then calls runSearchCounter.
 */
package com.taltanix.handler;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.main.Search;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.widget.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidthTypeAdv extends TaltaNixDialog {
	public Button okButton6;
	public Button cancelButton;
	public LinearLayout mainLayout;
	public JSONObject tagData;
	/**
	 * Parallel to labels: values.get(i) is the raw id sent as a filter and labels.get(i) is its
	 * display text; index 0 and, outside mfgYear, the last index hold -1 as "no limit".
	 */
	public ArrayList values = new ArrayList();
	public ArrayList labels = new ArrayList();
	/**
	 * Display lists for the min and max wheels, filled by position with add(i, ...), so they must
	 * start empty and be filled in index order.
	 */
	public final ArrayList minLabels = new ArrayList();
	public final ArrayList maxLabels = new ArrayList();
	public String title = "";
	public String apiKeyName;
	/**
	 * Hold the filter's current bounds as read from searchParams (Integer, Double or whatever the
	 * JSON held), or -1 when the key is absent; later code compares them through their string
	 * form.
	 */
	public Object currentMax;
	public Object currentMin;

	public final View.OnClickListener dismissClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks are ignored while either wheel is still scrolling, so the dismiss listener
			// reads settled positions; OK does not set confirmed, so dismissing applies the
			// selection.
			if (!(minWheel.isScrolling() || maxWheel.isScrolling())) {
				((Search) activity).widthTypeDialog.dismiss();
			}
		}
	};
	public final TextView summaryView;

	public String keyMax ="";
	public String keyMin  ="";

	/**
	 * The summary view's tag must be a JSON string with title, apikeyname, keymax and keymin; if
	 * parsing fails the exception is printed and the fields keep their defaults.
	 */
	public WidthTypeAdv(Search context, TextView summaryView) {
		super(context, R.layout.wheeldialog);
		this.activity = context;
		this.summaryView = summaryView;
		try {
			tagData = new JSONObject(summaryView.getTag().toString());
			title = tagData.getString("title");
			apiKeyName = tagData.getString("apikeyname");
			keyMax = tagData.getString("keymax");
			keyMin = tagData.getString("keymin");
			if (context.searchParams.has(keyMax)) {
				currentMax = context.searchParams.get(keyMax);
			} else {
				currentMax = -1;
			}
			if (context.searchParams.has(keyMin)) {
				currentMin = context.searchParams.get(keyMin);
			} else {
				currentMin = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A hidden 300x300 button is added to the main layout; GONE means it takes no space.
		mainLayout =	this.findViewById(R.id.LinearLayoutMain);
		Button dummybtn = new Button(activity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(300, 300);
		dummybtn.setLayoutParams(params);
		dummybtn.setVisibility(View.GONE);
		mainLayout.addView(dummybtn);
		TextView nameTextView = ((TextView) this.findViewById(R.id.wheel_name));
		nameTextView.setText(title);
		okButton6 = (Button) this.findViewById(R.id.iv_ok);
		okButton6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		okButton6.setOnClickListener(dismissClickListener);
		cancelButton = this.findViewById(R.id.iv_cancel);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		// Cancel sets confirmed before dismissing, so the dismiss listener leaves the filters as
		// they were.
		cancelButton.setOnClickListener(new  View.OnClickListener() {
			@Override public void onClick(View v) {
				confirmed = true;
				((Search) activity).widthTypeDialog.dismiss();
			}
		});
		((Search)this.activity).filterLayout2 = (RelativeLayout) this.findViewById(R.id.myrelatiview);
		((Search)this.activity).progressView = (ProgressView) this.findViewById(R.id.myprogbar);

		// Year wheels use values [-1, next calendar year down to 1901] with both wheels indexed
		// straight into values: minLabels and maxLabels each get their own limit label at 0
		// followed by every year label.
		if ("mfgYear".equalsIgnoreCase(apiKeyName)) {
			try {
				int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
				for (int i = thisYear; i >= 1901; i--) {
					values.add(i);
					labels.add(Integer.toString(i));
				}
				values.add(0, -1);
				labels.add(0, activity.getResources().getString(R.string.eivalia));
				this.minLabels.add(0, activity.getResources().getString(R.string.lblMinLimit));
				this.maxLabels.add(0, activity.getResources().getString(R.string.lblMaxLimit));
				for (int i = 1; i < values.size(); i++) {
					minLabels.add(i, labels.get(i).toString());
					maxLabels.add(i, labels.get(i).toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only this branch calls refreshWheels directly; every other branch reaches it through
			// loadOptions.
			refreshWheels();
		} else if("kilometers".equalsIgnoreCase(apiKeyName) || "torque".equalsIgnoreCase(apiKeyName) || "towWeight".equalsIgnoreCase(apiKeyName)
				|| "electricRange".equalsIgnoreCase(apiKeyName) || "curbWeight".equalsIgnoreCase(apiKeyName) || "batteryguaranteekm".equalsIgnoreCase(apiKeyName)) {
			try {
				StringBuilder text = new StringBuilder();
				// Reads the asset named after the API key, for example kilometers.json, and joins
				// its lines without separators before parsing; the file must hold a JSON array of
				// objects with id and name.
				InputStream is = ((Search)activity).getAssets().open(apiKeyName+".json");
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line);
				}
				reader.close();
				JSONArray result = new JSONArray(text.toString());
				loadOptions(result);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if("chargingPower".equalsIgnoreCase(apiKeyName)) {
			JSONArray jsonArray = new JSONArray();
			try {
				// Produces 1000 options, ids 1 to 1000 labelled "1 kW" to "1000 kW".
				for(int i=1; i<=1000; i++) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", i);
					jobj.put("name", i + " kW");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if("maximumChargingPower".equalsIgnoreCase(apiKeyName)) {
			JSONArray jsonArray = new JSONArray();
			try {
				// Builds 21 options in ascending order: 1, then 20 to 300 in steps of 20 (15
				// entries), then 400, 500, 700, 900 and 999.
				JSONObject optk = new JSONObject();
				optk.put("id", 1);
				optk.put("name", 1 + " kW");
				jsonArray.put(optk);
				for(int i = 20; i<= 300; i+=20) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", i);
					jobj.put("name", i + " kW");
					jsonArray.put(jobj);
				}
				JSONObject jobj1 = new JSONObject();
				jobj1.put("id", 400);
				jobj1.put("name", 400 + " kW");
				jsonArray.put(jobj1);

				JSONObject jobj2 = new JSONObject();
				jobj2.put("id", 500);
				jobj2.put("name", 500 + " kW");
				jsonArray.put(jobj2);

				JSONObject jobj3 = new JSONObject();
				jobj3.put("id", 700);
				jobj3.put("name", 700 + " kW");
				jsonArray.put(jobj3);

				JSONObject jobj4 = new JSONObject();
				jobj4.put("id", 900);
				jobj4.put("name", 900 + " kW");
				jsonArray.put(jobj4);

				JSONObject jobj5 = new JSONObject();
				jobj5.put("id", 999);
				jobj5.put("name", 999 + " kW");
				jsonArray.put(jobj5);
				loadOptions(jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if("noOfPersons".equalsIgnoreCase(apiKeyName)) {
			JSONArray jsonArray = new JSONArray();
			try {
				for(int i=1; i<13; i++) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", i);
					jobj.put("name", i + "");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if("noOfDoors".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				for(int i=2; i<=7; i++) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", i);
					jobj.put("name", i + "");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("co2Emission".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				// Steps of 10 from 20 to 600 give 59 options.
				for(int i=20; i<=600; i+=10) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", i);
					jobj.put("name", i + "");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("acceleration".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				double cnt = 1;
				for(; cnt <= 10; cnt+=0.1) {
					JSONObject jobj = new JSONObject();
					// Rounding to one decimal in Locale.US and parsing back stores tidy Double ids
					// such as 1.3 and a dot-separated label; refreshWheels looks these keys up
					// with Double values for the same reason.
					String cntStr = String.format(Locale.US, "%.01f", cnt);
					jobj.put("id", Double.parseDouble(cntStr));
					jobj.put("name", cntStr + " s");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("engineSize".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				double cnt = 0.1;
				for(; cnt <= 10; cnt+=0.1) {
					JSONObject jobj = new JSONObject();
					String cntStr = String.format(Locale.US, "%.01f", cnt);
					jobj.put("id", Double.parseDouble(cntStr));
					jobj.put("name", cntStr + " l");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("batteryCapacity".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				int cnt = 10;
				// Gives 10 to 100 in steps of 10 and then 150 and 200, 12 options in all.
				for(; cnt <= 100; cnt+=10) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", cnt);
					jobj.put("name", cnt + " kWh");
					jsonArray.put(jobj);
				}

				cnt = 150;
				for(; cnt <= 200; cnt+=50) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", cnt);
					jobj.put("name", cnt + " kWh");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("topSpeed".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				int cnt = 10;
				for(; cnt <= 500; cnt+=10) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", cnt);
					jobj.put("name", cnt + " km/h");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if("batteryGuaranteeMonth".equalsIgnoreCase(apiKeyName)) {
			try {
				JSONArray jsonArray = new JSONArray();
				int cnt = 12;
				// Ten options, 12 to 120 in steps of 12.
				for(; cnt <= 120; cnt+=12) {
					JSONObject jobj = new JSONObject();
					jobj.put("id", cnt);
					jobj.put("name", cnt + " kk");
					jsonArray.put(jobj);
				}
				loadOptions(jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs on every dismissal; the cancel button sets confirmed first so this body is skipped.
		this.setOnDismissListener(dialog -> {
			if (!confirmed) {
				String key = apiKeyName;
				String tempKeyMin = keyMin;
				String tempKeyMax = keyMax;
				if (minLabels != null) {
					String viewName = "";
					// For non-year keys the min wheel position equals the values index, while the
					// max wheel is shifted by one, so its position p reads values.get(p + 1); year
					// wheels need no shift.
					float minValue = Float.valueOf("" + values.get(((WheelView) this.findViewById(R.id.p1)).getCurrentPosition()));
					float maxValue;
					try {
						if ("mfgYear".equalsIgnoreCase(apiKeyName)) {
							maxValue = Float.valueOf("" + values.get(((WheelView) this.findViewById(R.id.p2)).getCurrentPosition())); //maxWheel
						} else {
							maxValue = Float.valueOf("" + values.get(((WheelView) this.findViewById(R.id.p2)).getCurrentPosition() + 1));
						}
						((Search) activity).searchParams.remove(tempKeyMax);
						((Search) activity).searchParams.remove(tempKeyMin);

						try {
							((Search) activity).clearedFilters.put(tempKeyMax, "");
							((Search) activity).clearedFilters.put(tempKeyMin, "");
							((Search) activity).hiddenFilters.remove(tempKeyMin);
							((Search) activity).hiddenFilters.remove(tempKeyMax);
							((Search) activity).englishParams.remove(tempKeyMin);
							((Search) activity).englishParams.remove(tempKeyMax);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A range is applied when either end is a real value; when both wheels sit
						// on their -1 limit entries the filter is hidden instead.
						if (minValue >= 0 || maxValue >= 0 ) {
							summaryView.setVisibility(View.VISIBLE);

							// Positions are found again by matching the selected label text in the
							// label lists, then mapped to values with the same max-wheel offset as
							// above.
							int pos = minLabels.indexOf(minWheel.getSelectionItem().toString());
							int pos2 = maxLabels.indexOf(maxWheel.getSelectionItem().toString());
							if ("mfgYear".equalsIgnoreCase(apiKeyName)) {
								currentMax = values.get(pos2); //maxWheel
								currentMin = values.get(pos);
							} else {
								currentMax = values.get(pos2 + 1); //maxWheel
								currentMin = values.get(pos);
							}
							// Removing the limit labels leaves empty text for an open end, so a
							// range like "Min - 50 kW" shows as " - 50 kW" and two open ends give
							// an empty summary.
							String leftText = minLabels.get(pos).toString().replaceAll(activity.getResources().getString(R.string.lblMinLimit), "");
							String rightText = maxLabels.get(pos2).toString().replaceAll(activity.getResources().getString(R.string.lblMaxLimit), "");
							if (leftText.trim().length() == 0 && rightText.trim().length() == 0) {
								summaryView.setText("");
							} else {
								summaryView.setText(leftText + " - " + rightText);
							}
							// Each bound is stored only when it is not -1, so an open end leaves
							// its key removed from the parameter maps.
							if (Double.parseDouble(currentMax + "") >= 0) {
								((Search) activity).searchParams.put(tempKeyMax, currentMax);
								((Search) activity).hiddenFilters.put(tempKeyMax, currentMax + "");
								((Search) activity).englishParams.put(tempKeyMax, currentMax + "");
							}
							if (Double.parseDouble(currentMin + "") >= 0) {
								((Search) activity).searchParams.put(tempKeyMin, currentMin);
								((Search) activity).hiddenFilters.put(tempKeyMin, currentMin + "");
								((Search) activity).englishParams.put(tempKeyMin, currentMin + "");
							}
							// the kilometers range also sets the undriven flag
							if ("kilometers".equalsIgnoreCase(key)) {
								// Minimum 0 or below sets undriven true; a positive minimum with a
								// maximum of 0 removes the flag; any other positive minimum sets
								// it false.
								if (Integer.parseInt(currentMin + "") <= 0) {
									((Search) activity).searchParams.put("undriven", true);
								} else if (Integer.parseInt(currentMin + "") > 0 && Integer.parseInt(currentMax + "") == 0) {
									((Search) activity).searchParams.remove("undriven");
								} else {
									((Search) activity).searchParams.put("undriven", false);
								}
							}
							((Search) activity).clearedFilters.put(tempKeyMax, tagData.getString("title") + ":" + summaryView.getText().toString());

						} else {
							summaryView.setVisibility(View.GONE);
							((Search) activity).clearedFilters.put(tempKeyMax, viewName);
							// no range selected: drop the undriven flag
							if ("kilometers".equalsIgnoreCase(key)) {
								((Search) activity).searchParams.remove("undriven");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((Search) activity).runSearchCounter();
			}
		});
	}

	/**
	 * Turns an array of {id, name} objects into the wheel lists. Example with ids 10, 20, 30:
	 * values becomes [-1, 10, 20, 30, -1], minLabels [Min, 10, 20, 30] and maxLabels [10, 20, 30,
	 * Max], so max position 3 maps to values index 4, the open upper end.
	 */
	public final void loadOptions(JSONArray result) throws JSONException {

		values = new ArrayList();
		labels = new ArrayList();

		for (int i = 0; i < result.length(); i++) {
			Object value = result.getJSONObject(i).get("id");
			String label = result.getJSONObject(i).getString("name");
			values.add(value);
			labels.add(label);
		}

		if ("batteryCapacity".equalsIgnoreCase(apiKeyName) || "electricRange".equalsIgnoreCase(apiKeyName)) {
			String unit = "kWh";
			if ("batteryCapacity".equalsIgnoreCase(apiKeyName)) {
				unit = "kWh";
			} else {
				unit = "km";
			}

			// For batteryCapacity and electricRange a stored bound missing from the list is added
			// with a unit label: above the last value it is appended, otherwise it goes before the
			// first larger value. With capacity ids ending 100, 150, 200 and a minimum of 120,
			// "120 kWh" is inserted before 150; a minimum of 100 finds 150 first, is already
			// present and is not added.
			if (("" + currentMin).trim().length() > 0 && Double.parseDouble(currentMin + "") >= 0 ) {
				if (Double.parseDouble(currentMin + "") > Double.parseDouble(values.get(values.size() - 1).toString())) {
					values.add(currentMin);
					labels.add(currentMin + " " + unit);
				} else {
					for (int k = 0; k < values.size(); k++) {
						if (Double.parseDouble(currentMin + "") < Double.parseDouble(values.get(k).toString())) {
							if (!values.contains(currentMin)) {
								values.add(k, currentMin);
								labels.add(k, currentMin + " " + unit);
							}
							break;
						}
					}
				}
			}

			if (("" + currentMax).trim().length() > 0 && Double.parseDouble(currentMax + "") >= 0 ) {
				if (Double.parseDouble(currentMax + "") > Double.parseDouble(values.get(values.size() - 1).toString())) {
					values.add(currentMax);
					labels.add(currentMax + " " + unit);
				} else {
					for (int k = 0; k < values.size(); k++) {
						if (Double.parseDouble(currentMax + "") < Double.parseDouble(values.get(k).toString())) {
							if (!values.contains(currentMax)) {
								values.add(k, currentMax);
								labels.add(k, currentMax + " " + unit);
							}
							break;
						}
					}
				}
			}
		}
		// Placeholders are added after any inserted bounds, so -1 sits at index 0 and at addPos,
		// the new last index.
		values.add(0, -1);
		labels.add(0, activity.getResources().getString(R.string.lblMinLimit));
		int addPos = values.size();
		values.add(addPos, -1);
		labels.add(addPos, activity.getResources().getString(R.string.lblMaxLimit));

		// Index 0 goes only to the min list and addPos only to the max list; every other label
		// goes to both, with the max list shifted down by one.
		for (int i = 0; i < values.size(); i++) {
			if (i==0) {
				this.minLabels.add(i, labels.get(i).toString());
			} else if (i == addPos) {
				this.maxLabels.add((i-1), labels.get(i).toString()); // max field at last
			} else {
				this.minLabels.add(i, labels.get(i).toString());
				this.maxLabels.add((i-1), labels.get(i).toString());
			}
		}
		refreshWheels();
	}

	public final void refreshWheels() {
		if (minLabels != null) {
			minWheel.setWheelData(minLabels);
			maxWheel.setWheelData(maxLabels);
			// The min wheel uses the values index directly; without a stored minimum it starts on
			// the limit entry at 0.
			if (("" + currentMin).trim().length() > 0 && Double.parseDouble(currentMin + "") >= 0 ) {
				int selecoption;
				if ("engineSize".equalsIgnoreCase(apiKeyName) || "acceleration".equalsIgnoreCase(apiKeyName)) {
					selecoption = values.indexOf(Double.parseDouble(currentMin + ""));
				} else {
					selecoption = values.indexOf(currentMin);
				}
				if (selecoption < 0) {
					if ("batteryCapacity".equalsIgnoreCase(apiKeyName) || "electricRange".equalsIgnoreCase(apiKeyName)) {
						for (int k = 0; k < values.size(); k++) {
							if (Double.parseDouble(currentMin + "") < Double.parseDouble(values.get(k).toString())) {
								break;
							}
						}
					}
				}
				minWheel.setSelection(selecoption);
			} else {
				minWheel.setSelection(0);
			}

			if ("mfgYear".equalsIgnoreCase(apiKeyName)) {
				// Year wheels attach syncWheelRangesWithPlaceholder, all other keys
				// syncWheelRanges, each given the opposite wheel's label list.
				minWheel.setOnWheelItemSelectedListener((position, o) -> syncWheelRangesWithPlaceholder(minWheel, maxLabels, false));
			} else {
				minWheel.setOnWheelItemSelectedListener((position, o) -> syncWheelRanges(minWheel, maxLabels));
			}

			if (maxLabels != null) {
				try {
					if ("mfgYear".equalsIgnoreCase(apiKeyName)) {
						// A year maximum is selected at its values index because year lists have
						// no offset; a missing or non-positive maximum selects the limit entry at
						// 0.
						if (Double.parseDouble(currentMax + "") > 0) {
							int selecoption = values.indexOf(currentMax);
							if (selecoption < maxWheel.getWheelCount()) {
								maxWheel.setSelection(selecoption);
							} else {
								maxWheel.setSelection(0);
							}
						} else {
							maxWheel.setSelection(0);
						}

						maxWheel.setOnWheelItemSelectedListener((position, o) -> syncWheelRangesWithPlaceholder(maxWheel, minLabels, false));
					} else {
						if (("" + currentMax).trim().length() > 0  && Double.parseDouble(currentMax + "") >= 0) {
							int selecoption;
							if ("engineSize".equalsIgnoreCase(apiKeyName) || "acceleration".equalsIgnoreCase(apiKeyName)) {
								selecoption = values.indexOf(Double.parseDouble(currentMax + ""));
							} else {
								selecoption = values.indexOf(currentMax);
							}
							// Subtracting one converts a values index to a max wheel position, for
							// example values index 2 (id 20 above) becomes position 1.
							maxWheel.setSelection(selecoption-1);
						} else {
							// Without a stored maximum the max wheel starts on its last entry, the
							// "no upper limit" label.
							maxWheel.setSelection(maxWheel.getWheelCount() -1);
						}
						maxWheel.setOnWheelItemSelectedListener((position, o) -> syncWheelRanges(maxWheel, minLabels));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			((Search) activity).progressView.setVisibility(View.GONE);
			((Search)activity).filterLayout2.setVisibility(View.GONE);
		}
	}

}
