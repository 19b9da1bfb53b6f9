/*
 * Lets the user pick accessory filters and an and/or/not match mode, then hands both back to the
 * caller. The IDs already chosen arrive in the "allAccessdata" extra and are stored in
 * selectedAccessoryIds before GetaccessoriesTask starts. The task downloads the accessory groups
 * into adPosts and builds a switch row per option, checking those whose IDs are already selected.
 * Switch listeners then add or remove IDs in the same list. The back callback turns that list and
 * searchOption into result extras, so every exit path (back, home, done) returns the current
 * selection.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.taltanix.models.AcsrsFullObjAdPost;
import com.taltanix.util.AccessoriesCache;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAccesssories extends AppCompatActivity implements View.OnClickListener {
	public RelativeLayout loadingLayout;
	public LayoutInflater inflater;
	public LinearLayout itemsContainer;
	public RadioButton andRadio,orRadio,notRadio;
	/**
	 * Defaults to "and" and may be replaced by the "accessoriesCondition" extra. While the screen
	 * is open it is set from the tag of whichever radio button the user checks, and it is returned
	 * as "searchopt".
	 */
	public String searchOption = "and";
	/**
	 * IDs are kept as decimal strings so they compare equal to switch tags read back with
	 * getTag()+"" and to lookups built as ""+id.
	 */
	public ArrayList<String> selectedAccessoryIds = new ArrayList<>();
	/**
	 * Holds one entry per accessory group, added by the background task: adPostId holds the
	 * group's localized name and options holds its raw option array.
	 */
	public ArrayList<AcsrsFullObjAdPost>  adPosts = new ArrayList<>();
	/**
	 * Set together with firstCheckedLayout by the first row found pre-checked while the lists are
	 * built; that row is scrolled into view afterwards.
	 */
	public boolean hasFirstChecked=false;
	public LinearLayout firstCheckedLayout;
	public ScrollView scrollView;

	@Override
	public void onClick(View v) {}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyActivityTheme);
		setContentView(R.layout.activityaccesssories);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.varusteet));
		// The result is built only here, so the menu items route through the dispatcher to reach
		// this same code.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				try {
					if (getCurrentFocus() != null) {
						getCurrentFocus().clearFocus();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Converts the stored strings back to integers for the "allAccessdata" extra; an
				// entry that does not parse is logged and left out.
				JSONArray selectedAccessories = new JSONArray();
				for (int i = 0; i < selectedAccessoryIds.size(); i++) {
					try {
						selectedAccessories.put(Integer.parseInt(selectedAccessoryIds.get(i)));
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				// Reusing the launching intent means the extras it arrived with are returned too,
				// with the three keys below overwritten.
				Intent resultIntent = getIntent();
				StringBuilder stringActualAccessories = new StringBuilder();
				// Builds the readable label. A plain option adds its own name, and an option with
				// nested "accessories" adds "Option:Child" for each selected child. For example,
				// with selected IDs 5 and 12, option Towbar (id 5) and option Racks with child
				// Roof (id 12) give "Towbar, Racks:Roof".
				if (adPosts != null && adPosts.size() > 0) {
					for (int ii = 0; ii < adPosts.size(); ii++) {
						JSONArray temp = adPosts.get(ii).options;

						// A JSON error in one group stops the rest of that group's options, but
						// text already appended is kept and the next group is still processed.
						try {
							for (int i = 0; i < temp.length(); i++) {
								String adpostName = temp.getJSONObject(i).getString(Utility.languageCode);
								if (!temp.getJSONObject(i).has("accessories")) {
									int adpostId = temp.getJSONObject(i).getInt("id");
									if (selectedAccessoryIds.contains("" + adpostId)) {
										if (stringActualAccessories.length() > 0) {
											stringActualAccessories.append(", ");
										}
										stringActualAccessories.append(adpostName);
									}

								} else {
									JSONArray optionTemp = temp.getJSONObject(i).getJSONArray("accessories");
									if (optionTemp.length() > 0) {
										StringBuilder optionsStr = new StringBuilder();
										for (int j = 0; j < optionTemp.length(); j++) {
											int id = optionTemp.getJSONObject(j).getInt("id");
											String name = optionTemp.getJSONObject(j).getString(Utility.languageCode);
											if (selectedAccessoryIds.contains("" + id)) {
												if (optionsStr.length() > 0) {
													optionsStr.append(", ");
												}
												optionsStr.append(adpostName + ":" + name);
											}
										}
										if (optionsStr.length() > 0) {
											if (stringActualAccessories.length() > 0) {
												stringActualAccessories.append(", ");
											}
											stringActualAccessories.append(optionsStr);
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					stringActualAccessories = new StringBuilder(stringActualAccessories + "");
				}else{
					// When no groups were loaded the label is the literal text "null", not a Java
					// null.
					stringActualAccessories = new StringBuilder("null");
				}
				resultIntent.putExtra("acctxt", stringActualAccessories + "");
				resultIntent.putExtra("allAccessdata",selectedAccessories.toString());
				resultIntent.putExtra("searchopt", searchOption);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		itemsContainer = (LinearLayout) findViewById(R.id.llAdvchildDlrAcrs);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingLayout = (RelativeLayout) findViewById(R.id.myrelatiview);
		scrollView=(ScrollView) findViewById(R.id.scr_accessories);

		// Expects a JSON array of integer IDs. If the array itself fails to parse, the condition
		// extra is never read and searchOption stays "and".
		if(getIntent().getStringExtra("allAccessdata") != null){
			try {
				JSONArray jsonObject = new JSONArray(getIntent().getStringExtra("allAccessdata"));
				String s = jsonObject.toString();
				for(int i =0; i<jsonObject.length(); i++){
					try {
						selectedAccessoryIds.add(jsonObject.getInt(i)+"");
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				searchOption = getIntent().getStringExtra("accessoriesCondition");
				if(searchOption == null)
					searchOption = "and";
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(selectedAccessoryIds == null){
				selectedAccessoryIds = new ArrayList<>();
			}
		}

		andRadio = (RadioButton) findViewById(R.id.rb_accSearchOptAND);
		orRadio = (RadioButton) findViewById(R.id.rb_accSearchOptOR);
		notRadio = (RadioButton) findViewById(R.id.rb_accSearchOptNOT);

		// Only the button whose option matches searchOption (case-insensitive) starts checked; a
		// value other than and/or/not leaves all three unchecked.
		andRadio.setChecked(searchOption.equalsIgnoreCase("and"));
		orRadio.setChecked(searchOption.equalsIgnoreCase("or"));
		notRadio.setChecked(searchOption.equalsIgnoreCase("not"));

		// Keeps the three buttons mutually exclusive by hand. Unchecking the other two fires this
		// listener with isChecked false, which is ignored, so the calls do not recurse.
		CompoundButton.OnCheckedChangeListener searchOptionListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					searchOption = buttonView.getTag().toString();

					andRadio.setChecked(andRadio == buttonView);
					orRadio.setChecked(orRadio == buttonView);
					notRadio.setChecked(notRadio == buttonView);
				}
			}
		};
		andRadio.setOnCheckedChangeListener(searchOptionListener);
		orRadio.setOnCheckedChangeListener(searchOptionListener);
		notRadio.setOnCheckedChangeListener(searchOptionListener);

		// Runs on the thread pool. The loading overlay stays visible until onPostExecute hides it.
		new GetaccessoriesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inf = getMenuInflater();
		inf.inflate(R.menu.srchdonemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getOnBackPressedDispatcher().onBackPressed();
			break;
		case R.id.action_addpost:
			getOnBackPressedDispatcher().onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * doInBackground fills the shared adPosts list off the main thread. onPostExecute then reads
	 * that field on the main thread rather than its result argument; both refer to the same list.
	 */
	public class GetaccessoriesTask extends AsyncTask<String, Integer, ArrayList<AcsrsFullObjAdPost>> {
		public JSONArray accessoriesJson = null;

		@Override
		public final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public final ArrayList<AcsrsFullObjAdPost> doInBackground(String... params) {
			try {
				String url = Url.optionsUrl + "accessories";
				RestClient client = new RestClient(url);
				String response = client.fetchJsonArrayString(url);
				if(response != null){
					accessoriesJson = new JSONArray(response);
					if(accessoriesJson.length()>0){
						try {
							for (int i = 0; i < accessoriesJson.length(); i++) {
								AcsrsFullObjAdPost acc = new AcsrsFullObjAdPost();
								acc.adPostId = accessoriesJson.getJSONObject(i).getString(Utility.languageCode);
								acc.options = accessoriesJson.getJSONObject(i).getJSONArray("accessories");
								adPosts.add(acc);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The raw response is cached only when it is a non-empty array, and a
						// cache failure does not affect the returned list.
						try {
							AccessoriesCache.save(ActivityAccesssories.this, accessoriesJson + "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				String msg = getString(R.string.contimeout);
			}

			if(adPosts == null || adPosts.size()==0)
			{
				adPosts = new ArrayList<>();
			}

			return adPosts;
		}

		@Override
		public final void onPostExecute(ArrayList<AcsrsFullObjAdPost> result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.GONE);

			if(adPosts.size()>0)
			{
				if(adPosts != null && adPosts.size()>0)
				{
					// The match-mode radio row is shown only when at least one group was loaded.
					findViewById(R.id.llAccRadgrp).setVisibility(View.VISIBLE);

					for(int i=0; i<adPosts.size(); i++){
						// Each group gets a header row made from the option-row layout, with its
						// switch hidden and its text indented 25 px.
						LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.ll_accradpost,null);
						Switch sw = (Switch)layout.findViewById(R.id.swtAccAdPost);
						TextView text = (TextView)layout.findViewById(R.id.txtswAccAdPost);

						sw.setVisibility(View.GONE);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						param.setMargins(25, 0, 0, 0);
						text.setLayoutParams(param);
						text.setText(adPosts.get(i).adPostId);
						itemsContainer.addView(layout);

						JSONArray temp = adPosts.get(i).options;
						String lang = Utility.languageCode;
						// Options are sorted by lower-cased localized name, so "Roof", "alarm",
						// "Bike" become "alarm", "Bike", "Roof". An option missing that name makes
						// the comparison return 0.
						ArrayList<JSONObject> sortedList = new ArrayList<>();
						for(int j=0; j<temp.length(); j++)
						{
							try {
								sortedList.add(temp.getJSONObject(j));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Collections.sort(sortedList, new Comparator<JSONObject>() {
							@Override
							public int compare(JSONObject lhs, JSONObject rhs) {
								int res = 0;
								try {
									res = lhs.getString(lang).toLowerCase().compareTo(rhs.getString(lang).toLowerCase());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								return res;
							}
						});
						// An exception while building one option stops the remaining options of
						// that group, and the exception is logged.
						try {
							for (int j = 0; j < sortedList.size(); j++) {
								LinearLayout radvancedSearch = (LinearLayout) inflater.inflate(R.layout.ll_accradvsrch,null);
								radvancedSearch.setVisibility(View.VISIBLE);
								Switch swt = (Switch)radvancedSearch.findViewById(R.id.swtAccAdPost);
								TextView swtext = (TextView)radvancedSearch.findViewById(R.id.txtswAccAdPost);
								final LinearLayout childAcl = (LinearLayout)radvancedSearch.findViewById(R.id.llAccEdtsection);
								final LinearLayout radv = radvancedSearch;

								// If the row has nested options, checking or unchecking it
								// cascades to every child switch, and the child listeners update
								// selectedAccessoryIds. A row without children adds or removes its
								// own tag ID. This relies on the row's first child being the name
								// row with the switch at index 0.
								Switch.OnCheckedChangeListener listener = new Switch.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(Switch view, boolean checked) {
										if(childAcl.getChildCount()>0)
										{
											if(checked)
											{
												childAcl.setVisibility(View.VISIBLE);
												for(int i=0; i<childAcl.getChildCount(); i++)
												{
													LinearLayout chLayout = (LinearLayout)childAcl.getChildAt(i);
													Switch chSwt = (Switch)chLayout.getChildAt(0);
													TextView chtext = (TextView)chLayout.getChildAt(1);
													chSwt.setChecked(true);
												}
											}
											else
											{
												for(int i=0; i<childAcl.getChildCount(); i++)
												{
													LinearLayout chLayout = (LinearLayout)childAcl.getChildAt(i);
													Switch chSwt = (Switch)chLayout.getChildAt(0);
													chSwt.setChecked(false);
												}
											}
										}
										else
										{
											LinearLayout child = (LinearLayout)radv.getChildAt(0);
											Switch chswt = (Switch)child.getChildAt(0);
											String id = chswt.getTag()+"";
											if(checked)
											{
												TextView chtext = (TextView)child.getChildAt(1);
												selectedAccessoryIds.add(id);
											}
											else
											{
												selectedAccessoryIds.remove(id);
											}
										}
									}
								};

								// Tapping the label toggles the switch beside it, which fires the
								// same checked-change listener.
								swtext.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										LinearLayout liLayout = (LinearLayout)v.getParent();
										Switch ch = (Switch)liLayout.findViewById(R.id.swtAccAdPost);					
										ch.toggle();
									}
								});
								try {
									swtext.setText(sortedList.get(j).getString(lang));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								boolean hasAccessories = sortedList.get(j).has("accessories");
								if(!hasAccessories)
								{
									// The contains() result becomes the string "true" or "false",
									// and only "true" pre-checks the switch. No listener is
									// attached yet at this point, so pre-checking does not add the
									// ID a second time.
									String id = selectedAccessoryIds.contains(""+sortedList.get(j).getInt("id"))+"";
									if(id != null && !id.equals("null") && id.equals("true"))
									{
										swt.setChecked(true);
										if(!hasFirstChecked)
										{
											hasFirstChecked=true;
											firstCheckedLayout = radvancedSearch;
										}
									}
									// The tag is stored as an Integer; reading it back with
									// getTag()+"" yields the same decimal string that is stored in
									// selectedAccessoryIds.
									swt.setTag(sortedList.get(j).getInt("id"));
								}
								else
								{
									JSONArray accOptions = sortedList.get(j).getJSONArray("accessories");
									if(accOptions.length()>0)
									{
										childAcl.setVisibility(View.VISIBLE);
										for(int k=0; k<accOptions.length(); k++)
										{
											// Nested option IDs are tagged as strings, which
											// matches the format of the selected-ID list directly.
											String optionId = accOptions.getJSONObject(k).getInt("id")+"";
											String optionName = accOptions.getJSONObject(k).getString(Utility.languageCode);
											LinearLayout swtOptionLayout = (LinearLayout) inflater.inflate(R.layout.switchtextviewcell,null);
											TextView tvscnm = (TextView)swtOptionLayout.findViewById(R.id.tvscnm);
											Switch swtopt = (Switch)swtOptionLayout.findViewById(R.id.swtscopt);
											swtopt.setTag(optionId);
											tvscnm.setText(optionName);
											childAcl.addView(swtOptionLayout);

											// A pre-selected child climbs two parents to the
											// option row, checks that row's switch and shows its
											// second child. Neither the parent listener (attached
											// at the end of the row) nor this child's listener
											// (attached just below) exists yet, so nothing
											// cascades and no ID is added again.
											if(selectedAccessoryIds.contains(optionId))
											{
												swtopt.setChecked(true);
												LinearLayout childLayout = (LinearLayout)swtOptionLayout.getParent();
												LinearLayout parentLayout = (LinearLayout)childLayout.getParent();
												LinearLayout nameLayout = (LinearLayout)parentLayout.getChildAt(0);
												Switch parentSwitch = (Switch)nameLayout.getChildAt(0);
												parentSwitch.setChecked(true);

												LinearLayout hiddenLayout = (LinearLayout)parentLayout.getChildAt(1);
												hiddenLayout.setVisibility(View.VISIBLE);

												if(!hasFirstChecked)
												{
													hasFirstChecked=true;
													firstCheckedLayout = parentLayout;
												}
											}

											// Checking a child adds its ID and then checks the
											// parent switch with the parent's listener detached.
											// Otherwise the parent's cascade would force every
											// sibling on.
											swtopt.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
												@Override
												public void onCheckedChanged(Switch view, boolean checked) {
													JSONObject acc = new JSONObject();
													if(checked)
													{
														try {
															LinearLayout lln = (LinearLayout)view.getParent();
															TextView tvAcc = (TextView)lln.getChildAt(1);
															selectedAccessoryIds.add(view.getTag()+"");
														} catch (Exception e) {
															e.printStackTrace();
														}

														LinearLayout child = (LinearLayout)view.getParent();
														LinearLayout child2 = (LinearLayout)child.getParent();
														LinearLayout child3 = (LinearLayout)child2.getParent();

														// Check the parent switch without triggering its listener
														LinearLayout llswt = (LinearLayout)child3.getChildAt(0);
														Switch swtt = (Switch)llswt.getChildAt(0);
														swtt.setOnCheckedChangeListener(null);
														swtt.setChecked(true);
														swtt.setOnCheckedChangeListener(listener);
													}
													else
													{
														// Unchecking a child removes its ID. If every
														// sibling is now off, the parent switch is unchecked
														// with its listener attached; that cascade only sets
														// already-unchecked children to false.
														selectedAccessoryIds.remove(view.getTag()+"");
														LinearLayout childLayout = (LinearLayout)view.getParent();
														LinearLayout parentpLayout = (LinearLayout)childLayout.getParent();

														boolean allunchked= true;
														for(int l=0; l<parentpLayout.getChildCount(); l++)
														{
															LinearLayout ll = (LinearLayout)parentpLayout.getChildAt(l);
															Switch llswt = (Switch)ll.getChildAt(0);

															if(llswt.isChecked())
																allunchked = false;
														}

														if(allunchked)
														{
															LinearLayout parentParenphiddenLayout = (LinearLayout)parentpLayout.getParent();
															LinearLayout parentName = (LinearLayout)parentParenphiddenLayout.getChildAt(0);
															Switch parentSwitch = (Switch)parentName.getChildAt(0);
															parentSwitch.setChecked(false);
														}
													}
												}
											});
											tvscnm.setOnClickListener(new View.OnClickListener(){
												public void onClick(View v) {
													LinearLayout liLayout = (LinearLayout)v.getParent();
													Switch ch = (Switch)liLayout.findViewById(R.id.swtscopt);					
													ch.toggle();
												}
											});
										}
									}
									else
									{
										// A group whose nested array is empty has nothing to
										// select, so its row is hidden.
										radv.setVisibility(View.GONE);
									}
								}
								// The listener is attached only after the initial checked state is
								// set, so restoring a selection does not feed back into
								// selectedAccessoryIds.
								swt.setOnCheckedChangeListener(listener);							
								itemsContainer.addView(radv);
							}

							if(firstCheckedLayout != null)
							{
								// The scroll is posted so it runs after layout, when getTop()
								// gives the row's real offset inside the scroll view.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, firstCheckedLayout.getTop());
									}
								});
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Utility.pendingRequestCount is a global counter of visible screens using this scheme.
	 * Starting this screen increments it and clears Utility.isEnabled.
	 */
	@Override
	public final void onStart() {
		super.onStart();
		Utility.pendingRequestCount++;
		if(Utility.isEnabled)
			Utility.isEnabled = false;
	}

	/**
	 * Utility.isEnabled is turned back on only when the count drops to zero. For example, with two
	 * such screens started the count is 2, and after one stops it is 1 and isEnabled stays false.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		--Utility.pendingRequestCount;
		if(Utility.pendingRequestCount == 0)
		{
			if(!Utility.isEnabled)
				Utility.isEnabled = true;
		}
	}
}
