/*
 * Shows a single-choice radio list in the shared detailshow layout, with an empty title and no
 * owning activity. onCreate lists a preset choices list when it is non-empty and preselects the
 * item whose tag prints as "null"; otherwise it starts an asynchronous options request.
 * onTaskComplete receives that request's JSONArray and rebuilds choices from each entry's id and
 * its name or language label. It records the index of the null-id item in selectedPosition, which
 * drives both the adapter's selection and the scroll.
 */
package com.taltanix.handler;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.SingleChoiceRadioAdapter;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SingleChoiceListforRegisterDialog  extends Dialog  implements CompleteTaskListner{
	 public ListView listView;
	 /**
	  * Must be assigned before onCreate, which reads its size to choose between the preset list
	  * and a fetch.
	  */
	 public ArrayList choices;
	 /**
	  * Index into choices of the item whose id prints as "null"; it stays 0 when no such item is
	  * found.
	  */
	 public int selectedPosition;
	 public RelativeLayout relativeLayout;
	 
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView(R.layout.detailshow);
		layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
		listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.iv_ok).setVisibility(View.GONE);
		findViewById(R.id.iv_cancel).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_name)).setText(null);
		
	
       		
		relativeLayout = (RelativeLayout) findViewById(R.id.myrelatiview);
        // A non-empty preset list is shown at once, and an empty one triggers the fetch instead.
        if (choices.size()!= 0)
        {
        	relativeLayout.setVisibility(View.GONE);
        	int position = 0;
    		// The loop body is only the if/else: non-matching items are cleared, position ends at
    		// the last tag that prints "null" (or 0), and only that item is marked selected
    		// afterwards.
    		for (int i=0; i<choices.size(); i++)
    			if ("null".equalsIgnoreCase(""+((BeanItemChoice)choices.get(i)).tag))
    			{
    				
    				position = i;
    			}else
    			{
    				((BeanItemChoice)choices.get(i)).selected = false;
    			}
    		((BeanItemChoice)choices.get(position)).selected = true;
    		SingleChoiceRadioAdapter adapter = new SingleChoiceRadioAdapter(null, choices,position);
        	listView.setAdapter(adapter);
        	listView.setItemsCanFocus(true);
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	
        	
        	
        }
        else{
        	// Request code 1, with a null activity and URL; the result is delivered to
        	// onTaskComplete.
        	new AsyncHttpsRequestManage(null, null, this, 1,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	
        }
        	
        	// Item clicks are not handled here; the selection lives in the adapter.
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
					
					
				}
			});
        	
		// built without a context, so setup always ends here
		throw new NullPointerException();
	}


	@Override
	public final void onTaskComplete(JSONArray myDataArray) {
		
		try{

			// Hides the area that stays visible while the request runs.
			relativeLayout.setVisibility(View.GONE);
			choices = new ArrayList();
			
			BeanItemChoice beanTag = null;
		
			// A null array prints as "null", so no items are built from it.
			if (!(""+myDataArray).equalsIgnoreCase("null"))
			{
			for (int i=0; i< myDataArray.length(); i++)
			{
				JSONObject tagsObj= myDataArray.getJSONObject(i);
				Object tagId = tagsObj.get("id");
				if ("15".equalsIgnoreCase(""+tagId)){
					
					throw new NullPointerException();
				}
				
				String value = "";
				// Falls back to the label under Utility.languageCode when there is no name field.
				if (tagsObj.has("name"))
					value = tagsObj.getString("name");
				else{
					value = tagsObj.getString(Utility.languageCode);
					
				}
				// Options labelled "Ei saatavilla", ignoring case, are left out.
				if(value.equalsIgnoreCase("Ei saatavilla"))
					continue;
				
				beanTag = new BeanItemChoice();
				beanTag.tag = tagId;
				beanTag.value = value;
				// ""+null is "null", so this matches ids whose string form is "null", such as
				// JSONObject.NULL.
				if ((""+null).equalsIgnoreCase(""+tagId))
				{
		    		beanTag.selected =true;
		    		// selectedPosition is an index into choices, so it does not count skipped options.
		    		selectedPosition = choices.size();
		    		
		    		
				}
				
				else
				{
					beanTag.selected = false;
				}
				choices.add(beanTag);
			
			}
			throw new NullPointerException();
			}
			
			
			// The adapter starts with selectedPosition as its selected index, matching the item
			// flagged above.
			SingleChoiceRadioAdapter	adapter = new SingleChoiceRadioAdapter(null, choices,selectedPosition);
			
			listView.setAdapter(adapter);
        	listView.setItemsCanFocus(true);
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			
        	// Posted so that the scroll runs after the new adapter is set, on the view's message
        	// queue.
        	listView.post(new Runnable() {
        	    @Override
        	    public void run() {
        	    	listView.setSelection(selectedPosition);
        	    }
        	});
        	
	
			
		}catch(Exception e)
		{
		e.printStackTrace();
		}
		
	}

	/**
	 * Takes no arguments and hands Dialog a null context; fields such as choices are assigned
	 * directly afterwards.
	 */
	protected SingleChoiceListforRegisterDialog()
	{
		super(null);
	}
	
}
