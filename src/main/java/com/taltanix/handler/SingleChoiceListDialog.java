/*
 * Shows a single-choice radio list for one filter of the Search activity and writes the picked
 * option back into that activity's search state. The constructor reads the title, filter key and
 * options endpoint name from JSON in the anchoring TextView's tag, then finds the current value in
 * Search.searchParams. onCreate either lists the passed-in choices or requests options from
 * Url.optionsUrl, and onTaskComplete builds the list when they arrive. On a dismiss that is not a
 * cancel, the chosen item's tag updates searchParams, clearedFilters, hiddenFilters and
 * englishParams and reruns the counter; for the tags key it starts SearchResult instead.
 */
package com.taltanix.handler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltanix.main.Search;
import com.taltanix.main.SearchResult;
import com.taltanix.models.BeanItemChoice;
import com.taltanix.util.AsyncHttpsRequestManage;
import com.taltanix.util.CompleteTaskListner;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.SingleChoiceRadioAdapter;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SingleChoiceListDialog extends Dialog implements CompleteTaskListner {

	/**
	 * Its tag holds the JSON configuration, and after a non-cancelled dismiss its text shows the
	 * chosen label.
	 */
	public final TextView textView;
	public ListView listView;
	/**
	 * Holds BeanItemChoice items; onTaskComplete replaces it with the fetched list, and the
	 * dismiss handler indexes it with adapter.selectedIndex.
	 */
	public ArrayList choices;
	public SingleChoiceRadioAdapter adapter;
	/**
	 * Key in searchParams that this dialog edits; "qsortopt", "postedBy" and "tags" take their own
	 * branches in the constructor and the dismiss handler.
	 */
	public String filterKey = "";
	public String title = "";
	public final Activity activity;
	/**
	 * A non-blank value makes onCreate fetch the options; "tag" also turns on sorting, leaves out
	 * the leading kaikki entry and builds a tag-mode adapter.
	 */
	public String apiKeyName = "";
	/**
	 * Set only by the Cancel action and read by the dismiss listener, so a cancel discards the
	 * selection; onCreate resets it to false.
	 */
	public boolean cancelled;
	public RelativeLayout relativeLayout;
	/**
	 * Compared against each choice's tag with both == and equals, so the same boxed id or an equal
	 * value counts as a match.
	 */
	public Object selectedValue = "";

	/**
	 * The activity must be a Search because every search-state access casts it. Any failure while
	 * reading the tag JSON is printed and leaves the fields at their defaults.
	 */
	public SingleChoiceListDialog(Activity activity, int themeResId, TextView textView,
			ArrayList choices) {
		super(activity,themeResId);
		
		this.activity=activity;
		
		this.choices=choices;
		this.textView = textView;
		
		
	
		try {
			// A missing tag throws here, and the catch below then leaves title, filterKey and
			// apiKeyName empty.
			JSONObject tagObj = new JSONObject(textView.getTag().toString());
			title = tagObj.getString("title");
			filterKey = tagObj.optString("jObjectkey");
			apiKeyName = tagObj.optString("apikeyname", "");
			if ("qsortopt".equalsIgnoreCase(filterKey))
			{
				// Encodes the current sort as sortOrder + "##" + sortBy, for example
				// "desc##viewCount"; the dismiss handler splits it back at "##".
				selectedValue = ((Search)activity).searchParams.
						getString("sortOrder") + "##" 
						+ ((Search)activity).searchParams.getString("sortBy");
				
			}
			else if("postedBy".equalsIgnoreCase(filterKey) 
					&& ((Search)activity).searchParams.has("isVerified") 
					&& ((Search)activity).searchParams.getString("isVerified").equalsIgnoreCase("true")) {
				// Verified posters are stored as a separate isVerified parameter, so the postedBy
				// choice whose tag is "isVerified" is preselected.
				selectedValue = "isVerified";
			}
			else if (((Search)activity).searchParams.has(filterKey)) {
				
				// For the "tag" endpoint selectedValue stays "", so no option is preselected from
				// searchParams.
				if (!apiKeyName.equalsIgnoreCase("tag")) {
					selectedValue = ((Search)activity).searchParams.get(filterKey);
				}
			} else
			{
				// -1 equals the tag of the kaikki entry that onTaskComplete puts first, and the
				// dismiss handler treats a negative number as clearing the filter.
				selectedValue = -1;
			}
			
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contentView(R.layout.detailshow);
		layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
		
		
        
        listView = (ListView) findViewById(R.id.listView);
        // The layout's own OK and cancel icons are hidden; the dialog's positive and negative
        // actions set below are used instead.
        findViewById(R.id.iv_ok).setVisibility(View.GONE);
		findViewById(R.id.iv_cancel).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_name)).setText(this.title);
      
		
		relativeLayout = (RelativeLayout) findViewById(R.id.myrelatiview);
		if (apiKeyName!= null && apiKeyName.trim().length()> 0)
		{
			String url = Url.optionsUrl + apiKeyName;			
			
			// Request code 1; the JSONArray result comes back through onTaskComplete, and
			// relativeLayout stays visible until that method hides it.
			new AsyncHttpsRequestManage(activity, url, this, 1,false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else
		{
			relativeLayout.setVisibility(View.GONE);
			int position = 0;
			// The loop body is only the if/else; the adapter setup below runs once, after the
			// loop. position ends at the last matching index, or 0 when nothing matches.
			for (int i=0; i<choices.size(); i++)
				if (selectedValue == ((BeanItemChoice)choices.get(i)).tag 
				|| selectedValue.equals(((BeanItemChoice)choices.get(i)).tag))
				{
					((BeanItemChoice)choices.get(i)).selected = true;
					position = i;
				}else
				{
					((BeanItemChoice)choices.get(i)).selected = false;
				}
				// The adapter starts with position as its selected index; the dismiss handler
				// later reads adapter.selectedIndex.
				adapter = new SingleChoiceRadioAdapter(activity, choices,position);
				listView.setAdapter(adapter);
	        	listView.setItemsCanFocus(true);
	        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        	
	        	final int selection = position;
	        	try{
	        	// Posted to the view's message queue, so the scroll to the selected row runs after
	        	// onCreate has returned.
	        	listView.post(new Runnable() {
	        	    @Override
	        	    public void run() {
	        	    	listView.setSelection(selection);
	        	    }
	        	});
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
		}
        	// Clicks are not handled here; only the adapter's selectedIndex is read when the
        	// dialog closes.
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					
					
				}
			});
        
        cancelled = false;
        
		// The "tags" key gets no OK action, so only Cancel is added for it.
		if (!filterKey.equalsIgnoreCase("tags")) {
			positiveAction(activity.getString(R.string.ok));
			positiveActionClickListener(
				new View.OnClickListener() 
				  {
							@Override
							public void onClick(View v) {
								// Dismissing while cancelled is still false makes the dismiss
								// listener apply the current selection.
								dismiss();
								
							}
						});
			
		}
    	
        negativeAction(activity.getString(R.string.cancel));
		negativeActionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must be set before dismiss, because the dismiss listener reads it.
					cancelled = true;
					
					dismiss();
					
				}
		});
        	
        // Runs on every dismissal, but applies the selection only when not cancelled and
        // adapter.selectedIndex lies within choices.
        setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				
				if (!cancelled && adapter != null && adapter.selectedIndex >= 0
						&& adapter.selectedIndex < choices.size())
				{
					textView.setVisibility(View.VISIBLE);
					
					selectedValue = ((BeanItemChoice)choices.get(adapter.selectedIndex)).tag;
					
					if (filterKey.equalsIgnoreCase("tags"))
					{
						JSONObject obj = new JSONObject();
						// The tag is parsed as an int: tag 7 asks for results sorted by viewCount
						// descending, and any other tag n gives {"tags":[n]}.
						if (Integer.parseInt(selectedValue+"") == 7)
						{
							try{
								obj.put("sortBy", "viewCount");
								obj.put("sortOrder", "desc");
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}else
						{
							JSONArray ar = new JSONArray();
							ar.put(selectedValue);
								try{
									obj.put(filterKey, ar);
								}catch(Exception e)
								{
									e.printStackTrace();
								}
						}
						
						String hdrtagname = ((BeanItemChoice)choices.get(adapter.selectedIndex)).value;
						Search search = (Search)activity;
						// Without a network, only a toast is shown and no result screen opens.
						if (!InternetConnectionChangeReceiver.isNetworkAvailable())
						{
							Context applicationContext = search.getApplicationContext();
							Toast.makeText(applicationContext, search.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}else
						{
							Intent intent = new Intent();
							intent.setClass(search, SearchResult.class);
							// The JSON object is passed as its string form.
							intent.putExtra("search_url", "" + obj);
							intent.putExtra("classname", "ResultsForTags");
							intent.putExtra("removeFastLane", true);
							intent.putExtra("item_list_name", "Listaussivu");
							intent.putExtra("hdrtagname", hdrtagname);
							search.startActivity(intent);
						}
					}else
					{
						try {
							
							// A negative numeric tag, such as the -1 kaikki entry, removes the
							// filter and stores "" under the key in the three label maps.
							if (selectedValue instanceof Number && 
									Double.parseDouble(selectedValue+"") < 0) 
							{
								((Search)activity).searchParams.remove(filterKey);
								((Search)activity).clearedFilters.put(filterKey, "");
								((Search)activity).hiddenFilters.put(filterKey,"");
								((Search)activity).englishParams.put(filterKey,"");
								
								
							} else if(filterKey.equalsIgnoreCase("qsortopt")){
								
								
								// For example "desc##viewCount" becomes sortOrder "desc" and
								// sortBy "viewCount", and the combined string is saved as the
								// user's sort option.
								String[] values = selectedValue.toString().split("##");
								((Search)activity).searchParams.put("sortOrder", values[0]);
								((Search)activity).searchParams.put("sortBy", values[1]);
								Utility.saveUserSortOption(selectedValue+"");
								
							} else if("isVerified".equalsIgnoreCase(selectedValue+"")) {
								
								((Search)activity).searchParams.put("isVerified",true);
								((Search)activity).clearedFilters.put(filterKey, ((BeanItemChoice)choices.get(adapter.selectedIndex)).value);
							}
							else{
								
								((Search)activity).searchParams.put(filterKey, selectedValue);
								
								((Search)activity).clearedFilters.put(filterKey, ((BeanItemChoice)choices.get(adapter.selectedIndex)).value);
								
								((Search)activity).hiddenFilters.put(filterKey, ((BeanItemChoice)choices.get(adapter.selectedIndex)).value);
								((Search)activity).englishParams.put(filterKey, ((BeanItemChoice)choices.get(adapter.selectedIndex)).code);
								
							}
							
							textView.setVisibility(View.VISIBLE);
							// The chosen label is shown unless it equals the eivalia or kaikki
							// string; kaikki is still shown for roadWorthy, and otherwise the text
							// is cleared.
							if(!((Search)activity).getResources().getString(R.string.eivalia).equalsIgnoreCase(((BeanItemChoice)choices.get(adapter.selectedIndex)).value) 
									&& !((Search)activity).getResources().getString(R.string.kaikki).equalsIgnoreCase(((BeanItemChoice)choices.get(adapter.selectedIndex)).value))
							{
								textView.setText(((BeanItemChoice)choices.get(adapter.selectedIndex)).value);															
								
							} else if(((Search)activity).getResources().getString(R.string.kaikki).equalsIgnoreCase(((BeanItemChoice)choices.get(adapter.selectedIndex)).value) 
									&& filterKey.equalsIgnoreCase("roadWorthy")){
								textView.setText(((Search)activity).getResources().getString(R.string.kaikki));
							}
							else
							{
								textView.setText("");
							
							}
							// postedBy and isVerified are kept consistent: seller or dealer drop
							// isVerified and set fixed labels, isVerified drops the postedBy
							// entries, and any other value drops isVerified and the labels.
							if("postedBy".equalsIgnoreCase(filterKey))
							{
								if("seller".equalsIgnoreCase(selectedValue+"")) {
									
									((Search)activity).searchParams.remove("isVerified");
									((Search)activity).hiddenFilters.put(filterKey, "myyjä");
									((Search)activity).englishParams.put(filterKey, "Seller");
								}
								else if("dealer".equalsIgnoreCase(selectedValue+"")) {
									
									((Search)activity).searchParams.remove("isVerified");
									((Search)activity).hiddenFilters.put(filterKey, "liike");
									((Search)activity).englishParams.put(filterKey, "Dealer");
								}
								else if("isVerified".equalsIgnoreCase(selectedValue+"")) {
									
									((Search)activity).searchParams.remove(filterKey);
									((Search)activity).hiddenFilters.remove(filterKey);
									((Search)activity).englishParams.remove(filterKey);
								}
								else {
									
									((Search)activity).searchParams.remove("isVerified");
									((Search)activity).hiddenFilters.remove(filterKey);
									((Search)activity).englishParams.remove(filterKey);
								}
							}								
								
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
					((Search)activity).runSearchCounter();
					}
					
					
				}
				
			}
		});
		
		
		
	}

	
	/**
	 * Builds choices from the fetched array of objects that carry an id plus either a name or
	 * per-language labels, then installs the adapter and scrolls to the preselected row.
	 */
	@Override
	public final void onTaskComplete(JSONArray result) {
		
		try{

			relativeLayout.setVisibility(View.GONE);
			
			
			choices = new ArrayList();
			
			BeanItemChoice beanTag = new BeanItemChoice();
			int position = -1;
			// Lists not fed by the "tag" endpoint get a leading kaikki entry with tag -1,
			// preselected when selectedValue parses to a negative number.
			if (!"tag".equalsIgnoreCase(apiKeyName))
			{
				
	    		beanTag.value = activity.getResources().getString(R.string.kaikki);
	    		beanTag.position=-1;
	    		beanTag.tag = -1;
	    		if (Double.parseDouble(selectedValue+"") < 0 )
	    		{
	    			beanTag.selected =true;
	    			
	    		}
	    		
	    		
			}
			
			// A null result prints as "null", so the list then holds at most the kaikki entry.
			if (!(result+"").equalsIgnoreCase("null"))
			{
			for (int i=0; i< result.length(); i++)
			{
				JSONObject object = result.getJSONObject(i);
				Object id = object.get("id");
				
				String value = "";
				String codeValue = "";
				// With no name field, the label comes from the key Utility.languageCode, and the
				// "en" label becomes the code later stored in englishParams.
				if (object.has("name"))
				{
					value = object.getString("name");
					codeValue = object.getString("name");
				}
				else{
					value = object.getString(Utility.languageCode);
					codeValue = object.getString("en");
					
				}
				// Options whose label equals "Ei saatavilla", ignoring case, are left out, so
				// indexes count only the kept options.
				if(value.equalsIgnoreCase("Ei saatavilla"))
					continue;
				
				BeanItemChoice itemChoice = new BeanItemChoice();
				itemChoice.tag = id;
				itemChoice.value = value;
				itemChoice.code = codeValue;
					
				if (selectedValue == id || selectedValue.equals(id))
				{
					itemChoice.selected = true;
					
					// position is the index in choices before the "all" entry is added.
					position = choices.size();
				}
				else
				{
					itemChoice.selected = false;
				}
				choices.add(itemChoice);
			
			}
			}
			
			// Tag lists are sorted by label with case-sensitive String.compareTo, so position is
			// found again after the sort by comparing tag and selectedValue as strings.
			if (apiKeyName.equalsIgnoreCase("tag"))
			{
				Collections.sort(choices, new Comparator() {
					@Override
					public int compare(Object beanTagVO1, Object beanTagVO2) 
				    {   
						
					    return (((BeanItemChoice)beanTagVO1).value).compareTo(((BeanItemChoice)beanTagVO2).value);
					    
				    } 
				});
			
				for (int j=0; j<choices.size(); j++)
				{
				
					if ((selectedValue+"").equalsIgnoreCase(""+((BeanItemChoice)choices.get(j)).tag))
					{
						
						position = j;
						break;
					}
				}
				
			}
			
			
			// Putting kaikki at index 0 shifts every fetched item down by one, which is why the
			// adapter and the scroll use position + 1.
			if (!"tag".equalsIgnoreCase(apiKeyName))
				choices.add(0, beanTag);
			
			
			
			
			if (apiKeyName.equalsIgnoreCase("tag"))
			{
			
				// Built field by field rather than through the constructor; tagMode ends up true
				// and the adapter keeps a reference to this dialog.
				SingleChoiceRadioAdapter tagAdapter = new SingleChoiceRadioAdapter();
				tagAdapter.tagMode = false;
				tagAdapter.dialog = this;
				tagAdapter.items = choices;
				tagAdapter.selectedIndex = position + 1;
				tagAdapter.inflater = LayoutInflater.from(getContext());
				tagAdapter.activity = getOwnerActivity();
				tagAdapter.tagMode = true;
				adapter = tagAdapter;
				
			}
			else
			{
				// With no match, position is -1, so index 0 (kaikki) is selected; a match at
				// fetched index 2 becomes index 3.
				adapter = new SingleChoiceRadioAdapter(activity, choices,position + 1);
			}
			listView.setAdapter(adapter);
        	listView.setItemsCanFocus(true);
        	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			
        	final int selection = position;
        	listView.post(new Runnable() {
        	    @Override
        	    public void run() {
        	    	// Uses the same +1 offset as the adapter's selected index.
        	    	listView.setSelection(selection+1);
        	    }
        	});
        	
	
			
		}catch(Exception e)
		{
		e.printStackTrace();
		}
		
	}
	

}
