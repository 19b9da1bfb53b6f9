/*
 * Shows a month wheel and a year wheel for one date field of the post form named by the layout's
 * tag, and writes the choice back into the activity's formData. The constructor reads sketchTag
 * and name_fi from the tag and resets the shared static lists; onCreate fills those lists with a
 * placeholder value 0 at index 0, loads them into the wheels and preselects any stored month and
 * year. Tapping OK, pressing back or cancelling the dialog stores or clears sketchTag plus Month,
 * Year and their _name keys, updates the row's text, sends the values through submitPost and
 * dismisses. syncWheels keeps the wheels paired so a month never stays chosen without a year.
 */
package com.taltanix.handler;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltanix.main.AdNewPostActivity;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.TextView;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectAdspostDlg extends TaltaNixDialog {
	public Button cancelButton, okButton2;
	public String sketchTag = "";
	public String nameFi;
    public TextView resultView;
    public LinearLayout mainLayout;
    /**
     * Static, so all instances share one set; the constructor replaces them, and index 0 always
     * holds the placeholder value 0.
     */
    public  static ArrayList monthValues, yearValues;
    public  static ArrayList monthLabels, yearLabels;
    /**
     * Both stay null unless list building in onCreate completes; the OK handler and wheel setup
     * test for that.
     */
    public  static String monthNames[];
    public  static String yearNames[];
    public final RelativeLayout postLayout;
    
    public final AdNewPostActivity activity2;

	public InspectAdspostDlg (AdNewPostActivity activity, RelativeLayout myrelatiview) {
		super(activity, R.layout.wheeldialog);
		this.activity2 = activity;
		monthValues = new ArrayList();
		monthLabels = new ArrayList();
		yearValues = new ArrayList();
		yearLabels = new ArrayList();
		this.postLayout = myrelatiview;
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or touching outside runs the OK path, so the current selection is still
				// saved and submitted.
				okButton2.performClick();
			}
		});
		try {
			// A missing key throws and is only logged; sketchTag then stays empty, and nameFi
			// stays null for any key not read.
			JSONObject jsonKey = (JSONObject) myrelatiview.getTag();
			sketchTag = jsonKey.getString("sketchTag");
			nameFi = jsonKey.getString("name_fi");
		} catch (JSONException e){
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		
        mainLayout = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        
        Button b= new Button(activity2);
        b.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        b.setVisibility(View.GONE);	
        mainLayout.addView(b);
        
        // Found in the form row passed in, not in the dialog, so it shows the choice on the form
        // itself.
        resultView = (com.rey.material.widget.TextView) postLayout.findViewById(R.id.tvncsbttl);
        // Reset so that a failure while building the lists leaves them null and skips the wheel
        // setup below.
        monthNames = null;
        yearNames = null;
        
        ((android.widget.TextView) findViewById(R.id.wheel_name)).setText(nameFi);
        
        okButton2 = (Button) findViewById(R.id.iv_ok);
        okButton2.setTypeface(Utility.fontTypeface);
        okButton2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        
        //Handle back button click
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okButton2.performClick();
			}
		});
        
        okButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				JSONObject json = new JSONObject();
				// Taps during a scroll do nothing, so an unsettled wheel position is never saved.
				if (!minWheel.isScrolling() && !maxWheel.isScrolling()) {
			        if (monthNames != null && yearNames != null) {
			        	// Accepted when both are at the placeholder or a year is chosen; a month
			        	// with no year returns and keeps the dialog open.
			        	if (minWheel.getCurrentPosition()==0 && maxWheel.getCurrentPosition()==0 ||
			        			maxWheel.getCurrentPosition()>0) {	
				        	int m = (Integer) monthValues.get(((WheelView) findViewById(R.id.p1)).getCurrentPosition());
				        	int y = (Integer) yearValues.get(((WheelView) findViewById(R.id.p2)).getCurrentPosition());
				        	// Both placeholders mean the field is cleared, including the name keys
				        	// and the row text.
				        	if (m == 0 && y == 0) {
			    				activity2.formData.remove(sketchTag + "Year");
			    				activity2.formData.remove(sketchTag + "Year_name");
			    				
			    				activity2.formData.remove(sketchTag + "Month");
			    				activity2.formData.remove(sketchTag + "Month_name");
			    				
			    				activity2.formData.remove(sketchTag + "_name");
			    				resultView.setText("");
			    				resultView.setVisibility(View.GONE);
			        			
			    				// For inspection fields an empty date means the car counts as too
			    				// new for inspections.
			    				if (sketchTag.contains("Inspection")) {
			    					try {
			    						activity2.formData.put("tooNewForInspections", true);
			    						json.put("tooNewForInspections", true);
									} catch (JSONException e) {
										e.printStackTrace();
									}
			    					activity2.fillBasicInfoSection();
								}
				        	} else {
			        			// Month position 3 with year position 1 gives the third month
			        			// label, " - ", then the first year label; a missing part becomes
			        			// an empty string.
			        			resultView.setText((m != 0 ? monthNames[((WheelView) findViewById(R.id.p1)).getCurrentPosition()] : "") +
			        					" - " + (y != 0 ? yearNames[((WheelView) findViewById(R.id.p2)).getCurrentPosition()] : ""));
			        			resultView.setVisibility(View.VISIBLE);
			        			try {
				        			if (m != 0) {
				        				activity2.formData.put(sketchTag + "Month", monthValues.get((((WheelView) findViewById(R.id.p1)).getCurrentPosition())));
				        				activity2.formData.put(sketchTag + "Month_name", "" + monthLabels.get((((WheelView) findViewById(R.id.p1)).getCurrentPosition())));
				        			} else {
			    						activity2.formData.remove(sketchTag + "Month");
			    						activity2.formData.remove(sketchTag + "Month_name");
									}
				        			if (y != 0) {
				        				activity2.formData.put(sketchTag + "Year", yearValues.get((((WheelView) findViewById(R.id.p2)).getCurrentPosition())));
				        				activity2.formData.put(sketchTag + "Year_name", yearLabels.get((((WheelView) findViewById(R.id.p2)).getCurrentPosition())));
				        			} else {
			    						activity2.formData.remove(sketchTag + "Year");
			    						activity2.formData.remove(sketchTag + "Year_name");
									}
			        			} catch (Exception e) {
									e.printStackTrace();
								}
			        			// Only set when a value is stored, not when the field is cleared.
			        			activity2.isDraftSaved = true;
			        			
			        			if (sketchTag.contains("Inspection")) {
			        				try {
                						activity2.formData.put("tooNewForInspections", false);		        				
										json.put("tooNewForInspections", false);
									} catch (Exception e) {
										e.printStackTrace();
									}
			        				activity2.fillBasicInfoSection();
			        			}
							}			        		
			        	} else {
			        		return;
			        	}
			        }
				
					// Month and year are always sent, null when unset
					try {
						// Both keys are always sent, as JSON null unless formData now holds a
						// value.
						json.put(sketchTag + "Month", JSONObject.NULL);
						json.put(sketchTag + "Year", JSONObject.NULL);
						if (activity2.formData.has(sketchTag + "Month")) {
	    					json.put(sketchTag + "Month", activity2.formData.get(sketchTag + "Month"));
	    				}
						if (activity2.formData.has(sketchTag + "Year")) {
	    					json.put(sketchTag + "Year", activity2.formData.get(sketchTag + "Year"));
	    				}

	            	} catch (Exception e) {
	            		e.printStackTrace();
					}

		        	// Drops any validation error recorded for this field, since it was just
		        	// edited.
		        	if (activity2.fieldErrors != null) {
	    				activity2.fieldErrors.remove(sketchTag);
	    			}
	    			
					activity2.submitPost(json);
					activity2.inspectDialog.dismiss();
				}
			}
		});
        
        
        cancelButton=(Button) findViewById(R.id.iv_cancel);
        cancelButton.setTypeface(Utility.fontTypeface);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dismiss does not fire the cancel listener, so this closes without saving or
				// submitting.
				activity2.inspectDialog.dismiss();
			}
		});
        
        container = (RelativeLayout) findViewById(R.id.myrelatiview);        
        
        try {        	
        	Calendar calender = Calendar.getInstance();			
			int thisYear = calender.get(Calendar.YEAR);
			String[] monthNameArray = activity2.getResources().getStringArray(R.array.monthname_array);
			
			//Adding the years down to 1901 for first registration, otherwise only the last five
			if(sketchTag.startsWith("firstRegistration")){
				// First registration offers next year down to 1901; for a current year Y that is
				// Y+1, Y, and so on to 1901.
				for (int i = thisYear+1; i >= 1901; i--) {
				   yearValues.add(i);
				   yearLabels.add(i+"");
				} 
			}else{
				// Other fields offer only five years: the current year Y down to Y-4.
				for (int i=thisYear; i > thisYear-5; i--) {
					yearValues.add(i);
					yearLabels.add(i+"");
				} 
			}
			
			//adding all the months
			for (int i=1; i<=12; i++) {
				monthValues.add(i);
				// The label array is zero-based, so month i takes entry i-1.
				monthLabels.add(monthNameArray[i-1]);
			}
			
			findViewById(R.id.tvminmaxtxt).setVisibility(View.GONE);
			
			// Prepending the placeholders shifts every entry up by one, so a month's wheel
			// position equals its month number.
			yearValues.add(0, 0);
			yearLabels.add(0, activity2.getString(R.string.YearDef));
			
			monthValues.add(0, 0);
			monthLabels.add(0, activity2.getString(R.string.MonthDef));
			
			String checkString = " ";
			if (!monthValues.equals(checkString)){
				monthNames = new String[monthValues.size()];
				yearNames = new String[yearValues.size()];
				for (int i=0; i<monthValues.size(); i++) {
					monthNames[i] = (String)monthLabels.get(i);
				}
				for (int i=0; i<yearValues.size(); i++) {
					yearNames[i] = (String)yearLabels.get(i);
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if (monthNames != null) {
			minWheel.setWheelData(Arrays.asList(monthNames));
			maxWheel.setWheelData(Arrays.asList(yearNames));
			try {
				if(activity2.formData.has(sketchTag + "Month") && !TextUtils.isEmpty(activity2.formData.getString(sketchTag + "Month").trim()) && !activity2.formData.getString(sketchTag + "Month").equalsIgnoreCase("null")){
        			// Works because month positions match month numbers; a blank value or the text
        			// "null" selects the placeholder.
        			minWheel.setSelection(Integer.parseInt(activity2.formData.getString(sketchTag + "Month")));
        		 } else {
        			 minWheel.setSelection(0); 
        		 }
			}catch(Exception e){
				e.printStackTrace();
			}
			minWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
				@Override
				public void onItemSelected(int position, Object item) {
					syncWheels(minWheel);
				}
			});
			if (yearNames != null) {
				try{
	        		if(activity2.formData.has(sketchTag + "Year") && !activity2.formData.getString(sketchTag + "Year").trim().equalsIgnoreCase("0") && !TextUtils.isEmpty(activity2.formData.getString(sketchTag + "Year").trim()) && !activity2.formData.getString(sketchTag + "Year").equalsIgnoreCase("null")){
	        			// Years are looked up by label, since year positions do not follow the
	        			// year numbers.
	        			maxWheel.setSelection(yearLabels.indexOf(activity2.formData.getString(sketchTag + "Year")));
	        		 } else {
	        			 maxWheel.setSelection(0); 
	        		 }
				}catch(Exception e){
					e.printStackTrace();
				}
				maxWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
					@Override
					public void onItemSelected(int position, Object item) {
						syncWheels(maxWheel);
					}
				});
			}
			// Hidden only after the wheels are set up, when monthNames exists.
			container.setVisibility(View.GONE);
		}
	}
	
	// Keeps the month and year wheels consistent: choosing one preselects the other, clearing one clears the other
	public void syncWheels (WheelView senderWheel) {
		if (senderWheel.equals((WheelView) findViewById(R.id.p1))) {
			// Choosing a month while the year is on the placeholder moves the year to position 2,
			// the second year in the list; clearing the month clears the year.
			if (((WheelView) findViewById(R.id.p1)).getCurrentPosition() > 0 && 
					((WheelView) findViewById(R.id.p2)).getCurrentPosition() == 0) {
				((WheelView) findViewById(R.id.p2)).setSelection(2);
			} else if (((WheelView) findViewById(R.id.p1)).getCurrentPosition() == 0) {
				((WheelView) findViewById(R.id.p2)).setSelection(0);
			}
		} else {
			// Choosing a year while the month is on the placeholder selects position 1, the first
			// month; clearing the year clears the month.
			if (((WheelView) findViewById(R.id.p2)).getCurrentPosition() > 0 && 
					((WheelView) findViewById(R.id.p1)).getCurrentPosition() == 0) {
				((WheelView) findViewById(R.id.p1)).setSelection(1);
			} else if (((WheelView) findViewById(R.id.p2)).getCurrentPosition() == 0) {
				((WheelView) findViewById(R.id.p1)).setSelection(0);
			}
		}
	}
}
