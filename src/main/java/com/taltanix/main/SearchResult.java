package com.taltanix.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.XandrAd;
import com.pelveria.CMPconfig;
import com.ralrevio.AlmaGDPR;
import com.ralrevio.CustomXandr;
import com.dalvoto.widgets.CustomViewPager;
import com.taltanix.handler.Database;
import com.taltanix.main.inbox.GetConversationListTask;
import com.taltanix.main.inbox.OnConversationListLoadedListener;
import com.taltanix.models.BeanSaveSearchList;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullCarObj;
import com.taltanix.models.FullUser;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.CommonPageAdapter;
import com.taltanix.util.GPSTracker;
import com.taltanix.util.GetSSLToken;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.MyListAdapter;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.appnexus.AdViewUtils;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

public class SearchResult extends BaseFragmentActivity implements View.OnClickListener {
	private static final int XANDR_MEMBER_ID = 0; // fill in member ID

	/**
	 * Copied from the "classname" extra; onCreate finishes the activity when it is blank, and
	 * substring or exact matches on it later pick the theme, the source of searchParams, the
	 * default sort label and whether a banner is loaded.
	 */
	public String className = "";
	/**
	 * Parameters that Utility.buildQueryString turns into the query for both the count and the
	 * search request; the background task adds or removes "excludeHidden" here, and the sort
	 * handlers change sortBy, sortOrder, latitude and longitude.
	 */
	public JSONObject searchParams;
	public String[] sortLabels;
	/**
	 * Backing list shared by resultAdapter and the pager adapter; it grows only by whole pages in
	 * onPostExecute and is cleared on reload, and its size decides which page is fetched next.
	 */
	public final ArrayList results = new ArrayList();
	/**
	 * setupViews starts this at 0, so the first scroll-triggered increment makes it 1, which the
	 * scroll listener treats as a reload; for appended loads doInBackground overwrites it with the
	 * page number it computed.
	 */
	public int currentPage;

	/**
	 * Static list that is replaced with the model values of the promoted items each time the
	 * fastlane block in loadSearchResults runs.
	 */
	public static ArrayList shownIds = new ArrayList();
	public ListView sortListView;
	public CommonPageAdapter resultAdapter;
	public ListView resultList;
	/**
	 * Number of matches reported by the count endpoint with the current excludeHidden setting; it
	 * feeds totalPages, the "kpl" labels and the pager's page count.
	 */
	public int totalCount;
	public ImageView tipHintIcon;
	public LinearLayout emptyAdsLayout;

	/**
	 * Most recently started load; the sort dialog and the zero-result path cancel it.
	 */
	public SearchResultAsync searchTask;
	public String searchId = "";
	public String searchName = "";
	/**
	 * ceil(totalCount / 15), e.g. 31 matches give 3 pages; reloads first set it to 1 with
	 * currentPage 1, so the scroll listener cannot start another load until the new count arrives.
	 */
	public int totalPages;
	public String searchUrl;
	/**
	 * Set in onPreExecute and cleared only when a non-empty page is appended; while it is true,
	 * neither the scroll listener nor the page listener starts a load.
	 */
	public boolean isLoading;

	/**
	 * When true, the next loadSearchResults call fetches fastlane items first and clears the flag;
	 * every reload sets it again, and doInBackground clears it when a status filter without
	 * "forsale" is present or removeFastLane is set.
	 */
	public boolean needsInitialLoad = true;

	public LinearLayout footerContent, fastlaneHeader;
	public RelativeLayout loadingLayout;
	public View footerView;
	public ProgressBar footerProgress;

	public BannerAdView bannerAd;

	public Button sortButton, sortButtonList, saveSearchButton;
	public Button cancelButton;
	public Dialog sortDialog;

	public BeanSaveSearchList savedAgent;

	public ImageButton backButton;

	/**
	 * 45dp converted to pixels in onCreate, used as the footer's minimum height while a page
	 * loads.
	 */
	public float loadMoreHeight;

	public TextView searchCountText, wantToPromoteText;
	public TextView listCountText;

	public PageTracker pageTracker;
	/**
	 * Read from the "removeFastLane" extra; when true, the fastlane header is hidden and
	 * doInBackground stops promoted items from being fetched.
	 */
	public boolean removeFastLane = false;

	/**
	 * Negative measured height of headerLayout, computed on the first scroll event because the
	 * header has no height before layout; scrolling the header to it slides the header out of
	 * view.
	 */
	public int headerScrollOffset = 0;
	public CustomViewPager viewPager;

	/**
	 * activePager is the CarPager at the pager's current item, and previousPager has its ad layout
	 * cleared on the next updateVisiblePagers call; currentPager is only the loop variable of that
	 * method.
	 */
	public CarPager activePager,previousPager,currentPager;

	public View listHeaderView;

	public Intent launchIntent;
	public LinearLayout headerLayout, hideListToggle, hideListScrollToggle, pagerContainer;

	public JSONObject currentJson,xandrJson,xandrEnJson;

	public Database favDatabase;
	public TextView menuBadge;
	public Database userDatabase;
	public FullUser fullUser;
	/**
	 * Promoted items from the latest fastlane fetch; onPostExecute tracks them separately under
	 * "Ohituskaista".
	 */
	public ArrayList promotedBeans = new ArrayList();
	public String agentName = "";
	/**
	 * Stays true until the pager first rests at position 0, so onPageScrolled can deliver the
	 * initial onPageSelected(0) exactly once.
	 */
	public boolean initialPageSetup = true;

	public boolean useAltEmptyText = false;

	public FrameLayout mainFrame;
	/**
	 * elapsedRealtime of the last save-search click by a logged-out user, used for a 1000 ms
	 * debounce.
	 */
	public long lastClickTime = 0;
	/**
	 * Banner state flag: the banner listener sets 22 when an ad loads and 33 when a request fails.
	 */
	public int adStatus = 11;
	public boolean reloadTopAd;

	public SimpleTooltip fastlaneTooltip;

	/**
	 * When true and the user is logged in, queries carry "excludeHidden" with the user id; the two
	 * eye toggles flip it, and doInBackground forces it false for logged-out users.
	 */
	public boolean hideExcluded = true;
	/**
	 * True only when classname equals "Search" or "ResultsForTags", ignoring case; only then is
	 * the list banner built and loaded.
	 */
	public boolean searchMode;

	/**
	 * saveSortOption is false for the embedded variants chosen in setupViews, so their sort
	 * choices are not stored as the user's default; loadingPromoted marks a loaded page that
	 * begins with fastlane items so tracking can split them out.
	 */
	public boolean saveSortOption = true, loadingPromoted = false;

	public ImageView eyeIcon,eyeIconScroll;

	/**
	 * List name passed to MyApplication.trackItems; the "item_list_name" extra replaces it.
	 */
	public String listName = "Listaussivu";

	/**
	 * Mutable copies of Utility.sortFieldKeys and Utility.sortDirectionKeys, parallel by index to
	 * sortLabels, so selectSortOption can use indexOf.
	 */
	public ArrayList sortKeyList,sortDirectionList;

	/**
	 * Reads the launch extras, loads local favorite ids for logged-out users and runs setupViews,
	 * then wires the pager listener and back handling. sortLabels, sortKeyList and
	 * sortDirectionList are filled before setupViews because it reads sortLabels[2] and calls
	 * selectSortOption, which uses the lists.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utility.pendingUuid = "SearchResult";
		launchIntent = getIntent();
		// Created before any broadcast can arrive; chatReceiver passes it to
		// GetConversationListTask, whose callback refreshes the unread-message badge.
		conversationListener = new OnConversationListLoadedListener() {
			@Override
			public void onConversationListLoaded() {
				updateFastlaneBadge();
			}
		};

		if(launchIntent != null && launchIntent.getExtras() != null && launchIntent.getExtras().get("classname") != null && launchIntent.getExtras().get("classname").toString().trim().length() > 0){
			className = (String) getIntent().getExtras().get("classname");
		}
		if(launchIntent !=null && launchIntent.hasExtra("item_list_name")) {
			listName = launchIntent.getStringExtra("item_list_name");
		}
		// finish() does not end onCreate by itself, so the return is needed to skip view setup
		// when there is no classname to drive it.
		if(className == null || className.trim().length() == 0){
			finish(); return;
		}
		// setTheme has to run before setContentView, or the inflated layout would not use the
		// theme.
		if(className.contains("CarAdView") || className.contains("CarPager") || className.contains("SearchAgentdetailsforedit") || className.contains("Savedsearch")){
			setTheme(R.style.MyActivityTheme);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			useAltEmptyText = true;
		}
		if(className.contains("ResultsForTags")){
			setTheme(R.style.MyActivityTheme);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setContentView(R.layout.search_result);

		/* Init Xandr SDK */
		XandrAd.init(XANDR_MEMBER_ID, this, true,new InitListener() {
			@Override public void onInitFinished(boolean b) {
			}
		});

		viewPager = (CustomViewPager)findViewById(R.id.vifviewpager);
		mainFrame = (FrameLayout)findViewById(R.id.frammainLayout);

		emptyAdsLayout = (LinearLayout) findViewById(R.id.llemptyvisibleads);

		menuBadge = (TextView) findViewById(R.id.tvmnubadge);
		menuBadge.setVisibility(View.GONE);

		// With no refresh token, Utility.seenIds is replaced with the favorite car ids from the
		// local database; loadSearchResults and onResume compare each item's model against it. A
		// database failure is only printed.
		if (Utility.getRefreshToken().length()==0){
			// Load favorite ids for non-logged in users
			try {
				favDatabase = new Database(this);
				favDatabase.ensureDatabase();
				String[] ids = favDatabase.getFavoriteCarIds();
				Utility.seenIds.clear();
				for (int i = 0; i < ids.length; i++) {
					Utility.seenIds.add(ids[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		userDatabase = new Database(SearchResult.this);
		userDatabase.openDatabase();

		// Logged-in users get Utility.lastQuery set to their gender, which applyAdTargeting maps
		// to the banner gender; logged-out users get "", so no gender is set. fullUser stays null
		// for them.
		if (Utility.getRefreshToken().length() > 0) {
			fullUser = userDatabase.getUser(Utility.getUserId());
			if (fullUser.userType != null && fullUser.userType.equalsIgnoreCase("D")) {
				Utility.isSearchActive = true;
			}else{
				Utility.isSearchActive = false;
			}
			Utility.lastQuery = fullUser.gender;
		} else {
			Utility.lastQuery = "";
		}
		sortLabels = getResources().getStringArray(R.array.searchsort_array);
		sortKeyList = new ArrayList(Arrays.asList(Utility.sortFieldKeys));
		sortDirectionList = new ArrayList(Arrays.asList(Utility.sortDirectionKeys));

		// Reset before setupViews, which may start the banner load whose listener changes it.
		adStatus = 11;
		setupViews();

		Utility.isFirstRun = false;

		// e.g. on a screen with density 2.0, 45dp becomes 90 pixels.
		loadMoreHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());

		if (className.contains("SearchAgentdetailsforedit")) {
			MyApplication.trackScreen("Hakuvahdit - Tulokset", "Hakuvahdit - Tulokset");
		} else {
			MyApplication.trackScreen("Tulokset", "Tulokset");
		}

		pagerContainer = (LinearLayout) findViewById(R.id.llhideListvew);
		pagerAdapter = new VIFPagerAdapter(getSupportFragmentManager());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Acts only when the pager is at rest exactly on a page.
				if(positionOffset == 0 && positionOffsetPixels == 0){
					// ViewPager does not call onPageSelected for the page it starts on, so the
					// first rest at position 0 calls it once by hand; initialPageSetup is still
					// true during that call, so updateVisiblePagers is told not to bind an ad.
					if(initialPageSetup && position == 0){
						onPageSelected(0);
						initialPageSetup = false;
					}

					if(pageChangedByUser){
						pageChangedByUser = false;
					}
				}
			}

			public void onPageSelected(int position) {
				updateVisiblePagers(position, (!initialPageSetup));

				// Selecting the last loaded item starts the next page, e.g. with 15 of 40 loaded,
				// currentPage 1 and totalPages 3, selecting index 14 loads page 2. While more
				// results exist, getCount adds a placeholder page after this item.
				if (position == results.size() - 1) {
					if (currentPage + 1 <= totalPages && !isLoading) {
						if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
							new SearchResultAsync(false).execute();
						} else {
							Toast.makeText(SearchResult.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					}
				}
				Utility.isFirstRun = false;
				pageChangedByUser = true;
				MyApplication.trackScreen("VIF", "VIF");
			}

			public void onPageScrollStateChanged(int arg0) {}
		});

		// Back first closes the pager overlay; the activity is finished only when the pager is
		// already mainFrame's first child.
		getOnBackPressedDispatcher().addCallback(this,
				new OnBackPressedCallback(true) {
					@Override
					public void handleOnBackPressed() {
						if(mainFrame.getChildAt(0) != viewPager){
							final Animation swipeDown = AnimationUtils.loadAnimation(SearchResult.this, R.anim.anim_actdown);

							// The slide-down runs for 300 ms.
							swipeDown.setDuration(300l);
							swipeDown.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationEnd(final Animation animation)
								{
									// pagerContainer is raised only after the animation ends, so
									// the pager stays visible while it slides away.
									pagerContainer.bringToFront();
								}

								public void onAnimationRepeat(final Animation animation) {}
								public void onAnimationStart(final Animation animation) {}
							});
							viewPager.startAnimation(swipeDown);
							try {
								if(getSupportActionBar() != null) { getSupportActionBar().show(); }

								// The list is refreshed before it is positioned, so changes made
								// while in the pager are drawn.
								resultAdapter.notifyDataSetChanged();

								int viewPagerPosition = viewPager.getCurrentItem();
								if(viewPagerPosition != ListView.INVALID_POSITION){

									/* Dont scroll to pager item if it is already visible in the list */
									int firstVisible = resultList.getFirstVisiblePosition();
									int lastVisible = resultList.getLastVisiblePosition();

									int lastInView = 3;

									// ScrollToPositionRunnable is posted to the list, so it runs
									// after the list has processed the refreshed data; 3 is passed
									// as lastInView.
									if(removeFastLane || className.contains("CarPager")){
										/* viewPagerPosition is first item of pager, so need to add +1 */
										if (viewPagerPosition <firstVisible || (viewPagerPosition +1) >= lastVisible){
											resultList.post(new ScrollToPositionRunnable(SearchResult.this,viewPagerPosition,lastInView));
										}
									}else{
										/* If last visible is only 1 or 2, use the previous item as last visible */
										if((lastVisible <=0) || (lastVisible >= 3)){
										}else{
											// A lastVisible of 1 or 2 is lowered by one, e.g. 2
											// becomes 1, so an item at position 1 then triggers
											// setSelection; 0 or 3 and above are left unchanged.
											lastVisible = lastVisible-1;
										}
										if ((viewPagerPosition < firstVisible || viewPagerPosition >= lastVisible)){
											resultList.setSelection(viewPagerPosition);
										}
									}
								}else{
									resultList.setSelection(viewPagerPosition);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							/* Reset ad layout of the active pager */
							if(activePager != null){
								activePager.clearAdLayout();
							}
						}else{
							finish();
						}

					}
				});
	}

	/**
	 * Untyped AsyncTask whose result is a list of CarObjBean items for one page, or null. With
	 * reload true it also counts matches without "excludeHidden" and builds the fastlane query,
	 * and onPostExecute replaces results; with reload false the page number comes from
	 * results.size() and the page is appended.
	 */
	public class SearchResultAsync extends AsyncTask {
		/**
		 * Match count without "excludeHidden", set only on reload; it is compared with totalCount
		 * to decide whether the hide toggles are shown.
		 */
		public int resultCount = 0;
		public final boolean reload;

		public SearchResultAsync(boolean reload) {
			this.reload = reload;
		}

		@Override
		public final void onPreExecute() {
			isLoading = true;
		}

		@Override
		public final Object doInBackground(Object... params) {
			String fastLaneQuery = "", mainQuery = "";
			try {
				// && binds tighter than ||, so fastlane loading stops either when a status filter
				// is present whose value lacks "forsale", or when removeFastLane is set.
				if (searchParams.has("status") && !("" + searchParams.get("status")).contains("forsale")
						|| removeFastLane) {
					// Stop fetching fastlane results
					needsInitialLoad = false;
				}

				// fastLaneQuery is built only here, so appended loads pass an empty fastlane
				// query; loadSearchResults uses it only while needsInitialLoad is set.
				if(reload){
					/* Count without excluding hidden ads */
					searchParams.remove("excludeHidden");
					fastLaneQuery = Utility.buildQueryString(searchParams);
					String querystring = Url.carSearchCountUrl + fastLaneQuery;

					RestClient client = new RestClient(querystring);
					client.fetchJsonObject();
					if (client.responseCode == 200) {
						JSONObject response = new JSONObject(client.responseBody);
						if (response.has("total") && response.get("total") != JSONObject.NULL) {
							resultCount =  response.getInt("total");
						}else{
							resultCount =  0;
						}
					}
				}

				// A user id of "0" is handled like a logged-out user: excludeHidden is removed and
				// hideExcluded forced false.
				if (Utility.getRefreshToken().length() > 0 && !Utility.getUserId().equalsIgnoreCase("0")) {
					if (hideExcluded) {
						searchParams.put("excludeHidden", Utility.getUserId());
					} else {
						searchParams.remove("excludeHidden");
					}
				} else {
					searchParams.remove("excludeHidden");
					hideExcluded = false;
				}
				// The same query goes to the count endpoint here and, with rows and page appended,
				// to the search endpoint.
				mainQuery = Utility.buildQueryString(searchParams);

				String querystring = Url.carSearchCountUrl + mainQuery;

				RestClient client = new RestClient(querystring);

				client.fetchJsonObject();
				if (client.responseCode == 200) {
					JSONObject response = new JSONObject(client.responseBody);
					if (response.has("total") && response.get("total") != JSONObject.NULL) {
						totalCount = response.getInt("total");
					}else{
						totalCount =  0;
					}
					// e.g. 31 matches: 31 / 15 = 2.07, rounded up to 3 pages; 0 matches give 0
					// pages. A non-200 count leaves totalCount and totalPages as they were.
					totalPages = (int) Math.ceil((double) totalCount / 15);	/* USE 15 AS ROWS */
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reloads always fetch page 1. Appended loads fetch 1 + floor(results.size() / 15),
			// where results.size() includes promoted items: 2 fastlane items plus 15 give 17,
			// floor 1, page 2; after page 2 there are 32 items, floor 2, page 3.
			int nextPage = 1;
			if(!reload){
				try {
					double div = ((double) results.size() / 15);
					nextPage += (int) Math.floor(div);
					currentPage = nextPage;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			try {
				// rows=15 must stay equal to the 15 used for totalPages and for the next-page
				// calculation.
				mainQuery = mainQuery + "&rows=15";
				ArrayList data = loadSearchResults(mainQuery + "&page=" + nextPage, fastLaneQuery);
				// An empty page and a failure both return null, so onPostExecute handles them the
				// same way.
				if (data.size() > 0) { return data; }
			} catch (Exception e) { e.printStackTrace();
				return null;
			}
			return null;
		}

		@Override
		public final void onPostExecute(Object result) {
			List searchLst = (List) result;

			emptyAdsLayout.setVisibility(View.GONE);

			// On a reload with hiding on, the toggles appear only when the two counts differ, e.g.
			// 120 matches with hidden ads and 117 without shows them; equal counts mean nothing
			// was hidden.
			if(reload && hideExcluded){
				if(resultCount == totalCount){
					hideListToggle.setVisibility(View.GONE);
					hideListScrollToggle.setVisibility(View.GONE);
				}else{
					hideListToggle.setVisibility(View.VISIBLE);
					hideListScrollToggle.setVisibility(View.VISIBLE);
				}
			}

			// On reload, results is emptied and both adapters are told at once, so neither reads
			// positions from the old list before the new page is added.
			if (reload) {
				results.clear();
				if (resultAdapter != null) { resultAdapter.notifyDataSetChanged(); }
				if (pagerAdapter != null) { pagerAdapter.notifyDataSetChanged(); }
			}

			// e.g. 12345 is formatted as "12,345" in the US locale, then the comma becomes a
			// space, giving "12 345 kpl".
			String countStr = "" + totalCount;
			try {
				NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
				countStr = formatter.format((long) totalCount);
				countStr = countStr.replace(",", " ");
				searchCountText.setText(countStr + " kpl");
				listCountText.setText(countStr + " kpl");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (searchLst != null && searchLst.size() > 0) {
				results.addAll(searchLst);
				if (pagerAdapter != null) { pagerAdapter.notifyDataSetChanged(); }

				sortButton.setTypeface(Utility.fontTypeface);
				sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				sortButtonList.setTypeface(Utility.fontTypeface);
				sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

				// The loading footer is removed and hidden, and isLoading is cleared only on this
				// non-empty path.
				resultList.removeFooterView(footerView);
				footerContent.setVisibility(View.GONE);
				footerProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
				isLoading = false;

				if (resultAdapter != null) {
					resultAdapter.notifyDataSetChanged();
					if (reload) { resultList.setSelection(0); }
				}

				try {
					// On reload a new pager adapter is attached, so fragments built for the old
					// results are not reused.
					if (reload) {
						pagerAdapter = new VIFPagerAdapter(getSupportFragmentManager());
						viewPager.setAdapter(pagerAdapter);
						if (pagerAdapter != null) { pagerAdapter.notifyDataSetChanged(); }
					}
					// When the pager is past its first item, the active CarPager is chosen again
					// without binding an ad.
					if(viewPager != null &&  viewPager.getCurrentItem() > 0) {
						updateVisiblePagers(viewPager.getCurrentItem(), false);
					}
				}catch (Exception e){e.printStackTrace();}

			} else {				// No results from pager scroll or from main search adapter.
				// Both counts zero means nothing matched, even with hidden ads, so the zero-result
				// view with its two links is shown; otherwise only the footer is removed.
				if (totalCount == 0 && resultCount == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (searchTask != null) { searchTask.cancel(true);}
							try {
								loadingLayout.setVisibility(View.GONE);

								/* Open empty search result page */
								zeroResultLayout = (LinearLayout) findViewById(R.id.llzerosearchresult);
								zeroResultLayout.setVisibility(View.VISIBLE);
								final TextView tvEmptyDesc = (TextView) findViewById(R.id.tvEmptyDesc);
								String emptyTextStr = getResources().getString(R.string.voitkok);
								if (useAltEmptyText) { emptyTextStr = getResources().getString(R.string.voitkok2); }
								if (className.contains("ResultsForTags")) { emptyTextStr = getResources().getString(R.string.empty_tag_result); }
								final SpannableString spannable = new SpannableString(emptyTextStr);
								ClickableSpan clickableSpan = new ClickableSpan() {
									@Override
									public void onClick(View widget) { finish(); }
									@Override
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setUnderlineText(false);
										ds.setColor(getResources().getColor(R.color.colorControlActivated));
									}
								};

								ClickableSpan clickableSpan2 = new ClickableSpan() {
									@Override
									public void onClick(View widget) { saveSearchButton.performClick(); }
									@Override
									public void updateDrawState(TextPaint ds) {
										super.updateDrawState(ds);
										ds.setUnderlineText(false);
										ds.setColor(getResources().getColor(R.color.colorControlActivated));
									}
								};
								// start1 + 10 is the length of "hakuehtoja", so the first link
								// covers that word and closes the screen; the second runs from
								// "Tee" to the end of the text and clicks the save-search button.
								// A link is skipped when its word is not in the chosen string.
								int start1 = emptyTextStr.indexOf("hakuehtoja");
								int start2 = emptyTextStr.indexOf("Tee");
								if (start1 != -1 ) { spannable.setSpan(clickableSpan, start1, start1 + 10, Spanned.SPAN_INCLUSIVE_INCLUSIVE); }
								if (start2 != -1) { spannable.setSpan(clickableSpan2, start2, emptyTextStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE); }
								tvEmptyDesc.setText(spannable);
								// LinkMovementMethod is what makes the ClickableSpans receive
								// clicks; the transparent highlight hides the pressed-text color.
								tvEmptyDesc.setMovementMethod(LinkMovementMethod.getInstance());
								tvEmptyDesc.setHighlightColor(Color.TRANSPARENT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					resultList.removeFooterView(footerView);
					footerContent.setVisibility(View.GONE);
					footerProgress.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
					// e.g. totalCount 0 with resultCount 5: every match was removed by
					// excludeHidden, so emptyAdsLayout is shown instead of the zero-result view.
					if(totalCount == 0 && resultCount >0){
						emptyAdsLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			loadingLayout.setVisibility(View.GONE);

			/*
			 * Track search results here
			 */
			if (searchLst != null && !searchLst.isEmpty()){
				try {
					// 1-based list position of the first new item: the first page gives 17 results
					// with 17 new, so 1; the second gives 32 with 15 new, so 18.
					int loadingStartPostion = (results.size() - searchLst.size()) + 1;

					// Promoted items are tracked from position 1 under "Ohituskaista" and then
					// dropped from searchLst by reservedFlag; the normal items start after them,
					// e.g. at position 3 after 2 promoted items.
					if(loadingPromoted){
						loadingPromoted = false;
						MyApplication.trackItems(promotedBeans,"Ohituskaista",1,"view_item_list");

						ArrayList normalLst = new ArrayList();
						if(promotedBeans != null && !promotedBeans.isEmpty() ) {

							loadingStartPostion = loadingStartPostion + promotedBeans.size();

							for (CarObjBean carObjBean : (List<CarObjBean>) searchLst){
								if(!carObjBean.reservedFlag) { normalLst.add(carObjBean); }
							}
							searchLst = normalLst;
						}
						MyApplication.trackItems(searchLst,listName,loadingStartPostion,"view_item_list");

					}else{
						MyApplication.trackItems(searchLst,listName,loadingStartPostion,"view_item_list");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Runs on the background thread and returns CarObjBean items for one page, with the fastlane
	 * items first when needsInitialLoad is set. Each item's isDamaged comes from the seenIds
	 * snapshot for logged-out users and from the server for logged-in users, and Utility.seenIds
	 * is then updated to match. A fastlane failure is printed and the main search still runs; a
	 * main-search failure returns whatever was collected.
	 */
	public final ArrayList loadSearchResults(String mainSearchQuery,String fastLaneSearchQuery) {

		ArrayList temp = new ArrayList();
		// The snapshot is taken before the loops because they add to and remove from
		// Utility.seenIds.
		ArrayList ids = new ArrayList(Utility.seenIds);
		try {
			try {
				if (needsInitialLoad) {
					// The flag is cleared before the fetch, so a failed fastlane request is not
					// repeated on the next page.
					needsInitialLoad = false;
					/*fastlane headers*/
					loadingPromoted=true;
					JSONArray arr = fetchFastlaneSearch(fastLaneSearchQuery);

					promotedBeans = new ArrayList();
					// Both lists are replaced on every fastlane fetch, even one that returns
					// nothing.
					shownIds = new ArrayList();
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							currentJson = arr.getJSONObject(i);
							FullCarObj carObj = new FullCarObj();
							CarObjBean carObject = carObj.parseCar(currentJson);

							boolean isidPresent;
							if (Utility.getRefreshToken().length() == 0) {
								// Mark the ads if it is present in favorites for non-logged in users
								if (ids.contains(carObject.model)) {
									isidPresent = true;
								} else {
									isidPresent = false;
								}
							} else {
								isidPresent = carObject.isDamaged;
							}
							// seenIds is kept in step with the flag, because onResume later
							// rebuilds every flag from seenIds alone.
							if (isidPresent) {
								Utility.seenIds.add(carObject.model);
							} else {
								Utility.seenIds.remove(carObject.model);
							}
							shownIds.add(carObject.model);
							// reservedFlag marks promoted items; onPostExecute uses it to split
							// them out of tracking, and updateVisiblePagers uses it to pick the
							// "Ohituskaista" list name.
							carObject.reservedFlag = true;
							carObject.isDamaged = isidPresent;
							promotedBeans.add(carObject);
							temp.add(carObject);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*
			* Main search result loading here
			*/
			JSONArray mainSearchArr;
			// Main page; its query already carries rows=15 and the page number.
			mainSearchArr = fetchCarSearch(mainSearchQuery); //result JSONArray

			if (mainSearchArr != null) {
				for (int i = 0; i < mainSearchArr.length(); i++) {
					currentJson = mainSearchArr.getJSONObject(i);
					FullCarObj carObj = new FullCarObj();
					CarObjBean carObject = carObj.parseCar(currentJson);

					boolean isidPresent;
					if (Utility.getRefreshToken().length() == 0) {
						// Mark the ads if it is present in favorites for non-logged in users
						if (ids.contains(carObject.model)) {
							isidPresent = true;
						} else {
							isidPresent = false;
						}
					} else {
						isidPresent = carObject.isDamaged;
					}

					if (isidPresent) {
						Utility.seenIds.add(carObject.model);
					} else {
						Utility.seenIds.remove(carObject.model);
					}

					carObject.isDamaged = isidPresent;

					temp.add(carObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return temp;
	}

	/**
	 * A 200 response is parsed, and a malformed body throws JSONException to the caller. On 401
	 * the access token is refreshed and the request retried once; the retry's body is parsed
	 * whatever its status, and any error there is printed and null returned. Other codes give an
	 * empty array, so callers check for null.
	 */
	public static JSONArray fetchCarSearch(String queryString) throws JSONException {
		RestClient fetchClient = new RestClient(Url.carSearchUrl);

		String result = fetchClient.fetchJsonArrayString(Url.carSearchUrl + queryString);
		JSONArray array = null;
		if (fetchClient.responseCode == 200) {
			array = new JSONArray(result);
		} else if (fetchClient.responseCode == 401) {
			try {
				Utility.refreshAccessToken();
				fetchClient = new RestClient(Url.carSearchUrl);
				result = fetchClient.fetchJsonArrayString(Url.carSearchUrl + queryString);
				array = new JSONArray(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * Same flow as fetchCarSearch against the fastlane endpoint, with resultSize=2 appended to
	 * every request, including the retry.
	 */
	public static JSONArray fetchFastlaneSearch(String queryString) throws JSONException {
		RestClient fetchClient = new RestClient(Url.fastlaneSearchUrl);

		String result = fetchClient.fetchJsonArrayString(Url.fastlaneSearchUrl + queryString + "&resultSize=2");
		JSONArray array = null;
		if (fetchClient.responseCode == 200) {
			array = new JSONArray(result);
		} else if (fetchClient.responseCode == 401) {
			try {
				Utility.refreshAccessToken();
				fetchClient = new RestClient(Url.fastlaneSearchUrl);
				result = fetchClient.fetchJsonArrayString(Url.fastlaneSearchUrl + queryString + "&resultSize=2");
				array = new JSONArray(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			array = new JSONArray();
		}
		return array;
	}

	@Override
	public final void onLocationChanged() {
	}

	/**
	 * Handles the two sort buttons, the two save-search controls and the back button.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btnsortsearch || viewId == R.id.btnsortsearchlist) {
			// A cancelled AsyncTask skips onPostExecute, so a load already running cannot
			// overwrite the results of the reload a new sort starts.
			if (searchTask != null) { searchTask.cancel(true); }
			this.sortDialog = new Dialog(this);
			this.sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.sortDialog.setContentView(R.layout.searchresult_sortdialog);
			this.sortDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_full_holo_light);
			this.sortDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.cancelButton = ((Button) this.sortDialog.findViewById(R.id.peruuta));
			this.cancelButton.setTypeface(Utility.fontTypeface);
			this.cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			this.cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { SearchResult.this.sortDialog.dismiss(); }
			});
			TextView sortTitleTextView = (TextView) this.sortDialog.findViewById(R.id.title_name);
			sortTitleTextView.setTypeface(Utility.fontTypeface);
			sortTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

			this.sortListView = ((ListView) this.sortDialog.findViewById(R.id.sortlistView));
			final MyListAdapter sortAdapter = new MyListAdapter(this, this.sortLabels);
			this.sortListView.setAdapter(sortAdapter);
			this.sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// position indexes sortLabels, Utility.sortFieldKeys and
					// Utility.sortDirectionKeys in parallel.
					String sortFlag = Utility.sortFieldKeys[position];
					String description = sortAdapter.getItem(position).toString();
					SearchResult.this.sortDialog.dismiss();
					// "closest" needs the location providers on and a location in
					// Utility.pendingFavLat; otherwise a toast or the permission dialog is shown,
					// and the labels and results stay as they were.
					if ("closest".equalsIgnoreCase(Utility.sortFieldKeys[position])) {
						gpsTracker = new GPSTracker(SearchResult.this,SearchResult.this);
						if(gpsTracker.checkProviders()) {
							if (Utility.pendingFavLat != null) {
								SearchResult.this.sortButton.setText(description);
								SearchResult.this.sortButton.setTypeface(Utility.fontTypeface);
								SearchResult.this.sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								SearchResult.this.sortButtonList.setText(description);
								SearchResult.this.sortButtonList.setTypeface(Utility.fontTypeface);
								SearchResult.this.sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								try {
									SearchResult.this.searchParams.put("latitude", Utility.pendingFavLat);
									SearchResult.this.searchParams.put("longitude", Utility.pendingFavLng);
									SearchResult.this.searchParams.put("sortBy", Utility.sortFieldKeys[position]);
									SearchResult.this.searchParams.put("sortOrder", Utility.sortDirectionKeys[position]);
									// Stored as "order##field", the form setupViews splits on "##"
									// when no sortBy is given.
									if(saveSortOption) {Utility.saveUserSortOption(Utility.sortDirectionKeys[position] + "##" + Utility.sortFieldKeys[position]);}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Reload reset: currentPage 1 and totalPages 1 stop
								// scroll-triggered loads until the new count arrives, and
								// needsInitialLoad makes the fastlane items load again.
								SearchResult.this.loadingLayout.setVisibility(View.VISIBLE);
								SearchResult.this.currentPage = 1;
								SearchResult.this.totalPages = 1;
								SearchResult.this.needsInitialLoad = true;
								SearchResult.this.searchTask = SearchResult.this.new SearchResultAsync(true);
								SearchResult.this.searchTask.execute();
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
							}
						}else{
							Utility.showLocationPermissionDialog(SearchResult.this);
						}
					} else {
						SearchResult.this.sortButton.setText(description);
						SearchResult.this.sortButton.setTypeface(Utility.fontTypeface);
						SearchResult.this.sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						SearchResult.this.sortButtonList.setText(description);
						SearchResult.this.sortButtonList.setTypeface(Utility.fontTypeface);
						SearchResult.this.sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);


						try {
							// Any other sort drops latitude and longitude, so they are sent only
							// with "closest".
							SearchResult.this.searchParams.remove("latitude");
							SearchResult.this.searchParams.remove("longitude");
							SearchResult.this.searchParams.put("sortOrder", Utility.sortDirectionKeys[position]);
							SearchResult.this.searchParams.put("sortBy", Utility.sortFieldKeys[position]);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(saveSortOption) {Utility.saveUserSortOption(Utility.sortDirectionKeys[position]+ "##" + Utility.sortFieldKeys[position]);}

						SearchResult.this.loadingLayout.setVisibility(View.VISIBLE);
						SearchResult.this.currentPage = 1;
						SearchResult.this.totalPages = 1;
						SearchResult.this.needsInitialLoad = true;
						SearchResult.this.searchTask = SearchResult.this.new SearchResultAsync(true);
						SearchResult.this.searchTask.execute();
					}
					// The event is logged for every choice, including a "closest" choice that did
					// not reload.
					Bundle params = new Bundle();
					params.putString("action", description);
					MyApplication.logEvent(params,"Haun_järjestys");
				}

			});
			this.sortDialog.show();
		} else if (viewId == R.id.btntallenna || viewId == R.id.imgtallenna) {
			// Logged-in users open ActSaveSearchAgent with the current parameters, agent name and
			// id; logged-out users get the welcome dialog unless Utility.isTrackingEnabled is set.
			if(className.contains("Search") || className.contains("com.taltanix.main.CarAdView") || className.contains("CarAdView") || className.contains("CarPager")) {
				//Agent is saved for logged in users
				if(Utility.getRefreshToken().length() > 0){
					Intent intent = new Intent();
					intent.setClass(this, ActSaveSearchAgent.class);
					intent.putExtra("editadvResponse", "" + searchParams);
					intent.putExtra("name", ""+agentName);
					intent.putExtra("id", searchId);
					startActivity(intent);
				}else{
					// A second tap within 1000 ms is ignored; lastClickTime is updated only on
					// this logged-out path.
					if (SystemClock.elapsedRealtime() - lastClickTime < 1000) { return;}
					if(!Utility.isTrackingEnabled){
						WelcomeFragment.newInstance(0,"SVS").show(getSupportFragmentManager(), "dialog");

					}
					lastClickTime = SystemClock.elapsedRealtime();
				}
			}
		} else if (viewId == R.id.back) {
			// Back finishes only for classnames containing one of these words; backButton is wired
			// only for the variants setupViews does not treat as embedded.
			if(className.contains("Search")) {
				finish();
			}else if(className.contains("Savedsearch")) {
				finish();
			}else if(className.contains("com.taltanix.main.CarAdView") || className.contains("CarAdView")) {
				finish();
			}
		}
	}

	public LinearLayout zeroResultLayout;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there;
	 * setupViews and onResume send an empty message to redraw both adapters after item flags
	 * change.
	 */
	public final Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				SearchResult.this.resultAdapter.notifyDataSetChanged();
				if (SearchResult.this.pagerAdapter != null) {
					SearchResult.this.pagerAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause for the local
	 * "com.garvolix.taltanix.chatId" broadcast; each broadcast reloads the conversation list,
	 * whose listener updates the badge.
	 */
	public final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new GetConversationListTask(SearchResult.this, conversationListener).load();
		}
	};

	/**
	 * Set to true in onPause; nothing here sets it back.
	 */
	public boolean isPaused = false;

	public VIFPagerAdapter pagerAdapter;

	public OnConversationListLoadedListener conversationListener;


	/**
	 * One CarPager page per item in results, plus a trailing placeholder page while more results
	 * remain to load. Fragments are created by FragmentStatePagerAdapter on demand and identified
	 * by their adPosition.
	 */
	public class VIFPagerAdapter extends FragmentStatePagerAdapter {
		public VIFPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			// Positions past the loaded items get a placeholder fragment.
			if(position >= results.size()){
				return TabTwoFragment.newInstance();

			}else{
				return 	CarPager.newInstance((CarObjBean) results.get(position), position,totalCount);

			}

		}

		/**
		 * A CarPager keeps its adPosition on notifyDataSetChanged, so loaded pages stay put;
		 * anything else, such as the placeholder, gets POSITION_NONE and is rebuilt, so after a
		 * page is appended the placeholder becomes a CarPager.
		 */
		@Override public final int getItemPosition(Object object) {
			try{
				CarPager carPager = (CarPager) object;
				return carPager.adPosition;
			}catch (Exception e){
				return PagerAdapter.POSITION_NONE;
			}
		}
		/**
		 * Returning null means fragment states are not saved for restore.
		 */
		@Override
		public final Parcelable saveState() { return null;	}

		@Override
		public final int getCount() {
			if (results != null) {
				// e.g. 15 of 40 loaded gives 16 pages, the last being the placeholder; nothing
				// loaded gives 1 page; all 40 loaded gives exactly 40.
				if (results.size() < totalCount) {
					return (results.size() + 1);// Extra one for the next page
				} else if (results.size() == 0) {
					return 1;
				} else {
					return results.size();
				}
			} else {
				return 1;
			}

		}
	}

	/**
	 * The up arrow enabled in onCreate and setupViews finishes the activity.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * For request 707 with the first permission denied: when no rationale is to be shown,
	 * Utility.showPermissionDialog is called, which is the case after the user chose not to be
	 * asked again; otherwise a short toast is shown.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 707 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			if (!shouldShowRequestPermissionRationale(permissions[0])) {
				Utility.showPermissionDialog(this, permissions);
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
			}
		}
	}

	public boolean pageChangedByUser;
	/**
	 * Walks the fragments the FragmentManager holds and finds the CarPager at currentPosition: its
	 * load thread is started once, it is tracked as "view_item" when the pager is open, an ad is
	 * bound if needToTransform, a refresh is scheduled and its favourite icon is set from the
	 * item's isDamaged flag. The previous active pager's ad layout is cleared first.
	 */
	public final void updateVisiblePagers(int currentPosition,boolean needToTransform){

		if(previousPager !=null){previousPager.clearAdLayout();}
		// For each visible fragment
		for(Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CarPager) {
				currentPager = (CarPager)fragment;
				// The fragment at the pager's current item becomes activePager and previousPager,
				// so the next call clears its ad layout.
				if(currentPager.adPosition == viewPager.getCurrentItem()){
					activePager = currentPager;
					previousPager = currentPager;
				}
				if(currentPager.adPosition == currentPosition) {
					// Start the loading thread for the current index of active viewPager
					if(currentPager.loadThread !=null && currentPager.loadThread.getState() == Thread.State.NEW) {
						currentPager.loadThread.start();
						// Tracking happens only when viewPager is not mainFrame's first child, the
						// same test the back handler uses for an open pager; the position is
						// reported 1-based.
						if(mainFrame.getChildAt(0) != viewPager){
							String trackingItemList ="";
							trackingItemList = currentPager.car.reservedFlag? "Ohituskaista":listName;

							ArrayList items = new ArrayList();
							items.add(currentPager.car);
							MyApplication.trackItems(items,trackingItemList,currentPosition+1,"view_item");
						}
					}
					// onPageSelected passes !initialPageSetup and onPostExecute passes false, so
					// neither the forced first selection nor a reload binds an ad.
					if(needToTransform){
						currentPager.bindAdForPage(this, viewPager, currentPosition);
					}
					currentPager.scheduleRefresh();
					if (results.size() > 0) {
						if (((CarObjBean) results.get(currentPager.adPosition)).isDamaged) {
							currentPager.favouriteButton.setImageResource(R.drawable.fav_active);
						} else {
							currentPager.favouriteButton.setImageResource(R.drawable.fav_inactive);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets both sort button labels to match sortBy and sortOrder without reloading. For "closest"
	 * it also adds latitude and longitude when a location is known. For other keys it takes the
	 * first index of sortBy and, if the direction there differs, tries the next index. This
	 * assumes each field appears in consecutive entries of the parallel arrays, e.g. keys [f, f]
	 * with directions [a, b] and sortOrder b give label 1.
	 */
	public final void selectSortOption(String sortBy, String sortOrder){
		try {
			int sortIndex = sortKeyList.indexOf(sortBy);
			// Here the location goes into searchParams for the load that follows, and a missing
			// location shows a toast or the permission dialog.
			if(sortBy.equalsIgnoreCase("closest")){
				String sortNameText = sortLabels[sortIndex];
				sortButton.setText("" + sortNameText);
				sortButtonList.setText("" + sortNameText);
				gpsTracker = new GPSTracker(SearchResult.this,SearchResult.this);
				if(gpsTracker.checkProviders()) {
					if (Utility.pendingFavLat != null) {
						try {
							searchParams.put("latitude", Utility.pendingFavLat);
							searchParams.put("longitude", Utility.pendingFavLng);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.nearlocation_message), Toast.LENGTH_LONG).show();
					}
				}else {
					Utility.showLocationPermissionDialog(SearchResult.this);
				}
			}else{
				if(sortIndex>=0) {
					if (((String) sortDirectionList.get(sortIndex)).equalsIgnoreCase("" + sortOrder)){
						String sortNameText = sortLabels[sortIndex];
						sortButton.setText("" + sortNameText);
						sortButtonList.setText("" + sortNameText);
					}else{
						try {
							if (((String) sortDirectionList.get(sortIndex+1)).equalsIgnoreCase("" + sortOrder)) {
								String sortNameText = sortLabels[sortIndex+1];
								sortButton.setText("" + sortNameText);
								sortButtonList.setText("" + sortNameText);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds a side BannerAdView with its own size list and the same targeting as the list banner,
	 * and returns it without loading it; if construction throws, the error is only printed before
	 * targeting is applied.
	 */
	public final BannerAdView createSideBanner(){
		BannerAdView sideBanner = null;
		try{
			ArrayList<AdSize> adSizes = new ArrayList<AdSize>();
			adSizes.add(new AdSize(300, 300));//Multi-size
			adSizes.add(new AdSize(300, 250));//Multi-size
			adSizes.add(new AdSize(300, 431));//Multi-size
			adSizes.add(new AdSize(320, 320));//Multi-size
			adSizes.add(new AdSize(320, 300));//Multi-size
			adSizes.add(new AdSize(320, 100));//Multi-size
			adSizes.add(new AdSize(320, 50));//Multi-size
			adSizes.add(new AdSize(300, 150));//Multi-size
			adSizes.add(new AdSize(620, 891));//Multi-size

			sideBanner = new BannerAdView(this);
			sideBanner.setPlacementID("YOUR_SIDE_PLACEMENT_ID");//fill in placement ID
			sideBanner.setResizeAdToFitContainer(true);
			sideBanner.setAllowVideoDemand(false);
			sideBanner.setAdSizes(adSizes);
			sideBanner.setShouldServePSAs(false);
			// An interval of 0 turns automatic refresh off, so a new ad is shown only when one is
			// requested.
			sideBanner.setAutoRefreshInterval(0);
			ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20, 0, 20, 0);
			sideBanner.setLayoutParams(params);
		}catch (Exception p){
			p.printStackTrace();
		}
		/* Add Targeting */
		sideBanner = applyAdTargeting(sideBanner);
		/* Add Welredor Targeting */
		if(CMPconfig.isWelredorAllowed()){
			AdViewUtils.addWelredorTargeting(sideBanner, MyApplication.instance.getWelredor());
		}
		return sideBanner;
	}
	/**
	 * Splits an "a=1&b=2" string on '&' and then '=', putting a:"1" and b:"2" into searchParams; a
	 * pair without '=' throws, the exception is printed, and the remaining pairs are skipped.
	 */
	public final void putUrlParams(String value) {
		try {
			String[] mParams = value.split("&");
			String[] val = null;
			for (int i = 0; i < mParams.length; i++) {
				val = mParams[i].split("=");
				searchParams.put(val[0], val[1]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows Utility.unreadMessageCount on the badge when it is positive and hides the badge
	 * otherwise.
	 */
	public final void updateFastlaneBadge() {
		if (Utility.unreadMessageCount > 0) {
			menuBadge.setVisibility(View.VISIBLE);
			menuBadge.setText("" + Utility.unreadMessageCount);
		} else {
			menuBadge.setVisibility(View.GONE);
		}
	}

	public final boolean isSearchMode() {
		return searchMode;
	}

	/**
	 * Unregisters the chat receiver, then pauses the banner and page tracker and dismisses
	 * Utility.dsaDialog before calling super.
	 */
	@Override
	public final void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
		isPaused = true;
		if(bannerAd !=null){bannerAd.activityOnPause();}
		try {
			if(pageTracker !=null){pageTracker.pause();}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(Utility.dsaDialog !=null){Utility.dsaDialog.dismiss();}
		super.onPause();
	}

	/**
	 * Re-registers the chat receiver, resumes the banner and page tracker, and rebuilds every
	 * loaded item's isDamaged flag from Utility.seenIds, then posts a redraw through
	 * refreshHandler.
	 */
	@Override
	public final void onResume() {
		final IntentFilter intentFilter = new IntentFilter("com.garvolix.taltanix.chatId");
		LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, intentFilter);
		Utility.pendingUuid = "SearchResult";
		if(bannerAd !=null){bannerAd.activityOnResume();}
		try {
			if(pageTracker !=null){pageTracker.resume();}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();

		// Logged-out users are updated through results; logged-in users through
		// resultAdapter.items, walked from the end. Both compare against seenIds, which
		// loadSearchResults keeps in step with the flags.
		if (Utility.getRefreshToken().length() == 0) {
			try {
				for (int i = 0; i < results.size(); i++) {
					CarObjBean carObj = (CarObjBean) results.get(i);
					if (Utility.seenIds.contains(carObj.model)) {
						carObj.isDamaged = true;
					} else {
						carObj.isDamaged = false;
					}
				}
				refreshHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				try{e.printStackTrace();
				}catch(Exception px){px.printStackTrace();}
			}
		} else {
			for (int i = resultAdapter.items.size() - 1; i >= 0; --i) {
				CarObjBean carObj = (CarObjBean) resultAdapter.items.get(i);
				if (Utility.seenIds.contains(carObj.model)) {
					carObj.isDamaged = true;
				} else {
					carObj.isDamaged = false;
				}
			}
			refreshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Builds the tooltip anchored to tipHintIcon without showing it, replacing any earlier
	 * instance; tapping its text opens the help page in the browser.
	 */
	public final void showFastlaneTooltip() {
		fastlaneTooltip = new SimpleTooltip.Builder(this)
				.anchorView(tipHintIcon)
				.dismissOnOutsideTouch(true)
				.dismissOnInsideTouch(false)
				.contentView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_fastlane_tooltip, null, false), 0)
				.showArrow(true)
				.backgroundColor(-1)
				.arrowColor(-16777216)
				.build();
		TextView link = (TextView) fastlaneTooltip.findViewById(R.id.tvTooltip);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String helpFastlaneUrl = "https://www.marketplace.example/markkinapaikkaehdot/#listajarjestys-ja-lisanakyvyys";
				Utility.openUrlInBrowser(SearchResult.this, helpFastlaneUrl);
			}
		});
	}

	/**
	 * Releases the banner and closes the page tracker before super.onDestroy.
	 */
	@Override
	public final void onDestroy() {
		Utility.pendingToken = "SearchResult";
		if(bannerAd !=null){bannerAd.activityOnDestroy();}
		try {
			if(pageTracker !=null){pageTracker.close();}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Builds the list header, sort, save and hide controls, fills searchParams from the extras
	 * that match classname, optionally creates and loads the list banner, then attaches the
	 * header, footer, adapter and scroll listener to resultList. searchParams must be filled
	 * before the banner block, because applyAdTargeting reads its bodyType and fuelType.
	 */
	public final void setupViews() {
		// Embedded variants hide the top panel and rely on the action bar's up arrow; note that
		// CarPager and ResultsForTags are matched exactly here but by substring elsewhere.
		if (className.contains("CarAdView") || className.contains("Savedsearch") || className.contains("SearchAgentdetailsforedit")
				|| className.equalsIgnoreCase("CarPager") || className.equalsIgnoreCase("ResultsForTags")) {
			findViewById(R.id.panelSrchTop).setVisibility(View.GONE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			saveSortOption = false;
		} else {
			backButton = (ImageButton) findViewById(R.id.back);
			backButton.setOnClickListener(this);
			backButton.setVisibility(View.VISIBLE);
			saveSortOption = true;
		}
		if (launchIntent != null
				&& launchIntent.getExtras() != null
				&& launchIntent.getExtras().get("regNo") != null
				&& launchIntent.getExtras().get("regNo").toString().length() > 0) {
			String regNo = (String) launchIntent.getExtras().get("regNo");
		}
		// Since "Search" is a substring of "SearchAgentdetailsforedit", both start at currentPage
		// 0 and totalPages 1, so the first scroll event starts a page-1 reload.
		if (className != null
				&& (className.contains("Search") || className.contains("Savedsearch") || className.contains("SearchAgentdetailsforedit"))) {
			totalPages = 1;
			currentPage = 0;
		}
		if(className != null && className.contains("Savedsearch")){
			totalPages = 1;
			currentPage = 0;
		}
		headerLayout = (LinearLayout) findViewById(R.id.headerLL);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is added to resultList as a header near the end of this
		// method.
		listHeaderView = inflater.inflate(R.layout.searchresult_list_header, null,false);

		listCountText = (TextView) listHeaderView.findViewById(R.id.searchlist_kpl);
		sortButtonList = (Button) listHeaderView.findViewById(R.id.btnsortsearchlist);
		// sortLabels[2] is only the default; selectSortOption replaces it when a sort is known.
		sortButtonList.setText("" + sortLabels[2]);
		sortButtonList.setOnClickListener(this);
		sortButtonList.setTypeface(Utility.fontTypeface);
		sortButtonList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		hideListToggle = listHeaderView.findViewById(R.id.llexcludehidden);
		hideListToggle.setTag(hideExcluded);
		eyeIcon = (ImageView) hideListToggle.findViewById(R.id.imgeye);

		fastlaneHeader = listHeaderView.findViewById(R.id.llFastlaneHeader);

		tipHintIcon = (ImageView) listHeaderView.findViewById(R.id.imgTipHint);

		wantToPromoteText = (TextView) listHeaderView.findViewById(R.id.tvWanttopromote);
		TextView promoteTextLine = (TextView) listHeaderView.findViewById(R.id.tvFastLaneTxtLint);
		// Logged-in users open the promotion page through GetSSLToken when online; logged-out
		// users get the welcome dialog unless Utility.isTrackingEnabled is set.
		wantToPromoteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int status;
				try {
					status = Utility.getRefreshToken().length();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					if(status > 0) {
						if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
							String promoteFastlaneUrl = Url.webBaseUrl.concat("korostukset/ohituskaista?promotionFromApp=Y");
							new GetSSLToken(SearchResult.this, promoteFastlaneUrl, Url.webBaseUrl).execute();
						} else {
							Toast.makeText(SearchResult.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
						}
					} else {
						if(!Utility.isTrackingEnabled){
							WelcomeFragment.newInstance(0,"WEL").show(getSupportFragmentManager(), "dialog");

						}	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Built once here, so the first tap on tipHintIcon can call isShowing on a non-null
		// tooltip.
		showFastlaneTooltip();

		tipHintIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fastlaneTooltip.isShowing()) {
					fastlaneTooltip.dismiss();
				} else {
					showFastlaneTooltip();
					fastlaneTooltip.show();
				}
			}
		});

		hideListScrollToggle = (LinearLayout) findViewById(R.id.llexcludehiddenscrll);
		hideListScrollToggle.setTag(hideExcluded);
		eyeIconScroll = (ImageView) findViewById(R.id.imgeyescroll);

		// Both eye toggles run the same steps: flip hideExcluded, swap both icons, reset paging
		// and start a reload.
		hideListToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideExcluded = !hideExcluded;
				if (hideExcluded) {
					eyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
					eyeIconScroll.setImageResource(R.drawable.hdr_eye_hidden);
				} else {
					eyeIcon.setImageResource(R.drawable.hdr_eye_visible);
					eyeIconScroll.setImageResource(R.drawable.hdr_eye_visible);
				}
				loadingLayout.setVisibility(View.VISIBLE);
				currentPage = 1;
				totalPages = 1;
				needsInitialLoad = true;
				searchTask = new SearchResultAsync(true);
				searchTask.execute();
			}
		});
		hideListScrollToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideExcluded = !hideExcluded;
				if (hideExcluded) {
					eyeIcon.setImageResource(R.drawable.hdr_eye_hidden);
					eyeIconScroll.setImageResource(R.drawable.hdr_eye_hidden);
				} else {
					eyeIcon.setImageResource(R.drawable.hdr_eye_visible);
					eyeIconScroll.setImageResource(R.drawable.hdr_eye_visible);
				}
				loadingLayout.setVisibility(View.VISIBLE);
				currentPage = 1;
				totalPages = 1;
				needsInitialLoad = true;
				searchTask = new SearchResultAsync(true);
				searchTask.execute();
			}
		});

		searchCountText = (TextView) findViewById(R.id.search_kpl);
		sortButton = (Button) findViewById(R.id.btnsortsearch);
		sortButton.setText("" + sortLabels[2]);
		sortButton.setOnClickListener(this);
		sortButton.setTypeface(Utility.fontTypeface);
		sortButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		ImageView btnTallenna = (ImageView) findViewById(R.id.imgtallenna);
		btnTallenna.setOnClickListener(this);

		saveSearchButton = (Button) findViewById(R.id.btntallenna);
		saveSearchButton.setText(getString(R.string.tallennahaku));
		if(className.contains("Savedsearch")){
			saveSearchButton.setText((String) getIntent().getExtras().get("Savedsearchname"));
			saveSearchButton.setTypeface(Utility.fontTypeface);
			saveSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		saveSearchButton.setTypeface(Utility.fontTypeface);
		saveSearchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		saveSearchButton.setOnClickListener(this);
		loadingLayout = (RelativeLayout) findViewById(R.id.myrelative_layout);
		xandrJson = new JSONObject();
		xandrEnJson = new JSONObject();
		// A plain search takes its parameters from the JSON in the "search_url" extra, and its
		// Xandr JSON extras feed page tracking and ad keywords.
		if (className.equalsIgnoreCase("Search")) {
			searchUrl = (String) getIntent().getExtras().get("search_url");
			String xandrjsonstr = getIntent().getStringExtra("xandrjsonval");
			String xandrjsonstrEn = getIntent().getStringExtra("xandrjsonEnval");
			try {
				xandrEnJson = new JSONObject(""+xandrjsonstrEn);
				xandrJson = new JSONObject(""+xandrjsonstr);
			}catch (JSONException je){
				je.printStackTrace();
			}

			if(CMPconfig.isWelredorAllowed()) {
				try {
					/*
					 * Sending Tracking Events here
					 * */
					trackSearchPage(xandrJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				searchParams = new JSONObject(searchUrl);
				// A saved search carries its id and name; they move to the title and fields and
				// out of searchParams, so they are not sent in queries.
				if (searchParams.has("id")) {
					searchName = searchParams.getString("name");
					searchId = searchParams.getString("id");
					searchParams.remove("id");
					searchParams.remove("name");
					getSupportActionBar().setTitle(searchName);
				} else {
					searchName = "";
					searchId = "";
					// excludeCountry is dropped whenever a region filter is present.
					if (searchParams.has("excludeCountry") && searchParams.has("region")) {
						searchParams.remove("excludeCountry");
					}
				}
				if (searchParams.has("identificationList")) {
					findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
				}
				// Without a sortBy, the stored "order##field" default is split, putting index 0
				// into sortOrder and index 1 into sortBy.
				if (!searchParams.has("sortBy")){
					String[] sortByOrder = Utility.getUserSortOption().toString().split("##");
					try{
						searchParams.put("sortOrder", sortByOrder[0]);
						searchParams.put("sortBy", sortByOrder[1]);
					}catch (Exception e){e.printStackTrace();}
				}

				// If sortBy is still missing, getString throws; the catch below prints it and the
				// default label stays.
				selectSortOption(searchParams.getString("sortBy"), searchParams.getString("sortOrder"));

			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				agentName = (String) getIntent().getExtras().get("tempAgntName");
				if (agentName == null) {
					agentName = "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (launchIntent.getExtras() != null) {
				removeFastLane = launchIntent.getExtras().getBoolean("removeFastLane", false);
				if (removeFastLane) {
					fastlaneHeader.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// These variants also read "search_url", replacing any searchParams from above when the
		// JSON parses.
		if (className.contains("CarAdView") || className.contains("CarPager") || className.contains("ResultsForTags")) {
			totalPages = 1;
			currentPage = 0;
			searchUrl = (String) getIntent().getExtras().get("search_url");
			if (searchParams == null) {
				searchParams = new JSONObject();
			}
			try {
				searchParams = new JSONObject(searchUrl);
				if (className.contains("ResultsForTags")) {
					String tagNameTxt = (String) getIntent().getExtras().get("hdrtagname");
					getSupportActionBar().setTitle(tagNameTxt);
					// A viewCount sort shows the date-descending label, not a label looked up by
					// selectSortOption.
					if (searchParams.has("sortBy") && "viewCount".equalsIgnoreCase(searchParams.getString("sortBy"))){
							sortButton.setText("" + getResources().getString(R.string.srt_date_desc));
							sortButtonList.setText("" + getResources().getString(R.string.srt_date_desc));
					}else if (!searchParams.has("sortBy")){
						String[] sortByOrder = Utility.getUserSortOption().toString().split("##");
						try{
							searchParams.put("sortOrder", sortByOrder[0]);
							searchParams.put("sortBy", sortByOrder[1]);
						}catch (Exception e){e.printStackTrace();}
						selectSortOption(searchParams.getString("sortBy"), searchParams.getString("sortOrder"));
					}
				}else if (className.equalsIgnoreCase("CarPager")) {
					sortButton.setText("" + getResources().getString(R.string.srt_price_asc));
					sortButtonList.setText("" + getResources().getString(R.string.srt_price_asc));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (launchIntent.getExtras().get("tempAgntName") != null) {
					agentName = (String) getIntent().getExtras().get("tempAgntName");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (launchIntent.getExtras().get("slrDlrNm") != null) {
					findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (className.contains("ResultsForTags")) {
				findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
			}
		}else if(className.equalsIgnoreCase("SearchAgentdetailsforedit")){
			String sortBy = Utility.sortFieldKeys[0];
			String sortOrder = Utility.sortDirectionKeys[0];
			savedAgent = (BeanSaveSearchList) getIntent().getExtras().get("fullSavedAgent");
			searchId = savedAgent.id;
			searchName = savedAgent.name;
			sortBy = savedAgent.sortBy;
			sortOrder = savedAgent.sortOrder;

			findViewById(R.id.searchResultFooter).setVisibility(View.GONE);
			getSupportActionBar().setTitle(searchName);
			if (searchParams == null) {
				searchParams = new JSONObject();
			}
			try {
				searchParams.put("id", searchId);
				searchParams.put("name", searchName);
				// The stored query string is URL-decoded first, then split by putUrlParams.
				String test = URLDecoder.decode(savedAgent.queryString,"UTF-8");
				putUrlParams(test);
				searchParams.put("sortBy", sortBy);
				searchParams.put("sortOrder", sortOrder);

				// An optional date filter is added under the field name the agent stores.
				if(savedAgent.dateField.length()>0){
					searchParams.put(savedAgent.dateField, savedAgent.dateValue);
				}
				selectSortOption(sortBy, sortOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		searchMode = (className.equalsIgnoreCase("Search") || className.equalsIgnoreCase("ResultsForTags"));
		if (isSearchMode()) {
			try {
				ArrayList<AdSize> adSizes = new ArrayList<AdSize>();
				adSizes.add(new AdSize(300, 300));//Multi-size
				adSizes.add(new AdSize(300, 250));//Multi-size
				adSizes.add(new AdSize(300, 431));
				adSizes.add(new AdSize(300, 600));
				adSizes.add(new AdSize(320, 250));
				adSizes.add(new AdSize(320, 320));//Multi-size
				adSizes.add(new AdSize(620, 891));//Multi-size

				bannerAd = new BannerAdView(this);
				bannerAd.setPlacementID("YOUR_LIST_PLACEMENT_ID");//fill in placement ID
				bannerAd.setResizeAdToFitContainer(true);
				bannerAd.setAllowVideoDemand(false);
				bannerAd.setAdSizes(adSizes);
				bannerAd.setShouldServePSAs(false);
				ViewGroup.MarginLayoutParams params =
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 20, 0); // Add left and right margin of 20
				bannerAd.setLayoutParams(params);
				bannerAd.setAutoRefreshInterval(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The listener is set before loadAd so the first callbacks reach it; targeting is
			// applied after searchParams was filled above.
			try {
				setBannerListener();
				/* Add Targeting */
				BannerAdView targetedAd = applyAdTargeting(bannerAd);
				/* Add Welredor Targeting */
				if(CMPconfig.isWelredorAllowed()) { AdViewUtils.addWelredorTargeting(targetedAd, MyApplication.instance.getWelredor()); }

				targetedAd.loadAd();
			} catch (Exception i) {
				i.printStackTrace();
			}
		}

		resultList = (ListView) findViewById(R.id.searchresult_listView);
		resultList.addHeaderView(listHeaderView);

		resultAdapter = new CommonPageAdapter(this, R.layout.searchresult_row, results);

		LayoutInflater footerInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		footerView = footerInflater.inflate(R.layout.listfooter, null,false);
		footerContent = (LinearLayout) footerView.findViewById(R.id.listfooter);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.wait_progressbar);
		// The footer is added before setAdapter, as older ListView versions accept header and
		// footer views only before an adapter is set; it stays hidden until a load starts.
		if (resultList.getFooterViewsCount() == 0) {
			resultList.addFooterView(footerView);
		}
		footerView.setVisibility(View.GONE);
		resultList.setAdapter(resultAdapter);

		// Draws the adapter once with whatever results holds so far.
		refreshHandler.sendEmptyMessage(0);

		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean wasAtTop =false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// After an event with lastInScreen 1 and no visible rows, the next empty event
				// counts one visible row so the end-of-list test can still match.
				if(wasAtTop && visibleItemCount == 0){
					wasAtTop =false;
					visibleItemCount++;
				}
				// Adds one when there is room, e.g. first 10, visible 5, total 16 gives 15, then
				// 16, which equals the total and starts a load if not already loading.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if (lastInScreen + 1 <= totalItemCount) { lastInScreen++;}
				if ((lastInScreen == totalItemCount) && !(isLoading)) {
					if (InternetConnectionChangeReceiver.isNetworkAvailable()) {	/*Only if Internet is there*/
						if (currentPage < totalPages) {
							currentPage++;
							if (resultList.getFooterViewsCount() == 0) {
								resultList.addFooterView(footerView);
							}
							footerContent.setMinimumHeight((int) loadMoreHeight);
							footerContent.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.VISIBLE);
							// currentPage 1 means the first load, which runs as a reload on the
							// thread pool rather than queuing behind other tasks on AsyncTask's
							// serial executor.
							boolean asyncBool = (currentPage == 1);
							searchTask = new SearchResultAsync(asyncBool);
							if (asyncBool) {
								searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								searchTask.execute();
							}
						}
					} else {
						Toast.makeText(SearchResult.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					}
				}

				// Header behavior: slide it out while scrolling down, back in while scrolling up,
				// and hide it at the top, where the list header is in view.
				if(headerScrollOffset == 0){
					headerScrollOffset= headerLayout.getMeasuredHeight()*-1;
				}
				int firstItem = resultList.getFirstVisiblePosition();
				if (firstItem > lastFirstVisible) {
					headerLayout.scrollTo(0, headerScrollOffset);
				} else if (firstItem < lastFirstVisible) {
					headerLayout.scrollTo(0, 0);
				}
				if (firstItem == 0) {
					headerLayout.scrollTo(0, 0);
					headerLayout.setVisibility(View.GONE);
				} else {
					headerLayout.setVisibility(View.VISIBLE);
				}
				lastFirstVisible = firstItem;
				if(lastInScreen==1 && visibleItemCount==0){wasAtTop = true;}

			}

		});
	}

	public int lastFirstVisible;

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getStringExtra("action");
		if (action != null) {
			if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
				startActivity(new Intent(this, Activity_first_adpost_view.class));
			} else {
				try {
					if (Utility.isMobileVerificationRequired() || Utility.isMissingDetails()){
						Utility.isAdsEnabled = true;
						try {
							if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
								new GetSSLToken(SearchResult.this, Url.sslTokenUrl, Url.sslTokenUrl).execute();
							}else {
								Toast.makeText(SearchResult.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
							}
						}catch (Exception e) {e.printStackTrace();}
					} else {
						new SketchOperation(this).fetchSketch("sketch-" + Utility.getUuid());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds the page event from the Xandr JSON and stores the returned PageTracker, which
	 * onPause, onResume and onDestroy pause, resume and close.
	 */
	public final void trackSearchPage(JSONObject json) {
		EventProperties universalProperties = CustomXandr.setUniversalEventPropertiesFromObj(json,this);
		EventProperties automotiveProperties = CustomXandr.setAutomotiveEventPropertiesFromObj(json);

		EventProperties properties = new EventProperties.Builder()
				.with("automotive",automotiveProperties)
				.with("universal",universalProperties)
				.with("isp_info", EventProperties.getISP_INFO())
				.with("geo_info", EventProperties.getGEO_INFO())
				.build();

		pageTracker = MyApplication.instance.getWelredor().trackPage(
				properties,"SearchResult",null,null);
	}

	/**
	 * On any ad load, adStatus becomes 22 and the list redraws; on failure it becomes 33 and the
	 * banner's parent is hidden and the banner detached from it.
	 */
	public final void setBannerListener(){
		bannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(AdView adView) {
				adStatus = 22;
				if(resultAdapter !=null){
					resultAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onLazyAdLoaded(AdView adView) {

			}
			@Override
			public void onAdLoaded(NativeAdResponse nativeAdResponse) {
				adStatus = 22;
				if(resultAdapter !=null){
					resultAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
				try {
					adStatus = 33;
					if(bannerAd.getParent() !=null){
						((ViewGroup)bannerAd.getParent()).setVisibility(View.GONE);
						((ViewGroup)bannerAd.getParent()).removeView(bannerAd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAdExpanded(AdView adView) {
			}
			@Override
			public void onAdCollapsed(AdView adView) {
			}

			@Override
			public void onAdClicked(AdView adView) {
			}
			@Override
			public void onAdClicked(AdView adView, String s) {
			}
			@Override
			public void onAdImpression(AdView adView) {

			}


		});
	}
	/**
	 * Detaches bannerAd from its current parent, if any, so it can be added to another container;
	 * errors are only printed.
	 */
	public final void removeBannerFromParent(){
		try {
			if(bannerAd.getParent() !=null){
				((ViewGroup)bannerAd.getParent()).removeView(bannerAd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Adds the Xandr custom keys from xandrEnJson and fixed automotive category keywords, then
	 * more tier-2 keywords from the bodyType and fuelType filters, and sets the gender from
	 * Utility.lastQuery. The "_RE" keywords are added only with purpose consent, while the "_CT"
	 * ones are always added.
	 */
	public final BannerAdView applyAdTargeting(BannerAdView adView) {
		adView = CustomXandr.setXandrAdCustomKeyFromObj(xandrEnJson,adView);

		/* Add Targeting */
		List<String> iabCatrgoryList = new ArrayList<>();
		iabCatrgoryList.add("IAB2-3");
		iabCatrgoryList.add("IAB2-4");

		adView.addCustomKeywords("iabTier1_CT",   "Automotive");
		adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-3"));
		adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-4"));

		boolean isConsent = CMPconfig.isPurposeConsentGranted();

		// Keywords under iabTier2_RE are added only when CMPconfig.isPurposeConsentGranted() returns true, while the
		// iabTier2_CT keywords are always added.
		if(isConsent){
			adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-3"));
			adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-4"));
		}


		try {
			// The filter is held as a bracketed list string, e.g. "[1,5]" becomes ["1","5"], which
			// adds IAB2-7 and IAB2-8; each token must match exactly.
			if(searchParams.has("bodyType") && JSONObject.NULL != searchParams.get("bodyType")){
				String bodyTypeStr = searchParams.getString("bodyType");
				bodyTypeStr = bodyTypeStr.replace("[","").replace("]","");						// Replace the braces from the string
				List<String> bodyTypes = Arrays.asList(bodyTypeStr.split(","));
				if(bodyTypes.contains("9")){
					iabCatrgoryList.add("IAB2-6");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-6"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-6"));
					}
				}
				if(bodyTypes.contains("1")){
					iabCatrgoryList.add("IAB2-7");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-7"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-7"));
					}
				}
				if(bodyTypes.contains("5")){
					iabCatrgoryList.add("IAB2-8");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-8"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-8"));
					}
				}
				if(bodyTypes.contains("3")){
					iabCatrgoryList.add("IAB2-11");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-11"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-11"));
					}
				}
				if(bodyTypes.contains("2")){
					iabCatrgoryList.add("IAB2-20");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-20"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-20"));
					}
				}
				if(bodyTypes.contains("4")){
					iabCatrgoryList.add("IAB2-23");
					adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-23"));
					if(isConsent){
						adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-23"));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			List<String> fuelTypes = new ArrayList<String>();
			if(searchParams.has("fuelType") && JSONObject.NULL != searchParams.get("fuelType")){
				String fuelTypesStr = searchParams.getString("fuelType");
				fuelTypesStr = fuelTypesStr.replace("[","").replace("]","");						// Replace the braces from the string
				fuelTypes = Arrays.asList(fuelTypesStr.split(","));
			}

			if(fuelTypes.contains("2")){
				iabCatrgoryList.add("IAB2-9");
				adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-9"));

				if(isConsent){
					adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-9"));
				}
			}
			if(fuelTypes.contains("4")){
				iabCatrgoryList.add("IAB2-10");
				adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-10"));
				if(isConsent){
					adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-10"));
				}
			}
			if(fuelTypes.contains("9")){
				iabCatrgoryList.add("IAB2-12");
				adView.addCustomKeywords("iabTier2_CT",   AlmaGDPR.getIABNames("IAB2-12"));
				if(isConsent){
					adView.addCustomKeywords("iabTier2_RE",   AlmaGDPR.getIABNames("IAB2-12"));
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		/* Setting gender */
		String queryString = Utility.lastQuery;
		if (queryString != null && queryString.length() > 0) {
			if ("male".equalsIgnoreCase(queryString)) {
				adView.setGender(AdView.GENDER.MALE);
			}else if("female".equalsIgnoreCase(queryString)){
				adView.setGender(AdView.GENDER.FEMALE);
			}
		}

		return adView;
	}
}
