/*
 * Shows one status tab of the user's own ads as a paged list and keeps a view pager of ad pages in
 * step with it. Arguments from newInstance are read in onCreate. onCreateView picks the sort
 * options, builds the request parameters and sets a scroll listener that starts an
 * OwnAdsResultAsync when the end of the list is reached and more pages remain. That task fetches
 * the total count and a page of ads in the background, then appends them to the shared ads list,
 * which both the list adapter and VIFOwnAdsPagerAdapter read. Picking a sort option resets paging
 * and reloads from page one, while removeAdAt and toggleWarrantyAt edit the list on the UI thread.
 */
package com.taltanix.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullCarObj;
import com.taltanix.models.FullUser;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.MyListAdapter;
import com.taltanix.util.OwnAdsAdapter;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and shared by the scroll listener, the sort dialog, the background task and
 * the pager adapter. currentPage and pageCount decide whether another page may load, and
 * isLoadingPage stops the scroll listener from starting a load while one is marked as running.
 */
public class TabOneFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Backing list for both OwnAdsAdapter and the pager. Index i here is ad page i in the pager,
	 * so after a change both adapters need notifyDataSetChanged.
	 */
	public final ArrayList<CarObjBean> ads = new ArrayList<>();
	public ListView listView;
	public OwnAdsAdapter ownAdsAdapter;
	public boolean isLoadingPage, listDataCommitted, initialLoad = true, resetPager = true;
	public float loadingHeight;
	/**
	 * totalCount comes from the count request, and pageCount is its ceiling over pages of ten.
	 * tabPosition stays -1 until the arguments are read.
	 */
	public int currentPage, pageCount, scrollOffset, lastFirstVisible, totalCount, tabPosition = -1;
	public int adCount;
	public String totalText, status="", tabTitle="";
	public String[] sortOptions;
	public String sortParam;
	/**
	 * Key/value pairs that requestAds turns into the search query. It gets status and sort keys at
	 * view creation, and each load adds rows, page and uuid.
	 */
	public JSONObject requestParams;
	public FullUser user;
	public View headerView, footerView;
	public LinearLayout footerLayout, headerLayout;
	public ProgressBar progressBar;
	public RelativeLayout emptyView, listLayout;
	public TextView kplTextHeader, kplTextTop;
	public Button sortButton, sortButtonList, cancelButton;
	public com.rey.material.widget.Button postButton;
	public ListView sortListView;
	public OwnAdsResultAsync resultTask;
	public VIFOwnAdsPagerAdapter pagerAdapter;


	/**
	 * Creates a fragment for the ads of the given status tab.
	 */
	public static TabOneFragment newInstance(String status, String tabTitle, FullUser user, int tabPosition)
	{
		TabOneFragment f = new TabOneFragment();

		Bundle args = new Bundle();
		args.putString("statuscode", status);
		args.putString("tabtitle", tabTitle);
		args.putSerializable("userFullInfo", user);
		// The position is boxed to an Integer here, so getInt in onCreate can read it back.
		args.putSerializable("tabposition", tabPosition);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Without arguments, status and tabTitle stay empty, user stays null and tabPosition stays
		// -1.
		if (getArguments() != null)
		{
			status = getArguments().getString("statuscode");
			tabTitle = getArguments().getString("tabtitle");
			user = (FullUser) getArguments().getSerializable("userFullInfo");
			tabPosition = getArguments().getInt("tabposition");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.ownadlist, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		// Dealers on the for-sale tab get their own sort labels. The same index picks the label
		// here and the values in Utility.sortFieldNames and sortDirectionNames, so the arrays must
		// line up.
		if("forsale".equalsIgnoreCase(status)
				&&"d".equalsIgnoreCase(user.userType))
		{
			sortOptions = getResources().getStringArray(R.array.ownads_array_dealer);
		}
		else
		{
			sortOptions = getResources().getStringArray(R.array.ownads_array);
		}

		Context context=MyApplication.appContext;
		Utility.getUserId();

		// 45dp converted to pixels and used as the footer's minimum height while a page loads. For
		// example, at density 2.0 this is 90 pixels.
		loadingHeight = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());

		pagerAdapter= new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());

		// With pageCount 1 and currentPage 0, the first onScroll finds currentPage < pageCount and
		// loads page one with a reset.
		pageCount = 1; currentPage = 0;

		int initialPage = 0;

		// The remembered sort index is kept in initialTab for the dealer for-sale tab and in
		// initialPage for every other tab, so each restores its own choice.
		if("forsale".equalsIgnoreCase(status)
			&&"d".equalsIgnoreCase(user.userType))
		{
			initialPage = ((OwnAdActivity)getActivity()).initialTab;
		}
		else {
			initialPage = ((OwnAdActivity) getActivity()).initialPage;
		}

		headerLayout = (LinearLayout) rootView.findViewById(R.id.headrLL);
		headerView = inflater.inflate(R.layout.searchresult_list_header, null, false);

		kplTextHeader=(TextView) headerView.findViewById(R.id.searchlist_kpl);
		sortButtonList=(Button) headerView.findViewById(R.id.btnsortsearchlist);

		LinearLayout llFastlaneHeader = (LinearLayout) headerView.findViewById(R.id.llFastlaneHeader);
		llFastlaneHeader.setVisibility(View.GONE);

		emptyView = (RelativeLayout) rootView.findViewById(R.id.rlNoDataFound);
		postButton = (com.rey.material.widget.Button) rootView.findViewById(R.id.btnOwnadsAdpost);

		if("forsale".equalsIgnoreCase(status))
		{
			postButton.setVisibility(View.VISIBLE);
		}
		else
		{
			postButton.setVisibility(View.GONE);
		}

		postButton.setOnClickListener(this);

		sortButtonList.setText(sortOptions[initialPage]);
		sortButtonList.setOnClickListener(this);
		sortButtonList.setTypeface(Utility.fontTypeface);
		sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		kplTextTop=(TextView)rootView.findViewById(R.id.search_kpl);
		kplTextTop.setTypeface(Utility.fontTypeface);
		kplTextTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		kplTextHeader.setTypeface(Utility.fontTypeface);
		kplTextHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		sortButton=(Button)rootView.findViewById(R.id.btnsortsearch);
		sortButton.setText(sortOptions[initialPage]);
		sortButton.setOnClickListener(this);
		sortButton.setTypeface(Utility.fontTypeface);
		sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		listLayout =(RelativeLayout) rootView.findViewById(R.id.myrelative_layout);

		sortParam = "&sortBy="+Utility.sortFieldNames[initialPage]+"&sortOrder="+Utility.sortDirectionNames[initialPage];

		// The starting query mirrors the restored sort choice. JSONObject.put throws only for a
		// null key or a non-finite number.
		requestParams = new JSONObject(); try{ requestParams.put("status", status); requestParams.put("sortBy", Utility.sortFieldNames[initialPage]); requestParams.put("sortOrder", Utility.sortDirectionNames[initialPage]); } catch(Exception e){ e.printStackTrace(); }

		headerLayout = (LinearLayout) rootView.findViewById(R.id.headrLL);

		listView = (ListView) rootView.findViewById(R.id.lvOwnAds);
		listView.setOnItemClickListener(null);
		// The header and footer rows count in the ListView's totalItemCount, and the end-of-list
		// check below depends on this.
		listView.addHeaderView(headerView);

		ownAdsAdapter = new OwnAdsAdapter(getActivity(), ads, TabOneFragment.this);
		ownAdsAdapter.adTypeFilter = user.userType;
		// Starts as an empty object. It is replaced by the user's permissions string parsed as
		// JSON when that string is non-empty and not the literal "null". A parse failure leaves
		// the empty object.
		ownAdsAdapter.statisticsJson = new JSONObject();
		try {
			if (user.permissions != null && !user.permissions.equalsIgnoreCase("null") && user.permissions.length() > 0)
				ownAdsAdapter.statisticsJson = new JSONObject(user.permissions);
		} catch (Exception e) { e.printStackTrace(); }
		ownAdsAdapter.tabStatusFilter=status;
		ownAdsAdapter.adStatus=tabTitle;
		ownAdsAdapter.searchText=user.activationCode;

		footerLayout = (LinearLayout) (footerView = inflater.inflate(R.layout.listfooter, null, false)).findViewById(R.id.listfooter);
		progressBar = (ProgressBar) footerView.findViewById(R.id.wait_progressbar);

		listView.addFooterView(footerView);
		// The footer stays attached but hidden until a page load shows it.
		footerView.setVisibility(View.GONE);
		listView.setAdapter(ownAdsAdapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Set after a callback with no visible items, so the next callback counts one item as
			// visible.
			boolean pendingScroll=false;

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Only the tab currently selected in the activity reacts to scrolling, so hidden
				// tabs neither load pages nor move the header.
				if(tabPosition==((OwnAdActivity)getActivity()).selectedPage)
				{
					if(pendingScroll && visibleItemCount==0)
					{
						pendingScroll=false; visibleItemCount++;
					}

					// lastInScreen is pushed one past the visible range when that still fits. For
					// example, first 0, visible 5 and total 7 give 5, then 6, so no load starts.
					// With total 6 it reaches 6 and a load starts.
					int lastInScreen = firstVisibleItem + visibleItemCount;
					int nextInScreen = lastInScreen + 1;

					if (nextInScreen <= totalItemCount)
						lastInScreen = nextInScreen;
					
					// Load the next page once the end of the list is reached
					if (lastInScreen == totalItemCount
						&& !isLoadingPage && currentPage < pageCount)
					{
						if (InternetConnectionChangeReceiver.isNetworkAvailable())
						{
							// currentPage is advanced before the task starts. resetList is true
							// only for page one, which clears the list before adding results.
							currentPage++;

							// The footer may still be attached from view creation, so any copy is
							// removed before it is added again to show the loading spinner.
							listView.removeFooterView(footerView);
							listView.addFooterView(footerView);

							footerLayout.setMinimumHeight((int) loadingHeight);
							footerLayout.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.VISIBLE);

							boolean resetList = currentPage == 1;
							resultTask = new OwnAdsResultAsync(resetList);
							resultTask.execute();
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					}

					if(scrollOffset==0)
					{
						// The collapsed offset is taken as the header's negative measured height.
						// Before the header is measured this gives 0 and is tried again on the
						// next callback.
						scrollOffset=headerLayout.getMeasuredHeight()*-1;
					}

					int currentFirstVisibleItem = listView.getFirstVisiblePosition();

					// Scrolling down slides the header layout out by that offset, and scrolling up
					// brings it back to 0.
					if(currentFirstVisibleItem>lastFirstVisible)
					{
						headerLayout.scrollTo(0, scrollOffset);
					}
					else if(currentFirstVisibleItem<lastFirstVisible)
					{
						headerLayout.scrollTo(0, 0);
					}

					// At the top, where the list's own header row is on screen, the separate
					// header layout is reset and hidden.
					if (currentFirstVisibleItem == 0)
					{
						headerLayout.scrollTo(0, 0);
						headerLayout.setVisibility(View.GONE);
					}
					else
					{
						headerLayout.setVisibility(View.VISIBLE);
					}

					lastFirstVisible=currentFirstVisibleItem;

					// An empty layout pass at the top marks pendingScroll, so the next callback
					// counts one visible item.
					if(lastInScreen==1 && visibleItemCount==0)
					{
						pendingScroll=true;
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Builds a query from every key of requestParams in the JSONObject's iteration order. For
	 * example, status=sold and page=2 give ?status=sold&page=2. A 200 response is parsed as the ad
	 * array. A 401 refreshes the access token and repeats the request once, parsing its body, and
	 * any failure there is logged and leaves null. Any other code gives an empty array.
	 */
	public static JSONArray requestAds(TabOneFragment activity, JSONObject requestParams) throws JSONException
	{
		JSONArray result=null;

		String responseBody;

		String params = "";

		// The first key gets "?" and each later one "&". A key whose value cannot be read is
		// skipped and adds no separator.
		for (Iterator<String> i = requestParams.keys(); i.hasNext(); )
		{
			String key = i.next();
			String value = "";

			try
			{
				value += requestParams.get(key);
				if (params.length() == 0)
				{
					params += "?";
				}
				else
				{
					params += "&";
				}
				params += key + "=" + value;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		String url = Url.carSearchUrl;
		RestClient restClient = new RestClient(url);
		responseBody = restClient.fetchJsonArrayString(url + params);
		int statusCode = restClient.responseCode;

		if (statusCode == 200)
		{
			result = new JSONArray(responseBody);
		}
		else if (statusCode == 401) {
			try {
				Utility.refreshAccessToken();
				restClient = new RestClient(url);
				responseBody = restClient.fetchJsonArrayString(url + params);
				result = new JSONArray(responseBody);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			result = new JSONArray();
		}

		return result;
	}

	/**
	 * Runs on the UI thread because it changes the adapter's list. It drops the ad at index,
	 * lowers totalCount and the shown count by one, then shows the empty view if nothing is left
	 * or sets a new pager adapter. totalText must hold a plain integer, as each count load sets
	 * it; otherwise parseInt throws after the removal and the catch skips the later steps.
	 */
	public void removeAdAt(Activity activity, final int index)
	{
		try
		{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					try
					{
						ads.remove(index);
						totalCount--;
						
						ownAdsAdapter.notifyDataSetChanged();
						
						int kplCount = Integer.parseInt(totalText);
						kplCount--;

						totalText = "" + kplCount;
						
						updateKplCount(kplCount);
						
						if (ownAdsAdapter.ads.size() == 0)
						{
							emptyView.setVisibility(View.VISIBLE);
						}
						else
						{
							// A new adapter is set instead of only notifying, so the pager drops
							// its pages and builds them again from the shortened list.
							pagerAdapter= new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());
							((OwnAdActivity)getActivity()).vifViewPager.setAdapter(pagerAdapter);
							if(pagerAdapter!=null)
							{
								pagerAdapter.notifyDataSetChanged();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Formats with US grouping and swaps the commas for spaces, so 12345 becomes "12 345 kpl" in
	 * both count views. A count of 0 leaves both texts as they were.
	 */
	public void updateKplCount(int kplCount)
	{
		if(kplCount != 0)
		{
			try
			{
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);

				String totalCountFormatted = nf.format(kplCount).replace(",", " ");
				kplTextTop.setText(totalCountFormatted + " kpl");
				kplTextHeader.setText(totalCountFormatted + " kpl");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Flips hasWarranty for the ad at index on the UI thread and redraws the list. An index out of
	 * range throws inside run and is only logged.
	 */
	public void toggleWarrantyAt(Activity activity, final int index)
	{
		try
		{
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					try
					{
						if(ads!=null)
						{
							boolean hasWarranty = ads.get(index).hasWarranty;

							ads.get(index).hasWarranty = !hasWarranty;

							ownAdsAdapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnsortsearch:
			case R.id.btnsortsearchlist:

				// A running load is cancelled first. A cancelled AsyncTask skips onPostExecute, so
				// its page is never added to the re-sorted list.
				if (resultTask != null)
				{
					resultTask.cancel(true);
				}

				final Dialog sortDialog=new Dialog(getActivity());
				sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				sortDialog.setContentView(R.layout.searchresult_sortdialog);

				sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
				sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				cancelButton = (Button) sortDialog.findViewById(R.id.peruuta);
				cancelButton.setTypeface(Utility.fontTypeface);
				cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				cancelButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){ sortDialog.dismiss(); }
				});

				TextView titlename= (TextView) sortDialog.findViewById(R.id.title_name);
				titlename.setTypeface(Utility.fontTypeface);
				titlename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

				sortListView=(ListView) sortDialog.findViewById(R.id.sortlistView);

				// The row index i chosen in the dialog is also the index into sortFieldNames and
				// sortDirectionNames, and it is stored back in the activity.
				final MyListAdapter adapter=new MyListAdapter(getActivity(), sortOptions);
				sortListView.setAdapter(adapter);

				sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> a, View v, int i, long k)
					{
						if(InternetConnectionChangeReceiver.isNetworkAvailable())
						{
							String selectedfromlist=adapter.getItem(i).toString();
							sortDialog.dismiss();

							// Both sort keys were removed above, so an empty direction name leaves
							// sortOrder out of the request entirely.
							sortParam="";
							// Makes the next non-empty load replace the pager adapter.
							resetPager=true;
							requestParams.remove("sortOrder");
							requestParams.remove("sortBy");
							sortParam+="&sortBy="+Utility.sortFieldNames[i];
							try{ requestParams.put("sortBy", Utility.sortFieldNames[i]); } catch(Exception e){ e.printStackTrace(); }

							if(!Utility.sortDirectionNames[i].equalsIgnoreCase(""))
							{
								sortParam+="&sortOrder="+Utility.sortDirectionNames[i];
								try{ requestParams.put("sortOrder", Utility.sortDirectionNames[i]); } catch(Exception e){ e.printStackTrace(); }
							}

							sortButton.setText(selectedfromlist);
							sortButton.setTypeface(Utility.fontTypeface);
							sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

							sortButtonList.setText(selectedfromlist);
							sortButtonList.setTypeface(Utility.fontTypeface);
							sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

							listLayout.setVisibility(View.VISIBLE);

							// Paging restarts at page one with a reset task, which clears ads
							// before adding the new results.
							currentPage = 1;
							pageCount = 1;

							resultTask = new OwnAdsResultAsync(true);
							// The serial executor is used so that the new sort request starts only
							// after a cancelled task has finished with the shared request
							// parameters and page counter.
							resultTask.execute();

							if("forsale".equalsIgnoreCase(status)
									&&"d".equalsIgnoreCase(user.userType))
							{
								((OwnAdActivity)getActivity()).initialTab = i;
							}
							else {
								((OwnAdActivity) getActivity()).initialPage = i;
							}

							// Logs the chosen option's label as an analytics event.
							Bundle bundle = new Bundle();
							bundle.putString("action", "" + selectedfromlist);
							MyApplication.logEvent(bundle, "Haun_järjestys");
						}
						else
						{
							Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					}
				});
				sortDialog.show();
			break;

			// The post button is visible only on the for-sale tab.
			case R.id.btnOwnadsAdpost:
				if(((OwnAdActivity) getActivity())!= null)
				{
					((OwnAdActivity) getActivity()).openAddPost();
				}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelling here keeps onPostExecute, which touches this fragment's views, from running
		// after they are gone.
		if (resultTask != null) {
			resultTask.cancel(true);
		}
	}

	/**
	 * Loads one page of ads. doInBackground first asks for the total to set totalCount, totalText
	 * and pageCount, then fetches up to ten ads for the current page. onPostExecute merges them
	 * into ads and refreshes the list, the pager and the count text.
	 */
	public class OwnAdsResultAsync extends AsyncTask<String, Void, List>
	{
		public JSONArray result;
		public final ArrayList<CarObjBean> resultAds = new ArrayList<>();
		/**
		 * When reset is true, the shared list is cleared before results are added and currentPage
		 * is used as set. Otherwise the page number is derived from the list size.
		 */
		public final boolean reset;

		public OwnAdsResultAsync(boolean reset)
		{
			this.reset = reset;
		}
		
		@Override
		public void onPreExecute() {
			// Runs on the UI thread before the background work, so the scroll listener sees the
			// load as running at once.
			isLoadingPage=true; 
		}
		
		@Override
		public List doInBackground(String... passingparam) 
		{
			try
			{
				String params;

				params = Url.carSearchCountUrl+"?uuid="+Utility.getUuid()+"&status="+status;
				RestClient client = new RestClient(params);

				client.fetchJsonObject();
				String sXml = client.responseBody;

				// A count request that does not return 200 leaves totalCount, totalText and
				// pageCount as they were.
				if(client.responseCode == 200) {
					JSONObject jObj = new JSONObject(sXml);

					totalCount = jObj.getInt("total");

					totalText = totalCount + "";

					if (totalCount > 0) {
						// Pages hold ten ads: 25 ads give ceil(2.5) = 3 pages. A total of 0 gives
						// 0 pages, so the scroll listener starts no further loads.
						pageCount = (int) Math.ceil(totalCount / 10.0);
					} else {
						pageCount = 0;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				try
				{
					if(!reset)
					{
						// For example, 20 loaded ads give floor(2.0) + 1 = page 3.
						currentPage=(int) Math.floor(ads.size()/10.0)+1;
					}

					// These keys are written into the shared requestParams, so they stay there for
					// later requests until overwritten.
					requestParams.put("rows", 10);
					requestParams.put("page", ""+currentPage);
					requestParams.put("uuid", Utility.getUuid());

					result = requestAds(TabOneFragment.this, requestParams);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				if(result!=null)
				{
					resultAds.clear();

					for(int i=0; i<result.length(); i++)
					{
						JSONObject jObj = result.getJSONObject(i);
						String adType = jObj.optString("adType");

						// Entries whose adType is "Advertise" are dropped, so a page can hold
						// fewer than ten ads.
						if(!adType.equalsIgnoreCase("Advertise"))
						{
							if (resultTask.isCancelled()) {
								break;
							}

							FullCarObj fullCarObj = new FullCarObj();
							CarObjBean carObj = fullCarObj.parseCar(jObj);
							resultAds.add(carObj);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// null signals a page with no ads, and onPostExecute then shows the empty view.
			return (resultAds != null && resultAds.size() > 0)?resultAds:null;
		}

		@Override
		public void onPostExecute(List _ads)
		{
			 // A reset clears the shared list and notifies both adapters before any new ads are
			 // added.
			 if(reset)
			 {
				 ads.clear();
				 ownAdsAdapter.notifyDataSetChanged();
				 if(pagerAdapter!=null)
				 {
					 pagerAdapter.notifyDataSetChanged();
				 }
			 }

			if (_ads != null && _ads.size() > 0)
			{
				emptyView.setVisibility(View.GONE);

				if(resultAds!=null)
				{
					ads.addAll(resultAds);

					// The start position passed for logging is 1-based. With 10 ads already shown
					// and 10 new ones it is 20 - 10 + 1 = 11.
					MyApplication.logViewItemList(resultAds,"Omat ilmoitukset", ads.size() - resultAds.size() + 1, "view_item_list");

					resultAds.clear();
				}
				if(ads.size()==1)
				{
					ads.get(0).hasWarranty=true;
				}
				
				if (!ads.isEmpty())
				{
					ownAdsAdapter.notifyDataSetChanged();
					if(pagerAdapter!=null)
					{
						pagerAdapter.notifyDataSetChanged();
					}
				}

				if (ads != null && ads.size() > 0)
				{
					if (getActivity() != null)
					{
						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// block immediately.
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								updateKplCount(totalCount);

								sortButton.setTypeface(Utility.fontTypeface);
								sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

								sortButtonList.setTypeface(Utility.fontTypeface);
								sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

								// Taking off the footer ends the loading indicator. The scroll
								// listener adds it back for the next page.
								listView.removeFooterView(footerView);
								footerLayout.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								footerView.setVisibility(View.GONE);

								// Clearing the flag lets the scroll listener start the next page.
								isLoadingPage = false;

								// After a sort or the first load, the pager gets a fresh adapter
								// so pages built for the old order are dropped. Later loads only
								// notify it.
								if(resetPager)
								{
									pagerAdapter= new VIFOwnAdsPagerAdapter(getActivity().getSupportFragmentManager());
									((OwnAdActivity)getActivity()).vifViewPager.setAdapter(pagerAdapter);
									resetPager=false;
								}
								if(pagerAdapter!=null)
								{
									pagerAdapter.notifyDataSetChanged();
								}
								if(pagerAdapter!=null)
								{
									((OwnAdActivity)getActivity()).selectCarPage(((OwnAdActivity)getActivity()).vifViewPager.getCurrentItem(), false);
								}
								boolean x=isLoadingPage;
								listLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			}
			else
			{
				// With no new ads, the empty view is shown and the loading footer is taken off.
				emptyView.setVisibility(View.VISIBLE);

				listView.removeFooterView(footerView);
				footerLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Gives one CarPager per loaded ad. While fewer ads are loaded than totalCount, the last page
	 * is an extra TabTwoFragment.
	 */
	public class VIFOwnAdsPagerAdapter extends FragmentStatePagerAdapter
	{
		public VIFOwnAdsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index)
		{
			// Any index past the loaded ads is that extra page.
			if(index>=ads.size())
			{
				return TabTwoFragment.newInstance();
			}

			return CarPager.newInstance(ads.get(index), index, totalCount);
		}

		@Override
		public int getCount()
		{
			// One extra page while more ads remain to be loaded
			if(ads!=null)
			{
				if(ads.size()<totalCount)
				{
					return ads.size() + 1;
				}

				return ads.size();
			}

			return 0;
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no page state for restoreState.
			return null;
		}

		/**
		 * Tells the pager where a kept page sits after notifyDataSetChanged. A CarPager reports
		 * its adPosition, and any other object fails the cast and gets POSITION_NONE, so the pager
		 * recreates it.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			try
			{
				int pagerPosition = ((CarPager) object).adPosition;

				return ((CarPager)object).adPosition;
			}
			catch(Exception e)
			{
				return POSITION_NONE;
			}
		}
	}
}
