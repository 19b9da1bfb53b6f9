/*
 * Shows the user's favourites in two tabs, each a FavoritePager fragment (codes "forsale" and
 * "sold"), inside containerPager, with a full-screen detail pager for each tab (vif_salepager,
 * vif_soldpager) whose pages are built from that fragment's favourites list. Selecting a tab
 * stores its fragment in activeFavList or expiredFavList and attaches that tab's detail adapter.
 * The adapters and listeners read those fields, so a tab must be selected (or findFavoritePagers
 * run) before its detail pager has data. Swiping detail pages goes through selectTab, which starts
 * each CarPager's load once and loads the next list page at the end. Back returns from a detail
 * pager to the list, and the options menu deletes favourites or sets dealer visibility.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.InitListener;
import com.appnexus.opensdk.XandrAd;
import com.google.android.material.tabs.TabLayout;
import com.dalvoto.widgets.CustomViewPager;
import com.taltanix.handler.Database;
import com.taltanix.models.BeanSortoption;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullUser;
import com.taltanix.models.MarkAdInfo;
import com.taltanix.util.BaseFragmentActivity;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class FavMainActivity extends BaseFragmentActivity {
	public SectionsPagerAdapter sectionsAdapter;
	/**
	 * Set by containerPager's onPageSelected (position 0 or 1) or by findFavoritePagers, and null
	 * until then; both detail adapters and both detail-pager listeners read them.
	 */
	public FavoritePager activeFavList, expiredFavList;
	public Database database;
	public FullUser currentUser;
	public CustomViewPager vif_salepager, vif_soldpager;
	public VIFsalePagerAdapter vifSalePagerAdapter;
	public VIFsoldPagerAdapter vifSoldPagerAdapter;
	/**
	 * The two Set flags make setAdapter run only on the first selection of each tab; later
	 * selections call notifyDataSetChanged instead. initialScrollDone starts true so that the
	 * first settled scroll of containerPager fires onPageSelected(0) once, because a ViewPager
	 * does not report its initial page as selected.
	 */
	public boolean vifSalePagerAdapterSet = false, vifSoldPagerAdapterSet = false, initialScrollDone = true;
	public FrameLayout mainLayout;
	/**
	 * The code treats hideListLayout at child index 2 of mainLayout as "list in front"; any other
	 * view there means a detail pager is showing. selectTab and the back callback both test this.
	 */
	public LinearLayout hideListLayout;
	/**
	 * The CarPager whose adPosition matches the current detail page; its ad layout is cleared
	 * before selectTab picks another and when back returns to the list.
	 */
	public CarPager currentCarView;
	public CustomViewPager containerPager;
	public int position;
	/**
	 * Passed to ScrollToPositionRunnable as the tab index for the active tab; the expired tab
	 * passes 1.
	 */
	public static final int ZERO = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favmain);
		Utility.pendingUuid = "Favourites";
		Utility.isFirstRun = false;
		getSupportActionBar().setElevation(0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mainLayout = (FrameLayout) findViewById(R.id.frammainLayout);
		vif_salepager = (CustomViewPager) findViewById(R.id.vifsaleviewpager);
		// A limit of 1 keeps only the neighbouring page on each side of the current detail page
		// alive.
		vif_salepager.setOffscreenPageLimit(1);
		Utility.isLoggingOut = false;
		vif_soldpager = (CustomViewPager) findViewById(R.id.vifsoldviewpager);
		vif_soldpager.setOffscreenPageLimit(1);
		try {
			// The init listener ignores the result, and any exception is only printed, so the
			// screen loads whether or not ad init succeeds.
			XandrAd.init(6931, this, true, new InitListener() {
				@Override
				public void onInitFinished(boolean isSuccess) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		position = 0;

		hideListLayout = (LinearLayout) findViewById(R.id.llhideListvew);
		database = new Database(this);
		database.openDatabase();
		// A non-empty refresh token counts as logged in. User type "D" (any case) turns
		// Utility.isSearchActive on, which later hides the dealer switch and skips the user-info
		// fetch in the options menu.
		if (Utility.getRefreshToken().length() > 0) {
			String currentUserId = Utility.getUserId();
			currentUser = database.getUser(currentUserId);
			if (currentUser.userType != null
					&& currentUser.userType.equalsIgnoreCase("D"))
				Utility.isSearchActive = true;
			else
				Utility.isSearchActive = false;
			Utility.lastQuery = currentUser.gender;
		} else// Not logged in
			Utility.lastQuery = "";
		sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		containerPager = (CustomViewPager) findViewById(R.id.container);
		containerPager.enabled = true;
		containerPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Fires once, when containerPager first settles at zero offset, to
						// register the first tab and attach its detail adapter.
						if (initialScrollDone && positionOffset == 0
								&& positionOffsetPixels == 0) {
							onPageSelected(0);
							initialScrollDone = false;
						}
					}

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageSelected(int position) {
						containerPager.enabled = true;
						FavoritePager currentFavPager = sectionsAdapter
								.getItem(position);
						// "forsale" is tracked with the active tab title; any other code is
						// tracked with the expired tab title.
						if (currentFavPager.favTypeCode
								.equalsIgnoreCase("forsale")) {
							String screenTitle = getResources().getString(
									R.string.favmain_ttl) + " - " + getResources().getString(R.string.activefav_tabttl);
							MyApplication.trackScreen(screenTitle,screenTitle);

						} else {
							String screenTitle = getResources().getString(
									R.string.favmain_ttl) + " - " + getResources().getString(R.string.expfav_tabttl) ;
							MyApplication.trackScreen(screenTitle,screenTitle);
						}
						// Position 1 is the expired tab and 0 the active one; getItem returns the
						// cached fragment, so the stored field is the instance the user sees.
						if (position == 1) {
							expiredFavList = currentFavPager;
							if (!vifSoldPagerAdapterSet) {
								vif_soldpager.setAdapter(vifSoldPagerAdapter);
								vifSoldPagerAdapterSet = true;
							} else {
								if (vifSoldPagerAdapter != null)
									vifSoldPagerAdapter.notifyDataSetChanged();
							}
						} else if (position == 0) {
							activeFavList = currentFavPager;
							if (!vifSalePagerAdapterSet) {
								vif_salepager.setAdapter(vifSalePagerAdapter);
								vifSalePagerAdapterSet = true;
							} else {
								if (vifSalePagerAdapter != null)
									vifSalePagerAdapter.notifyDataSetChanged();
							}
						}
						// refreshOnReturn is set by the back callback after a logout; the tab then
						// restores its saved sort and re-applies it with its id when selected.
						if (currentFavPager.refreshOnReturn) {
							currentFavPager.restoreSortOrder();
							BeanSortoption selectedSortOption = currentFavPager.selectedSortOption;
							currentFavPager
									.applySortOption(selectedSortOption,
											selectedSortOption.id);
						}
					}
				});
		// The listener is added before setAdapter so the first page events reach it.
		containerPager.setAdapter(sectionsAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(containerPager);

		// A "fullAdId" extra opens that ad in CarAdviewSingle on top of the list; onNewIntent does
		// the same for a running instance.
		if (getIntent().getExtras() != null) {
			String fullAdId = getIntent().getExtras().getString("fullAdId");
			if (fullAdId != null) {
				Intent adPgIntent = new Intent();
				adPgIntent.setClass(this, CarAdviewSingle.class);
				adPgIntent.putExtra("fullAdId", fullAdId);
				startActivity(adPgIntent);
			}
		}

		// Created here but attached to their pagers only in containerPager's onPageSelected.
		vifSalePagerAdapter = new VIFsalePagerAdapter(
				getSupportFragmentManager());
		vifSoldPagerAdapter = new VIFsoldPagerAdapter(
				getSupportFragmentManager());

		vif_salepager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// With no active list the activity finishes. At a settled offset on page 0
						// while autoLoadEnabled is true, onPageSelected(0) is called once and
						// autoLoadEnabled is cleared, because the initial page is not reported as
						// selected. autoRefreshPending is cleared on every settle and set again in
						// onPageSelected.
						FavoritePager activeList = activeFavList;
						if(activeList == null) {
							finish();
						} else {
							if (positionOffset == 0 && positionOffsetPixels == 0) {
								if (activeList.autoLoadEnabled && position == 0) {
									onPageSelected(0);
									activeFavList.autoLoadEnabled = false;
								}
								if (activeFavList.autoRefreshPending)
									activeFavList.autoRefreshPending = false;
							}
						}
					}

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageSelected(int position) {
						// initFirst is !autoLoadEnabled: during the automatic first call
						// autoLoadEnabled is still true, so bindAdForPage is skipped; user swipes
						// after that pass true.
						selectTab(position, !activeFavList.autoLoadEnabled);
						// Loads more when the last loaded car is reached and pages remain: with 20
						// favourites, reaching index 19 at currentPage 1 and maxPage 3 calls
						// loadNextPage; at currentPage 3 nothing more is loaded.
						if(position == activeFavList.favourites.size()-1
						&& activeFavList.currentPage + 1 <= activeFavList.maxPage) {
							activeFavList.loadNextPage();
						} else {
							int fromIndex = activeFavList.currentPage;
						}
						activeFavList.autoRefreshPending = true;
						MyApplication.trackScreen("VIF", "VIF");
					}
				});
		vif_soldpager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Same flow as the sale pager listener, on expiredFavList; its onPageSelected
					// also clears Utility.isFirstRun.
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						if (positionOffset == 0 && positionOffsetPixels == 0) {
							if (expiredFavList.autoLoadEnabled && position == 0) {
								onPageSelected(0);
								expiredFavList.autoLoadEnabled = false;
							}
							if (expiredFavList.autoRefreshPending)
								expiredFavList.autoRefreshPending = false;
						}
					}

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageSelected(int position) {
						selectTab(position, !expiredFavList.autoLoadEnabled);
						if(position == expiredFavList.favourites.size()-1
								&& expiredFavList.currentPage + 1 <= expiredFavList.maxPage) {
							expiredFavList.loadNextPage();
						} else {
							int fromIndex = expiredFavList.currentPage;
						}
						Utility.isFirstRun = false;
						expiredFavList.autoRefreshPending = true;
						MyApplication.trackScreen("VIF", "VIF");
					}
				});
		// Clears the launcher icon badge count through ShortcutBadger.
		ShortcutBadger.removeCount(this);
		// The screen starts on the active tab, so it is tracked with that tab's title.
		String screenTitle = getResources().getString(
				R.string.favmain_ttl) + " - " + getResources().getString(R.string.activefav_tabttl);
		MyApplication.trackScreen(screenTitle,screenTitle);

		// When the list is already in front, the callback disables itself and re-dispatches, so
		// the next handler or the default back action runs. Otherwise back returns from the detail
		// pager to the list.
		getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				View view = mainLayout.getChildAt(2);
				// The list is already in front: let the default back handling run
				if(view == hideListLayout) {
					setEnabled(false);
					getOnBackPressedDispatcher().onBackPressed();
					return;
				}
				Utility.isFirstRun = false;
				hideListLayout.bringToFront();
				final Animation animFadeout = AnimationUtils.loadAnimation(
						FavMainActivity.this, R.anim.anim_actdown);
				int duration = 300;
				animFadeout.setDuration(duration);
				// After a logout both lists are marked refreshOnReturn and re-apply their saved
				// sort; no fade-out or scroll is done in this case.
				if(Utility.isLoggingOut){
					if(Utility.isLoggingOut){
						Utility.isLoggingOut = false;
						try {
							if (activeFavList != null) {
								activeFavList.refreshOnReturn = true;
								activeFavList.restoreSortOrder();
								BeanSortoption selectedSortOption = activeFavList.selectedSortOption;
								activeFavList
										.applySortOption(selectedSortOption,
												selectedSortOption.id);
							}
							if (expiredFavList != null) {
								expiredFavList.refreshOnReturn = true;
								expiredFavList.restoreSortOrder();
								BeanSortoption selectedSortOption = expiredFavList.selectedSortOption;
								expiredFavList
										.applySortOption(selectedSortOption,
												selectedSortOption.id);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// For the tab in view: fade out the detail pager, post a scroll of the list to
					// the car last shown so it runs after layout, update the count, and show the
					// empty view when the list adapter has no items.
					if (containerPager.getCurrentItem() == 0) {
						vif_salepager.startAnimation(animFadeout);
						int adPosition = vif_salepager.getCurrentItem();
						// Recovers the fragment reference from the FragmentManager when the field
						// has not been set yet.
						if (activeFavList == null)
							findFavoritePagers();
						try {
							ScrollToPositionRunnable run = new ScrollToPositionRunnable(FavMainActivity.this, adPosition, ZERO);
							activeFavList.favListView.post(run);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							activeFavList.updateCountText();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (activeFavList.favAdapter != null
								&& activeFavList.favAdapter.items.size() == 0) {
							activeFavList.showEmptyView();
						}

					} else {
						vif_soldpager.startAnimation(animFadeout);
						int adPosition = vif_soldpager.getCurrentItem();
						if (expiredFavList == null)
							findFavoritePagers();
						try {
							ScrollToPositionRunnable run = new ScrollToPositionRunnable(FavMainActivity.this, adPosition, 1);
							expiredFavList.favListView.post(run);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try{
							expiredFavList.updateCountText();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (expiredFavList.favAdapter != null
								&& expiredFavList.favAdapter.items.size() == 0) {
							expiredFavList.showEmptyView();
						}
					}


					// The listener is attached after startAnimation has been called; when the fade
					// ends, hideListLayout is brought to the front again.
					animFadeout.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							hideListLayout.bringToFront();
						}
					});
				}
				// Both paths end by showing the action bar and clearing the current car page's ad
				// layout.
				setActionBarHidden(false);
				if (currentCarView != null)
					currentCarView.clearAdLayout();
			}

		});
	}

	/**
	 * Caches each created fragment in activeFragment or expiredFragment, so repeated getItem calls
	 * return the same instance; containerPager's onPageSelected calls getItem directly and relies
	 * on this. The "favtypecode" argument decides which list a fragment shows, and positions other
	 * than 0 and 1 return null.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public FavoritePager activeFragment, expiredFragment;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public FavoritePager getItem(int position) {
			switch (position) {
			case 0:
				FavoritePager frag = activeFragment;
				if (frag == null) {
					String tabTitle = getResources().getString(
							R.string.activefav_tabttl);
					frag = new FavoritePager();
					Bundle bundle = new Bundle();
					bundle.putString("favtypecode", "forsale");
					bundle.putString("favtabtitle", tabTitle);
					frag.setArguments(bundle);
					activeFragment = frag;
				}
				return frag;
			case 1:
				frag = expiredFragment;
				if (frag == null) {
					String tabTitle = getResources().getString(
							R.string.expfav_tabttl);
					frag = new FavoritePager();
					Bundle bundle = new Bundle();
					bundle.putString("favtypecode", "sold");
					bundle.putString("favtabtitle", tabTitle);
					frag.setArguments(bundle);
					expiredFragment = frag;
				}
				return frag;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getResources().getString(R.string.activefav_tabttl);
			case 1:
				return getResources().getString(R.string.expfav_tabttl);
			}
			return null;
		}

		/**
		 * POSITION_NONE reports every page as gone, so notifyDataSetChanged destroys and
		 * instantiates both tabs again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Handles a "fullAdId" extra delivered to an instance that is already running, the same way
	 * onCreate does.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String fullAdId = bundle.getString("fullAdId");
			if (fullAdId != null) {
				Intent adPgIntent = new Intent();
				adPgIntent.setClass(this, CarAdviewSingle.class);
				adPgIntent.putExtra("fullAdId", fullAdId);
				startActivity(adPgIntent);
			}
		}
	}

	/**
	 * One CarPager per loaded active favourite, plus a TabTwoFragment for any index past the
	 * loaded list or when the list is unknown. Only the current fragment is resumed.
	 */
	public class VIFsalePagerAdapter extends FragmentStatePagerAdapter {
		public VIFsalePagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			if (activeFavList != null && activeFavList.favourites != null) {
				if (position < activeFavList.favourites.size()) {
					CarObjBean currentCar = (CarObjBean) activeFavList.favourites
							.get(position);
					return CarPager.newInstance(currentCar, position,
							activeFavList.totalCount);
				} else {
					TabTwoFragment advPager = TabTwoFragment.newInstance();
					return advPager;
				}
			} else {
				TabTwoFragment advPager = TabTwoFragment.newInstance();
				return advPager;
			}
		}

		@Override
		public int getCount() {
			// Example: totalCount 45 with 20 loaded gives 21 pages, the last a TabTwoFragment; 20
			// of 20 gives 20. An empty or unknown list gives 1, so the count is never 0.
			if (activeFavList != null && activeFavList.favourites != null) {
				if (activeFavList.totalCount > activeFavList.favourites.size())
					return activeFavList.favourites.size() + 1;
				else {
					if(activeFavList.favourites.size() == 0) return 1;
					return activeFavList.favourites.size();
				}
			}
			return 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// A CarPager keeps its stored adPosition across notifyDataSetChanged. Any other
			// fragment fails the cast and gets POSITION_NONE, so the trailing TabTwoFragment is
			// rebuilt, for example as a CarPager once the next page has loaded.
			try {
				return ((CarPager) object).adPosition;
			} catch (Exception e) {
				return PagerAdapter.POSITION_NONE;
			}

		}

		/**
		 * Returning null means this adapter keeps no page state; pages are rebuilt from the
		 * favourites list.
		 */
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Same page scheme as VIFsalePagerAdapter, built from expiredFavList.
	 */
	public class VIFsoldPagerAdapter extends FragmentStatePagerAdapter {
		public VIFsoldPagerAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			if (expiredFavList != null && expiredFavList.favourites != null) {
				if (position < expiredFavList.favourites.size()) {
					return CarPager.newInstance(
							(CarObjBean) expiredFavList.favourites.get(position), position,
							expiredFavList.totalCount);
				} else {
					TabTwoFragment advPager = TabTwoFragment.newInstance();
					return advPager;
				}
			} else {
				TabTwoFragment advPager = TabTwoFragment.newInstance();
				return advPager;
			}
		}

		@Override
		public int getCount() {
			if (expiredFavList != null && expiredFavList.favourites != null) {
				if (expiredFavList.totalCount > expiredFavList.favourites
						.size())
					return expiredFavList.favourites.size() + 1;
				else {
					if(expiredFavList.favourites.size() == 0) return 1;
					return expiredFavList.favourites.size();
				}
			}
			return 1;
		}

		@Override
		public int getItemPosition(Object object) {
			try {
				return ((CarPager) object).adPosition;
			} catch (Exception e) {
				return PagerAdapter.POSITION_NONE;
			}
		}

		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favoptmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Home finishes the activity. The options item needs a network connection. With isSearchActive
	 * the dialog opens at once, since its dealer section is hidden. Otherwise GetUserInfoTask
	 * first fetches the user's current dealer setting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_favoptions) {
			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				final Activity activity = this;
				if (Utility.isSearchActive) {
					Boolean showFavToDealer = false;
					showFavOptionsDialog(activity, showFavToDealer);
				} else {
					new GetUserInfoTask(this).execute();
				}
			} else {
				Toast.makeText(this, getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		Utility.pendingToken = "Favourites";
		super.onDestroy();
		Utility.isFirstRun = false;
	}

	HashMap<String, Boolean> hashAd = new HashMap<String, Boolean>();

	/**
	 * Builds the favourites options dialog. The hide and mark buttons are hidden. Delete-all
	 * passes "ads" and delete-expired passes "sold" to showDeleteDialog, each after a network
	 * check. The dealer switch sends its new value with saveViewToDealerSwitch. With
	 * isSearchActive the dealer section is hidden and gets no listener.
	 */
	@SuppressWarnings("deprecation")
	public void showFavOptionsDialog(final Activity activity,
			Boolean showFavToDealer) {
		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.dialog_askfav, null);
		final Dialog dialog = builder.build(activity);
		dialog.contentView(dialogView);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Button btnCloseDialog = (Button) dialogView
				.findViewById(R.id.btnCloseFavDlg);
		btnCloseDialog.setText(activity.getResources().getString(
				R.string.cancel));
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnHideAdFromFavs = (Button) dialogView
				.findViewById(R.id.btnHideAd);
		btnHideAdFromFavs.setVisibility(View.GONE);

		Button btnMarkRemAsFav = (Button) dialogView
				.findViewById(R.id.btnMakRmvFav);
		btnMarkRemAsFav.setVisibility(View.GONE);

		Button btnDelAllFav = (Button) dialogView
				.findViewById(R.id.btnFavDelAll);
		btnDelAllFav.setVisibility(View.VISIBLE);
		btnDelAllFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
					Toast.makeText(activity,
							activity.getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String delAdUrl = "ads";
				showDeleteDialog(FavMainActivity.this, delAdUrl);
				dialog.dismiss();
			}
		});

		Button btnDelExpFav = (Button) dialogView
				.findViewById(R.id.btnFavDelExp);
		btnDelExpFav.setVisibility(View.VISIBLE);
		btnDelExpFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
					Toast.makeText(activity,
							activity.getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
					return;
				}
				String delAdUrl = "sold";
				showDeleteDialog(FavMainActivity.this, delAdUrl);
				dialog.dismiss();
			}
		});

		TextView tvAllowDealerLabel = (TextView) dialogView
				.findViewById(R.id.tvallowofferlbl);
		// Tapping the label toggles the switch found in the label's parent layout, so the label
		// works as part of the switch.
		tvAllowDealerLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout sectionView = (LinearLayout) v.getParent();
				Switch swLabel = (Switch) sectionView
						.findViewById(R.id.sw_allowoffer);
				swLabel.toggle();
			}
		});

		final Switch swAllowDealers = (Switch) dialogView
				.findViewById(R.id.sw_allowoffer);
		LinearLayout llAllowDealerSection = (LinearLayout) dialogView
				.findViewById(R.id.llshowtodlrsec);

		if (Utility.isSearchActive) {
			llAllowDealerSection.setVisibility(View.GONE);
		} else {
			// The value is set before the listener is attached, so showing the stored setting does
			// not send a PUT.
			swAllowDealers.setChecked(showFavToDealer);
			swAllowDealers
					.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
						public void onCheckedChanged(Switch switchView, boolean checked) {
							if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
								saveViewToDealerSwitch(checked);
								final Handler handler = new Handler();
								// Closes the dialog 2000 ms after the change, unless the activity
								// is finishing by then.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (dialog != null
												&& !activity.isFinishing())
											dialog.dismiss();
									}
								}, 2000);
							} else {
								Toast.makeText(FavMainActivity.this,
										getString(R.string.no_internet),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

		}
		// The dialog is not shown for an activity that is already finishing.
		if (!activity.isFinishing())
			dialog.show();
	}

	/**
	 * "ads" shows the delete-all question and "sold" the delete-expired question; any other value
	 * leaves the message empty. OK starts an AsyncActionForAd with actionType 0, an empty
	 * requestUrl, favType as adInfo.adUrl, and both list fragments.
	 */
	public static void showDeleteDialog(final FavMainActivity activity,
			final String favType) {
		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight);
		String dialogMsg = "";
		if (favType.equalsIgnoreCase("ads")) {
			dialogMsg = activity.getString(R.string.fav_quedelall);
		} else if (favType.equalsIgnoreCase("sold")) {
			dialogMsg = activity.getString(R.string.fav_quedelexp);
		}
		((SimpleDialog.Builder) builder).message(dialogMsg);
		((SimpleDialog.Builder) builder).title(activity.getResources()
				.getString(R.string.taltanix));
		((SimpleDialog.Builder) builder).positiveAction(activity.getResources()
				.getString(R.string.ok));
		((SimpleDialog.Builder) builder).negativeAction(activity.getResources()
				.getString(R.string.cancel));
		final Dialog dialog = builder.build(activity);
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarkAdInfo adInfo = new MarkAdInfo();
				adInfo.adUrl = favType;
				// Fills in the expired fragment from the tab adapter if that tab was never
				// selected, so the task gets an instance for it.
				if (activity.expiredFavList == null)
					activity.expiredFavList = activity.sectionsAdapter
							.getItem(1);
				FavoritePager adapterView = activity.activeFavList;
				FavoritePager delView = activity.expiredFavList;
				AsyncActionForAd aaAd = new AsyncActionForAd();
				aaAd.actionType = 0;
				aaAd.requestUrl = "";
				aaAd.activity = activity;
				aaAd.adInfo = adInfo;
				aaAd.allFragment = adapterView;
				aaAd.soldFragment = delView;
				aaAd.execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows a cancelable transparent loading dialog, fetches the user by saved email, and on
	 * success opens the options dialog with the user's showFavoritesToDealer value. The email is
	 * saved back from the response.
	 */
	public class GetUserInfoTask extends AsyncTask<Void, Integer, FullUser> {
		public android.app.Dialog progressDialog;
		public final Activity activity;

		public GetUserInfoTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected FullUser doInBackground(Void... params) {
			FullUser userInfo = null;
			JSONObject userJsonObj = new JSONObject();
			try {
				String sessemail = PreferenceManager.getDefaultSharedPreferences(
						MyApplication.c).getString("myemail", "");
				// The stored email, empty when none is saved, is URL-encoded as UTF-8 before being
				// appended as a query value.
				String urlEncEmail = URLEncoder.encode(sessemail, "UTF-8");
				String userReqUrl = Url.userUrl
						+ "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&email="
						+ urlEncEmail;
				RestClient psClient = new RestClient(userReqUrl);
				try {
					psClient.fetchJsonObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String jsonString = new JSONObject().toString();

				// A 404 for the email lookup is retried with the device uuid in place of the
				// email.
				if (psClient.responseCode == 404) {
					userReqUrl = Url.userUrl
							+ "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid="
							+ Utility.getUuid();
					psClient = new RestClient(userReqUrl);
					try {
						psClient.fetchJsonObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only a 200 response is parsed into a FullUser; any other code, or any exception,
				// returns null.
				if (psClient.responseCode == 200) {
					JSONObject jobj = new JSONObject(psClient.responseBody);
					userInfo = new FullUser(jobj);
					Utility.saveEmail(userInfo.email);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(FullUser result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();
			try {
				// A null result or an empty userId opens no dialog; exceptions such as a null
				// userId are only printed.
				if (result != null && result.userId.length() > 0) {
					Boolean showFavToDealer = result.showFavoritesToDealer;
					showFavOptionsDialog(FavMainActivity.this, showFavToDealer);
				}
			}catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/**
	 * The PUT runs on a new thread to keep network work off the main thread. The body is
	 * {"Taltanix":{"showFavoriteListToDealer":checked}}. Errors are only printed, and the caller
	 * gets no result.
	 */
	public void saveViewToDealerSwitch(final Boolean isChecked) {
		Runnable gservice_user_info = new Runnable() {
			public void run() {
				try {
					JSONObject nettObj = new JSONObject();
					JSONObject jUInfo = new JSONObject();
					jUInfo.put("showFavoriteListToDealer", isChecked);
					nettObj.put("Taltanix", jUInfo);
					JSONObject root = new JSONObject();
					String url = Url.internalUserUrl + Utility.getUuid();
					RestClient rClient = new RestClient(url);
					rClient.putJson(url, nettObj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		Thread gservice_user_thread = new Thread(null, gservice_user_info);
		gservice_user_thread.start();
	}

	/**
	 * For request code 707, a denial with no rationale to show (the user asked not to be asked
	 * again, or the request was never shown) opens the permission dialog from Utility; otherwise a
	 * toast is shown. An empty grantResults, as when the request is cancelled, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 707: {
			if (grantResults.length > 0
					&& grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(permissions[0])) {
					Utility.showPermissionDialog(this, permissions);
				} else {
					String noPermission = getResources().getString(
							R.string.no_permission);
					Toast.makeText(this, noPermission, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}
		}
	}

	/**
	 * Scans the FragmentManager's fragments: "forsale" sets activeFavList and any other code sets
	 * expiredFavList. If no FavoritePager is found, both fields stay unchanged.
	 */
	public void findFavoritePagers() {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> list = fm.getFragments();
		for (Fragment curFragment : list) {
			if (curFragment instanceof FavoritePager) {
				FavoritePager favPager = (FavoritePager) curFragment;
				if ("forsale".equalsIgnoreCase(favPager.favTypeCode)) {
					activeFavList = favPager;
				} else {
					expiredFavList = favPager;
				}
			}
		}
	}

	@Override
	public void onResume() {
		Utility.pendingUuid = "Favourites";
		super.onResume();
	}

	/**
	 * Works only when the detail pager is past page 0 or is in front, so nothing happens while the
	 * list shows with page 0 behind it. Among the tab's CarPagers, the one at the pager's current
	 * item becomes currentCarView. The one at position starts loading and is tracked, is bound to
	 * its ad when initFirst is true, and is scheduled to refresh.
	 */
	public void selectTab(int position, boolean initFirst) {
		if (containerPager.getCurrentItem() == 0) {
			if (vif_salepager.getCurrentItem() > 0 || (vif_salepager.getCurrentItem() == 0 && mainLayout.getChildAt(2) != hideListLayout)) {
				if (activeFavList == null)
					findFavoritePagers();
				// Finishes the activity when the list fragment is no longer attached.
				if(!activeFavList.isAdded()) {
					finish();
				}
				if (activeFavList == null) {
					findFavoritePagers();
					hideListLayout.bringToFront();
					setActionBarHidden(false);
				} else {

					if (currentCarView != null)
						currentCarView.clearAdLayout();
					try {
						FragmentManager fm = activeFavList.getParentFragmentManager();
						List<Fragment> savedFragments = fm.getFragments();
						for (Fragment curFragment : savedFragments) {

							if (curFragment instanceof CarPager) {
								CarPager camMulti = (CarPager) curFragment;
								if (camMulti.adPosition == vif_salepager.getCurrentItem())
									currentCarView = (CarPager) curFragment;
								if (camMulti.adPosition == position) {
									// A Thread can be started only once; checking for NEW starts
									// each CarPager's load a single time and avoids
									// IllegalThreadStateException on later selections.
									if (camMulti.loadThread.getState() == Thread.State.NEW) {
										camMulti.loadThread.start();
										// A view is tracked only while the detail pager is in
										// front, not during the automatic first selection behind
										// the list.
										if (mainLayout.getChildAt(2) != hideListLayout) {
											ArrayList<CarObjBean> viewedAds = new ArrayList<CarObjBean>();
											viewedAds.add(camMulti.car);
											MyApplication.trackItems(viewedAds, "Suosikkilistaus", position + 1, "view_item");
										}
									}
									// initFirst is cleared after the first bind, so at most one
									// page is bound per call.
									if (initFirst) {
										camMulti.bindAdForPage(this, vif_salepager, position);
										initFirst = false;
									}
									camMulti.scheduleRefresh();
								}
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		} else {
			// Same steps as the active tab, on vif_soldpager and expiredFavList; here the method
			// returns right after finish when the fragment is detached.
			if (vif_soldpager.getCurrentItem() > 0 || (vif_soldpager.getCurrentItem() == 0 && mainLayout.getChildAt(2) != hideListLayout)) {
				if (expiredFavList == null)
					findFavoritePagers();
				if(!expiredFavList.isAdded()) {
					finish();
					return;
				}
				if (expiredFavList == null || expiredFavList.getParentFragmentManager() == null) {
					findFavoritePagers();
					hideListLayout.bringToFront();
					setActionBarHidden(false);
				} else {

					if (currentCarView != null)
						currentCarView.clearAdLayout();
					FragmentManager fm = expiredFavList.getParentFragmentManager();
					List<Fragment> savedFragments = fm.getFragments();
					for (Fragment curFragment : savedFragments) {
						if (curFragment instanceof CarPager) {
							CarPager camMulti = (CarPager) curFragment;
							if (camMulti.adPosition == vif_soldpager.getCurrentItem())
								currentCarView = (CarPager) curFragment;
							if (camMulti.adPosition == position) {
								if (camMulti.loadThread.getState() == Thread.State.NEW) {
									camMulti.loadThread.start();
									if (mainLayout.getChildAt(2) != hideListLayout) {
										ArrayList<CarObjBean> viewedAds = new ArrayList<CarObjBean>();
										viewedAds.add(camMulti.car);
										MyApplication.trackItems(viewedAds, "Suosikkilistaus", position + 1, "view_item" );
									}
								}
								if (initFirst) {
									camMulti.bindAdForPage(this, vif_soldpager, position);
									initFirst = false;
								}
								camMulti.scheduleRefresh();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * true hides the support action bar and false shows it; the back callback shows it when
	 * returning to the list.
	 */
	public void setActionBarHidden(boolean hiddenFlag) {
		if (hiddenFlag == true)
			getSupportActionBar().hide();
		else
			getSupportActionBar().show();
	}

}
