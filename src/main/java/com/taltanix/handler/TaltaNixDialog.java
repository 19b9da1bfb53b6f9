/*
 * A centered dialog with two wheel pickers for a lower and an upper bound, where a change on one
 * wheel narrows the other wheel's items through syncWheelRanges or syncWheelRangesWithPlaceholder.
 * The constructor looks up the wheels, container and button in the dialog's layout, loads both
 * wheels with the same two limit labels, and wires the positive and negative actions. Callers pass
 * the wheel that changed and the full ordered value list. The other wheel's data is then replaced,
 * and its old selection is found again by its text.
 */
package com.taltanix.handler;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.ProgressView;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaltaNixDialog extends Dialog{
	public WheelView minWheel;
	public WheelView maxWheel;
	public RelativeLayout container;
	public Activity activity;
	/**
	 * The positive action clicks this button in code, so the click handler that a caller puts on
	 * it decides what OK does.
	 */
	public final Button okButton;
	/**
	 * Only the negative action sets this, just before it dismisses the dialog.
	 */
	public boolean confirmed=false;
	/**
	 * When this is non-null, onBackPressed calls it with a null view and skips the default back
	 * handling.
	 */
	public View.OnClickListener backClickListener;

	public TaltaNixDialog(Activity act, int style) {
		super(act);
		this.activity = act;
		// The style argument is passed as the content, so every findViewById below depends on the
		// layout it supplies.
		this.contentView(style);
		this.getWindow().setGravity(Gravity.CENTER);
		container = (RelativeLayout) this.findViewById(R.id.myrelatiview);
		ProgressView pb = (ProgressView) findViewById(R.id.myprogbar);
		this.minWheel=(WheelView) this.findViewById(R.id.p1);
		this.maxWheel=(WheelView) this.findViewById(R.id.p2);
		//Setting default items in the spinner on page load
		ArrayList<String> minSubTotal = new ArrayList<String>();
		ArrayList<String> maxSubTotal=new ArrayList<String>();
		maxSubTotal.add("-1");
		minSubTotal.add(this.activity.getResources().getString(R.string.lblMinLimit));
		maxSubTotal.size();
		maxSubTotal.add("-1");
		minSubTotal.add(this.activity.getResources().getString(R.string.lblMaxLimit));
		this.minWheel=(WheelView) this.findViewById(R.id.p1);
		this.minWheel.setWheelAdapter(new ArrayWheelAdapter(this.activity));
		this.minWheel.setWheelData(minSubTotal);
		this.maxWheel=(WheelView) this.findViewById(R.id.p2);
		this.maxWheel.setWheelAdapter(new ArrayWheelAdapter(this.activity));
		this.maxWheel.setWheelData(minSubTotal);
		okButton=(Button) this.findViewById(R.id.iv_ok);
		this.setOnCancelListener(new OnCancelListener() {
		@Override
			public void onCancel(DialogInterface arg0) {
				TaltaNixDialog.this.dismiss();
			}
		});
	
		positiveAction(activity.getString(R.string.ok));
		positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is ignored while either wheel is still scrolling; otherwise it is
				// forwarded to okButton.
				if(minWheel.isScrolling() || maxWheel.isScrolling())	
					return;
				okButton.performClick();
			}
		});
		negativeAction(activity.getString(R.string.cancel));
		negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmed = true;
				TaltaNixDialog.this.dismiss();
			}
		});

		
	}
	
	
	/**
	 * Makes the back key run the listener instead of cancelling the dialog.
	 */
	public final void setBackClickListener(View.OnClickListener listener) {
		this.backClickListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (backClickListener != null) {
			backClickListener.onClick(null);
		} else {
			super.onBackPressed();
		}
	}

/**
 * This is used to sync range in pairs 
 *@param view1 : the wheel whose selection changed
 *@param listToOper : Data 
 */
	public final void syncWheelRanges(WheelView view1,List<String> listToOper){

		ArrayList<String> records=new ArrayList<String>();
		// When the min wheel changed, the max wheel keeps the tail of listToOper from the selected
		// min onward. An unknown item or the lblValitse placeholder starts from 0, which offers
		// the whole list; for example, [10,20,30,40] with 20 selected gives [20,30,40].
		if(view1.equals(minWheel)){
	    	if(minWheel.getCurrentPosition()>=0){
		        int indexone=listToOper.indexOf(minWheel.getSelectionItem().toString());
		        if(indexone<0|| minWheel.getSelectionItem().toString()
		        		.equalsIgnoreCase(this.activity.getString(R.string.lblValitse))) 
		        	indexone=0;
		        for(int k=indexone;k<listToOper.size();k++){
		        	records.add(listToOper.get(k));
		        }
		        
		        // The max wheel's selection is read by text before its data is replaced; if that
		        // text is out of the new range, indexOf gives -1 and that is the value
		        // setSelection receives.
		        int maxInd=records.indexOf(maxWheel.getSelectionItem().toString());
		        maxWheel.setWheelData(records);
		        maxWheel.setSelection(maxInd);
	    	}
	        
		}else{
			// Any view other than minWheel is treated as the max wheel. The min wheel keeps the
			// head of the list up to the selected max, or up to the last index for an unknown item
			// or the placeholder. Walking down and then reversing restores ascending order, so 30
			// in [10,20,30,40] gives [10,20,30].
			if(maxWheel.getSelectionItem()!=null){
		        int indexone=listToOper.indexOf(maxWheel.getSelectionItem().toString());
		        if(indexone<0 || maxWheel.getSelectionItem().toString()
		        		.equalsIgnoreCase(this.activity.getString(R.string.lblValitse)))
		        	indexone=listToOper.size()-1;
		        for(int k=indexone;k>=0;k--){
		        	records.add(listToOper.get(k));
		        }
		        Collections.reverse(records);
		        int maxIndex=records.indexOf(minWheel.getSelectionItem().toString());
				minWheel.setWheelData(records);
				minWheel.setSelection(maxIndex);
			}
		}
	}

	/**
	 * Syncs the range of the paired wheel and, when the max wheel changed,
	 * puts a placeholder item at the top of the min wheel's data.
	 * @param view1 the wheel whose selection changed
	 * @param listToOper the full list of values
	 * @param asc true to use the "valitse" placeholder, false for the min limit label
	 */
	public final void syncWheelRangesWithPlaceholder(WheelView view1,ArrayList<String> listToOper,boolean asc){
		String tempStringOne;
		ArrayList<String> records=new ArrayList<String>();
		// The directions here are the reverse of syncWheelRanges: a min-wheel change gives the max
		// wheel the head of the list up to the selection, so 20 in [10,20,30,40] gives [10,20].
		if (view1.equals(this.minWheel)) {
			if (this.minWheel.getCurrentPosition() >= 0) {
				int indexone = listToOper.indexOf(this.minWheel.getSelectionItem().toString());
				if (indexone < 0 || this.minWheel.getSelectionItem().toString().equalsIgnoreCase(this.activity.getString(R.string.lblValitse))) {
					indexone = listToOper.size()-1;
				}
				for (int k = indexone; k >=0; k--) {
					records.add(listToOper.get(k));
				}
				Collections.reverse(records);
				// This is false only for an empty listToOper, because indexone then becomes -1 and
				// the loop adds nothing.
				if(records.size()>0){
					int maxIndex = records.indexOf(this.maxWheel.getSelectionItem().toString());
					this.maxWheel.setWheelData(records);
					this.maxWheel.setSelection(maxIndex);
				}
			}
		} else if (this.maxWheel.getCurrentPosition()>=0) {
			if(this.maxWheel.getSelectionItem()!=null){
			
			int indexone = listToOper.indexOf(this.maxWheel.getSelectionItem().toString());
			if (indexone < 0) {
				indexone = 0;
			}
			// The min wheel gets the tail of the list from the selected max onward, and an unknown
			// item starts it at 0.
			for (int k = indexone; k < listToOper.size(); k++) {
				records.add(listToOper.get(k));
			}
			// The placeholder is put first unless it is already there, so repeated syncs don't
			// stack it: asc uses lblValitse, otherwise lblMinLimit.
			if (asc) {
				tempStringOne = records.get(0);
				if (!tempStringOne.equalsIgnoreCase(this.activity.getResources().getString(R.string.lblValitse))) {
					records.add(0, this.activity.getResources().getString(R.string.lblValitse));
				}
			} else {
				tempStringOne = records.get(0);
				if (!tempStringOne.equalsIgnoreCase(this.activity.getResources().getString(R.string.lblMinLimit))) {
					records.add(0, this.activity.getResources().getString(R.string.lblMinLimit));
				}
			}
			if(records.size()>0){
				int maxIndex = records.indexOf(this.minWheel.getSelectionItem().toString());
				this.minWheel.setWheelData(records);
				this.minWheel.setSelection(maxIndex);
			}
		}
		}
	}
		
	}
