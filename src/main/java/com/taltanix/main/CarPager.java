/*
 * Shows one vehicle ad as a page inside a pager. The fragment takes a serialized CarObjBean from
 * its arguments, and loadCarData copies its values into string fields. bindDetails and
 * bindContactInfo then fill a large detail layout, hiding rows and sections whose value is empty.
 * Taps go through onClick by view id to calls, mail and chat, sharing, maps, similar-ad searches,
 * video and favourite changes, while the shared Utility.seenIds set records which ad ids are
 * favourites across pages. AsyncTasks fetch the unread-message count, the user profile, finance
 * offers and new conversations and touch views only when they finish. A banner ad is built,
 * targeted with keywords from the car and loaded, and the lifecycle callbacks pause, resume and
 * destroy it together with the page tracker.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelveria.CMPconfig;
import com.ralrevio.AlmaGDPR;
import com.ralrevio.CustomXandr;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dalvoto.widgets.CustomViewPager;
import com.dalvoto.widgets.FlowLayout;
import com.dalvoto.widgets.viewpager.CirclePageIndicator;
import com.taltanix.handler.Database;
import com.taltanix.main.inbox.Utils;
import com.taltanix.main.inbox.activitys.ConversationListActivity;
import com.taltanix.models.AcsrsFullObjAdPost;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullUser;
import com.taltanix.models.MarkAdInfo;
import com.taltanix.models.PeopleModelObj;
import com.taltanix.util.CustomFragmentListener;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.RestClient;
import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.taltanix.util.VideoActivity;
import com.garvolix.taltanix.R;
import com.welredor.android.EventProperties;
import com.welredor.android.PageTracker;
import com.welredor.android.appnexus.AdViewUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Switch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import userauthentication.WelcomeFragment;

public class CarPager extends Fragment implements View.OnClickListener, CustomFragmentListener {

	/**
	 * Large-size photo URLs, index for index with the medium URLs in mediumImageUrls2 (both filled
	 * in loadCarData). A tap on a pager image sends this array and the tapped index to the
	 * full-screen gallery.
	 */
	public String[] mediumImageUrls;
	public String variantName;
	public View internetView;
	public String colorText;
	public String subtype;
	public PullToRefreshScrollView scrollView;
	public String adUrl;
	public String firstRegDetail;
	public String status;
	public String mileageText;
	/**
	 * Starts from the TOTADS argument. findViews replaces it with a count read from the host when
	 * the host is FavMainActivity, OwnAdActivity or SearchResult. A value of 1 hides the
	 * previous/next section.
	 */
	public int adCount;
	/**
	 * Set from car.model in loadCarData. car.model serves as the ad id throughout this class, for
	 * favourites, the unread-count request, mail extras and report intents.
	 */
	public String adId;
	public FragmentActivity activity;
	public String title;
	public String engineSize;
	public BannerAdView bannerAd;
	/**
	 * Built in loadCarData from the car's type ids, year range and engine size. The "similar" tap
	 * turns it into a string extra for SearchResult.
	 */
	public JSONObject searchParams;
	public String transmission;
	public CarObjBean car;
	public TextView titleView;
	public String driveTrain;
	public TextView accessoryDetailView;
	public TextView vifTitleView;
	public String variant;
	public FlowLayout flowLayout;
	public TextView idView;
	public String regNo;
	public LinearLayout videoLayout;
	public TextView footerView;
	public String ownerCount;
	public LinearLayout verifiedSalesLayout;
	public LinearLayout accessoriesLayout;
	public String deliveryCostText;
	public ImageView videoThumbView;
	public RelativeLayout additionalDetailLayout;
	public String priceDetail;
	public ImageView threeSixtyImage;
	public TextView yearView;
	public View bottomDiv;
	public Button gotoVideoButton;
	public TextView colorView;
	public TextView similarView;
	public TextView subtypeView;
	public TextView samePersonAdsView;
	public TextView firstRegView;
	public TextView ltUpdateView;
	public TextView mileageView;
	public TextView locationCity;
	public LinearLayout financeLogsLayout;
	public TextView roadworthyView;
	public TextView contactNameView;
	public LinearLayout insuranceLogsLayout;
	public TextView engineView;
	public TextView dealerBadge;
	public LinearLayout needFinanceLayout;
	public TextView gearboxView;
	public TextView memberSinceView;
	public LinearLayout financialLayout;
	public TextView driveTypeView;
	public TextView zipCityView;
	public LinearLayout insuranceLayout;
	public TextView deliveryCostView;
	public TextView contactTimeView;
	public GetFinanceInfo financeTask;
	public TextView deliveryCostLabelView;
	public TextView contactRowNameView;
	public TextView unreadCountView;
	public TextView inspectionDateView;
	public String companyName;
	public GetUnreadMsgData unreadMsgTask;
	public String memberSince;
	public PageTracker pageTracker;
	public String zipCity;
	public String contactTime;
	public TextView extraInfoView;
	public ImageView favouriteButton;
	public String sellerTypeLabel;
	public TextView uspInfoView;
	public LinearLayout rekariLayout;
	public LinearLayout prevNxtSection;
	public ImageButton logoButton;
	public View disclaimerDividerView;
	public ViewPager pager;
	public TextView phoneView;
	public RelativeLayout dsaLayout;
	public FrameLayout imageFrame;
	public TextView mapView;
	public ViewPagerAdapter imageAdapter;
	public String contactPhone;
	public View rootView;
	public CirclePageIndicator indicator;
	public String contactEmail;
	public RelativeLayout adLayout;
	/**
	 * The button's Integer tag steers the mail branch of onClick. -1 means not looked up yet, -555
	 * marks a dealer ad that opens the mail form, -404 means the unread-count request got 404, and
	 * 0 or more is the unread count of an existing conversation.
	 */
	public Button mailButton;
	public String logoUrl;
	public View whiteLineView;
	public Button callButton;
	public String contactPhoneDefault;
	public View blackLineView;
	public LinearLayout whatsappLayout;
	public String whatsappNumber;
	public LinearLayout notLocatedLayout;
	public LinearLayout contactLayout;
	public LinearLayout addressLayout;
	public TextView regNoView;
	public LinearLayout trafiLayout;
	public Dialog askFavDialog;
	public String description;
	public TextView vinView;
	public LinearLayout technicalLayout;
	public String accessoriesText;
	public TextView ownerView;
	public LinearLayout disclaimerLayout;
	public TextView lastUpdateView;
	public LayoutInflater inflater;
	public RelativeLayout rootLayout;
	public String priceValue;
	public TextView technicalInfoView;
	public LinearLayout shareLayout;
	public String priceStatus;
	public String technicalInfo;
	public Button okButton;
	public String dealerBadgeText;
	public TextView descriptionView;
	public Button cancelButton;
	public String productionDate;
	public JSONArray peopleArray;
	public TextView virtualDealerView;
	public String bodyType;
	public String fuelType;
	public Thread loadThread;
	public String brand;
	/**
	 * Mirrors the "add_counter" preference. bindAdForPage builds a banner only while the stored
	 * value is 0.
	 */
	public int addCounter;
	public String[] mediumImageUrls2;
	public String model;
	public SharedPreferences.Editor prefsEditor;
	public TextView adsDividerView;
	/**
	 * Fixed display text set in loadCarData and passed as the "adtypedisplay" extra to both mail
	 * screens.
	 */
	public String adTypeDisplay = "";
	/**
	 * Kept in step with Utility.seenIds in bindDetails, onResume, addToFavorites and the remove
	 * dialog, so every page of the pager agrees on the favourite state.
	 */
	public boolean isFavorite = false;
	public boolean isOwnAd = false;
	/**
	 * "Y" for a seller ad that is not sold, "N" otherwise. bindDetails sets it and the map tap
	 * passes it to SearchMap as "mapcircle".
	 */
	public String mapCircle = "";
	/**
	 * conversationId and conversationUuid both receive "conversationUuid" from GetUnreadMsgData. A
	 * non-empty conversationUuid lets the mail tap open the conversation even when the tag is
	 * below zero. CreateConversation overwrites conversationId with the uuid of a new
	 * conversation.
	 */
	public String conversationId = "";
	public String conversationUuid = "";
	public String carId = "";
	public String roadworthyText = "";
	public String adStatus = "";
	/**
	 * Single-thread executor that onDestroy shuts down with shutdownNow.
	 */
	public ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Stays at this default until bindContactInfo first sets it. A dealer ad then uses the company
	 * name. sellerNameSet keeps later calls from changing it. The value goes into analytics
	 * bundles and mail extras.
	 */
	public String sellerName = "Private seller";
	public ArrayList<PeopleModelObj> peopleList = new ArrayList<>();
	/**
	 * Page index from the PAGEPOS argument, or -1 without arguments. It appears in the root view
	 * tag "root" + adPosition that bindAdForPage looks up. Favourite changes also use it as an
	 * index into SearchResult.results.
	 */
	public int adPosition = -1;
	public String videoUrl = "";
	public String videoType = "";
	/**
	 * elapsedRealtime of the last favourite tap by a logged-out user. Taps less than 1000 ms later
	 * are ignored, so the welcome dialog opens once per burst of taps.
	 */
	public long lastClickTime = 0L;
	/**
	 * Makes only the first bindContactInfo call decide sellerName.
	 */
	public boolean sellerNameSet = false;
	/**
	 * Set by the phone long-click handler. The next click on the phone view clears it instead of
	 * offering a call.
	 */
	public boolean phoneLongClicked = false;

	/**
	 * Registered in a field initializer, which runs while the fragment is constructed, before it
	 * is created, as registerForActivityResult requires. Whatever result the conversation screen
	 * returns, the unread count is fetched again without a progress dialog. This lets the badge
	 * and the mail button tag catch up.
	 */
	public final ActivityResultLauncher<Intent> chatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					unreadMsgTask = new GetUnreadMsgData(adId, false);
					unreadMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

	/**
	 * Refreshes the unread count only when the mail screen returns RESULT_OK and the ad allows
	 * messaging. Any other result leaves the badge and tag as they were.
	 */
	public final ActivityResultLauncher<Intent> mailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					if (result.getResultCode() == Activity.RESULT_OK) {
						if (car.messagingEnabled) {
							unreadMsgTask = new GetUnreadMsgData(adId, false);
							unreadMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			});

	/**
	 * Builds and shows the make-favourite dialog for carPager. The dialog is stored in
	 * carPager.askFavDialog so that its buttons can dismiss it. The confirm button dismisses it
	 * and calls addToFavorites with the same MarkAdInfo. The switch starts from showFavToDealer
	 * and writes each change at once through Utility.showFavToDealer. Taps on the switch label go
	 * to CarPager$13.
	 */
	public static void showFavoriteDialog(final CarPager carPager, final Activity activity, final MarkAdInfo info, boolean showFavToDealer) {
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_askfav, null);
		carPager.askFavDialog = builder.build(activity);
		carPager.askFavDialog.contentView(dialogLayout);
		carPager.askFavDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		Button btnCloseFavDlg = (Button) dialogLayout.findViewById(R.id.btnCloseFavDlg);
		btnCloseFavDlg.setText(activity.getResources().getString(R.string.promodialogcancel));
		btnCloseFavDlg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				carPager.askFavDialog.dismiss();
			}
		});

		((Button) dialogLayout.findViewById(R.id.btnMakRmvFav)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (carPager.askFavDialog != null) {
					carPager.askFavDialog.dismiss();
				}
				carPager.addToFavorites(info);
			}
		});

		((Button) dialogLayout.findViewById(R.id.btnHideAd)).setVisibility(View.GONE);

		((com.rey.material.widget.TextView) dialogLayout.findViewById(R.id.tvallowofferlbl))
				.setOnClickListener(new CarPager$13());

		Switch swAllowOffer = (Switch) dialogLayout.findViewById(R.id.sw_allowoffer);
		swAllowOffer.setChecked(showFavToDealer);
		swAllowOffer.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				Utility.showFavToDealer(activity, checked, false);
			}
		});

		// A dialog shown on a finishing activity has no window to attach to, so it is skipped
		// then.
		if (carPager.askFavDialog != null && !activity.isFinishing()) {
			carPager.askFavDialog.show();
		}
	}

	/**
	 * Logs a "generate_lead" event with lead_type "whatsapp_call". It then builds a prefilled
	 * message from the lbl_interestthruwhtsp format string plus adUrl, and opens a link made from
	 * waNumber and that text with a fixed app package. If no activity handles the intent, or
	 * anything in the block throws (for example a null car field), the not-installed toast is
	 * shown instead.
	 */
	public static void openWhatsApp(CarPager pager, String waNumber) {
		try {
			String itemName = pager.car.makeName + " " + pager.car.modelName;
			CarObjBean car = pager.car;
			Bundle bundle = MyApplication.getItemBundle(itemName, car.subtype, car.makeName, car.modelName, car.year,
					pager.sellerName, car.price, car.model);
			bundle.putString("lead_type", "whatsapp_call");
			MyApplication.logAnalyticsEvent(bundle, "generate_lead");

			String txt = String.format(pager.activity.getResources().getString(R.string.lbl_interestthruwhtsp), "Carsite")
					+ " " + pager.adUrl;

			PackageManager pm = pager.getActivity().getPackageManager();
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// URLEncoder.encode escapes the message for the query string, turning spaces into "+"
			// and reserved characters into %XX escapes, e.g. "a b&c" becomes "a+b%26c".
			String url = "https://wa.me/" + waNumber + "?text=" + URLEncoder.encode(txt, "UTF-8");
			sendIntent.setPackage("com.whatsapp");
			sendIntent.setData(Uri.parse(url));
			// resolveActivity returns null when no installed activity matches the package-bound
			// intent. Checking first avoids an ActivityNotFoundException from startActivity.
			if (sendIntent.resolveActivity(pm) != null) {
				pager.startActivity(sendIntent);
			} else {
				Context context = pager.activity;
				Toast.makeText(context, context.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.toString();
			Context context = pager.activity;
			Toast.makeText(context, context.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adds the left/top of childInTheGroup and of each ancestor up to, but not including,
	 * baseGroupToCheckFirst into startingPoint. child must be the parent of childInTheGroup.
	 * Example: a view at left 10 in a group at left 30 whose parent is the base group gives x +=
	 * 10, then x += 30, so x is 40. The base group must be an ancestor of the view. Otherwise the
	 * walk reaches a parent that is not a ViewGroup and the cast throws.
	 */
	public static void getOffsetInGroup(ViewGroup baseGroupToCheckFirst, ViewParent child, View childInTheGroup,
			Point startingPoint) {
		ViewGroup parent = (ViewGroup) child;
		startingPoint.x += childInTheGroup.getLeft();
		startingPoint.y += childInTheGroup.getTop();
		if (parent.equals(baseGroupToCheckFirst)) {
			return;
		}
		getOffsetInGroup(baseGroupToCheckFirst, parent.getParent(), parent, startingPoint);
	}

	/**
	 * Packs the ad, its page position and the ad total under "CARID", "PAGEPOS" and "TOTADS",
	 * which onCreate reads back. Arguments survive fragment re-creation, unlike constructor
	 * parameters.
	 */
	public static CarPager newInstance(CarObjBean item, int pos, int adCount) {
		CarPager fragment = new CarPager();
		Bundle args = new Bundle();
		args.putSerializable("CARID", item);
		args.putInt("PAGEPOS", pos);
		args.putInt("TOTADS", adCount);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fills the upper part of the page from the fields loadCarData prepared. It must run after
	 * findViews and loadCarData and before bindContactInfo, which may hide the DEALERTAG badge and
	 * the extraInfoView created here. Everything up to the price block shares one try. After it,
	 * each section runs in its own try, so one failing section does not stop the others from
	 * showing.
	 */
	public final void bindDetails() {
		try {
			titleView.setText(title);
			vifTitleView.setText(title);
			titleView.setTypeface(Utility.fontTypeface);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			// The video entry is shown only for a non-blank videoUrl. The tap handler in onClick
			// turns the URL into a player URL.
			if (videoUrl.trim().length() == 0) {
				videoLayout.setVisibility(View.GONE);
			} else {
				videoLayout.setVisibility(View.VISIBLE);
			}

			// car.dealerName holds the URL that the 360 image opens (see onClick), so a blank
			// value hides that image.
			if (car.dealerName.trim().length() == 0) {
				threeSixtyImage.setVisibility(View.GONE);
			} else {
				threeSixtyImage.setVisibility(View.VISIBLE);
			}

			if (car.origin.trim().length() > 0) {
				uspInfoView.setVisibility(View.VISIBLE);
				uspInfoView.setText(car.origin);
			} else {
				uspInfoView.setVisibility(View.GONE);
			}

			if (car.userType.equalsIgnoreCase("seller") && !car.isSold()) {
				mapCircle = "Y";
			} else {
				mapCircle = "N";
			}
			idView.setText("ID " + adId);
			idView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
			idView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

			// With photos, the frame is the display width wide and three quarters of it high, e.g.
			// 1080 px wide gives 810 px. With no photos but a video, it becomes a strip of
			// Utility.zoomFactor × 60 px. With neither, it keeps its layout size.
			if (mediumImageUrls2 == null) {
				if (videoUrl.trim().length() > 0) {
					double newHeight = Utility.zoomFactor * 60.0F;
					LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
							activity.getWindowManager().getDefaultDisplay().getWidth(), (int) newHeight);
					imageFrame.setLayoutParams(frameParams);
					imageFrame.setVisibility(View.VISIBLE);
				}
			} else {
				double newHeight = activity.getWindowManager().getDefaultDisplay().getWidth() * 0.75;
				LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
						activity.getWindowManager().getDefaultDisplay().getWidth(), (int) newHeight);
				imageFrame.setLayoutParams(frameParams);
				pager.setVisibility(View.VISIBLE);
				imageFrame.setVisibility(View.VISIBLE);
			}
			// setupImagePager does nothing when mediumImageUrls2 is null or empty.
			setupImagePager();

			footerView.setTypeface(Utility.fontTypeface);
			footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// A sold, expired or removed ad cannot be favourited, so the button is hidden.
			// Otherwise the icon follows membership of adId in Utility.seenIds.
			if (adStatus.equalsIgnoreCase("sold") || adStatus.equalsIgnoreCase("expired") || adStatus.equalsIgnoreCase("removed")) {
				favouriteButton.setVisibility(View.GONE);
			} else {
				if (Utility.seenIds.contains(adId)) {
					isFavorite = true;
					favouriteButton.setImageResource(R.drawable.fav_active);
				} else {
					isFavorite = false;
					favouriteButton.setImageResource(R.drawable.fav_inactive);
				}
			}

			// Make, model and variant name are joined into one line. Concatenating the
			// Html.fromHtml results keeps only their text, so tags in the values are stripped.
			if (brand.trim().isEmpty() && model.trim().isEmpty() && variantName.trim().isEmpty()) {
				yearView.setVisibility(View.GONE);
			} else {
				yearView.setText(
						Html.fromHtml(brand) + " " + Html.fromHtml(model) + " " + Html.fromHtml(variantName) + " ");
				yearView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
				yearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				yearView.setVisibility(View.VISIBLE);
			}

			// Colour and body type share one row. With no colour only the body type shows, and
			// with neither the view is hidden.
			if (!colorText.trim().isEmpty()) {
				colorView.setText(Html.fromHtml(colorText) + " " + Html.fromHtml(bodyType));
				colorView.setVisibility(View.VISIBLE);
			} else if (colorText.trim().isEmpty() && !bodyType.trim().isEmpty()) {
				colorView.setText(Html.fromHtml(bodyType));
				colorView.setVisibility(View.VISIBLE);
			} else {
				colorView.setVisibility(View.GONE);
			}

			// In the spec rows below, an empty value hides the parent TableRow, which also removes
			// the row's label. The value view itself is only made visible.
			if (!subtype.trim().isEmpty()) {
				subtypeView.setText(Html.fromHtml("<b>" + subtype + "</b>"));
				subtypeView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) subtypeView.getParent()).setVisibility(View.GONE);
			}

			if (roadworthyText.trim().length() > 0) {
				roadworthyView.setVisibility(View.VISIBLE);
				roadworthyView.setText(Html.fromHtml("<font color=#CC3300>" + roadworthyText + "</font>"));
			} else {
				roadworthyView.setVisibility(View.GONE);
			}

			if (!productionDate.trim().isEmpty()) {
				// When present, the first-registration detail is appended in grey parentheses,
				// e.g. production date 2015 with detail 3/2016 gives "2015 (3/2016)".
				String regDate = !firstRegDetail.equalsIgnoreCase("") ? "(" + firstRegDetail + ")" : "";
				firstRegView.setText(Html.fromHtml("<b>" + productionDate + " <font color=#777777>" + regDate + "</font></b>"));
				firstRegView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) firstRegView.getParent()).setVisibility(View.GONE);
			}

			// car.dealerLogo carries the odometer reading (loadCarData also copies it into
			// mileageText), so the last case prints it with " km", e.g. "120000 km". An ad with
			// hasServiceBook whose getMake() is "forsale" shows the green "undriven" text instead.
			// A blank reading shows the ilmoitettu string.
			if (car.hasServiceBook && car.getMake().equalsIgnoreCase("forsale")) {
				mileageText = activity.getString(R.string.undriven);
				mileageView.setText(Html.fromHtml("<b><font color=#009900>" + mileageText + "</font></b>"));
			} else if (mileageText.trim().length() == 0) {
				mileageText = activity.getString(R.string.ilmoitettu);
				mileageView.setText(Html.fromHtml("<b><font color=#000000>" + mileageText + "</font></b>"));
			} else {
				mileageView.setText(Html.fromHtml("<b><font color=#000000>" + car.dealerLogo + " km</font></b>"));
			}

			// Engine size and fuel share a row, e.g. "1.6 l Diesel". A fuel without a size shows
			// the fuel alone, and with neither the row is hidden.
			if (!engineSize.trim().isEmpty()) {
				engineView.setText(Html.fromHtml("<b>" + engineSize + " l " + fuelType + "</b>"));
				engineView.setVisibility(View.VISIBLE);
			} else if (engineSize.trim().isEmpty() && !fuelType.trim().isEmpty()) {
				engineView.setText(Html.fromHtml("<b>" + fuelType + "</b>"));
				engineView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) engineView.getParent()).setVisibility(View.GONE);
			}

			if (!transmission.trim().isEmpty()) {
				gearboxView.setText(Html.fromHtml("<b>" + transmission + "</b>"));
				gearboxView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) gearboxView.getParent()).setVisibility(View.GONE);
			}

			if (!driveTrain.trim().isEmpty()) {
				driveTypeView.setText(Html.fromHtml("<b>" + driveTrain + "</b>"));
				driveTypeView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) driveTypeView.getParent()).setVisibility(View.GONE);
			}

			// Ads whose user type is not "seller" relabel the delivery cost row.
			if (!car.userType.equalsIgnoreCase("seller")) {
				deliveryCostLabelView.setText(activity.getString(R.string.dealer_office_expense));
			}

			// deliveryCostText already ends with the euro sign. loadCarData leaves it "" for a
			// cost of "0" or blank, which hides the row.
			if (!deliveryCostText.trim().isEmpty()) {
				deliveryCostView.setText(Html.fromHtml("<b>" + deliveryCostText + "</b>"));
				deliveryCostView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) deliveryCostView.getParent()).setVisibility(View.GONE);
			}

			// The field named variant holds car.inspectionDate (set in loadCarData), so this fills
			// the inspection-date row.
			if (!variant.trim().isEmpty()) {
				inspectionDateView.setText(Html.fromHtml("<b>" + variant + "</b>"));
				inspectionDateView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) inspectionDateView.getParent()).setVisibility(View.GONE);
			}

			// loadCarData already blanks regNo for closed or tax-free ads and for ads that hide
			// the registration number, so those cases drop the row.
			if (!regNo.trim().isEmpty()) {
				regNoView.setText(Html.fromHtml("<b>" + regNo + "</b>"));
				regNoView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) regNoView.getParent()).setVisibility(View.GONE);
			}

			// Unlike the other rows, this one also makes its TableRow visible when a VIN exists.
			if (car.vin.trim().length() > 0) {
				((TableRow) vinView.getParent()).setVisibility(View.VISIBLE);
				vinView.setText(Html.fromHtml("<b>" + car.vin + "</b>"));
				vinView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) vinView.getParent()).setVisibility(View.GONE);
			}

			if (!ownerCount.trim().isEmpty()) {
				ownerView.setText(Html.fromHtml("<b>" + ownerCount + "</b>"));
				ownerView.setVisibility(View.VISIBLE);
			} else {
				((TableRow) ownerView.getParent()).setVisibility(View.GONE);
			}

			// loadCarData strips the first and last characters of the raw value. A null here means
			// that value was null.
			if ((technicalInfo != null) && (technicalInfo.trim().length() > 0)) {
				technicalLayout.setVisibility(View.VISIBLE);
				technicalInfoView.setText(Html.fromHtml(technicalInfo));
			} else {
				technicalLayout.setVisibility(View.GONE);
			}

			try {
				similarView.setText(Html.fromHtml(" " + getString(R.string.similar_car) + " "));
				similarView.setOnClickListener(this);
				similarView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// With a price detail, price, detail and a flow of address and badge are stacked in
			// one vertical block. Without it, price, address and badge are added straight to
			// flowLayout, and the address uses a larger size.
			if ((priceDetail != null) && (priceDetail.trim().length() > 0)) {
				TextView priceView = new TextView(activity.getApplicationContext());
				priceView.setText(Html.fromHtml(priceValue));
				priceView.setAlpha(0.80f);
				priceView.setTextColor(activity.getResources().getColor(R.color.car_price));
				priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				priceView.setTypeface(Utility.fontTypeface, Typeface.BOLD);

				if (priceStatus.trim().length() > 0) {
					TextView pricestatus = (TextView) rootView.findViewById(R.id.carpricestatus);
					pricestatus.setText(Html.fromHtml(priceStatus));
					pricestatus.setVisibility(View.VISIBLE);
				}

				TextView priceDetailView = new TextView(activity.getApplicationContext());
				priceDetailView.setText(Html.fromHtml(priceDetail));
				priceDetailView.setTextColor(activity.getResources().getColor(R.color.black));
				priceDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				priceDetailView.setTypeface(Utility.fontTypeface);

				FlowLayout fl = new FlowLayout(activity.getApplicationContext(), null);

				extraInfoView = new TextView(activity.getApplicationContext());
				extraInfoView.setText(Html.fromHtml(" " + car.sellerAddress));
				extraInfoView.setTextColor(activity.getResources().getColor(R.color.textcolor));
				extraInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				extraInfoView.setTypeface(Utility.fontTypeface);
				fl.addView(extraInfoView);

				// The badge carries the tag "DEALERTAG" so that bindPriceAndDates can find and
				// hide it on non-dealer ads.
				if (!dealerBadgeText.equalsIgnoreCase("")) {
					TextView badgeTextView = new TextView(activity.getApplicationContext());
					// The badge text is upper-cased and padded in place, e.g. "new" becomes " NEW
					// ", shown as "  NEW " after the extra leading space.
					dealerBadgeText = " " + dealerBadgeText.toUpperCase() + " ";
					badgeTextView.setText(" " + Html.fromHtml(dealerBadgeText));
					badgeTextView.setTextColor(activity.getResources().getColor(android.R.color.white));
					badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					badgeTextView.setBackgroundColor(activity.getResources().getColor(R.color.graytext));
					badgeTextView.setTypeface(Utility.fontTypeface);
					badgeTextView.setTag("DEALERTAG");
					fl.addView(badgeTextView);
				}

				LinearLayout ll = new LinearLayout(activity.getApplicationContext());
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.addView(priceView);
				ll.addView(priceDetailView);
				ll.addView(fl);
				flowLayout.addView(ll);
			} else {
				// The price is shown only when loadCarData produced one. It is cleared for closed
				// seller ads and for promoted ads without a price.
				if (priceValue.trim().length() > 0) {
					TextView priceView = new TextView(activity.getApplicationContext());
					priceView.setText(Html.fromHtml(priceValue) + " ");
					priceView.setAlpha(0.80f);
					priceView.setTextColor(activity.getResources().getColor(R.color.car_price));
					priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					priceView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
					flowLayout.addView(priceView);
				}

				if (priceStatus.trim().length() > 0) {
					TextView pricestatus = (TextView) rootView.findViewById(R.id.carpricestatus);
					pricestatus.setText(Html.fromHtml(priceStatus));
					pricestatus.setVisibility(View.VISIBLE);
				}

				if (car.sellerAddress.trim().length() > 0) {
					extraInfoView = new TextView(activity.getApplicationContext());
					extraInfoView.setText(Html.fromHtml(" " + car.sellerAddress));
					extraInfoView.setTextColor(activity.getResources().getColor(R.color.textcolor));
					extraInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					extraInfoView.setTypeface(Utility.fontTypeface);
					flowLayout.addView(extraInfoView);
				}

				if (!dealerBadgeText.equalsIgnoreCase("")) {
					TextView badgeTextView = new TextView(activity.getApplicationContext());
					dealerBadgeText = " " + dealerBadgeText.toUpperCase() + " ";
					badgeTextView.setText(" " + Html.fromHtml(dealerBadgeText));
					badgeTextView.setTextColor(activity.getResources().getColor(android.R.color.white));
					badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					badgeTextView.setBackgroundColor(activity.getResources().getColor(R.color.graytext));
					badgeTextView.setTypeface(Utility.fontTypeface);
					badgeTextView.setTag("DEALERTAG");

					// An invisible image of zoomFactor × 5 px sits above the badge in a vertical
					// wrapper, pushing the badge down to line up with the larger text beside it.
					LinearLayout badgeLout = new LinearLayout(activity.getApplicationContext());
					badgeLout.setOrientation(LinearLayout.VERTICAL);

					ImageView imgView = new ImageView(activity.getApplicationContext());
					imgView.setMinimumHeight((int) (Utility.zoomFactor * 5.0F));
					imgView.setVisibility(View.INVISIBLE);

					badgeLout.addView(imgView);
					badgeLout.addView(badgeTextView);
					flowLayout.addView(badgeLout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			bindRekariInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			showCarbonInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			showAccessories();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			showDescription();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			setupVerifiedSales(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// car.priceNegotiable carries the insurance offers as a JSON array string. Any value not
		// starting with "[" leaves the array empty, and the insurance section keeps the visibility
		// from its layout.
		try {
			JSONArray array = new JSONArray();
			String insurances = car.priceNegotiable;
			if (insurances != null && insurances.startsWith("[")) {
				array = new JSONArray(car.priceNegotiable);
			}
			if (array.length() > 0) {
				showInsuranceLogos(rootView, array);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (car.userType.equalsIgnoreCase("seller") && !car.accountType.equalsIgnoreCase("dealer")) {
			disclaimerLayout.setVisibility(View.VISIBLE);
		} else {
			disclaimerLayout.setVisibility(View.GONE);
		}

		// A failure in this condition, such as a null registration number, is caught so the tag
		// chips below still get their turn.
		try {
			// The finance section appears only for live private-seller ads with a real
			// registration number and country code "73"; the divider takes its place otherwise.
			if (car.userType.equalsIgnoreCase("seller") && !car.accountType.equalsIgnoreCase("dealer")
					&& "forsale".equalsIgnoreCase(car.getMake()) && car.registrationNumber.trim().length() > 0
					&& !car.registrationNumber.equalsIgnoreCase("null") && car.countryCode.equalsIgnoreCase("73")) {
				needFinanceLayout.setVisibility(View.VISIBLE);
				disclaimerDividerView.setVisibility(View.GONE);
			} else {
				needFinanceLayout.setVisibility(View.GONE);
				disclaimerDividerView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// showTags parses tagsJson only when it is non-empty. A malformed value is caught inside
		// showTags.
		if (!TextUtils.isEmpty(car.tagsJson)) {
			showTags();
		}
	}

	/**
	 * Shows the section only when car.rekariUrl is not blank. Its button opens that URL in
	 * InAppWeb with an empty title. Header and body text come from string resources.
	 */
	public final void bindRekariInfo() {
		if (car.rekariUrl.trim().length() > 0) {
			rekariLayout.setVisibility(View.VISIBLE);
			TextView rekHdr = (TextView) rootView.findViewById(R.id.tvRekHdr);
			TextView rekInfo = (TextView) rootView.findViewById(R.id.tvRekInfo);
			TextView gotoWebsiteBtn = (TextView) rootView.findViewById(R.id.tvGotoRekWeb);
			try {
				String desc = activity.getString(R.string.rekdesc);
				rekHdr.setText(Html.fromHtml(activity.getString(R.string.rekarihdr)));
				rekInfo.setText(Html.fromHtml(desc));
				gotoWebsiteBtn.setText(Html.fromHtml(activity.getString(R.string.rekbtntxt)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The URL is copied into a final local so the click listener keeps the value as it
				// was when the section was bound.
				final String url = car.rekariUrl;
				gotoWebsiteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent2 = new Intent();
							intent2.setClass(activity, InAppWeb.class);
							intent2.putExtra("shareurl", url);
							intent2.putExtra("title", "");
							startActivity(intent2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			rekariLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts onRefreshComplete to a Handler on the calling thread's looper, so the pull-to-refresh
	 * indicator closes after the current refresh callback has returned. No data is reloaded.
	 */
	public final void scheduleRefresh() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Builds the same item bundle used for analytics and runs CallCountAsync with mode on the
	 * shared thread pool. The share branches of onClick pass modes 302, 303, 305, 307 and 308 with
	 * an empty adId.
	 */
	public final void sendClickCount(int mode, String adId) {
		String itemName = car.makeName + " " + car.modelName;
		Bundle b = MyApplication.getItemBundle(itemName, car.subtype, car.makeName, car.modelName, car.year, sellerName, car.price, car.model);
		new CallCountAsync(adId, mode, b).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Adds targeting keywords to bannerAd. "_CT" keys are added in every case, and the matching
	 * "_RE" keys only when CMPconfig reports purpose consent. Body type and fuel type ids add
	 * extra tier-2 category names, and car values fill the vehicle keywords. Page-view tracking
	 * runs at the end when CMPconfig.isWelredorAllowed() is true.
	 */
	public final void setupAdKeywords() {
		boolean consentGiven = CMPconfig.isPurposeConsentGranted();
		ArrayList<String> iabCats = new ArrayList<>();
		// The two base categories are added to every banner before any id-based ones.
		iabCats.add("IAB2-3");
		iabCats.add("IAB2-4");

		bannerAd.addCustomKeywords("iabTier1_CT", "Automotive");
		bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-3"));
		bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-4"));

		if (consentGiven) {
			bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-3"));
			bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-4"));
		}

		try {
			// Body type ids map as 9 to IAB2-6, 1 to IAB2-7, 5 to IAB2-8, 3 to IAB2-11, 2 to
			// IAB2-20 and 4 to IAB2-23. Any other id adds nothing. Each match adds a "_CT"
			// keyword, plus an "_RE" one with consent.
			int bodyTypeId = car.bodyTypeId;
			if (bodyTypeId == 9) {
				iabCats.add("IAB2-6");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-6"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-6"));
				}
			}
			if (bodyTypeId == 1) {
				iabCats.add("IAB2-7");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-7"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-7"));
				}
			}
			if (bodyTypeId == 5) {
				iabCats.add("IAB2-8");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-8"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-8"));
				}
			}
			if (bodyTypeId == 3) {
				iabCats.add("IAB2-11");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-11"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-11"));
				}
			}
			if (bodyTypeId == 2) {
				iabCats.add("IAB2-20");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-20"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-20"));
				}
			}
			if (bodyTypeId == 4) {
				iabCats.add("IAB2-23");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-23"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-23"));
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		try {
			// Fuel type ids map as 2 to IAB2-9, 4 to IAB2-10 and 9 to IAB2-12. Other ids add
			// nothing.
			int fuelTypeId = car.fuelTypeId;
			if (fuelTypeId == 2) {
				iabCats.add("IAB2-9");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-9"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-9"));
				}
			}
			if (fuelTypeId == 4) {
				iabCats.add("IAB2-10");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-10"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-10"));
				}
			}
			if (fuelTypeId == 9) {
				iabCats.add("IAB2-12");
				bannerAd.addCustomKeywords("iabTier2_CT", AlmaGDPR.getIABNames("IAB2-12"));
				if (consentGiven) {
					bannerAd.addCustomKeywords("iabTier2_RE", AlmaGDPR.getIABNames("IAB2-12"));
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		("" + iabCats).replace("[", "").replace("]", "").replace(" ", "");

		// Utility.lastQuery is compared case-insensitively with "male" and "female". Any other
		// non-empty value leaves the banner's gender unset.
		String gen = Utility.lastQuery;
		if (gen != null && gen.length() > 0) {
			if ("male".equalsIgnoreCase(gen)) {
				bannerAd.setGender(AdView.GENDER.MALE);
			} else if ("female".equalsIgnoreCase(gen)) {
				bannerAd.setGender(AdView.GENDER.FEMALE);
			}
		}

		int prc = car.priceAmount;
		// A price of 0 or less adds no price-range targeting.
		if (prc > 0) {
			CustomXandr.getPriceRangeByPrice(prc, bannerAd);
		}

		// Integer.parseInt(car.year) throws on non-numeric text. That leaves this try at once and
		// skips every keyword after it, including all of the "_RE" block.
		try {
			bannerAd.addCustomKeywords("na_app_vehicleBrand_CT", brand);
			bannerAd.addCustomKeywords("na_app_vehicleModel_CT", model);
			bannerAd.addCustomKeywords("na_app_vehicleType_CT", car.vehicleTypeKeyword);
			bannerAd.addCustomKeywords("na_app_vehicleVariant_CT", car.variantKeyword);
			bannerAd.addCustomKeywords("na_app_fuelType_CT", car.fuelTypeKeyword);
			bannerAd.addCustomKeywords("na_app_drivetrain_CT", car.driveTrainKeyword);
			bannerAd.addCustomKeywords("na_app_mileageFromOdometer_CT", car.dealerLogo);
			// The production-date keyword is added only for years after 2013, so 2014 qualifies
			// and 2013 does not.
			if (car.year.trim().length() > 0 && Integer.parseInt(car.year) > 2013) {
				bannerAd.addCustomKeywords("na_app_productionDate_CT", productionDate);
			}
			// Seller ads get sellerType "Seller". Every other user type gets "Dealer" plus the
			// company name.
			if (car.userType.equalsIgnoreCase("seller")) {
				bannerAd.addCustomKeywords("na_app_sellerType_CT", "Seller");
			} else {
				bannerAd.addCustomKeywords("na_app_sellerType_CT", "Dealer");
				bannerAd.addCustomKeywords("na_app_companyName_CT", companyName);
			}
			bannerAd.addCustomKeywords("na_app_vehicleTransmission_CT", car.transmissionKeyword);
			bannerAd.addCustomKeywords("na_app_emissionsCO2_CT", "" + car.co2Emission);
			bannerAd.addCustomKeywords("na_app_vehicleLocationRegion_CT", car.regionKeyword);
			bannerAd.addCustomKeywords("na_app_vehicleLocationCity_CT", car.cityKeyword);
			bannerAd.addCustomKeywords("na_app_engineSize_CT", car.engineSize);
			bannerAd.addCustomKeywords("na_app_enginePower_CT", "");

			if (CMPconfig.isPurposeConsentGranted()) {
				bannerAd.addCustomKeywords("na_app_vehicleBrand_RE", brand);
				bannerAd.addCustomKeywords("na_app_vehicleModel_RE", model);
				bannerAd.addCustomKeywords("na_app_vehicleType_RE", car.vehicleTypeKeyword);
				bannerAd.addCustomKeywords("na_app_vehicleVariant_RE", car.variantKeyword);
				bannerAd.addCustomKeywords("na_app_fuelType_RE", car.fuelTypeKeyword);
				bannerAd.addCustomKeywords("na_app_drivetrain_RE", car.driveTrainKeyword);
				bannerAd.addCustomKeywords("na_app_mileageFromOdometer_RE", car.dealerLogo);
				if (car.year.trim().length() > 0 && Integer.parseInt(car.year) > 2013) {
					bannerAd.addCustomKeywords("na_app_productionDate_RE", productionDate);
				}
				if (car.userType.equalsIgnoreCase("seller")) {
					bannerAd.addCustomKeywords("na_app_sellerType_RE", "Seller");
				} else {
					bannerAd.addCustomKeywords("na_app_sellerType_RE", "Dealer");
					bannerAd.addCustomKeywords("na_app_companyName_RE", companyName);
				}
				bannerAd.addCustomKeywords("na_app_vehicleTransmission_RE", car.transmissionKeyword);
				bannerAd.addCustomKeywords("na_app_emissionsCO2_RE", "" + car.co2Emission);
				bannerAd.addCustomKeywords("na_app_vehicleLocationRegion_RE", car.regionKeyword);
				bannerAd.addCustomKeywords("na_app_vehicleLocationCity_RE", car.cityKeyword);
				bannerAd.addCustomKeywords("na_app_engineSize_RE", car.engineSize);
				bannerAd.addCustomKeywords("na_app_enginePower_RE", "");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// trackPageView reads car.locationCity and car.locationRegion, which bindPriceAndDates
		// fills. This method must therefore run after bindContactInfo, as it does through
		// initAdForSingle at the end of onCreateView.
		if (CMPconfig.isWelredorAllowed()) {
			trackPageView();
		}
	}

	/**
	 * Writes "<co2> g/km" into the row for the given grade letter and tints that row with its pale
	 * grade colour. Letters other than A to G change nothing. Only one row is touched per call.
	 */
	public final void setEmissionGrade(View pg, String str) {
		if (str.equalsIgnoreCase("A")) {
			((TextView) pg.findViewById(R.id.tvgradea)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradea)).setBackgroundColor(getResources().getColor(R.color.classa_alpha));
		} else if (str.equalsIgnoreCase("B")) {
			((TextView) pg.findViewById(R.id.tvgradeb)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradeb)).setBackgroundColor(getResources().getColor(R.color.classb_alpha));
		} else if (str.equalsIgnoreCase("C")) {
			((TextView) pg.findViewById(R.id.tvgradec)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradec)).setBackgroundColor(getResources().getColor(R.color.classc_alpha));
		} else if (str.equalsIgnoreCase("D")) {
			((TextView) pg.findViewById(R.id.tvgraded)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgraded)).setBackgroundColor(getResources().getColor(R.color.classd_alpha));
		} else if (str.equalsIgnoreCase("E")) {
			((TextView) pg.findViewById(R.id.tvgradee)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradee)).setBackgroundColor(getResources().getColor(R.color.classe_alpha));
		} else if (str.equalsIgnoreCase("F")) {
			((TextView) pg.findViewById(R.id.tvgradef)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradef)).setBackgroundColor(getResources().getColor(R.color.classf_alpha));
		} else if (str.equalsIgnoreCase("G")) {
			((TextView) pg.findViewById(R.id.tvgradeg)).setText(car.co2Emission + " g/km ");
			((LinearLayout) pg.findViewById(R.id.llgradeg)).setBackgroundColor(getResources().getColor(R.color.classg_alpha));
		}
	}

	/**
	 * Shows msg in a simple dialog titled with the app name, whose single OK action dismisses it.
	 * It uses getActivity(), so the fragment must be attached.
	 */
	public final void showErrorDialog(String msg) {
		SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
		builder.message(msg);
		builder.title(getString(R.string.taltanix));
		builder.positiveAction(getString(R.string.ok));
		final Dialog dlg = builder.build(getActivity());
		dlg.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Turns car.tagsJson into chips. Each entry needs an int "id" and a string "fi". A missing key
	 * throws, and the catch ends the loop with the chips added so far.
	 */
	public final void showTags() {
		try {
			RelativeLayout tagsSection = (RelativeLayout) rootView.findViewById(R.id.rltagsection);
			ChipGroup chipGroup = (ChipGroup) rootView.findViewById(R.id.cgtags);
			// A negative vertical spacing pulls chip rows closer together.
			chipGroup.setChipSpacingVertical(-12);
			JSONArray tags = new JSONArray(car.tagsJson);
			if (tags.length() > 0) {
				for (int i = 0; i < tags.length(); i++) {
					JSONObject obj = tags.getJSONObject(i);
					int tagid = obj.getInt("id");

					// Tag ids 7 and 52 are not shown. If only such tags exist, no chip is added
					// and the section keeps the visibility from its layout.
					if (7 != tagid && 52 != tagid) {
						Chip chip = (Chip) inflater.inflate(R.layout.layout_tagchip, tagsSection, false);
						chip.setText(obj.getString("fi"));
						// The id and label are stored as keyed tags on the chip for the
						// CarPager$29 click handler.
						chip.setTag(R.id.ctagid, tagid);
						chip.setTag(R.id.ctagname, obj.getString("fi"));
						chip.setOnClickListener(new CarPager$29(this));
						chipGroup.addView(chip);
					}
				}
				if (chipGroup.getChildCount() > 0) {
					tagsSection.setVisibility(View.VISIBLE);
				}
			} else {
				tagsSection.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the emission section only when co2Emission is positive. It picks a grade from the
	 * value, marks that grade's row through setEmissionGrade, and makes the header toggle the
	 * detail panel with slide animations.
	 */
	public final void showCarbonInfo() {
		if (car.co2Emission > 0) {
			try {
				trafiLayout.setVisibility(View.VISIBLE);

				TextView carboninfo = (TextView) rootView.findViewById(R.id.tvcarboninfo);
				ImageView ivgradearrwhdr = (ImageView) rootView.findViewById(R.id.ivgradearrwhdr);
				TextView tvcarbgrade = (TextView) rootView.findViewById(R.id.tvcarbgrade);
				final LinearLayout llgradehdr = (LinearLayout) rootView.findViewById(R.id.llgradehdr);
				TextView tvGotoTrafiWeb = (TextView) rootView.findViewById(R.id.tvGotoTrafiWeb);
				TextView tvtrafiregnotxt = (TextView) rootView.findViewById(R.id.tvtrafiregnotext);
				final LinearLayout carbonSection = (LinearLayout) rootView.findViewById(R.id.llCarbonsection);
				LinearLayout ltvlayout = (LinearLayout) rootView.findViewById(R.id.ll_tvtrafiregnotext);
				View llcarbhdr = (LinearLayout) rootView.findViewById(R.id.llcarbhdr);
				final ImageView imgfliparrow = (ImageView) rootView.findViewById(R.id.imgfliparrow);

				carboninfo.setText(Html.fromHtml(car.co2Emission + " g/km"));

				int carbonco2 = car.co2Emission;
				// Grades by g/km: over 200 G, over 175 F, over 150 E, over 130 D, over 120 C, over
				// 100 B, otherwise A. For example, 140 gives D and exactly 100 gives A.
				if (carbonco2 > 200) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classg_arrow);
					tvcarbgrade.setText("G");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classg));
					llcarbhdr.setTag("G");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classg_alpha));
					setEmissionGrade(rootView, "G");
				} else if (carbonco2 > 175) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classf_arrow);
					tvcarbgrade.setText("F");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classf));
					llcarbhdr.setTag("F");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classf_alpha));
					setEmissionGrade(rootView, "F");
				} else if (carbonco2 > 150) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classe_arrow);
					tvcarbgrade.setText("E");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classe));
					llcarbhdr.setTag("E");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classe_alpha));
					setEmissionGrade(rootView, "E");
				} else if (carbonco2 > 130) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classd_arrow);
					tvcarbgrade.setText("D");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classd));
					llcarbhdr.setTag("D");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classd_alpha));
					setEmissionGrade(rootView, "D");
				} else if (carbonco2 > 120) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classc_arrow);
					tvcarbgrade.setText("C");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classc));
					llcarbhdr.setTag("C");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classc_alpha));
					setEmissionGrade(rootView, "C");
				} else if (carbonco2 > 100) {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classb_arrow);
					tvcarbgrade.setText("B");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classb));
					llcarbhdr.setTag("B");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classb_alpha));
					setEmissionGrade(rootView, "B");
				} else {
					ivgradearrwhdr.setImageResource(R.drawable.ic_classa_arrow);
					tvcarbgrade.setText("A");
					tvcarbgrade.setBackgroundColor(getResources().getColor(R.color.classa));
					llcarbhdr.setTag("A");
					llgradehdr.setBackgroundColor(getResources().getColor(R.color.classa_alpha));
					setEmissionGrade(rootView, "A");
				}

				tvGotoTrafiWeb.setText(Html.fromHtml(""));

				try {
					final Animation animSlideDown = AnimationUtils.loadAnimation(activity, R.anim.anim_slidedown);
					final Animation animSlideUp = AnimationUtils.loadAnimation(activity, R.anim.anim_slideup);
					// The panel is set to GONE only when the slide-up ends. Hiding it at once
					// would cut the animation off.
					animSlideUp.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							carbonSection.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});

					llcarbhdr.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When the panel is open, it slides up and the arrow turns back to 0°.
							// When closed, it is made visible first so the slide-down can be
							// drawn, and the arrow turns to 180°. The grade header stays visible
							// in both cases.
							if (carbonSection.getVisibility() == View.VISIBLE) {
								carbonSection.startAnimation(animSlideUp);
								llgradehdr.setVisibility(View.VISIBLE);
								imgfliparrow.setRotation(0);
							} else {
								carbonSection.setVisibility(View.VISIBLE);
								carbonSection.startAnimation(animSlideDown);
								llgradehdr.setVisibility(View.VISIBLE);
								imgfliparrow.setRotation(180);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads "add_counter", adds one and writes it back with commit. A result of 1 is stored as 0,
	 * so a stored 0 stays 0 and a stored 3 becomes 4. bindAdForPage calls this only when the
	 * stored value is not 0.
	 */
	public final void updateAddCounter() {
		SharedPreferences preferences = Utility.preferences;
		addCounter = preferences.getInt("add_counter", 0);
		prefsEditor = preferences.edit();
		addCounter++;
		if (addCounter == 1) {
			addCounter = 0;
		}
		prefsEditor.putInt("add_counter", addCounter);
		prefsEditor.commit();
	}

	/**
	 * accessoriesText is the HTML list that loadCarData built, one "<br><b>group</b>: items" line
	 * per matched accessory group. An empty string hides the section.
	 */
	public final void showAccessories() {
		if (!accessoriesText.trim().isEmpty()) {
			accessoriesLayout.setVisibility(View.VISIBLE);
			accessoryDetailView.setText(Html.fromHtml(accessoriesText));
			accessoryDetailView.setTypeface(Utility.fontTypeface);
			accessoryDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			accessoryDetailView.setVisibility(View.VISIBLE);
		} else {
			accessoriesLayout.setVisibility(View.GONE);
		}
	}

	public final void showDescription() {
		if (!description.trim().isEmpty()) {
			additionalDetailLayout.setVisibility(View.VISIBLE);
			// Html.fromHtml treats raw newlines as spaces, so they become <br> first, e.g. "a\nb"
			// becomes "a<br>b". The field keeps the converted text for the expand handler.
			description = description.replace("\n", "<br>");
			// Prefixing "" turns the Spanned into a plain String, so the view starts with unstyled
			// text that the post step below may wrap in one click span.
			descriptionView.setText("" + Html.fromHtml(description));

			// Tapping the shortened text lifts the line limit and sets the full text again.
			final ClickableSpan showFullDescription = new ClickableSpan() {
				@Override
				public void onClick(View textView) {
					descriptionView.setMaxLines(Integer.MAX_VALUE);
					descriptionView.setText("" + Html.fromHtml(description));
				}

				// An empty override keeps the normal text paint instead of the span's link colour
				// and underline.
				@Override
				public void updateDrawState(TextPaint ds) {
				}
			};
			// getLayout returns null until the view is measured, so the check runs after layout
			// through post. An ellipsis count above zero on the last visible line means the text
			// was cut. Only then does the whole text become one click span.
			descriptionView.post(new Runnable() {
				@Override
				public void run() {
					// A shortened description opens in full when tapped.
					Layout layout = descriptionView.getLayout();
					if (layout != null && layout.getLineCount() > 0
							&& layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
						SpannableString text = new SpannableString(descriptionView.getText());
						text.setSpan(showFullDescription, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						descriptionView.setText(text);
					}
				}
			});
			// A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			additionalDetailLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the photo pager and its dot indicator when there is at least one medium URL. With one
	 * photo the indicator count is 0, so no dots show. With more, each photo gets a dot.
	 */
	public final void setupImagePager() {
		if (mediumImageUrls2 != null && mediumImageUrls2.length > 0) {
			indicator = (CirclePageIndicator) rootView.findViewById(R.id.viewflowindic);

			if (mediumImageUrls2.length == 1) {
				imageAdapter = new ViewPagerAdapter(activity, mediumImageUrls2);
				pager.setAdapter(imageAdapter);
				indicator.setIndicatorCount(0);
			} else {
				imageAdapter = new ViewPagerAdapter(activity, mediumImageUrls2);
				// Keeps one page on each side of the current one built, so the next swipe shows an
				// image that has already started loading.
				pager.setOffscreenPageLimit(1);
				pager.setAdapter(imageAdapter);
				indicator.setIndicatorCount(mediumImageUrls2.length);
			}

			// The pager is tagged with the ad id, and the indicator is attached after the adapter
			// is set.
			pager.setTag(adId);
			indicator.setViewPager(pager);

			float density = activity.getResources().getDisplayMetrics().density;
			// Dots shrink when there are many photos. More than 20 photos give a 3 dp radius (9 px
			// at density 3), fewer give 4 dp (12 px).
			if (mediumImageUrls2.length > 20) {
				indicator.setRadius(3 * density);
			} else {
				indicator.setRadius(4 * density);
			}
		}
	}

	/**
	 * Looks up the views used later and sends most taps to onClick. It also decides adCount from
	 * the host activity. It needs activity set by onAttach, and it must run before loadCarData and
	 * the bind methods, which write into these fields.
	 */
	public final void findViews(View item) {
		shareLayout = (LinearLayout) item.findViewById(R.id.llShareYourVehical);
		((ImageView) item.findViewById(R.id.imgShareYourVehical)).setOnClickListener(this);
		imageFrame = (FrameLayout) item.findViewById(R.id.frameLayoutHorizontalPage);
		RelativeLayout contactDetailLayout = (RelativeLayout) item.findViewById(R.id.contactdetail);
		dsaLayout = (RelativeLayout) item.findViewById(R.id.rlVIFDSAView);
		bottomDiv = item.findViewById(R.id.viewbottomDSAline);
		rekariLayout = (LinearLayout) item.findViewById(R.id.rekaridetail);
		trafiLayout = (LinearLayout) item.findViewById(R.id.llTrafiSection);
		disclaimerDividerView = item.findViewById(R.id.viewDisclaimerDivider);
		disclaimerLayout = (LinearLayout) item.findViewById(R.id.llDisclaimer);
		needFinanceLayout = (LinearLayout) item.findViewById(R.id.llNeedFinance);
		technicalLayout = (LinearLayout) item.findViewById(R.id.llTechnicalsection);
		verifiedSalesLayout = (LinearLayout) item.findViewById(R.id.llVerifiedSalesProcess);
		accessoriesLayout = (LinearLayout) item.findViewById(R.id.accessories);
		additionalDetailLayout = (RelativeLayout) item.findViewById(R.id.additionaldetail);
		notLocatedLayout = (LinearLayout) item.findViewById(R.id.llVehicleNotLocatedInStore);
		virtualDealerView = (TextView) item.findViewById(R.id.tvVirtualDealerText);
		uspInfoView = (TextView) item.findViewById(R.id.tvVifUspInfo);
		addressLayout = (LinearLayout) item.findViewById(R.id.llContactPersonAddress);
		pager = (ViewPager) item.findViewById(R.id.viewpager);
		TextView adtypeDisplay = (TextView) item.findViewById(R.id.adtypeDisplay);
		roadworthyView = (TextView) item.findViewById(R.id.carnotroadworthy);
		TextView price = (TextView) item.findViewById(R.id.price);
		TextView pricestatus = (TextView) item.findViewById(R.id.carpricestatus);
		yearView = (TextView) item.findViewById(R.id.caryear);
		colorView = (TextView) item.findViewById(R.id.carcolor);
		mileageView = (TextView) item.findViewById(R.id.carmileage);
		subtypeView = (TextView) item.findViewById(R.id.carsubtype);
		gearboxView = (TextView) item.findViewById(R.id.cargearbox);
		firstRegView = (TextView) item.findViewById(R.id.carfirstreg);
		engineView = (TextView) item.findViewById(R.id.carengine);
		driveTypeView = (TextView) item.findViewById(R.id.cardrivetype);
		deliveryCostLabelView = (TextView) item.findViewById(R.id.deliveryCostLabel);
		deliveryCostView = (TextView) item.findViewById(R.id.carDeliveryCost);
		inspectionDateView = (TextView) item.findViewById(R.id.carinspectiondate);
		regNoView = (TextView) item.findViewById(R.id.carregno);
		vinView = (TextView) item.findViewById(R.id.carVin);
		ownerView = (TextView) item.findViewById(R.id.cartotalowner);
		ltUpdateView = (TextView) item.findViewById(R.id.carltupdate);
		lastUpdateView = (TextView) item.findViewById(R.id.carlastupdate);

		similarView = (TextView) item.findViewById(R.id.carsimilar);
		similarView.setText(Html.fromHtml(" " + activity.getString(R.string.similar_car) + " "));
		similarView.setOnClickListener(this);
		similarView.setVisibility(View.VISIBLE);

		((TextView) item.findViewById(R.id.technical_header)).setText(activity.getString(R.string.technicalInfo));

		technicalInfoView = (TextView) item.findViewById(R.id.technicalinfo);
		technicalInfoView.setTypeface(Utility.fontTypeface);
		technicalInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		adLayout = (RelativeLayout) item.findViewById(R.id.RlsimpleAd);
		whiteLineView = item.findViewById(R.id.vwwhtline);
		blackLineView = item.findViewById(R.id.vwblkline);
		adsDividerView = (TextView) item.findViewById(R.id.adsBottomDivider);

		((ImageButton) item.findViewById(R.id.btnShareDtl)).setOnClickListener(this);
		((ImageView) item.findViewById(R.id.imgCloseVIF)).setOnClickListener(this);

		prevNxtSection = (LinearLayout) item.findViewById(R.id.llprevnextsection);

		locationCity = (TextView) item.findViewById(R.id.contact_header);
		contactNameView = (TextView) item.findViewById(R.id.carcontactname);
		memberSinceView = (TextView) item.findViewById(R.id.carcontactmemSince);
		dealerBadge = (TextView) item.findViewById(R.id.caraddress);
		zipCityView = (TextView) item.findViewById(R.id.carzipcity);
		contactTimeView = (TextView) item.findViewById(R.id.contactTime);
		logoButton = (ImageButton) item.findViewById(R.id.logo);
		phoneView = (TextView) item.findViewById(R.id.phone);
		// Copies the phone number to the clipboard and consumes the long click by returning true.
		phoneView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				phoneLongClicked = true;

				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// Only the number after the "Puh. " label is copied.
				String text = phoneView.getText().toString();
				// Everything after the "Puh. " label is copied, e.g. "Puh. 123 456" gives "123
				// 456". If the label is missing, indexOf returns -1 and the first four characters
				// are dropped instead.
				ClipData clip = ClipData.newPlainText("label", text.substring(text.indexOf("Puh. ") + 5).trim());
				clipboard.setPrimaryClip(clip);

				Toast.makeText(getActivity(), R.string.textPhoneCopiedToClipboard, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		callButton = (Button) item.findViewById(R.id.btnCallSeller);
		mailButton = (Button) item.findViewById(R.id.mail);
		// -1 marks the mail button as "unread count not looked up yet" for onClick.
		mailButton.setTag(-1);
		whatsappLayout = (LinearLayout) item.findViewById(R.id.llmainwtsp);
		unreadCountView = (TextView) item.findViewById(R.id.tvunreadcnt);
		mapView = (TextView) item.findViewById(R.id.map);

		contactLayout = (LinearLayout) item.findViewById(R.id.conlayout);

		accessoryDetailView = (TextView) item.findViewById(R.id.tvAccessoryDetail);
		descriptionView = (TextView) item.findViewById(R.id.description);
		flowLayout = (FlowLayout) item.findViewById(R.id.flow_layout);

		videoLayout = (LinearLayout) item.findViewById(R.id.llGotovideo);
		videoThumbView = (ImageView) item.findViewById(R.id.imgGotoVid);
		threeSixtyImage = (ImageView) item.findViewById(R.id.imgThreesixtyurl);
		threeSixtyImage.setOnClickListener(this);
		gotoVideoButton = (Button) item.findViewById(R.id.btnGotoVid);
		videoLayout.setOnClickListener(this);
		videoThumbView.setOnClickListener(this);
		gotoVideoButton.setOnClickListener(this);

		// The host's own list size replaces the TOTADS argument. FavMainActivity uses the active
		// or the expired list depending on its current tab. A failure keeps the argument value.
		if (activity instanceof FavMainActivity) {
			try {
				if (((FavMainActivity) activity).containerPager.getCurrentItem() == 0) {
					adCount = ((FavMainActivity) activity).activeFavList.totalCount;
				} else {
					adCount = ((FavMainActivity) activity).expiredFavList.totalCount;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (activity instanceof OwnAdActivity) {
			try {
				adCount = ((OwnAdActivity) activity).vifViewPager.getAdapter().getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (activity instanceof SearchResult) {
			try {
				adCount = ((SearchResult) activity).pagerAdapter.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (adCount == 1) {
			prevNxtSection.setVisibility(View.GONE);
		}

		// Used later to inflate tag chips, contact rows and finance and insurance logos.
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		titleView = (TextView) item.findViewById(R.id.car_tital);
		// The small title is hidden. The title is shown through vifTitleView, which bindDetails
		// fills.
		titleView.setVisibility(View.GONE);
		vifTitleView = (TextView) item.findViewById(R.id.tvVifTitle);

		footerView = (TextView) item.findViewById(R.id.cardetail_footertext);

		((ImageView) item.findViewById(R.id.ivreportad)).setOnClickListener(this);

		TextView extraHeader = (TextView) item.findViewById(R.id.extra_header);

		((ImageButton) item.findViewById(R.id.extrafacebook)).setOnClickListener(this);
		((ImageButton) item.findViewById(R.id.extramail)).setOnClickListener(this);
		((ImageButton) item.findViewById(R.id.extrasms)).setOnClickListener(this);
		((ImageButton) item.findViewById(R.id.extratwit)).setOnClickListener(this);
		((ImageButton) item.findViewById(R.id.extrawapp)).setOnClickListener(this);

		samePersonAdsView = (TextView) item.findViewById(R.id.tvGoToAdFromSamePerson);
		samePersonAdsView.setOnClickListener(this);
	}

	/**
	 * Switches dealer and non-dealer contact details and formats the "new" or "updated" line. It
	 * then derives car.locationRegion and car.locationCity, which trackPageView reads.
	 * bindContactInfo calls it after bindDetails has created the badge and extraInfoView.
	 */
	public final void bindPriceAndDates() {
		if (car.userType.equalsIgnoreCase("dealer")) {
			// A dealer ad with virtual-dealer text hides the address and shows that text in the
			// "not located" box. Without that text the address shows and the box is hidden.
			if (car.virtualDealerText.trim().length() > 0) {
				if (extraInfoView != null) {
					extraInfoView.setVisibility(View.GONE);
				}
				addressLayout.setVisibility(View.GONE);
				virtualDealerView.setText(car.virtualDealerText);
				notLocatedLayout.setVisibility(View.VISIBLE);
			} else {
				if (extraInfoView != null) {
					extraInfoView.setVisibility(View.VISIBLE);
				}
				addressLayout.setVisibility(View.VISIBLE);
				notLocatedLayout.setVisibility(View.GONE);
			}
			// -555 on the mail button makes onClick open the dealer mail form instead of chat.
			mailButton.setTag(-555);
		} else {
			try {
				// Non-dealer ads hide the badge that bindDetails added under the "DEALERTAG" tag.
				View tt = (TextView) flowLayout.findViewWithTag("DEALERTAG");
				if (tt != null) {
					tt.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This reassignment comes after bindDetails has already drawn the badge, so it affects
		// only later readers.
		dealerBadgeText = car.badgeText;

		try {
			String laCategry = car.ageLabel;
			String tym;
			// The age label picks the suffix: "new24h" or "UUSI 24H" gives "(24H)" with the
			// newly-added text, the 72H forms give "(72H)", and the update forms use the
			// last-updated text. An unknown label, or showAdAge false, gives "".
			if (laCategry.trim().length() > 0 && car.showAdAge) {
				tym = "(24H)";
				if (laCategry.equalsIgnoreCase("UUSI 24H") || laCategry.equalsIgnoreCase("new24h")) {
					ltUpdateView.setText(Html.fromHtml(activity.getString(R.string.car_newAdded)) + " ");
				} else if (laCategry.equalsIgnoreCase("UUSI 72H") || laCategry.equalsIgnoreCase("new72h")) {
					tym = "(72H)";
					ltUpdateView.setText(Html.fromHtml(activity.getString(R.string.car_newAdded)) + " ");
				} else if (laCategry.equalsIgnoreCase("P\u00e4ivitetty 24H") || laCategry.equalsIgnoreCase("update24h")) {
					ltUpdateView.setText(Html.fromHtml(activity.getString(R.string.car_lastUpdated)) + " ");
				} else if (laCategry.equalsIgnoreCase("P\u00e4ivitetty 72H") || laCategry.equalsIgnoreCase("update72h")) {
					tym = "(72H)";
					ltUpdateView.setText(Html.fromHtml(activity.getString(R.string.car_lastUpdated)) + " ");
				} else {
					tym = "";
				}
			} else {
				tym = "";
			}

			if (car.showUpdateDate || laCategry.trim().length() > 0) {
				// When both flags are set, the UTC timestamp is parsed and printed as dd.MM.yyyy
				// in the device's default zone before the suffix, e.g. a date plus " (24H)". A
				// parse failure is caught and skips the rest of this block.
				if (car.showUpdateDate && car.showAdAge) {
					DateFormat targetFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
					DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
					originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date date = originalFormat.parse(car.updatedAt);
					originalFormat.setTimeZone(TimeZone.getDefault());
					tym = targetFormat.format(date) + " " + tym;
				}
				// With no text left to show, both the label and the value are hidden.
				if (tym.length() > 0) {
					ltUpdateView.setVisibility(View.VISIBLE);
					lastUpdateView.setText(Html.fromHtml("<b>" + tym + "</b>") + " ");
					lastUpdateView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
					lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					lastUpdateView.setVisibility(View.VISIBLE);
				} else {
					ltUpdateView.setVisibility(View.GONE);
					lastUpdateView.setVisibility(View.GONE);
				}
			} else {
				ltUpdateView.setVisibility(View.GONE);
				lastUpdateView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int townId = car.townId;
			String regionStr = car.region;
			String cityStr = car.city;
			// Seller ads fall back to region "Kaikki" when none is set. For sellers and dealers
			// alike, a non-empty country code other than "73" uses the foreign city, town id 451
			// uses locationTown, and any other town uses the city. Other user types are left
			// unchanged.
			if (car.userType.equalsIgnoreCase("seller")) {
				if (regionStr.isEmpty()) {
					car.locationRegion = "Kaikki";
				} else {
					car.locationRegion = regionStr;
				}

				if (!car.countryCode.isEmpty() && !car.countryCode.equalsIgnoreCase("73")) {
					car.locationCity = car.foreignCity;
				} else if (townId != 451) {
					car.locationCity = cityStr;
				} else {
					car.locationCity = car.locationTown;
				}
			} else if (car.userType.equalsIgnoreCase("dealer")) {
				car.locationRegion = regionStr;
				if (!car.countryCode.isEmpty() && !car.countryCode.equalsIgnoreCase("73")) {
					car.locationCity = car.foreignCity;
				} else if (townId != 451) {
					car.locationCity = cityStr;
				} else {
					car.locationCity = car.locationTown;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes whatever banner view the ad container holds. A null container is ignored.
	 */
	public final void clearAdLayout() {
		ViewGroup layout = adLayout;
		if (layout != null) {
			layout.removeAllViews();
		}
	}

	/**
	 * Shows the disclaimer for private sellers and binds the sales-process texts. A verified
	 * "forsale" ad gets the verified block. Other ads get the offer text with the same start
	 * button. In both, the last 30 characters of the string link to the info page and the first
	 * characters are bold.
	 */
	public final void setupVerifiedSales(View pg) {
		// Shows the disclaimer for private sellers.
		if (car.userType.equalsIgnoreCase("seller") && !car.accountType.equalsIgnoreCase("dealer")) {
			disclaimerLayout.setVisibility(View.VISIBLE);
		} else {
			disclaimerLayout.setVisibility(View.GONE);
		}

		if (pg != null) {
			Button startTransBtn = (Button) pg.findViewById(R.id.btnStartthetrands);
			startTransBtn.setOnClickListener(new CarPager$31(this));

			boolean isLin = Url.useProduction;
			String mt = car.model;
			if (car.verifiedSales && "forsale".equalsIgnoreCase(car.make)) {
				verifiedSalesLayout.setVisibility(View.VISIBLE);
				startTransBtn.setVisibility(View.VISIBLE);
				TextView descVifTextView = (TextView) pg.findViewById(R.id.tvVerifiedSalesProcess);
				descVifTextView.setVisibility(View.VISIBLE);
				String desc = getString(R.string.verified_sales_process_info);
				SpannableString ss = new SpannableString(desc);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						Bundle verPams = new Bundle();
						verPams.putString("content_name", "find_out_more");
						verPams.putString("content_location", "vif_page");
						verPams.putString("content_type", "VSP_vif_page");
						MyApplication.getAnalytics().logEvent("button_clicks", verPams);
						Utility.openUrlInBrowser(activity, Url.verifiedSalesInfoUrl);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
					}
				};
				// The string must have at least 30 characters, or 25 for the bold span. Shorter
				// text makes setSpan throw, which the try around this call in bindDetails catches.
				int len = desc.length();
				ss.setSpan(clickableSpan, len - 30, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				descVifTextView.setText(ss);
				descVifTextView.setMovementMethod(LinkMovementMethod.getInstance());
				// A highlight colour of 0 is transparent, so tapping the link leaves no coloured
				// block behind.
				descVifTextView.setHighlightColor(0);
			} else {
				startTransBtn.setVisibility(View.VISIBLE);
				verifiedSalesLayout.setVisibility(View.GONE);
				TextView descVifTextView = (TextView) pg.findViewById(R.id.tvMoreAboutOfferSalesProcess);
				descVifTextView.setVisibility(View.VISIBLE);
				String desc = getString(R.string.Offers_a_verified_sales_proces_info);
				SpannableString ss = new SpannableString(desc);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View textView) {
						Bundle verPams = new Bundle();
						verPams.putString("content_name", "find_out_more");
						verPams.putString("content_location", "vif_page");
						verPams.putString("content_type", "VSP_non-vif_page");
						MyApplication.getAnalytics().logEvent("button_clicks", verPams);
						Utility.openUrlInBrowser(activity, Url.verifiedSalesInfoUrl);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
					}
				};
				int len = desc.length();
				ss.setSpan(clickableSpan, len - 30, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new StyleSpan(Typeface.BOLD), 0, 18, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				descVifTextView.setText(ss);
				descVifTextView.setMovementMethod(LinkMovementMethod.getInstance());
				descVifTextView.setHighlightColor(0);
			}
		}
	}

	/**
	 * Fills the contact block. The header changes for closed ads, bindPriceAndDates runs, seller
	 * or dealer contact fields are copied from the car, and phone, WhatsApp, mail and map actions
	 * are wired. A dealer's people list becomes rows, with rows beyond the second folded when
	 * there are more than three. car.make holds the ad status here.
	 */
	public final void bindContactInfo() {
		if (adStatus.equalsIgnoreCase("sold") || adStatus.equalsIgnoreCase("expired") || adStatus.equalsIgnoreCase("removed")) {
			locationCity.setText(activity.getString(R.string.contact_headerS));
		}

		locationCity.setVisibility(View.VISIBLE);
		// bindPriceAndDates must run before the contact fields are read, because it hides the
		// badge from bindDetails and fills the location fields.
		bindPriceAndDates();

		try {
			if (!car.make.equalsIgnoreCase("sold") && !car.make.equalsIgnoreCase("expired") && !car.make.equalsIgnoreCase("removed")
					&& car.userType.equalsIgnoreCase("seller")) {
				sellerTypeLabel = "Yksityinen myyj\u00e4";
				try {
					companyName = car.contactName;
					contactEmail = car.contactEmail;
					memberSince = car.memberSince;
					contactTime = car.contactTime;
					contactPhoneDefault = car.phone;
					whatsappNumber = car.whatsapp;
					if (car.displayPhone.trim().length() > 0) {
						contactPhone = car.displayPhone;
					} else {
						contactPhone = contactPhoneDefault;
					}
					// Only the first call sets sellerName. Private sellers get the fixed default,
					// dealers their company name.
					if (!sellerNameSet) {
						sellerNameSet = true;
						sellerName = "Private seller";
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!car.make.equalsIgnoreCase("sold") && !car.make.equalsIgnoreCase("expired") && !car.make.equalsIgnoreCase("removed")
					&& car.userType.equalsIgnoreCase("dealer")) {
				try {
					companyName = car.contactName;
					sellerTypeLabel = "Myyj\u00e4";
					contactEmail = car.contactEmail;
					memberSince = car.memberSince;
					contactTime = car.contactTime;
					contactPhoneDefault = car.phone;
					whatsappNumber = car.whatsapp;
					if (car.displayPhone.trim().length() > 0) {
						contactPhone = car.displayPhone;
					} else {
						contactPhone = contactPhoneDefault;
					}
					// Only dealer ads make the logo clickable. logoUrl holds the dealer's web
					// address, which the logo tap opens.
					logoButton.setOnClickListener(this);
					logoUrl = car.dealerWebUrl;
					if (!sellerNameSet) {
						sellerNameSet = true;
						sellerName = companyName;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The people JSON is parsed into a fresh list. A malformed entry throws, and the
				// catch keeps the rows parsed before it.
				if (car.peopleJson.trim().length() > 0) {
					peopleArray = new JSONArray(car.peopleJson);
					peopleList = new ArrayList<>();
					for (int i = 0; i < peopleArray.length(); i++) {
						JSONObject obj = peopleArray.getJSONObject(i);
						peopleList.add(new PeopleModelObj(obj));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The logo shows only when a dealer web address and a logo image both exist. The error
			// option leaves a transparent image if loading fails.
			if (logoUrl != null && !logoUrl.isEmpty() && car.logoUrl.trim().length() > 0) {
				String pic = car.logoUrl;
				ImageButton img = logoButton;
				// Glide.with(this) needs the fragment attached, so loading is skipped when it is
				// not, while the button is still shown.
				if (isAdded()) {
					RequestOptions ro = new RequestOptions();
					ro.error(R.color.transparent);
					Glide.with(this).load(pic).apply(ro).into(img);
				}
				logoButton.setVisibility(View.VISIBLE);
			} else {
				logoButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (memberSince != null && !memberSince.isEmpty()) {
			memberSinceView.setText(Html.fromHtml(memberSince));
			memberSinceView.setTypeface(Utility.fontTypeface);
			memberSinceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			memberSinceView.setVisibility(View.VISIBLE);
		} else {
			memberSinceView.setVisibility(View.GONE);
		}

		// Street address and zip/city are shown only for "forsale" ads. Closed ads hide both.
		if (car.make.equalsIgnoreCase("forsale")) {
			if (car.address.trim().length() > 0) {
				dealerBadge.setText(Html.fromHtml(car.address));
				dealerBadge.setVisibility(View.VISIBLE);
			} else {
				dealerBadge.setVisibility(View.GONE);
			}
			zipCity = car.zipCity;
			if (zipCity.trim().length() > 0) {
				zipCityView.setText(Html.fromHtml(zipCity));
				zipCityView.setVisibility(View.VISIBLE);
			} else {
				zipCityView.setVisibility(View.GONE);
			}
		} else {
			zipCityView.setVisibility(View.GONE);
			dealerBadge.setVisibility(View.GONE);
		}

		if (contactTime != null && !contactTime.isEmpty()) {
			contactTimeView.setText(Html.fromHtml("<b>" + activity.getString(R.string.contactTime) + "</b> " + contactTime));
			contactTimeView.setTypeface(Utility.fontTypeface);
			contactTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			contactTimeView.setVisibility(View.VISIBLE);
		} else {
			contactTimeView.setVisibility(View.GONE);
		}

		// A closed ad keeps the phone text but loses the call and WhatsApp buttons. A live one
		// tags the call button with the number for onClick.
		if (contactPhone != null && !contactPhone.isEmpty()) {
			phoneView.setOnClickListener(this);
			phoneView.setText(Html.fromHtml(activity.getString(R.string.phone_no) + " " + contactPhone + " "));
			phoneView.setVisibility(View.VISIBLE);

			if (car.make.equalsIgnoreCase("sold") || car.make.equalsIgnoreCase("expired") || car.make.equalsIgnoreCase("removed")) {
				callButton.setVisibility(View.GONE);
				whatsappLayout.setVisibility(View.GONE);
			} else {
				callButton.setTag(contactPhone);
				callButton.setOnClickListener(this);
				callButton.setVisibility(View.VISIBLE);

				// The WhatsApp entry carries the number in its tag, and its tap passes that number
				// to openWhatsApp.
				if (whatsappNumber.length() > 0) {
					whatsappLayout.setTag(whatsappNumber);
					whatsappLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openWhatsApp(CarPager.this, v.getTag().toString());
						}
					});
					whatsappLayout.setVisibility(View.VISIBLE);
				} else {
					whatsappLayout.setVisibility(View.GONE);
				}
			}
		} else {
			phoneView.setVisibility(View.GONE);
		}

		// Without messaging the mail button is hidden, so its tag states in onClick are never
		// reached.
		if (car.messagingEnabled) {
			mailButton.setOnClickListener(this);
			mailButton.setVisibility(View.VISIBLE);
		} else {
			mailButton.setVisibility(View.GONE);
		}

		if (car.make.equalsIgnoreCase("sold") || car.make.equalsIgnoreCase("expired") || car.make.equalsIgnoreCase("removed")) {
			mapView.setVisibility(View.GONE);
		} else {
			// The map link shows only for live ads that have a map address. Its tap passes that
			// address to SearchMap.
			if (car.mapAddress.trim().length() > 0) {
				mapView.setOnClickListener(this);
				mapView.setText(Html.fromHtml("<font color=#000000> -</font> <font color=#FF03A9F4>Kartta</font>"));
				mapView.setVisibility(View.VISIBLE);
			} else {
				mapView.setVisibility(View.GONE);
			}
		}

		// The "more" link toggles rows from index 2 on. Its Boolean tag holds whether they are
		// currently shown.
		final LinearLayout bound = (LinearLayout) contactLayout.findViewById(R.id.llnumberlist);
		final TextView more = (TextView) contactLayout.findViewById(R.id.tvmorecntct);
		more.setTag(Boolean.FALSE);
		more.setVisibility(View.GONE);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows after the second one are hidden until expanded.
				boolean expanded = (Boolean) more.getTag();
				for (int i = 2; i < bound.getChildCount(); i++) {
					bound.getChildAt(i).setVisibility(expanded ? View.GONE : View.VISIBLE);
				}
				more.setTag(!expanded);
			}
		});
		// Old rows are removed first, so a repeated call does not append a second copy of the
		// list.
		bound.removeAllViews();

		if (peopleList != null && peopleList.size() > 0) {
			RequestOptions requestOptions = new RequestOptions();
			requestOptions.error(R.drawable.defuser);

			for (int i = 0; i < peopleList.size(); i++) {
				View mainRow = (LinearLayout) inflater.inflate(R.layout.contact_row, null);

				PeopleModelObj person = peopleList.get(i);
				String name = person.name;

				CircleImageView mainImage = (CircleImageView) mainRow.findViewById(R.id.con_image);
				contactRowNameView = (TextView) mainRow.findViewById(R.id.con_name);
				String ttl = person.title;
				if (ttl.trim().length() > 0) {
					contactRowNameView.setText(Html.fromHtml("<b>" + name + "<br></b>" + ttl));
				} else {
					contactRowNameView.setText(Html.fromHtml("<b>" + name + "</b>"));
				}
				contactRowNameView.setTypeface(Utility.fontTypeface);
				contactRowNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contactRowNameView.setVisibility(View.VISIBLE);

				ImageView callImage = (ImageView) mainRow.findViewById(R.id.imgVifCall);
				String phone = person.phone;
				// Each phone icon carries its number in the tag. The listener set last asks before
				// calling.
				if (phone != null && !phone.equalsIgnoreCase("")) {
					callImage.setTag(phone.concat(""));
					callImage.setOnClickListener(this);
					callImage.setVisibility(View.VISIBLE);
					callImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								askBeforeCall(v.getTag().toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					callImage.setVisibility(View.GONE);
				}

				String memImg = person.imageUrl;
				if (memImg != null && !memImg.equalsIgnoreCase("")) {
					try {
						if (isAdded()) {
							Glide.with(this).setDefaultRequestOptions(requestOptions).load(memImg).into(mainImage);
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}

				ImageView whatsappImgView = (ImageView) mainRow.findViewById(R.id.imgVifWhatsapp);
				if (person.hasWhatsapp) {
					whatsappImgView.setVisibility(View.VISIBLE);
					whatsappImgView.setTag("" + person.whatsappMobile);
					whatsappImgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openWhatsApp(CarPager.this, v.getTag().toString());
						}
					});
				} else {
					whatsappImgView.setVisibility(View.GONE);
				}

				ImageView mailImageView = (ImageView) mainRow.findViewById(R.id.imgVifMail);
				String email;
				// The mail icon shows only when the person has an email flag and a non-empty
				// address. Its tap hands the tagged address to opengmail.
				if (person.hasEmail && (email = person.email) != null && !email.equalsIgnoreCase("")) {
					mailImageView.setTag(email.concat(""));
					mailImageView.setVisibility(View.VISIBLE);
					mailImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							opengmail(v);
						}
					});
				} else {
					mailImageView.setVisibility(View.GONE);
				}

				// Rows are folded only when the list has more than three people, e.g. five people
				// show rows 0 and 1 plus "more", while three people all stay visible.
				if (i > 1 && peopleList.size() > 3) {
					mainRow.setVisibility(View.GONE);
					more.setVisibility(View.VISIBLE);
				}

				bound.addView(mainRow);
			}
		}

		try {
			// companyName comes from bindContactInfo for live ads and from loadCarData otherwise.
			// An empty name hides the field.
			if (!companyName.isEmpty()) {
				contactNameView.setText(Html.fromHtml("<b>" + companyName + "</b>"));
				contactNameView.setTypeface(Utility.fontTypeface, Typeface.BOLD);
				contactNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				contactNameView.setVisibility(View.VISIBLE);
			} else {
				contactNameView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the ad as a favourite locally first, then sends the change with AsyncActionForAd. In a
	 * search list, every copy of an ad listed multiple times is flagged; otherwise the entry found
	 * through SearchResult.shownIds is flagged. The entry at adPosition is flagged in both cases.
	 */
	public final void addToFavorites(MarkAdInfo mInfo) {
		isFavorite = true;
		favouriteButton.setImageResource(R.drawable.fav_active);

		String itemName = car.makeName + " " + car.modelName;
		MyApplication.logAnalyticsEvent(MyApplication.getItemBundle(itemName, car.subtype, car.makeName, car.modelName, car.year,
				sellerName, "" + car.priceAmount, car.model), "add_to_favorites");

		// Adding the id to the shared set before the request lets other pages and onResume show
		// the ad as a favourite right away.
		Utility.seenIds.add(adId);
		if (activity instanceof SearchResult) {
			if (car.reservedFlag) {
				for (int i = 0; i < ((SearchResult) activity).results.size(); i++) {
					// Entries are matched by car.model, the ad id, and isDamaged carries the
					// favourite flag on each listed CarObjBean.
					if (car.model.equalsIgnoreCase(((CarObjBean) ((SearchResult) activity).results.get(i)).model)) {
						((CarObjBean) ((SearchResult) activity).results.get(i)).isDamaged = true;
					}
				}
			} else if (SearchResult.shownIds.contains(car.model)) {
				((CarObjBean) ((SearchResult) activity).results.get(SearchResult.shownIds.indexOf(car.model))).isDamaged = true;
			}
			((CarObjBean) ((SearchResult) activity).results.get(adPosition)).isDamaged = true;
			((SearchResult) activity).resultAdapter.notifyDataSetChanged();
			try {
				((SearchResult) activity).pagerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// AsyncActionForAd sends the change with code 625. The removal path in onClick uses 768.
		new AsyncActionForAd(activity, 625, mInfo).execute();
	}

	/**
	 * activity is set only when the host is a FragmentActivity. Every later step that reads
	 * activity needs this callback to have run first.
	 */
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentActivity) {
			activity = (FragmentActivity) context;
		}
	}

	/**
	 * Dispatches every tap wired to this fragment by view id. Network checks guard the branches
	 * that open searches, chat, video or reports. Share branches count their clicks through
	 * sendClickCount.
	 */
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == R.id.logo) {
			// The dealer's address opens in a browsable activity. If none exists, it opens in
			// InAppWeb instead.
			if (!logoUrl.equalsIgnoreCase("")) {
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(logoUrl));
					activity.startActivity(intent);
				} catch (ActivityNotFoundException errr) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), InAppWeb.class);
					intent.putExtra("shareurl", logoUrl);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.carsimilar) {
			if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
				Toast.makeText(getActivity(), activity.getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The similar search reuses searchParams from loadCarData. tempAgntName carries a
			// short description built from make, model, price, year and fuel.
			Intent intent = new Intent();
			intent.setClass(activity, SearchResult.class);
			intent.putExtra("search_url", "" + searchParams);
			intent.putExtra("classname", "CarPager");
			intent.putExtra("item_list_name", "Samanlaiset");
			String tempAdName = "";
			try {
				tempAdName = brand + ": " + model + " " + priceValue + " " + productionDate + " " + fuelType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("tempAgntName", tempAdName);
			activity.startActivity(intent);
		} else if (id == R.id.btnCallSeller) {
			// The call button's tag holds the number set in bindContactInfo. An empty tag does
			// nothing.
			String callToDealer = ((Button) v).getTag().toString();
			if (!callToDealer.equals("")) {
				askBeforeCall(callToDealer);
			}
		} else if (id == R.id.phone) {
			// A click right after a long click only clears the flag. Otherwise the number after
			// the "Puh. " label is offered for calling.
			if (!phoneLongClicked) {
				String phoneText = ((TextView) v).getText().toString();
				String callToDealer1 = phoneText.substring(phoneText.indexOf("Puh. ") + 5).trim();
				if (!callToDealer1.equals("")) {
					askBeforeCall(callToDealer1);
				}
			} else {
				phoneLongClicked = false;
			}
		} else if (id == R.id.mail) {
			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				int tag = (Integer) v.getTag();
				// A dealer ad opens the mail form, or the mobile verification page when
				// verification is required, and returns before the login check.
				if (tag == -555) {
					if (Utility.isMobileVerificationRequired()) {
						Utility.isAdsEnabled = true;
						Utility.openUrlInBrowser(getActivity(), Url.mobileVerificationUrl);
					} else {
						Intent intentToMail = new Intent();
						intentToMail.setClass(activity.getApplicationContext(), CarAdViewMail.class);
						intentToMail.putExtra("item_id", car.model);
						intentToMail.putExtra("item_name", brand + " " + model);
						intentToMail.putExtra("item_category", car.subtype);
						intentToMail.putExtra("year_model", car.year);
						intentToMail.putExtra("price", car.price);
						intentToMail.putExtra("seller", sellerName);
						intentToMail.putExtra("adtypedisplay", adTypeDisplay);
						intentToMail.putExtra("car_make", brand);
						intentToMail.putExtra("car_model", model);
						intentToMail.putExtra("car_engine", engineSize);
						intentToMail.putExtra("car_url", adUrl);
						intentToMail.putExtra("car_id", adId);
						intentToMail.putExtra("car_mail", contactEmail);
						intentToMail.putExtra("classname", "CarPager");
						intentToMail.putExtra("status", status);
						intentToMail.putExtra("car_regno", "" + regNo);
						intentToMail.putExtra("car_title", "" + title);
						activity.startActivity(intentToMail);
					}
					return;
				}
				// For logged-in users, a tag of -1 first looks up the unread count with a progress
				// dialog. That task then opens the conversation or the inbox itself. A tag of 0 or
				// more opens the conversation, and -404 opens the mail inbox.
				if (Utility.getRefreshToken().length() > 0) {
					if (tag == -1) {
						if (car.messagingEnabled) {
							unreadMsgTask = new GetUnreadMsgData(adId, true);
							unreadMsgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					} else if (tag >= 0) {
						openConversation();
					} else if (tag == -404) {
						openMailInbox();
					} else if (conversationUuid.length() > 0) {
						openConversation();
					}
				} else {
					// Without a refresh token, the welcome dialog opens instead of any mail
					// action.
					WelcomeFragment.newInstance(0, "WEL").show(activity.getSupportFragmentManager(), "dialog");
				}
			} else {
				Toast.makeText(getActivity(), activity.getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.map) {
			Intent intent = new Intent();
			intent.setClass(activity, SearchMap.class);
			intent.putExtra("mapcircle", mapCircle);
			intent.putExtra("mapAddress", car.mapAddress);
			intent.putExtra("mapctype", sellerTypeLabel);
			intent.putExtra("mapcname", car.contactName);
			activity.startActivity(intent);
		} else if (id == R.id.extrafacebook) {
			// getPackageInfo throws NameNotFoundException when the fixed package is not installed,
			// which leads to the not-installed toast. Otherwise the chooser opens limited to that
			// package.
			PackageManager pkManager = activity.getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String text = adUrl;
				pkManager.getPackageInfo("com.facebook.katana", PackageManager.GET_META_DATA);
				waIntent.setPackage("com.facebook.katana");
				waIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(Intent.createChooser(waIntent, "Share with"));
				sendClickCount(302, "");
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.extramail) {
			// Mail body and subject are assembled from string parts, the title, the price text and
			// the ad URL.
			String emailbody = activity.getString(R.string.car_extramailbody_part1) + "\n"
					+ activity.getString(R.string.car_extramailbody_part2) + "\n"
					+ activity.getString(R.string.car_extramailbody_part3) + title + "," + Html.fromHtml(priceValue)
					+ "\n" + activity.getString(R.string.car_extramailbody_part4) + " " + adUrl + "\n\n";

			String subject = activity.getString(R.string.car_mail_subject) + title;
			try {
				// ACTION_SENDTO with "mailto:" limits the chooser to mail apps. If that throws,
				// the catch retries with a generic message/rfc822 send.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailbody);
				startActivity(Intent.createChooser(emailIntent, "Send email using..."));
				sendClickCount(308, "");
			} catch (Exception ee) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_TEXT, emailbody);
				activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.car_sendmail)));
				sendClickCount(308, "");
			}
		} else if (id == R.id.extrasms) {
			// The SMS text includes the title, the price, the ad id and the ad URL. A missing SMS
			// app reaches the catch and shows the not-installed toast.
			String smsBody = activity.getString(R.string.car_extrasms_part1) + "\n" + title + ","
					+ Html.fromHtml(priceValue) + ". " + activity.getString(R.string.car_extrasms_part2) + adId
					+ " tai\n" + adUrl + "\n\n";
			try {
				Uri smsUri = Uri.parse("smsto:");
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
				smsIntent.putExtra("sms_body", smsBody);
				activity.startActivity(smsIntent);
				sendClickCount(307, "");
			} catch (Exception eex) {
				eex.printStackTrace();
				Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.btnfavourite) {
			// Without an ad id there is nothing to mark, so the tap is ignored.
			if (adId == null) {
				return;
			}
			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				if (Utility.getRefreshToken().length() > 0) {
					if (activity instanceof SearchResult) {
						Utility.isLoggingOut = true;
					}

					final MarkAdInfo mInfo = new MarkAdInfo();
					mInfo.adId = adId;
					mInfo.position = adPosition;

					// An ad that is already a favourite asks before removal. The dialog's own
					// actions forward to the hidden OK and cancel buttons from the layout, whose
					// listeners do the work.
					if (Utility.seenIds.contains(adId)) {
						Dialog.Builder builder = Utility.createSimpleDialogBuilder();
						builder.contentView(R.layout.delete_alert_dialog);
						final Dialog dialog = builder.build(activity);
						okButton = (Button) dialog.findViewById(R.id.iv_ok);
						okButton.setVisibility(View.GONE);
						cancelButton = (Button) dialog.findViewById(R.id.iv_cancel);
						cancelButton.setVisibility(View.GONE);
						dialog.positiveAction(getString(R.string.ok));
						dialog.positiveActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								okButton.performClick();
							}
						});
						dialog.negativeAction(getString(R.string.cancel));
						dialog.negativeActionClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								cancelButton.performClick();
							}
						});
						TextView deleteText = (TextView) dialog.findViewById(R.id.title_name);
						// On confirm: log the event, send the removal (code 768), reset the icon,
						// and drop the id from the shared set. In a search list, also clear the
						// flag on every matching entry and at adPosition, then refresh both
						// adapters.
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								String itemName = car.makeName + " " + car.modelName;
								Bundle itemBundle = MyApplication.getItemBundle(itemName, car.subtype, car.makeName,
										car.modelName, car.year, sellerName, "" + car.priceAmount, car.model);
								MyApplication.logAnalyticsEvent(itemBundle, "remove_from_favorites");

								new AsyncActionForAd(activity, 768, mInfo).execute();
								isFavorite = false;
								favouriteButton.setImageResource(R.drawable.fav_inactive);
								Utility.seenIds.remove(adId);
								if (activity instanceof SearchResult) {
									for (int i = 0; i < ((SearchResult) activity).results.size(); i++) {
										if (car.model.equalsIgnoreCase(((CarObjBean) ((SearchResult) activity).results.get(i)).model)) {
											((CarObjBean) ((SearchResult) activity).results.get(i)).isDamaged = false;
										}
									}
									((CarObjBean) ((SearchResult) activity).results.get(adPosition)).isDamaged = false;
									((SearchResult) activity).resultAdapter.notifyDataSetChanged();
									try {
										((SearchResult) activity).pagerAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								dialog.dismiss();
							}
						});
						cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else if (Utility.isSearchActive) {
						addToFavorites(mInfo);
					} else {
						new GetUserInfoTask(activity, mInfo).execute();
					}
				} else {
					// A logged-out tap within 1000 ms of the last one returns early. For example,
					// taps at 0 ms and 600 ms open the welcome dialog once.
					long elapsedRealtime = SystemClock.elapsedRealtime();
					if (elapsedRealtime - lastClickTime < 1000L) {
						return;
					}
					if (!Utility.isTrackingEnabled) {
						WelcomeFragment.newInstance(1, "FAV").show(activity.getSupportFragmentManager(), "dialog");
					}
					lastClickTime = SystemClock.elapsedRealtime();
				}
			} else {
				Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.btnShareDtl) {
			// Logs a share event and opens a chooser to send the ad URL as plain text.
			String shtl = car.makeName + " " + car.modelName;
			Bundle shtlbn = MyApplication.getItemBundle(shtl, car.subtype, car.makeName, car.modelName, car.year, sellerName, car.price, car.model);
			shtlbn.putString("method", "Share Link to Friends");
			MyApplication.logAnalyticsEvent(shtlbn, "share");

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, adUrl);
			sharingIntent.setType("text/plain");
			Intent shareIntent = Intent.createChooser(sharingIntent, "Share URL via");
			activity.startActivity(shareIntent);
		} else if (id == R.id.extrawapp) {
			PackageManager pkManager1 = activity.getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String text = activity.getString(R.string.whatsapplabel) + adUrl;
				pkManager1.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
				waIntent.setPackage("com.whatsapp");
				waIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(Intent.createChooser(waIntent, "Share with"));
				sendClickCount(305, "");
			} catch (Exception ee) {
				Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.extratwit) {
			PackageManager pkManager2 = activity.getPackageManager();
			try {
				Intent waIntent = new Intent(Intent.ACTION_SEND);
				waIntent.setType("text/plain");
				String text = adUrl;
				pkManager2.getPackageInfo("com.twitter.android", PackageManager.GET_META_DATA);
				waIntent.setPackage("com.twitter.android");
				waIntent.putExtra(Intent.EXTRA_TEXT, text);
				activity.startActivity(Intent.createChooser(waIntent, "Share with"));
				sendClickCount(303, "");
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.imgShareYourVehical) {
			Bundle paramsBundle2 = new Bundle();
			paramsBundle2.putString("content_name", "sell_your_vehicle");
			paramsBundle2.putString("content_type", "vif");
			MyApplication.logAnalyticsEvent(paramsBundle2, "button_clicks");
			startActivity(new Intent(activity, Activity_first_adpost_view.class));
		} else if (id == R.id.imgCloseVIF) {
			// The close icon acts like the system back button.
			activity.getOnBackPressedDispatcher().onBackPressed();
		} else if (id == R.id.tvGoToAdFromSamePerson) {
			if (!InternetConnectionChangeReceiver.isNetworkAvailable()) {
				Toast.makeText(getActivity(), activity.getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Searches the seller's other ads by the seller uuid with status "forsale".
			// removeFastLane is passed as true.
			Intent reg = new Intent();
			JSONObject searchUrl = new JSONObject();
			try {
				searchUrl.put("uuid", "" + car.sellerUuid);
				searchUrl.put("status", "forsale");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reg.setClass(activity, SearchResult.class);
			reg.putExtra("search_url", "" + searchUrl);
			reg.putExtra("slrDlrNm", car.sellerName);
			reg.putExtra("classname", "CarPager");
			reg.putExtra("item_list_name", "Liikkeen muut ajoneuvot");
			reg.putExtra("removeFastLane", true);
			activity.startActivity(reg);
		} else if (id == R.id.llGotovideo || id == R.id.btnGotoVid || id == R.id.imgGotoVid) {
			// Converts the stored video URL into an embeddable player URL by type and opens
			// VideoActivity. Any other type passes the URL unchanged.
			Context Ctx = MyApplication.appContext;
			if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
				String vidUrl = videoUrl;
				if (videoType.equalsIgnoreCase("Y")) {
					// For type "Y", the regex takes the video id after "v=" (up to "&"), after
					// "v/" (up to "?"), or after the short host path. For example,
					// "watch?v=abc123&t=5" gives "abc123". Without a match the URL stays as
					// stored.
					Matcher matcher = Pattern.compile("(?<=v=)[a-zA-Z0-9-]+(?=&)|(?<=v\\/)[^&\\n]+(?=\\?)|(?<=v=)[^&\\n]+|(?<=youtu.be/)[^&\\n]+")
							.matcher(vidUrl);
					if (matcher.find()) {
						vidUrl = "https://www.youtube.com/embed/" + matcher.group(0) + "?autoplay=1&modestbranding=1&showinfo=0";
					}
				} else if (videoType.equalsIgnoreCase("V")) {
					// For type "V", the query is dropped and the last path segment becomes the id,
					// e.g. ".../video/123456?x=1" gives "123456".
					String b = vidUrl.split("\\?")[0];
					vidUrl = "https://player.vimeo.com/video/" + b.substring(b.lastIndexOf("/") + 1, b.length())
							+ "?player_id=player&title=0&byline=0&api=1";
				}

				Intent videoAC = new Intent(getActivity(), VideoActivity.class);
				videoAC.putExtra("videoUrlToPlay", vidUrl);
				getActivity().startActivity(videoAC);
			} else {
				Toast.makeText(getActivity(), activity.getResources().getString(R.string.no_internet),
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.imgThreesixtyurl) {
			// car.dealerName holds the 360 view URL, opened in InAppWeb under the page title.
			try {
				Intent intent2 = new Intent();
				intent2.setClass(activity, InAppWeb.class);
				intent2.putExtra("shareurl", car.dealerName);
				intent2.putExtra("title", "" + vifTitleView.getText());
				startActivity(intent2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.ivreportad) {
			try {
				// Reporting one's own ad shows an error dialog. Otherwise ReportAdActivity opens
				// with the ad id when online.
				if (isOwnAd) {
					showErrorDialog(activity.getString(R.string.cannot_report_ownad));
				} else if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
					Intent intent2 = new Intent();
					intent2.setClass(activity, ReportAdActivity.class);
					intent2.putExtra("reportAdId", car.model);
					startActivity(intent2);
				} else {
					Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restores the ad, page position and total from the arguments written by newInstance. carId
	 * keeps the ad id for the finance and insurance URLs and the conversation request.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		car = (CarObjBean) (getArguments() != null ? getArguments().getSerializable("CARID") : "");
		adPosition = getArguments() != null ? getArguments().getInt("PAGEPOS") : -1;
		carId = car.model;
		adCount = getArguments() != null ? getArguments().getInt("TOTADS") : -1;
		Utility.cachedUuid = null;
	}

	/**
	 * Inflates the detail layout and binds it in order: findViews, then loadCarData, then
	 * bindDetails, then bindContactInfo. These four share one try, so a failure leaves the later
	 * steps undone. A single-ad host also gets its banner here.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.cardetail, container, false);
		// The tag "root" + adPosition lets bindAdForPage find this page's view inside the pager.
		rootView.setTag("root" + adPosition);
		rootView.findViewById(R.id.commonTop).setVisibility(View.GONE);
		internetView = rootView.findViewById(R.id.internet);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.myrelative_layout);
		idView = (TextView) rootView.findViewById(R.id.car_id);
		// Text fields are reset to "" because loadCarData sets some of them only when a value
		// exists (engine size, owners, delivery cost, mileage). The bind methods call trim() on
		// them without null checks.
		deliveryCostText = "";
		ownerCount = "";
		regNo = "";
		variant = "";
		driveTrain = "";
		transmission = "";
		engineSize = "";
		mileageText = "";
		firstRegDetail = "";
		subtype = "";
		colorText = "";
		variantName = "";
		model = "";
		fuelType = "";
		bodyType = "";
		brand = "";
		productionDate = "";
		dealerBadgeText = "";
		priceStatus = "";
		priceValue = "";
		contactTime = "";
		zipCity = "";
		contactPhone = "";
		memberSince = "";
		contactEmail = "";
		companyName = "";
		logoUrl = "";
		sellerTypeLabel = "";

		favouriteButton = (ImageView) rootView.findViewById(R.id.btnfavourite);
		favouriteButton.setOnClickListener(this);

		financialLayout = (LinearLayout) rootView.findViewById(R.id.financialdetail);
		insuranceLayout = (LinearLayout) rootView.findViewById(R.id.insurancedetail);

		try {
			findViews(rootView);
			loadCarData();
			bindDetails();
			bindContactInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

		scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pull_refresh_scrollview);
		// Pulling to refresh only closes the indicator through scheduleRefresh. The page is not
		// reloaded.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				scheduleRefresh();
			}
		});

		if (car.userType.equalsIgnoreCase("seller")) {
			samePersonAdsView.setText(activity.getResources().getString(R.string.lblAdsFromSeller));
		} else {
			samePersonAdsView.setText(activity.getResources().getString(R.string.lblAdsFromDealer));
		}
		// A seller-ads count is shown when positive and either the ad is not "forsale" or the
		// seller has more than one ad. For example, a live ad with count 1 keeps the plain label,
		// and count 3 shows "(3)". A count of 0 hides the link.
		boolean adPost = car.make.equalsIgnoreCase("forsale");
		try {
			int noOfAds = car.sellerAdCount;
			if (noOfAds > 0) {
				if (adPost && noOfAds > 1 || !adPost) {
					if (car.userType.equalsIgnoreCase("seller")) {
						samePersonAdsView.setText(activity.getResources().getString(R.string.lblAdsFromSeller) + " (" + noOfAds + ")");
					} else {
						samePersonAdsView.setText(activity.getResources().getString(R.string.lblAdsFromDealer) + " (" + noOfAds + ")");
					}
					samePersonAdsView.setVisibility(View.VISIBLE);
				}
			} else {
				samePersonAdsView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadThread = new Thread(null, new CarPager$2(this));

		try {
			// Only CarAdviewSingle loads its banner here. Pager hosts call bindAdForPage per page
			// instead.
			if (activity instanceof CarAdviewSingle) {
				initAdForSingle(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Stops the loader thread and the executor and closes the page tracker. These objects live
	 * with the fragment, not with its view.
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (loadThread != null && !loadThread.isInterrupted()) {
			loadThread.interrupt();
			loadThread.isInterrupted();
			loadThread = null;
		}

		if (!executor.isTerminated()) {
			if (executor != null) {
				executor.shutdownNow();
				executor = null;
			}
		}
		try {
			if (pageTracker != null) {
				pageTracker.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detaches the banner from its parent and destroys it before the view goes away. It drops the
	 * view references and cancels any running finance task with interruption.
	 */
	@Override
	public final void onDestroyView() {
		try {
			View adView = bannerAd;
			if (adView != null && adView.getParent() != null) {
				((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
			}
			BannerAdView adToDestroy = bannerAd;
			if (adToDestroy != null) {
				adToDestroy.activityOnDestroy();
			}
			loadThread.interrupt();
			loadThread = null;
			rootView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncTask task = financeTask;
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * The banner is paused before super.onPause. The loader thread is interrupted and page
	 * tracking paused. Utility.dsaDialog is dismissed so it does not stay open over a paused page.
	 */
	@Override
	public final void onPause() {
		BannerAdView adToPause = bannerAd;
		if (adToPause != null) {
			adToPause.activityOnPause();
		}
		super.onPause();
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
		try {
			if (pageTracker != null) {
				pageTracker.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		android.app.Dialog dialog = Utility.dsaDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Resumes the banner and the tracker. The favourite icon is synced again with Utility.seenIds,
	 * because favourites may have changed on another page or screen while this one was paused.
	 */
	@Override
	public final void onResume() {
		BannerAdView adToResume = bannerAd;
		if (adToResume != null) {
			adToResume.activityOnResume();
		}
		super.onResume();

		if (!adStatus.equalsIgnoreCase("sold") && !adStatus.equalsIgnoreCase("expired") && !adStatus.equalsIgnoreCase("removed")) {
			if (Utility.seenIds.contains(adId)) {
				isFavorite = true;
				car.isDamaged = true;
				favouriteButton.setImageResource(R.drawable.fav_active);
			} else {
				car.isDamaged = false;
				isFavorite = false;
				favouriteButton.setImageResource(R.drawable.fav_inactive);
			}
		} else {
			favouriteButton.setVisibility(View.GONE);
		}

		try {
			if (pageTracker != null) {
				pageTracker.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The sell-your-vehicle block is hidden only for users whose type is dealer.
		if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
			shareLayout.setVisibility(View.VISIBLE);
		} else {
			shareLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens a mail app addressed to the email in v's tag with a fixed subject. A chooser is used
	 * only when some activity handles mailto, otherwise a toast.
	 */
	public void opengmail(View v) {
		String m = "mailto:" + v.getTag().toString() + "?subject=carsite.example yhteydenotto";
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(m));
		if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
			startActivity(Intent.createChooser(sendIntent, ""));
		} else {
			Toast.makeText(activity, activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the car into the string fields used by the bind methods and fills derived values:
	 * accessory text, similar-search parameters, photo URLs, price text, the own-ad flag and the
	 * title. It also brings Utility.seenIds in line with the car's favourite flag. It must run
	 * after onCreateView's resets and before bindDetails.
	 */
	public final void loadCarData() throws JSONException {
		// The root layout stays hidden here. GetFinanceInfo's result handler also sets it to GONE.
		rootLayout.setVisibility(View.GONE);

		adUrl = car.adUrl;
		adId = car.model;
		// car.make carries the ad status ("forsale", "sold", "expired", "removed"), which both
		// adStatus and status take.
		adStatus = status = car.make;
		title = "";
		searchParams = new JSONObject();
		new JSONObject();

		// car.isDamaged carries the favourite flag. addToFavorites, the remove dialog and onResume
		// write it on the listed beans.
		isFavorite = car.isDamaged;
		videoUrl = car.videoUrl;
		videoType = car.videoType;
		fuelType = car.fuelTypeName;

		// Invalid accessory JSON is caught below and leaves the accessory list empty, so the rest
		// of the page still loads.
		JSONArray ae = new JSONArray();
		StringBuilder adge = new StringBuilder();
		ArrayList<String> aeq = new ArrayList<>();
		try {
			ae = new JSONArray(car.accessoriesJson);
			for (int uz = 0; uz < ae.length(); uz++) {
				if (ae.get(uz) != null && ae.get(uz) instanceof JSONObject) {
					aeq.add(ae.getJSONObject(uz).getString("id"));
				}
			}
			// Accessory ids are matched against the option groups in Utility.pendingItems. An
			// option with nested "accessories" is matched on the nested ids, any other option on
			// its own id. Each matched id is removed, so it is counted once. When a group's
			// options are done, its matches add a line "<br><b>group</b>: a, b". Matching stops
			// once every id is used.
			for (int tt = 0; tt < Utility.pendingItems.size(); tt++) {
				AcsrsFullObjAdPost pp = (AcsrsFullObjAdPost) Utility.pendingItems.get(tt);
				JSONArray arr = pp.options;
				ArrayList<String> az = new ArrayList<>();
				if (aeq.size() == 0) {
					break;
				}
				for (int gu = 0; gu < arr.length(); gu++) {
					if (arr.getJSONObject(gu).has("accessories")) {
						JSONArray a = arr.getJSONObject(gu).getJSONArray("accessories");
						for (int uu = 0; uu < a.length(); uu++) {
							if (aeq.size() > 0 && aeq.contains(a.getJSONObject(uu).getString("id"))) {
								aeq.remove(a.getJSONObject(uu).getString("id"));
								az.add(arr.getJSONObject(gu).getString("fi") + ": " + a.getJSONObject(uu).getString("fi"));
							}
						}
					} else if (aeq.size() > 0 && aeq.contains(arr.getJSONObject(gu).getString("id"))) {
						aeq.remove(arr.getJSONObject(gu).getString("id"));
						az.add(arr.getJSONObject(gu).getString("fi"));
					}

					// The line is written only at a group's last option, so several matches in one
					// group become one comma-separated line, e.g. "[A, B]" becomes "A, B".
					if (gu == arr.length() - 1 && az.size() > 0) {
						adge.append("<br><b>" + pp.adPostId + "</b>: " + az.toString().replace("[", "").replace("]", ""));
						az = new ArrayList<>();
						if (aeq.size() == 0) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		searchParams = new JSONObject();
		try {
			searchParams.put("taxFree", car.taxFree);

			int vehType = car.vehicleTypeId;
			if (vehType > 0) {
				searchParams.put("vehicleType", vehType);
			}

			String make = car.makeId;
			if (make != null && make.trim().length() > 0) {
				searchParams.put("make", Integer.parseInt(car.makeId));
			}

			String modelId = car.modelId;
			if (modelId != null && modelId.trim().length() > 0) {
				searchParams.put("model", Integer.parseInt(car.modelId));
			}

			// The similar search spans one year either side, e.g. 2015 gives 2014 to 2016. yearTo
			// is left out when the year is later than the current year. A non-numeric year throws
			// and skips the remaining parameters.
			if (car.year.trim().length() > 0) {
				int year = Integer.parseInt(car.year);
				if (year > 0) {
					if (year <= Calendar.getInstance().get(Calendar.YEAR)) {
						searchParams.put("yearTo", year + 1);
					}
					searchParams.put("yearFrom", year - 1);
				}
			}

			// Engine size is used as both bounds, e.g. "1.6" gives from 1.6 to 1.6.
			if (car.engineSize.trim().length() > 0) {
				double engineF = Double.parseDouble(car.engineSize);
				searchParams.put("engineSizeFrom", engineF);
				searchParams.put("engineSizeTo", engineF);
			}

			searchParams.put("fuelType", car.fuelTypeId);

			int driveType = car.driveTypeId;
			if (driveType > 0) {
				searchParams.put("driveType", driveType);
			}

			int gearType = car.gearTypeId;
			if (gearType > 0) {
				searchParams.put("gearType", gearType);
			}

			int bodyTypeId = car.bodyTypeId;
			if (bodyTypeId > 0) {
				searchParams.put("bodyType", bodyTypeId);
			}
			searchParams.put("roadWorthy", car.roadWorthy);
		} catch (Exception e) {
			e.printStackTrace();
		}

		accessoriesText = "";
		accessoriesText = adge.toString();

		// The shared favourite set follows the flag delivered with the car, so pages built later
		// read the same state.
		if (isFavorite) {
			Utility.seenIds.add(adId);
		} else {
			Utility.seenIds.remove(adId);
		}
		if (!car.roadWorthy) {
			roadworthyText = "Ei tieliikennekelpoinen";
		}

		description = car.description;

		// Each photo needs "medium" and "large" objects with a "url". A missing key stops the
		// loop, and the catch leaves the arrays with the entries filled so far. Zero photos leave
		// both arrays null, which hides the pager.
		try {
			JSONArray photos = new JSONArray(car.photosJson);
			if (photos.length() > 0) {
				mediumImageUrls2 = new String[photos.length()];
				mediumImageUrls = new String[photos.length()];
				for (int i = 0; i < photos.length(); i++) {
					mediumImageUrls2[i] = photos.getJSONObject(i).getJSONObject("medium").getString("url");
					mediumImageUrls[i] = photos.getJSONObject(i).getJSONObject("large").getString("url");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dealerBadgeText = car.badgeText;
		adTypeDisplay = "Myyd\u00e4\u00e4n";

		bodyType = car.bodyTypeName;

		brand = car.makeName;
		model = car.modelName;
		subtype = car.subtype;
		// colorMode 1 appends the colour type to the colour name. Other modes show the colour
		// alone.
		if (car.colorMode == 1) {
			colorText = car.color + " " + car.colorType;
		} else {
			colorText = car.color;
		}

		variantName = car.variantName;
		transmission = car.transmission;
		driveTrain = car.driveTrain;

		// A blank price or "0" shows nothing for promoted ads and the fixed not-priced text for
		// others. Closed seller ads then clear both price and price status.
		if (car.price.trim().length() > 0 && !car.price.equalsIgnoreCase("0")) {
			priceValue = car.price;
		} else if (car.promoted) {
			priceValue = "";
		} else {
			priceValue = "Ei hinnoiteltu";
		}

		priceStatus = car.priceStatus;
		if (car.userType.equalsIgnoreCase("seller") && (car.make.equalsIgnoreCase("sold") || car.make.equalsIgnoreCase("expired")
				|| car.make.equalsIgnoreCase("removed"))) {
			priceStatus = "";
			priceValue = "";
		}
		priceDetail = car.priceDetail;
		// Brackets are removed from the year, e.g. "(2015)" becomes "2015".
		productionDate = car.year.replace("(", "").replace(")", "");

		if (car.engineSize.trim().length() > 0) {
			engineSize = car.engineSize;
		}

		variant = car.inspectionDate;
		firstRegDetail = car.firstRegistration;

		// The registration number is shown only for live ads that allow it and are not tax-free.
		// Every other case stores "".
		if (car.registrationNumber.trim().length() > 0 && !car.make.equalsIgnoreCase("sold") && !car.make.equalsIgnoreCase("expired")
				&& !car.make.equalsIgnoreCase("removed") && car.showRegistrationNumber && !car.taxFree) {
			regNo = car.registrationNumber;
		} else {
			regNo = "";
		}

		// Live ads name the seller. Closed ads use the seller name and type stored for the sale.
		if (car.make.equalsIgnoreCase("forsale")) {
			companyName = car.sellerName;
		} else {
			companyName = car.soldSellerName;
			sellerTypeLabel = car.soldSellerType;
		}

		if (car.ownerCount > 0) {
			ownerCount = "" + car.ownerCount;
		}

		if (!car.deliveryCost.equalsIgnoreCase("0") && car.deliveryCost.trim().length() > 0) {
			deliveryCostText = "" + car.deliveryCost + "\u20ac";
		}

		try {
			// The raw value loses its first and last characters, e.g. "[abc]" becomes "abc". For
			// null or single-character text substring throws, and technicalInfo keeps the raw
			// value assigned just before.
			technicalInfo = car.technicalInfo;
			technicalInfo = technicalInfo.substring(1, technicalInfo.length() - 1);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// The ad counts as the user's own when its user id matches the logged-in id as text.
			// The flag blocks reporting in onClick.
			if (("" + car.userId).equalsIgnoreCase(Utility.getUserId())) {
				car.ownAd = true;
			} else {
				car.ownAd = false;
			}
			isOwnAd = car.ownAd;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			title = car.makeName + " " + car.modelName + " " + engineSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// car.dealerLogo carries the mileage used by bindDetails and the ad keywords.
		if (car.dealerLogo.trim().length() > 0) {
			mileageText = car.dealerLogo;
		}
	}

	/**
	 * On confirm, CarPager$17 places the call (asking for CALL_PHONE with code 707 when it is
	 * missing), or opens the dialer on a device without telephony, and counts the call.
	 */
	public final void askBeforeCall(final String phoneNumber) {
		// Builds a confirm dialog whose title includes the number. layoutParams(-1, -2) asks for
		// match-parent width and wrap-content height, the ViewGroup.LayoutParams constant values.
		final Dialog dialog = new Dialog(activity);
		dialog.layoutParams(-1, -2);
		dialog.title(String.format(activity.getString(R.string.ask_before_call), phoneNumber));
		dialog.positiveAction(activity.getString(R.string.ok));
		dialog.negativeAction(activity.getString(R.string.cancel));
		dialog.positiveActionClickListener(new CarPager$17(this, phoneNumber, dialog));
		dialog.negativeActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Builds and targets a banner for the page at pos while the stored counter is 0. It finds the
	 * page's container through the "root" + pos tag from onCreateView and leaves the rest to
	 * CarPager$27 on the UI thread. With a non-zero counter it updates the counter, hides the ad
	 * lines and container, and shows the divider.
	 */
	public final void bindAdForPage(final Activity activity, CustomViewPager viewPager, int pos) {
		if ((addCounter = Utility.preferences.getInt("add_counter", 0)) == 0) {
			createBannerAd(activity);
			try {
				if (bannerAd != null) {
					View parentForWid = viewPager.findViewWithTag("root" + pos);
					if ((adLayout = (RelativeLayout) parentForWid.findViewById(R.id.RlsimpleAd)) != null) {
						whiteLineView = parentForWid.findViewById(R.id.vwwhtline);
						blackLineView = parentForWid.findViewById(R.id.vwblkline);
						bannerAd.setAdListener(new BannerAdListener());
						setupAdKeywords();
						activity.runOnUiThread(new CarPager$27(this));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			updateAddCounter();
			try {
				if (whiteLineView != null) {
					whiteLineView.setVisibility(View.GONE);
				}
				if (blackLineView != null) {
					blackLineView.setVisibility(View.GONE);
				}
				if (adsDividerView != null) {
					adsDividerView.setVisibility(View.VISIBLE);
				}
				adLayout.setVisibility(View.GONE);
				adLayout.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the ad container in this fragment's own root view, builds the banner and loads it at
	 * once with keywords and, when allowed, extra targeting. BannerAdListener places the ad once
	 * it loads.
	 */
	public final void initAdForSingle(Activity activity) {
		View parentForWid = rootView;
		adLayout = (RelativeLayout) parentForWid.findViewById(R.id.RlsimpleAd);
		whiteLineView = parentForWid.findViewById(R.id.vwwhtline);
		blackLineView = parentForWid.findViewById(R.id.vwblkline);
		createBannerAd(activity);
		try {
			if (bannerAd != null) {
				if (adLayout != null) {
					try {
						JSONObject adPosTag = (JSONObject) adLayout.getTag();
					} catch (Exception ee) {
						ee.printStackTrace();
					}
					bannerAd.setAdListener(new BannerAdListener());
					setupAdKeywords();
					if (CMPconfig.isWelredorAllowed()) {
						AdViewUtils.addWelredorTargeting(bannerAd, MyApplication.instance.getWelredor());
					}
					bannerAd.loadAd();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one page-view event with an "automotive" map of car values and a "universal" map of
	 * page and user context. The returned tracker is stored for the lifecycle callbacks. Each
	 * numeric parse sits in its own try, so one bad value drops only that property.
	 */
	public final void trackPageView() {
		try {
			EventProperties.Builder autoHashMap = new EventProperties.Builder();
			EventProperties.Builder unvrsHashMap = new EventProperties.Builder();

			if (brand.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(brand);
				autoHashMap.withStrings("brand", auz);
			}

			if (car.userType.equalsIgnoreCase("dealer")) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(companyName);
				autoHashMap.withStrings("companyName", auz);
			}

			if (driveTrain.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(driveTrain);
				autoHashMap.withStrings("driveTrain", auz);
			}

			int co2 = car.co2Emission;
			if (co2 > 0) {
				autoHashMap.with("emission", co2);
			}

			try {
				if (car.engineSize.trim().length() > 0) {
					// Engine size is cut to a whole number, e.g. "1.6" gives 1.
					autoHashMap.with("engineSize", (int) Float.parseFloat(car.engineSize));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (car.fuelConsumptionCombined.trim().length() > 0) {
					autoHashMap.with("fuelConsumptionCombined", Float.valueOf(Float.parseFloat(car.fuelConsumptionCombined)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (car.fuelConsumptionExtraUrban.trim().length() > 0) {
					autoHashMap.with("fuelConsumptionExtraUrban", Float.valueOf(Float.parseFloat(car.fuelConsumptionExtraUrban)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (car.fuelConsumptionUrban.trim().length() > 0) {
					autoHashMap.with("fuelConsumptionUrban", Float.valueOf(Float.parseFloat(car.fuelConsumptionUrban)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fuelType.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(fuelType);
				autoHashMap.withStrings("fuelType", auz);
			}

			if (car.locationCity.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.locationCity);
				autoHashMap.withStrings("locationCity", auz);
			}

			if (car.locationRegion.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.locationRegion);
				autoHashMap.withStrings("locationRegion", auz);
			}

			try {
				if (car.dealerLogo.trim().length() > 0) {
					autoHashMap.with("mileage", Integer.parseInt(car.dealerLogo));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (car.modelName.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.modelName);
				autoHashMap.withStrings("model", auz);
			}

			try {
				int amount = car.priceAmount;
				if (amount > 0) {
					autoHashMap.with("price", amount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (car.year.trim().length() > 0) {
					autoHashMap.with("productionDate", Integer.parseInt(car.year));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (car.seatingCapacity.trim().length() > 0) {
					autoHashMap.with("seatingCapacity", Integer.parseInt(car.seatingCapacity));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (car.userType.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.userType);
				autoHashMap.withStrings("seller", auz);
			}

			// Accessory id "4" in the car's list adds towbar = true.
			try {
				JSONArray ae = new JSONArray(car.accessoriesJson);
				ArrayList<String> aeq = new ArrayList<>();
				for (int uz = 0; uz < ae.length(); uz++) {
					if (ae.get(uz) != null && ae.get(uz) instanceof JSONObject) {
						aeq.add(ae.getJSONObject(uz).getString("id"));
					}
				}
				if (aeq.contains("4")) {
					autoHashMap.with("towbar", Boolean.TRUE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (car.transmission.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.transmission);
				autoHashMap.withStrings("transmission", auz);
			}

			if (car.bodyTypeName.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.bodyTypeName);
				autoHashMap.withStrings("type", auz);
			}

			if (car.subtype.trim().length() > 0) {
				ArrayList<String> auz = new ArrayList<>();
				auz.add(car.subtype);
				autoHashMap.withStrings("variant", auz);
			}

			SharedPreferences preferences = Utility.preferences;
			// The approximate location is added only when a preferred city is saved. The region is
			// read alongside it.
			if (preferences.getString("pref_city", "").length() > 0) {
				unvrsHashMap.with("locationApproximationCity", preferences.getString("pref_city", ""));
				unvrsHashMap.with("locationApproximationRegion", preferences.getString("pref_region", ""));
			}

			if (Utility.getRefreshToken().length() > 0) {
				unvrsHashMap.with("loginStatus", Boolean.TRUE);
			} else {
				unvrsHashMap.with("loginStatus", Boolean.FALSE);
			}
			unvrsHashMap.with("pageType", "itempage");
			unvrsHashMap.with("primaryCategory", "itempage");
			unvrsHashMap.with("subCategory", "Search results");
			unvrsHashMap.with("subCategory2", "Vehicle information");

			EventProperties ets = new EventProperties.Builder()
					.with("automotive", autoHashMap.build())
					.with("universal", unvrsHashMap.build())
					.with("isp_info", EventProperties.getISP_INFO())
					.with("geo_info", EventProperties.getGEO_INFO())
					.build();

			// The tracker returned here is paused in onPause, resumed in onResume and closed in
			// onDestroy.
			pageTracker = MyApplication.instance.getWelredor()
					.trackPage(ets, "" + title, Uri.parse("" + adUrl), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows one logo per insurance entry that has a "logo" value. Entries without it are skipped.
	 * The button opens the insurance page for this ad, built from Url.webBaseUrl and carId.
	 */
	public final void showInsuranceLogos(View pg, JSONArray arr) {
		insuranceLayout.setVisibility(View.VISIBLE);
		insuranceLogsLayout = (LinearLayout) pg.findViewById(R.id.allInsclogs);
		insuranceLogsLayout.removeAllViews();

		ArrayList<String> insuranceLogos = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				insuranceLogos.add("" + arr.getJSONObject(i).getString("logo"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		for (int i = 0; i < insuranceLogos.size(); i++) {
			ImageView flogoicon = (ImageView) inflater.inflate(R.layout.img_finance_premium, insuranceLogsLayout, false);
			Glide.with(this).load(insuranceLogos.get(i)).into(flogoicon);
			insuranceLogsLayout.addView(flogoicon);
		}

		try {
			View tvGotoInsuranceBtn = (TextView) pg.findViewById(R.id.tvGotoInsurance);
			final String url = Url.webBaseUrl + "app-insurance?id_ad=" + carId;
			tvGotoInsuranceBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utility.openUrlInBrowser(getActivity(), url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Configures a new banner with six allowed sizes, no video demand, no PSA fill, resizing to
	 * fit its container and no auto refresh. It gets full-width layout params with 20 px side
	 * margins. The banner is not attached or loaded here.
	 */
	public final void createBannerAd(Activity activity) {
		try {
			ArrayList<AdSize> sizes = new ArrayList<>();
			sizes.add(new AdSize(300, 300));
			sizes.add(new AdSize(300, 250));
			sizes.add(new AdSize(300, 431));
			sizes.add(new AdSize(320, 250));
			sizes.add(new AdSize(320, 320));
			sizes.add(new AdSize(620, 891));

			bannerAd = new BannerAdView(activity);
			bannerAd.setPlacementID("YOUR_PLACEMENT_ID");
			bannerAd.setAllowVideoDemand(false);
			bannerAd.setAdSizes(sizes);
			bannerAd.setShouldServePSAs(false);
			bannerAd.setResizeAdToFitContainer(true);
			bannerAd.setAutoRefreshInterval(0);

			ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(20, 0, 20, 0);
			bannerAd.setLayoutParams(lp);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Opens the conversation list through chatLauncher, so the unread count is fetched again on
	 * return. The chat id is added only when Utils.INSTANCE does not already know this ad id. The
	 * tap is logged as a button click.
	 */
	public final void openConversation() {
		Intent inboxIntent = new Intent(activity, ConversationListActivity.class);
		if (!Utils.INSTANCE.containsAdId(car.model)) {
			inboxIntent.putExtra("chatId", conversationId);
		}
		chatLauncher.launch(inboxIntent);

		Bundle confPamz = new Bundle();
		confPamz.putString("content_location", "sticky_contact_bar");
		confPamz.putString("content_name", "open_conversation");
		confPamz.putString("content_type", "vif_page");
		new MyApplication();
		MyApplication.getAnalytics().logEvent("button_clicks", confPamz);
	}

	/**
	 * Requires a verified mobile number first. Otherwise it opens the mail-start screen with the
	 * ad details. The mail tag goes back to -1, so the next tap looks the conversation up again
	 * after mail is sent.
	 */
	public final void openMailInbox() {
		if (Utility.isMobileVerificationRequired()) {
			Utility.isAdsEnabled = true;
			Utility.openUrlInBrowser(getActivity(), Url.mobileVerificationUrl);
		} else {
			Intent intentToMail = new Intent();
			intentToMail.setClass(activity.getApplicationContext(), MailToStartInbox.class);
			intentToMail.putExtra("item_id", car.model);
			intentToMail.putExtra("item_name", brand + " " + model);
			intentToMail.putExtra("item_category", car.subtype);
			intentToMail.putExtra("year_model", car.year);
			intentToMail.putExtra("price", car.price);
			intentToMail.putExtra("seller", sellerName);
			intentToMail.putExtra("adtypedisplay", adTypeDisplay);
			intentToMail.putExtra("car_make", brand);
			intentToMail.putExtra("car_model", model);
			intentToMail.putExtra("car_engine", engineSize);
			intentToMail.putExtra("car_url", adUrl);
			intentToMail.putExtra("car_id", adId);
			intentToMail.putExtra("car_mail", contactEmail);
			intentToMail.putExtra("classname", "CarPager");
			intentToMail.putExtra("status", status);
			intentToMail.putExtra("car_regno", "" + regNo);
			intentToMail.putExtra("car_title", "" + title);

			mailButton.setTag(-1);
			mailLauncher.launch(intentToMail);
		}
	}

	/**
	 * Puts a loaded banner into adLayout and shows the divider. On a failed request it hides and
	 * empties the container and shows the white line. Other callbacks do nothing.
	 */
	private class BannerAdListener implements AdListener {

		@Override
		public void onAdLoaded(AdView adView) {
			if (adLayout != null) {
				adLayout.removeAllViews();
				// addView throws if the view already has a parent, so a banner still attached
				// elsewhere is not re-added.
				if (adView.getParent() == null) {
					adLayout.addView(adView);
				}
				adLayout.setVisibility(View.VISIBLE);
			}
			if (adsDividerView != null) {
				adsDividerView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAdLoaded(NativeAdResponse nativeAdResponse) {
		}

		@Override
		public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
			if (adLayout != null) {
				adLayout.setVisibility(View.GONE);
				adLayout.removeAllViews();
			}
			if (whiteLineView != null) {
				whiteLineView.setVisibility(View.VISIBLE);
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
		public void onAdClicked(AdView adView, String clickUrl) {
		}

		@Override
		public void onLazyAdLoaded(AdView adView) {
		}

		@Override
		public void onAdImpression(AdView adView) {
		}
	}

	/**
	 * Fetches the unread count for adIdValue. It returns the count on 200, -404 on 404, and -1 for
	 * any other code or error. On 200 it also stores the conversation uuid. onPostExecute writes
	 * the result into the mail button tag that onClick reads.
	 */
	public class GetUnreadMsgData extends AsyncTask<String, Void, Integer> {
		public android.app.Dialog progressDialog;
		public RestClient restClient;
		public int unreadCnt = -1;
		public final String adIdValue;
		public final boolean showProgress;

		public GetUnreadMsgData(String adIdValue, boolean showProgress) {
			this.adIdValue = adIdValue;
			this.showProgress = showProgress;
		}

		@Override
		protected final Integer doInBackground(String... params) {
			try {
				String url = Url.unreadCountUrl + Url.adUriPrefix + adIdValue;
				// unreadMsgTask points to the most recent task. If that one was cancelled, this
				// run returns 0 without a request.
				AsyncTask task = unreadMsgTask;
				if (task != null && task.isCancelled()) {
					return 0;
				}
				restClient = new RestClient(url);
				restClient.fetchJsonObject();
				int responseCode = restClient.responseCode;
				if (responseCode == 200) {
					JSONObject obj = new JSONObject(restClient.responseBody);
					unreadCnt = obj.getInt("unreadCount");
					conversationId = obj.getString("conversationUuid");
					conversationUuid = obj.getString("conversationUuid");
				} else if (responseCode == 404) {
					unreadCnt = -404;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return unreadCnt;
		}

		@Override
		protected final void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Views are touched only while the fragment is attached, since the task can finish
			// after the page is gone.
			if (isAdded()) {
				// A known conversation gets the "open conversation" label. For example, a count of
				// 2 sets tag 2 and shows "2" on the badge, and a count of 0 hides the badge. When
				// started from a tap, the conversation then opens.
				if (result >= 0 || conversationUuid.length() > 0) {
					mailButton.setText(getResources().getString(R.string.lbl_openconvo));
					mailButton.setTag(result);
					if (result > 0) {
						unreadCountView.setVisibility(View.VISIBLE);
						unreadCountView.setText("" + result);
					} else {
						unreadCountView.setVisibility(View.GONE);
						unreadCountView.setText(" ");
					}
					if (showProgress) {
						openConversation();
					}
				} else if (result == -404) {
					unreadCountView.setVisibility(View.GONE);
					mailButton.setTag(result);
					if (showProgress) {
						openMailInbox();
					}
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// A progress dialog is shown only for the tap-started lookup. Background refreshes
			// from the launchers run silently.
			if (showProgress) {
				progressDialog = new android.app.Dialog(getActivity(), com.rey.material.R.style.Material_App);
				progressDialog.setContentView(R.layout.transloading);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		}
	}

	/**
	 * Loads the user profile and, if it has a user id, shows the make-favourite dialog with the
	 * user's share-with-dealer setting. A 404 repeats the same request once. A 200 response also
	 * saves the user's email.
	 */
	public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {
		public android.app.Dialog progressDialog;
		public final Activity activity;
		public final MarkAdInfo markInfo;

		public GetUserInfoTask(Activity activity, MarkAdInfo markInfo) {
			this.activity = activity;
			this.markInfo = markInfo;
		}

		@Override
		protected final FullUser doInBackground(Void... voids) {
			new JSONObject();
			FullUser user = null;
			try {
				RestClient restClient = new RestClient(Url.userUrl
						+ "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
				try {
					restClient.fetchJsonObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				new JSONObject().toString();
				if (restClient.responseCode == 404) {
					restClient = new RestClient(Url.userUrl
							+ "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid());
					try {
						restClient.fetchJsonObject();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Any other response leaves user null, and onPostExecute then only closes the
				// progress dialog.
				if (restClient.responseCode == 200) {
					JSONObject jsonObj = new JSONObject(restClient.responseBody);
					user = new FullUser(jsonObj);
					Utility.saveEmail(user.email);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return user;
		}

		@Override
		protected final void onPostExecute(FullUser mFullUser) {
			super.onPostExecute(mFullUser);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				if (mFullUser != null && mFullUser.userId.length() > 0) {
					showFavoriteDialog(CarPager.this, activity, markInfo, mFullUser.showFavoritesToDealer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * Fetches finance offers for adIdStr. onPostExecute shows each offer's logo, the lowest
	 * monthly price and a button to this ad's finance page. A non-200 response hides the finance
	 * section.
	 */
	public class GetFinanceInfo extends AsyncTask<String, Void, JSONArray> {
		public RestClient restClient = null;
		public final String adIdStr;

		public GetFinanceInfo(String adIdStr) {
			this.adIdStr = adIdStr;
		}

		@Override
		protected final JSONArray doInBackground(String... params) {
			JSONArray jsonArray = new JSONArray();
			try {
				String url = Url.financeOptionsUrl + "?adId=" + adIdStr + "&site=Taltanix";
				restClient = new RestClient(url);
				String response = restClient.fetchJsonArrayString(url);
				jsonArray = restClient.responseCode == 200 ? new JSONArray(response) : new JSONArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonArray;
		}

		@Override
		protected final void onPostExecute(JSONArray finArr) {
			super.onPostExecute(finArr);
			rootLayout.setVisibility(View.GONE);
			// restClient is assigned at the start of doInBackground, so this read needs that
			// assignment to have run.
			if (restClient.responseCode == 200) {
				if (finArr.length() > 0) {
					View pg = rootView;
					if (pg != null) {
						financialLayout.setVisibility(View.VISIBLE);
						financeLogsLayout = (LinearLayout) pg.findViewById(R.id.allfinancelogs);
						financeLogsLayout.removeAllViews();

						ArrayList<String> financeLogos = new ArrayList<>();
						double minPriceDouble = 0.0;
						String minPriceStr = "";
						for (int i = 0; i < finArr.length(); i++) {
							try {
								JSONObject obj = finArr.getJSONObject(i);
								financeLogos.add("" + obj.getString("logo"));

								double mpd = obj.getDouble("monthlyPrice");
								// 0.0 serves as "no price yet". For example, monthly prices 120,
								// 89.5 and 150 leave 89.5. The raw JSON value is kept for display
								// so its formatting is not changed.
								if (minPriceDouble == 0.0 || minPriceDouble > mpd) {
									minPriceDouble = mpd;
									minPriceStr = "" + obj.get("monthlyPrice");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						for (int i = 0; i < financeLogos.size(); i++) {
							ImageView flogoicon = (ImageView) inflater.inflate(R.layout.img_finance_premium, financeLogsLayout, false);
							Glide.with(CarPager.this).load(financeLogos.get(i)).into(flogoicon);
							financeLogsLayout.addView(flogoicon);
						}

						try {
							TextView priceTV = (TextView) pg.findViewById(R.id.tvfinancevalue);
							View tvGotoFinanceBtn = (TextView) pg.findViewById(R.id.tvGotoFinance);
							priceTV.setText("" + String.format(getResources().getString(R.string.financeminprice), minPriceStr));
							final String url = Url.webBaseUrl + "app-finance-provider?id_ad=" + carId;
							tvGotoFinanceBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Utility.openUrlInBrowser(getActivity(), url);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				financialLayout.setVisibility(View.GONE);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Supplies one image page per URL. Each page loads its image at original size and hides its
	 * spinner when loading ends. A tap opens the full gallery at that index.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		public final Context context;
		public final String[] imageUrls;

		public ViewPagerAdapter(Context context, String[] imageUrls) {
			this.context = context;
			this.imageUrls = imageUrls;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public final int getCount() {
			return imageUrls != null ? imageUrls.length : 0;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, final int position) {
			View imageView = LayoutInflater.from(context).inflate(R.layout.image_item, container, false);
			final ProgressBar progressBar = (ProgressBar) imageView.findViewById(R.id.progress_bar);
			ImageView imgView = (ImageView) imageView.findViewById(R.id.imgView);
			progressBar.setVisibility(View.VISIBLE);

			// SIZE_ORIGINAL makes the library decode the image at its full size instead of the
			// view's size.
			RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Glide.with(context).load(imageUrls[position]).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
						boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					// Returning false lets the library go on to set the drawable, or the error
					// placeholder, on the view.
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			}).apply(requestOptions).into(imgView);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap opens the gallery at the same index; mediumImageUrls holds the
					// large URLs (see loadCarData).
					Intent intent2 = new Intent();
					intent2.setClass(activity, com.dalvoto.widgets.imagepager.ImageViewPager.class);
					intent2.putExtra("imgUrls", mediumImageUrls);
					intent2.putExtra("currentimage", position);
					startActivity(intent2);
				}
			});

			container.addView(imageView);
			return imageView;
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Posts a new conversation about this ad with the user's name from the local database and a
	 * fixed opening message. On 200 with a uuid it opens the messages page. Otherwise it shows an
	 * error value from the response as a toast.
	 */
	public class CreateConversation extends AsyncTask<String, Void, String> {
		public JSONObject response;
		public RestClient restClient;
		/**
		 * The dialog is built when the task is constructed, so the fragment's activity must
		 * already be set at that point.
		 */
		public final android.app.Dialog progressDialog = new android.app.Dialog(CarPager.this.activity,
				com.rey.material.R.style.Material_App);

		@Override
		protected final String doInBackground(String... params) {
			try {
				response = new JSONObject();
				String url = Url.conversationUrl;
				restClient = new RestClient(url);
				JSONObject body = new JSONObject();
				Database database = new Database(activity);
				database.openDatabase();
				FullUser user = database.getUser(Utility.getUserId());
				body.put("alias", user.firstName + " " + user.lastName);
				body.put("message",
						"Hei,\nOlen kiinnostunut carsite.example-kohteestasi:\n" + adUrl + "\n\nYst\u00e4v\u00e4llisin terveisin");
				body.put("subjectType", "car");
				body.put("uri", "/rest/car/ad/" + carId);
				response = restClient.postJson(url, body);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is not used. onPostExecute reads response and restClient instead.
			return null;
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			int responseCode;
			try {
				responseCode = restClient.responseCode;
			} catch (Exception e) {
				return;
			}
			try {
				if (responseCode == 200) {
					// A JSON null uuid is treated as missing. The messages page opens for the
					// conversation, or at its start when Utils.INSTANCE already knows this ad.
					if (response.has("conversationUuid") && response.get("conversationUuid") != JSONObject.NULL) {
						conversationId = response.getString("conversationUuid");
						new Intent(activity, ConversationListActivity.class).putExtra("chatId", conversationId);
						if (!Utils.INSTANCE.containsAdId(car.model)) {
							Utility.openUrlInBrowser(activity, Url.messagesUrl + "keskustelu/" + conversationId);
						} else {
							Utility.openUrlInBrowser(activity, Url.messagesUrl);
						}
					}
				} else {
					// Shows the last error value found in the response.
					Iterator<String> keys = response.keys();
					String message = "";
					// Each top-level value overwrites message, and a nested object contributes its
					// values one by one. For example, an "errors" object holding "a" and "b"
					// entries leaves the value of whichever of them is read last.
					while (keys.hasNext()) {
						String key = keys.next();
						if (response.get(key) instanceof JSONObject) {
							JSONObject inner = (JSONObject) response.get(key);
							Iterator<String> innerKeys = inner.keys();
							while (innerKeys.hasNext()) {
								message = "" + inner.get(innerKeys.next());
							}
							continue;
						}
						message = "" + response.get(key);
					}
					Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed only while the activity is still alive.
				if (!activity.isFinishing()) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception ignored) {
			}
		}

		@Override
		protected final void onPreExecute() {
			progressDialog.setContentView(R.layout.transloading);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Shows one image from its arguments: "image_url", "position" and "largeImage". A tap opens
	 * the large URL for the same position in InAppWeb.
	 */
	public static class ImageFragment extends Fragment {
		public String imageUrl;
		public int position;
		public String[] largeImageUrls;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				imageUrl = getArguments().getString("image_url");
				position = getArguments().getInt("position");
				largeImageUrls = getArguments().getStringArray("largeImage");
			}
		}

		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_item, container, false);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
			progressBar.setVisibility(View.VISIBLE);

			RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Glide.with(requireContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
						boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			}).apply(requestOptions).into(imgView);
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap does nothing when no large URLs were passed or the position lies
					// outside them.
					if (largeImageUrls != null && position < largeImageUrls.length) {
						Intent intent2 = new Intent();
						intent2.setClass(getActivity(), InAppWeb.class);
						intent2.putExtra("shareurl", largeImageUrls[position]);
						intent2.putExtra("imagePosition", position);
						startActivity(intent2);
					}
				}
			});
			return view;
		}
	}
}
