/*
 * Binds car listing rows for a swipeable list used by a search screen and a favourites screen. It
 * picks which views and actions exist by checking Utility.pendingUuid for those screen names.
 * generateView inflates a row and stores a viewholder as its tag, fillValues copies a CarObjBean
 * into that holder and places banner ads, and bindItemViews wires the click handlers and loads the
 * row image. Search-screen favourite and hide actions change flags on the item beans and on lists
 * shared with SearchResult and Utility, start background requests and ask the activity to refresh
 * through its refreshHandler. Confirmation and favourite dialogs are stored on the adapter, so
 * their buttons must be wired right after showConfirmDialog or showFavDialog builds them.
 */
package com.taltanix.util;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelveria.CMPconfig;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.dalvoto.widgets.MySpinner;
import com.dalvoto.widgets.imagepager.BasicAuthorization;
import com.taltanix.main.AsyncActionForAd;
import com.taltanix.main.AsyncActionForHideAd;
import com.taltanix.main.FavMainActivity;
import com.taltanix.main.MyApplication;
import com.taltanix.main.SearchResult;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.FullUser;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.welredor.android.appnexus.AdViewUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.Switch;
import com.rey.material.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import userauthentication.WelcomeFragment;

/**
 * Extends the swipe library's adapter, which calls generateView to create a row and fillValues
 * each time a row is bound; getSwipeLayoutResourceId tells it which child of the row is the
 * SwipeLayout.
 */
public class CommonPageAdapter extends BaseSwipeAdapter {
   public final FragmentActivity activity;
   public final FragmentManager fragmentManager;
   public final LayoutInflater inflater;
   public final int layoutResId;
   /**
    * List of CarObjBean rows held by reference; row positions index it directly, and the favourite
    * helpers also index it through SearchResult.shownIds, which assumes both lists keep the same
    * order.
    */
   public final List items;
   /**
    * okButton, cancelButton and dialog are replaced on each showConfirmDialog or showFavDialog
    * call, so a handler must set its listeners after that call to act on the dialog it just built.
    */
   public Button okButton;
   public Button cancelButton;
   public Dialog dialog;
   /**
    * Holds two options in a fixed order, favourite first and hide second, and onItemSelected reads
    * them by those indexes 0 and 1.
    */
   public final ArrayAdapter spinnerAdapter;
   /**
    * Holder of the row most recently created or bound; fillValues reassigns it at its start, so it
    * is only meaningful during that call. The click handlers use the holder they captured instead.
    */
   public viewholder currentHolder;
   /**
    * Maps a row position to the list banner created for it, so binding that position again
    * re-attaches the same BannerAdView instead of requesting a new one.
    */
   public final HashMap bannerViews = new HashMap();
   /**
    * Milliseconds for each fade when an item is hidden; the refresh that follows waits twice this,
    * 600 ms, so the fade-out and fade-in of 300 ms each both finish first.
    */
   public final int fadeDuration = 300;
   /**
    * Milliseconds for the single fade when an item is unhidden, also used as the delay before that
    * refresh message.
    */
   public final int shortDuration = 200;
   public static final int MODE_NONE = 0;

   /**
    * Keeps the activity's support fragment manager for the login dialogs and builds the two-option
    * spinner adapter from string resources, favourite first and hide second.
    */
   public CommonPageAdapter(FragmentActivity context, int layoutResourceId, List items) {
      List spnList = new ArrayList();
      this.activity = context;
      this.inflater = LayoutInflater.from(context);
      this.fragmentManager = context.getSupportFragmentManager();
      this.layoutResId = layoutResourceId;
      this.items = items;
      spnList.add(context.getString(R.string.optFavAdv));
      spnList.add(context.getString(R.string.optHideAdv));
      this.spinnerAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, spnList);
      this.spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   }

   @Override
   public final int getCount() {
      return this.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      // Ids are plain positions, so an id changes whenever rows are inserted or removed before it.
      return position;
   }

   @Override
   public final int getSwipeLayoutResourceId(int position) {
      // Every row layout given to this adapter must contain a SwipeLayout with this id.
      return R.id.swipe_layout;
   }

   @Override
   public final View generateView(int position, ViewGroup parent) {
      // Inflated without a parent; the swipe adapter adds the returned view to the list itself.
      View v = this.inflater.inflate(this.layoutResId, (ViewGroup) null);
      viewholder holder = new viewholder();
      // Makes the hide spinner's listener ignore its first callback for this row; the listener
      // clears the flag on that first call.
      holder.initializing = true;
      this.currentHolder = holder;
      // Views are looked up only when pendingUuid names one of the three screens; in any other
      // case the tag is a holder whose view fields all stay null.
      if(Utility.pendingUuid.contains("SearchResult") || Utility.pendingUuid.contains("Favourites") || Utility.pendingUuid.contains("FavMainActivity")) {
         this.currentHolder.swipeLayout = (SwipeLayout)v.findViewById(R.id.swipe_layout);
         // Search rows cannot be swiped. Favourites rows start closed and pull the delete action
         // out from under the content.
         if(!Utility.pendingUuid.contains("FavMainActivity") && !Utility.pendingUuid.contains("Favourites")) {
            this.currentHolder.swipeLayout.setSwipeEnabled(false);
         } else {
            this.currentHolder.swipeLayout.close();
            // deleteText is looked up only for favourites rows and is wired only in the favourites
            // branch of bindItemViews.
            this.currentHolder.deleteText = (android.widget.TextView)v.findViewById(R.id.tvcnfdelete);
            this.currentHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
         }

         this.currentHolder.fullLayout = (LinearLayout)v.findViewById(R.id.full_layout);
         this.currentHolder.makeText = (android.widget.TextView)v.findViewById(R.id.make);
         this.currentHolder.makeText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
         this.currentHolder.modelText = (android.widget.TextView)v.findViewById(R.id.model);
         this.currentHolder.modelText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
         this.currentHolder.engineText = (android.widget.TextView)v.findViewById(R.id.engine);
         this.currentHolder.engineText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
         this.currentHolder.engineModelText = (android.widget.TextView)v.findViewById(R.id.engine_model);
         this.currentHolder.engineModelText.setTypeface(Utility.fontTypeface);
         this.currentHolder.yearText = (android.widget.TextView)v.findViewById(R.id.year);
         this.currentHolder.yearText.setTypeface(Utility.fontTypeface);
         this.currentHolder.mileageText = (android.widget.TextView)v.findViewById(R.id.mileage);
         this.currentHolder.mileageText.setTypeface(Utility.fontTypeface);
         this.currentHolder.priceText = (android.widget.TextView)v.findViewById(R.id.price);
         this.currentHolder.priceText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
         this.currentHolder.townText = (android.widget.TextView)v.findViewById(R.id.town);
         this.currentHolder.townText.setTypeface(Utility.fontTypeface);
         this.currentHolder.verifiedIcon = (ImageView)v.findViewById(R.id.imgVerified);
         this.currentHolder.carImage = (ImageView)v.findViewById(R.id.carimage_small);
         this.currentHolder.leftFastlaneText = (android.widget.TextView)v.findViewById(R.id.VWfastlaneLeftview);
         this.currentHolder.bottomFastlaneText = (android.widget.TextView)v.findViewById(R.id.vwfastlanebtmview);
         this.currentHolder.updateLogoText = (android.widget.TextView)v.findViewById(R.id.new_update_logo);
         this.currentHolder.updateLogoText.setTypeface(Utility.fontTypeface, Typeface.BOLD);
         this.currentHolder.progressBar = (ProgressBar)v.findViewById(R.id.progressbar);
         this.currentHolder.favouriteButton = (ImageButton)v.findViewById(R.id.favouritestar);
         this.currentHolder.dealerText = (android.widget.TextView)v.findViewById(R.id.liike);
         this.currentHolder.dealerText.setTypeface(Utility.fontTypeface);
         this.currentHolder.priceStatusText = (android.widget.TextView)v.findViewById(R.id.price_status);
         this.currentHolder.priceStatusText.setTypeface(Utility.fontTypeface);
         this.currentHolder.uspText = (android.widget.TextView)v.findViewById(R.id.tvUspInfo);
         this.currentHolder.adSpaceView = (LinearLayout)v.findViewById(R.id.wdspaceview);
         this.currentHolder.adSection = (LinearLayout)v.findViewById(R.id.llMainDSAsection);
         this.currentHolder.dsaTopBorder = v.findViewById(R.id.viewSearchResultDSATopborder);
         this.currentHolder.dsaClickView = (RelativeLayout)v.findViewById(R.id.rlClickDSAView);
         this.currentHolder.hideSpinner = (MySpinner)v.findViewById(R.id.spnOptHideSel);
         this.currentHolder.hideCover = (LinearLayout)v.findViewById(R.id.llhide_cover);
         this.currentHolder.unhideLayout = (LinearLayout)v.findViewById(R.id.llunhide);
      }

      // The tag is how fillValues finds this holder again when the view is reused for another
      // position.
      v.setTag(this.currentHolder);
      return v;
   }

   @Override
   public final void fillValues(int position, View convertView) {
      // Binding runs in two separately caught stages, fields and ads here and listeners and image
      // in bindItemViews, so an exception in the first stage still lets the second run.
      CarObjBean lp = (CarObjBean)this.items.get(position);
      this.currentHolder = (viewholder)convertView.getTag();
      // Click handlers read holder.position when they fire, so a reused row reports the position
      // it was last bound to.
      this.currentHolder.position = position;

      try {
         if(Utility.pendingUuid.contains("SearchResult") || Utility.pendingUuid.contains("Favourites") || Utility.pendingUuid.contains("FavMainActivity")) {
            this.currentHolder.updateLogoText.setVisibility(View.VISIBLE);
            // An empty ageLabel keeps the badge's space but hides it (INVISIBLE). Otherwise the
            // label gets one space on each side, so "A" is shown as " A ".
            if(lp.ageLabel.equals("")) {
               this.currentHolder.updateLogoText.setVisibility(View.INVISIBLE);
            } else {
               this.currentHolder.updateLogoText.setVisibility(View.VISIBLE);
               this.currentHolder.updateLogoText.setText(" " + lp.ageLabel + " ");
            }

            // Make, model and engine are parsed as HTML and taken out of the layout (GONE) when
            // empty. The engine text is wrapped in brackets, so "1.6" shows as "(1.6)".
            if(!lp.makeName.equalsIgnoreCase("")) {
               this.currentHolder.makeText.setVisibility(View.VISIBLE);
               this.currentHolder.makeText.setText(Html.fromHtml(lp.makeName));
            } else {
               this.currentHolder.makeText.setVisibility(View.GONE);
            }

            this.currentHolder.modelText.setVisibility(View.VISIBLE);
            if(!lp.modelName.equalsIgnoreCase("")) {
               this.currentHolder.modelText.setVisibility(View.VISIBLE);
               this.currentHolder.modelText.setText(Html.fromHtml(lp.modelName));
            } else {
               this.currentHolder.modelText.setVisibility(View.GONE);
            }

            this.currentHolder.engineText.setVisibility(View.VISIBLE);
            if(!lp.engineSize.equalsIgnoreCase("")) {
               this.currentHolder.engineText.setVisibility(View.VISIBLE);
               this.currentHolder.engineText.setText(Html.fromHtml("(" + lp.engineSize + ")"));
            } else {
               this.currentHolder.engineText.setVisibility(View.GONE);
            }

            String composedModel = "";
            if(!lp.roadWorthy) {
               // With roadWorthy false and variantName "12" the line reads "Ei
               // tieliikennekelpoinen - 12". With roadWorthy true it is variantName alone, and an
               // empty result hides the line but keeps its space.
               if(lp.variantName.trim().length() > 0) {
                  composedModel = "Ei tieliikennekelpoinen " + "-" + " " + lp.variantName;
               } else {
                  composedModel = "Ei tieliikennekelpoinen";
               }
            } else {
               composedModel = "" + lp.variantName;
            }

            // The verified icon follows lp.online alone.
            if(lp.online) {
               this.currentHolder.verifiedIcon.setVisibility(View.VISIBLE);
            } else {
               this.currentHolder.verifiedIcon.setVisibility(View.GONE);
            }

            // Parsed as HTML like the other name fields; a blank result only hides the text, so
            // the next line keeps its place.
            if(composedModel.trim().length() > 0) {
               this.currentHolder.engineModelText.setVisibility(View.VISIBLE);
               this.currentHolder.engineModelText.setText(Html.fromHtml(composedModel));
            } else {
               this.currentHolder.engineModelText.setVisibility(View.INVISIBLE);
            }

            // The year view stays visible even when empty, because the next block may append to
            // it.
            this.currentHolder.yearText.setVisibility(View.VISIBLE);
            if(lp.year.trim().length() > 0) {
               this.currentHolder.yearText.setText(lp.year);
            } else {
               this.currentHolder.yearText.setText("");
            }

            // hasServiceBook takes precedence: it appends a comma and a fixed label to the year
            // and hides mileage even when auctionInfo is set. Otherwise a non-empty auctionInfo
            // fills the mileage view and the year gets a trailing ", ", so year "2015" reads
            // "2015, " beside it.
            if(lp.hasServiceBook) {
               this.currentHolder.yearText.append(", " + "Ajamaton");
               this.currentHolder.mileageText.setVisibility(View.GONE);
            } else if(lp.auctionInfo.trim().length() > 0) {
               this.currentHolder.yearText.append(", ");
               this.currentHolder.mileageText.setVisibility(View.VISIBLE);
               this.currentHolder.mileageText.setText(lp.auctionInfo);
            } else {
               this.currentHolder.mileageText.setVisibility(View.GONE);
            }

            this.currentHolder.priceText.setVisibility(View.VISIBLE);
            // The price line shows when price has text or the item is not promoted. If
            // price is empty and neither the seller type nor the make matches, the line is
            // shown empty.
            if(lp.price.trim().length() > 0 || !lp.promoted) {
               this.currentHolder.priceText.setVisibility(View.VISIBLE);
               String priceString = "";
               // A promoted item with an empty price never gets here; it takes the else branch
               // below and the price line is removed from the layout.
               if(lp.price.trim().length() > 0) {
                  priceString = lp.price;
               } else if("dealer".equalsIgnoreCase(lp.userType)) {
                  priceString = "Ei hinnoiteltu";
               } else if(!"dealer".equalsIgnoreCase(lp.userType) && "forsale".equalsIgnoreCase(lp.getMake())) {
                  priceString = "Ei hinnoiteltu";
               }

               this.currentHolder.priceText.setText(Html.fromHtml(priceString));
               // A visibility of 0 is View.VISIBLE. A price of "1000" beside a visible year or
               // mileage becomes "1000 ", leaving a space after it.
               if(priceString.trim().length() > 0 && (this.currentHolder.yearText.getVisibility() == 0 || this.currentHolder.mileageText.getVisibility() == 0)) {
                  this.currentHolder.priceText.append(" ");
               }
            } else {
               this.currentHolder.priceText.setVisibility(View.GONE);
            }

            // leasingInfo needs a non-empty virtualDealerText; seatCount is used only when it is empty.
            if(lp.virtualDealerText.trim().length() > 0 && lp.leasingInfo.trim().length() > 0) {
               this.currentHolder.townText.setVisibility(View.VISIBLE);
               this.currentHolder.townText.setText(lp.leasingInfo);
            } else if(lp.virtualDealerText.trim().length() == 0 && lp.seatCount.trim().length() > 0) {
               this.currentHolder.townText.setVisibility(View.VISIBLE);
               this.currentHolder.townText.setText(lp.seatCount);
            } else {
               this.currentHolder.townText.setVisibility(View.GONE);
            }

            // isUsed is the hidden state. The cover replaces the content at full opacity; the
            // other branch resets the content's alpha to 1 because setAdHidden may have faded this
            // reused view to 0.
            if(lp.isUsed) {
               this.currentHolder.hideCover.setAlpha(1.0F);
               this.currentHolder.hideCover.setVisibility(View.VISIBLE);
               this.currentHolder.fullLayout.setVisibility(View.GONE);
            } else {
               this.currentHolder.hideCover.setVisibility(View.GONE);
               this.currentHolder.fullLayout.setVisibility(View.VISIBLE);
               this.currentHolder.fullLayout.setAlpha(1.0F);
            }

            this.currentHolder.priceStatusText.setVisibility(View.VISIBLE);
            // priceStatus is compared exactly with "", so a value of only spaces still shows.
            if(!lp.priceStatus.equals("")) {
               this.currentHolder.priceStatusText.setVisibility(View.VISIBLE);
               this.currentHolder.priceStatusText.setText(lp.priceStatus);
            } else {
               this.currentHolder.priceStatusText.setVisibility(View.GONE);
            }

            // Made visible first, then the dealer rule below decides the final state.
            this.currentHolder.dealerText.setVisibility(View.VISIBLE);
            // This writes back into the item: badgeText is cleared unless the seller is a
            // dealer with a non-empty discount.
            if(lp.userType.equalsIgnoreCase("dealer")) {
               if(lp.badgeText.trim().length() > 0) {
                  this.currentHolder.dealerText.setVisibility(View.VISIBLE);
                  this.currentHolder.dealerText.setText("Liike");
               } else {
                  this.currentHolder.dealerText.setVisibility(View.GONE);
                  lp.badgeText = "";
               }
            } else {
               this.currentHolder.dealerText.setVisibility(View.GONE);
               lp.badgeText = "";
            }

            // uspText keeps its layout space when origin is empty (INVISIBLE) rather than
            // collapsing.
            if(!lp.origin.isEmpty()) {
               this.currentHolder.uspText.setVisibility(View.VISIBLE);
               this.currentHolder.uspText.setText(lp.origin);
            } else {
               this.currentHolder.uspText.setVisibility(View.INVISIBLE);
            }
         }

         // Favourites rows are closed again on each bind so a reused row does not show an open
         // delete action. The star follows isDamaged and is dimmed to half opacity for makes sold,
         // expired or removed.
         if(Utility.pendingUuid.contains("Favourites") || Utility.pendingUuid.contains("FavMainActivity")) {
            this.currentHolder.swipeLayout.close();
            if(lp.isDamaged) {
               this.currentHolder.favouriteButton.setImageResource(R.drawable.fav_sel);
            } else {
               this.currentHolder.favouriteButton.setImageResource(R.drawable.fav_unsel);
            }

            if(!lp.getMake().equalsIgnoreCase("sold") && !lp.getMake().equalsIgnoreCase("expired") && !lp.getMake().equalsIgnoreCase("removed")) {
               this.currentHolder.favouriteButton.setAlpha(1.0F);
            } else {
               this.currentHolder.favouriteButton.setAlpha(0.5F);
            }
         } else {
            // In search rows the hidden-eye icon takes precedence over the favourite star; rows
            // with make sold, expired or removed lose the button entirely.
            if(lp.isUsed) {
               this.currentHolder.favouriteButton.setImageResource(R.drawable.icon_eye_hidden);
            } else if(lp.isDamaged) {
               this.currentHolder.favouriteButton.setImageResource(R.drawable.fav_sel);
            } else {
               this.currentHolder.favouriteButton.setImageResource(R.drawable.fav_unsel);
            }

            if(!lp.getMake().equalsIgnoreCase("sold") && !lp.getMake().equalsIgnoreCase("expired") && !lp.getMake().equalsIgnoreCase("removed")) {
               this.currentHolder.favouriteButton.setVisibility(View.VISIBLE);
            } else {
               this.currentHolder.favouriteButton.setVisibility(View.GONE);
            }

            // Banner ads are placed in the first row and then in every 30th row after the first slot
            if(((SearchResult)this.activity).isSearchMode()) {
               // Worked slots: with 3 shown ids divVal is 32, so rows 1, 32, 62 and 92 are banner
               // slots. With 10 shown ids divVal is 39, and rows 1, 39, 69 and 99 are slots.
               // Java's % keeps the sign, so a row before divVal is a slot only when the negative
               // difference is a multiple of 30, such as row 39 when divVal is 69.
               int divVal = SearchResult.shownIds.size() + 29;
               int module = position - divVal;
               // Rows that are not slots drop any banner left in a reused view, unless the item is
               // marked reserved.
               if(position != 1 && (divVal >= 34 || divVal != position) && (position <= 34 || module % 30 != 0)) {
                  if(!lp.isReserved()) {
                     this.currentHolder.adSpaceView.removeAllViews();
                     this.currentHolder.adSection.setVisibility(View.GONE);
                     this.currentHolder.adSpaceView.setVisibility(View.GONE);
                  }
               } else if(position == 1 && this.currentHolder.adSpaceView.getChildCount() == 0) {
                  // Row 1 gets the top banner only while its container is empty.
                  // SearchResult.adStatus decides whether a prepared banner is attached or the
                  // existing one is loaded; any other value does nothing.
                  if(((SearchResult)this.activity).adStatus == 22) {
                     ((SearchResult)this.activity).removeBannerFromParent();
                     // The activity owns a single top banner. removeBannerFromParent runs first
                     // because a view can have only one parent, and the banner may still sit in
                     // another row's container.
                     BannerAdView topBanner = ((SearchResult)this.activity).bannerAd;
                     // Extra targeting is added only when CMPconfig permits it; the same check
                     // guards the reload branch below.
                     if(CMPconfig.isWelredorAllowed()) {
                        AdViewUtils.addWelredorTargeting(topBanner, MyApplication.instance.getWelredor());
                     }

                     // The banner resizes to its container.
                     topBanner.setResizeAdToFitContainer(true);
                     // The banner takes full width
                     // and its natural height, with 20 px side margins.
                     ViewGroup.MarginLayoutParams topBannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                     topBannerParams.setMargins(20, 0, 20, 0);
                     topBanner.setLayoutParams(topBannerParams);
                     this.currentHolder.adSpaceView.addView(topBanner);
                     this.currentHolder.adSection.setVisibility(View.VISIBLE);
                     this.currentHolder.adSpaceView.setVisibility(View.VISIBLE);
                  } else if(((SearchResult)this.activity).adStatus == 33) {
                     BannerAdView adView = ((SearchResult)this.activity).bannerAd;
                     if(CMPconfig.isWelredorAllowed()) {
                        AdViewUtils.addWelredorTargeting(adView, MyApplication.instance.getWelredor());
                     }

                     // With adStatus 33 the top banner is only loaded again; nothing is added to
                     // this row's container.
                     adView.loadAd();
                  }
               } else if(position == 1 && this.currentHolder.adSpaceView.getChildCount() == 1 && ((SearchResult)this.activity).reloadTopAd) {
                  // reloadTopAd requests one reload of the banner already in row 1 and is cleared
                  // afterwards, so later binds of row 1 skip it.
                  if(this.currentHolder.adSpaceView != null && this.currentHolder.adSpaceView.getChildCount() > 0 && this.currentHolder.adSpaceView.getChildAt(0) instanceof BannerAdView) {
                     BannerAdView video = (BannerAdView)this.currentHolder.adSpaceView.getChildAt(0);
                     video.loadAd();
                     ((SearchResult)this.activity).reloadTopAd = false;
                  }
               } else if(!((divVal >= 34 || divVal != position) && (position <= 34 || module % 30 != 0))) {
                  // Only list slots reach here. Row 1 never does: divVal is at least 29, so it
                  // never equals 1, and row 1 is not above 34.
                  lp.markReserved();
                  this.currentHolder.adSpaceView.getChildCount();
                  // maxPhotos holds this slot's banner state, which attachAdListener sets. 11 with
                  // an empty container creates and caches a banner; loading sets 22, and the next
                  // bind attaches the cached view. A failure sets 33, and the next bind
                  // re-attaches the cached view and loads it again. Any other value does nothing
                  // here.
                  if(lp.maxPhotos == 22) {
                     BannerAdView cachedBanner = (BannerAdView)this.bannerViews.get(Integer.valueOf(position));
                     if(cachedBanner != null) {
                        if(this.currentHolder.adSpaceView.getChildCount() == 0) {
                           this.currentHolder.adSpaceView.addView(cachedBanner);
                        }

                        this.currentHolder.adSection.setVisibility(View.VISIBLE);
                        this.currentHolder.adSpaceView.setVisibility(View.VISIBLE);
                     } else {
                        // State 22 without a cached view falls back to 11 and requests a rebind,
                        // so the next bind creates a new banner.
                        lp.maxPhotos = 11;
                        this.notifyDataSetChanged();
                     }
                  } else if(lp.maxPhotos == 11 && this.currentHolder.adSpaceView.getChildCount() == 0) {
                     // createSideBanner returns a new view. It is loaded, given the listener that
                     // moves maxPhotos on, added to the row and cached under this position.
                     // adSection is not made visible here; the bind after a successful load does
                     // that.
                     BannerAdView listBanner = ((SearchResult)this.activity).createSideBanner();
                     listBanner.setResizeAdToFitContainer(true);
                     ViewGroup.MarginLayoutParams listBannerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                     listBannerParams.setMargins(20, 0, 20, 0);
                     listBanner.setLayoutParams(listBannerParams);
                     listBanner.loadAd();
                     this.attachAdListener(listBanner, lp);
                     this.currentHolder.adSpaceView.addView(listBanner);
                     this.bannerViews.put(position, listBanner);
                     this.currentHolder.adSpaceView.setVisibility(View.VISIBLE);
                  } else if(lp.maxPhotos == 33) {
                     BannerAdView failedBanner = (BannerAdView)this.bannerViews.get(Integer.valueOf(position));
                     if(failedBanner != null) {
                        if(this.currentHolder.adSpaceView.getChildCount() == 0) {
                           this.currentHolder.adSpaceView.addView(failedBanner);
                        }

                        failedBanner.loadAd();
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         // Runs even if the binding above threw, so listeners and the image are still set for this
         // row.
         this.bindItemViews(this.currentHolder, lp);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Wires row listeners for the screens named in pendingUuid, then loads the image for every row.
    * Each listener captures this holder and bean, so binding a reused view replaces the listeners
    * it had for its previous item.
    */
   public final void bindItemViews(final viewholder holder, final CarObjBean bean) {
      if(Utility.pendingUuid.contains("SearchResult") || Utility.pendingUuid.contains("Favourites") || Utility.pendingUuid.contains("FavMainActivity")) {
         if(Utility.pendingUuid.contains("SearchResult")) {
            // reservedFlag rows show the two fastlane labels and drop the top border; other rows
            // do the reverse.
            if(bean.reservedFlag) {
               holder.dsaTopBorder.setVisibility(View.GONE);
               holder.leftFastlaneText.setVisibility(View.VISIBLE);
               holder.bottomFastlaneText.setVisibility(View.VISIBLE);
            } else {
               holder.dsaTopBorder.setVisibility(View.VISIBLE);
               holder.leftFastlaneText.setVisibility(View.GONE);
               holder.bottomFastlaneText.setVisibility(View.GONE);
            }

            // holder.position is read at click time, so the row's current position is opened. The
            // list and viewPager share the same indexing.
            holder.fullLayout.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  // The detail pager is brought in front of the list and slides up over 300 ms
                  // before the page is chosen.
                  Animation slideUp = AnimationUtils.loadAnimation(CommonPageAdapter.this.activity, R.anim.anim_actup);
                  slideUp.setDuration(300L);
                  ((SearchResult)CommonPageAdapter.this.activity).viewPager.bringToFront();
                  ((SearchResult)CommonPageAdapter.this.activity).viewPager.startAnimation(slideUp);
                  Utility.resetAddCounter();
                  // If the pager already shows this position, updateVisiblePagers refreshes it;
                  // otherwise the pager moves to the row's position.
                  int currentTabPosition = ((SearchResult)CommonPageAdapter.this.activity).viewPager.getCurrentItem();
                  int modelPosition = holder.position;
                  if (currentTabPosition == modelPosition) {
                     ((SearchResult) CommonPageAdapter.this.activity).updateVisiblePagers(modelPosition, true);
                  } else {
                     ((SearchResult) CommonPageAdapter.this.activity).viewPager.setCurrentItem(modelPosition);
                  }

                  SearchResult searchResult = (SearchResult) CommonPageAdapter.this.activity;
                  if (searchResult.getSupportActionBar() != null)
                  {
                     searchResult.getSupportActionBar().hide();
                  }

                  // Reserved rows are logged under a fixed list name and other rows under the
                  // activity's listName. The index is 1-based, so row 0 is logged as 1.
                  String listName = "";
                  if (bean.reservedFlag) {
                     listName = "Ohituskaista";
                  } else {
                     listName = ((SearchResult) CommonPageAdapter.this.activity).listName;
                  }

                  List<CarObjBean> list = new ArrayList<>();
                  CarObjBean carObjBean = bean;
                  list.add(carObjBean);
                  MyApplication.logItemListEvent(
                          list,
                          listName,
                          holder.position + 1,
                          "select_item"
                  );

               }
            });
            holder.dsaClickView.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  // The ad container is found through the clicked view's parent, so dsaClickView
                  // and wdspaceview must share that parent. An empty container shows no dialog.
                  LinearLayout designAdlyt = (LinearLayout)((LinearLayout)v.getParent()).findViewById(R.id.wdspaceview);
                  if(designAdlyt.getChildCount() > 0) {
                     AdView adView = (AdView)designAdlyt.getChildAt(0);
                     Utility.showDsaDialogForAd((SearchResult)CommonPageAdapter.this.activity, adView);
                  }

               }
            });
            holder.hideSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
               public void onItemSelected(Spinner parent, View view, int index, long id) {
                  // Only callbacks after the first one act. Each action first checks the network
                  // and shows a toast instead when it is down.
                  if(!holder.initializing) {
                     if(index == 0) {
                        if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                           Toast.makeText(CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                           return;
                        }

                        // Index 0 marks the item as a favourite; index 1 hides it.
                        CommonPageAdapter.markAsFavourite(bean, holder, CommonPageAdapter.this);
                     } else if(index == 1) {
                        if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                           Toast.makeText(CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                           return;
                        }

                        CommonPageAdapter.setAdHidden(CommonPageAdapter.this, bean, holder, true);
                     }
                  }

                  // Runs on every callback, including ignored ones, so only the first callback
                  // after generateView is skipped.
                  holder.initializing = false;
               }

            });
            holder.hideSpinner.setAdapter(this.spinnerAdapter);
            holder.unhideLayout.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  try {
                     // An empty refresh token counts as logged out: the login dialog opens unless
                     // Utility.isTrackingEnabled is set, and nothing else happens.
                     if(Utility.getRefreshToken().length() <= 0) {
                        if(!Utility.isTrackingEnabled) {
                           WelcomeFragment CommonFragment = WelcomeFragment.newInstance(1, "FAV");
                           CommonFragment.show( CommonPageAdapter.this.fragmentManager, "dialog");
                        }

                        return;
                     }

                     if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
                        CommonPageAdapter.setAdHidden(CommonPageAdapter.this, bean, holder, false);
                     } else {
                        Toast.makeText(CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }

            });
            holder.favouriteButton.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  try {
                     if(Utility.getRefreshToken().length() <= 0) {
                        if(!Utility.isTrackingEnabled) {
                           WelcomeFragment Commonfragment = WelcomeFragment.newInstance(1, "FAV");
                           Commonfragment.show( CommonPageAdapter.this.fragmentManager, "dialog");
                        }

                        return;
                     }

                     // The order of checks is: login, then network, then hidden, favourite,
                     // reserved and plain items.
                     if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                        Toast.makeText(CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        return;
                     }

                     // A hidden item is unhidden first, even if it is also a favourite.
                     if(bean.isUsed) {
                        CommonPageAdapter.setAdHidden(CommonPageAdapter.this, bean, holder, false);
                     } else if(bean.isDamaged) {
                        // showConfirmDialog must run before the next lines, because it replaces
                        // the okButton and cancelButton they wire.
                        CommonPageAdapter.showConfirmDialog( CommonPageAdapter.this);
                        CommonPageAdapter.this.okButton.setOnClickListener(new OnClickListener() {
                           public void onClick(View v) {
                              if(bean.reservedFlag) {
                                 // Reserved rows can share their model id with another row, so
                                 // every matching row is cleared. Otherwise the shownIds index is
                                 // used as an index into items, which assumes both lists share the
                                 // same order.
                                 for(int i = 0; i < CommonPageAdapter.this.items.size(); ++i) {
                                    if(bean.model.equalsIgnoreCase(((CarObjBean)CommonPageAdapter.this.items.get(i)).model)) {
                                       ((CarObjBean)CommonPageAdapter.this.items.get(i)).isDamaged = false;
                                    }
                                 }
                              } else if(SearchResult.shownIds.contains(bean.model)) {
                                 ((CarObjBean)CommonPageAdapter.this.items.get(SearchResult.shownIds.indexOf(bean.model))).isDamaged = false;
                              }

                              // The OK handler sets isFirstRun, so while it stays true later
                              // unmark taps click OK directly below and skip the dialog.
                              Utility.isFirstRun = true;
                              bean.isDamaged = false;
                              // The unmark request carries the model id and the row's current
                              // position; AsyncActionForAd receives 768 here, while marking passes
                              // 625.
                              int adPosition = holder.position;
                              MarkAdInfo markAd = new MarkAdInfo();
                              markAd.adId = bean.model;
                              markAd.position = adPosition;
                              (new AsyncActionForAd(CommonPageAdapter.this.activity, 768, markAd)).execute(new String[0]);
                              // seenIds follows the favourite state: removed here, added in
                              // markAsFavourite.
                              Utility.seenIds.remove(bean.model);
                              CommonPageAdapter.this.dialog.dismiss();
                              ((SearchResult)CommonPageAdapter.this.activity).refreshHandler.sendEmptyMessage(0);
                              Utility.isLoggingOut = true;
                           }
                        });
                        CommonPageAdapter.this.cancelButton.setOnClickListener(new OnClickListener() {
                           public void onClick(View v) {
                              CommonPageAdapter.this.dialog.dismiss();
                           }
                        });
                        // When isFirstRun is already true the dialog is built but never shown; the
                        // OK click runs the unmark directly.
                        if(Utility.isFirstRun) {
                           CommonPageAdapter.this.okButton.performClick();
                        } else {
                           CommonPageAdapter.this.dialog.show();
                        }
                     } else if(bean.reservedFlag) {
                        // For reserved rows, an active search marks the favourite at once;
                        // otherwise the user is fetched first and the favourite dialog opens with
                        // their sharing setting.
                        if(Utility.isSearchActive) {
                           CommonPageAdapter.markAsFavourite(bean, holder, CommonPageAdapter.this);
                        } else {
                           (new GetUserInfoTask(CommonPageAdapter.this.activity, bean, holder)).execute(new Void[0]);
                        }
                     } else if(Utility.isSearchActive) {
                        // Opening the hidden spinner lets the user choose favourite or hide, which
                        // onItemSelected then handles.
                        holder.hideSpinner.performClick();
                     } else {
                        (new GetUserInfoTask(CommonPageAdapter.this.activity, bean, holder)).execute(new Void[0]);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            });
         }

         // Favourites screens replace the row click and star handlers; deleteText is wired only
         // here.
         if(Utility.pendingUuid.contains("Favourites") || Utility.pendingUuid.contains("FavMainActivity")) {
            holder.fullLayout.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  Animation slideUp = AnimationUtils.loadAnimation(CommonPageAdapter.this.activity, R.anim.anim_actup);
                  slideUp.setDuration(300L);
                  Utility.resetAddCounter();
                  // containerPager page 0 uses vif_salepager and any other page uses
                  // vif_soldpager; each either selects the tab again or moves to the row's
                  // position.
                  int currentPage = ((FavMainActivity)CommonPageAdapter.this.activity).containerPager.getCurrentItem();
                  int adPosition = holder.position;
                  if(currentPage == 0) {
                     ((FavMainActivity)CommonPageAdapter.this.activity).vif_salepager.bringToFront();
                     ((FavMainActivity)CommonPageAdapter.this.activity).vif_salepager.startAnimation(slideUp);
                     int tabPosition = ((FavMainActivity)CommonPageAdapter.this.activity).vif_salepager.getCurrentItem();
                     if(tabPosition == adPosition) {
                        ((FavMainActivity)CommonPageAdapter.this.activity).selectTab(adPosition, true);
                     } else {
                        ((FavMainActivity)CommonPageAdapter.this.activity).vif_salepager.setCurrentItem(adPosition);
                     }

                     ((FavMainActivity)CommonPageAdapter.this.activity).setActionBarHidden(true);
                  } else {
                     ((FavMainActivity)CommonPageAdapter.this.activity).vif_soldpager.bringToFront();
                     ((FavMainActivity)CommonPageAdapter.this.activity).vif_soldpager.startAnimation(slideUp);
                     int soldTabPosition = ((FavMainActivity)CommonPageAdapter.this.activity).vif_soldpager.getCurrentItem();
                     if(soldTabPosition == adPosition) {
                        try {
                           ((FavMainActivity)CommonPageAdapter.this.activity).selectTab(adPosition, true);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     } else {
                        ((FavMainActivity)CommonPageAdapter.this.activity).vif_soldpager.setCurrentItem(adPosition);
                     }

                     ((FavMainActivity)CommonPageAdapter.this.activity).setActionBarHidden(true);
                  }

                  List list = new ArrayList<>();
                  list.add(bean);

                  // Logged under a fixed list name with a 1-based index, so row 2 is logged as 3.
                  MyApplication.logItemListEvent(
                          list,
                          "Suosikkilistaus",
                          holder.position + 1,
                          "select_item"
                  );

               }
            });
            holder.favouriteButton.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  try {
                     // Logged in and online: the removal needs confirmation unless isFirstRun is
                     // already true. Logged out: the login dialog opens unless tracking is
                     // enabled.
                     if(Utility.getRefreshToken().length() > 0) {
                        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
                           CommonPageAdapter.showConfirmDialog(CommonPageAdapter.this);
                           CommonPageAdapter.this.okButton.setOnClickListener(new OnClickListener() {
                              public void onClick(View v) {
                                 Utility.isFirstRun = true;
                                 // Sold, expired and removed items go through expiredFavList, all
                                 // others through activeFavList, each given the row position and
                                 // model id.
                                 boolean isSold = bean.make.equalsIgnoreCase("sold");
                                 if(isSold || bean.make.equalsIgnoreCase("expired") || bean.make.equalsIgnoreCase("removed")) {
                                    ((FavMainActivity)CommonPageAdapter.this.activity).expiredFavList.removeFavourite(holder.position, bean.model);
                                 } else {
                                    ((FavMainActivity)CommonPageAdapter.this.activity).activeFavList.removeFavourite(holder.position, bean.model);
                                 }

                                 CommonPageAdapter.this.dialog.dismiss();
                              }
                           });
                           CommonPageAdapter.this.cancelButton.setOnClickListener(new OnClickListener() {
                              public void onClick(View v) {
                                 CommonPageAdapter.this.dialog.dismiss();
                              }
                           });
                           if(Utility.isFirstRun) {
                              CommonPageAdapter.this.okButton.performClick();
                           } else {
                              CommonPageAdapter.this.dialog.show();
                           }
                        } else {
                           Toast.makeText((FavMainActivity)CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                     } else if(!Utility.isTrackingEnabled) {
                        WelcomeFragment.newInstance(1, "").show(CommonPageAdapter.this.fragmentManager, "dialog");
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
            // The swipe-out delete removes the favourite without confirmation; its login dialog is
            // built with 0 instead of the star's 1.
            holder.deleteText.setOnClickListener(new OnClickListener() {
               public void onClick(View v) {
                  try {
                     if(Utility.getRefreshToken().length() <= 0) {
                        if(!Utility.isTrackingEnabled) {
                           WelcomeFragment Commonfragment = WelcomeFragment.newInstance(0, "");
                           Commonfragment.show( CommonPageAdapter.this.fragmentManager, "dialog");
                        }

                        return;
                     }

                     if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
                        Toast.makeText((FavMainActivity)CommonPageAdapter.this.activity, CommonPageAdapter.this.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        return;
                     }

                     boolean isSold = bean.make.equalsIgnoreCase("sold");
                     if(isSold || bean.make.equalsIgnoreCase("expired") || bean.make.equalsIgnoreCase("removed")) {
                        ((FavMainActivity)CommonPageAdapter.this.activity).expiredFavList.removeFavourite(holder.position, bean.model);
                     } else {
                        ((FavMainActivity)CommonPageAdapter.this.activity).activeFavList.removeFavourite(holder.position, bean.model);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

               }
            });
         }
      }

      // registrationDate holds the image URL. A null or empty value shows a white placeholder
      // instead.
      if(bean.registrationDate != null && bean.registrationDate.length() > 0) {
         // The spinner shows until Glide reports success or failure.
         holder.progressBar.setVisibility(View.VISIBLE);
         Object finalImageUrl;
         // Outside production the image request carries a Basic Authorization header through
         // GlideUrl; in production the plain URL string is loaded.
         if(!Url.useProduction) {
            LazyHeaders headers = (new LazyHeaders.Builder()).addHeader("Authorization", new BasicAuthorization("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER")).build();
            finalImageUrl = new GlideUrl(bean.registrationDate, headers);
         } else {
            finalImageUrl = bean.registrationDate;
         }

         RequestOptions requestOptions = new RequestOptions();
         // White is shown when loading fails, matching the placeholder used for an empty URL.
         requestOptions.error(R.color.white);
         Glide.with((Activity)this.activity).load(finalImageUrl).listener(new RequestListener() {
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
               // Both callbacks return false, so Glide still puts the loaded image or the error
               // color into carImage.
               if(holder.progressBar != null) {
                  holder.progressBar.setVisibility(View.GONE);
               }

               return false;
            }

            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
               holder.progressBar.setVisibility(View.GONE);
               return false;
            }
         }).apply(requestOptions).into(holder.carImage);
      } else {
         // No URL: the image shows white and the spinner is hidden at once.
         holder.carImage.setImageResource(R.color.white);
         holder.progressBar.setVisibility(View.GONE);
      }

   }

   /**
    * Builds the confirmation dialog and stores it and its two buttons on the adapter without
    * showing it; callers set the listeners on okButton and cancelButton and then show the dialog
    * or click OK.
    */
   public static void showConfirmDialog(final CommonPageAdapter adapter) {
      Dialog.Builder deleteDialogBuilder = Utility.createSimpleDialogBuilder();
      deleteDialogBuilder.contentView(R.layout.delete_alert_dialog);
      adapter.dialog = deleteDialogBuilder.build(adapter.activity);
      adapter.okButton = (Button)adapter.dialog.findViewById(R.id.iv_ok);
      // The layout's own buttons stay hidden and only hold listeners: the dialog's positive and
      // negative actions forward to them through performClick, so replacing a button's listener
      // changes what the action does.
      adapter.okButton.setVisibility(View.GONE);
      adapter.cancelButton = (Button)adapter.dialog.findViewById(R.id.iv_cancel);
      adapter.cancelButton.setVisibility(View.GONE);
      adapter.dialog.positiveAction(adapter.activity.getString(R.string.ok));
      adapter.dialog.positiveActionClickListener(new OnClickListener() {
         public void onClick(View v) {
            adapter.okButton.performClick();
         }
      });
      adapter.dialog.negativeAction(adapter.activity.getString(R.string.cancel));
      adapter.dialog.negativeActionClickListener(new OnClickListener() {
         public void onClick(View v) {
            adapter.cancelButton.performClick();
         }
      });
      TextView titleView = (TextView)adapter.dialog.findViewById(R.id.title_name);
   }

   /**
    * Builds and shows the favourite dialog with buttons to close, mark as favourite and hide.
    * Unless a search is active, it also has a switch that sends the "show favourites to dealers"
    * setting to the server.
    */
   public static void showFavDialog(final CommonPageAdapter adapter, final Activity activity, final CarObjBean bean, final viewholder holder, final boolean showFavToSellers) {
      Dialog.Builder favDialogBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
      LayoutInflater inflater = activity.getLayoutInflater();
      View dialogView = inflater.inflate(R.layout.dialog_askfav, null);
      adapter.dialog = favDialogBuilder.build(activity);
      adapter.dialog.contentView(dialogView);
      // The window pans rather than resizes when the keyboard opens.
      adapter.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      Button closeButton = (Button)dialogView.findViewById(R.id.btnCloseFavDlg);
      Button markUnmarkButton = (Button)dialogView.findViewById(R.id.btnMakRmvFav);
      Button hideAdButton = (Button)dialogView.findViewById(R.id.btnHideAd);
      closeButton.setText(activity.getResources().getString(R.string.promodialogcancel));
      closeButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            adapter.dialog.dismiss();
         }
      });
      markUnmarkButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            // Without a network connection only a toast is shown and the dialog stays open.
            if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
               String msg = adapter.activity.getString(R.string.no_internet);
               Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } else {
               CommonPageAdapter.markAsFavourite(bean, holder, adapter);
               adapter.dialog.dismiss();
            }

         }
      });

      // Reserved items cannot be hidden from this dialog.
      if (bean.reservedFlag) {
         hideAdButton.setVisibility(View.GONE);
      }

      hideAdButton.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            if(!InternetConnectionChangeReceiver.isNetworkAvailable()) {
               Toast.makeText(adapter.activity, adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
               CommonPageAdapter.setAdHidden(adapter, bean, holder, true);
               adapter.dialog.dismiss();
            }

         }
      });
      TextView showToSellerLabel = (TextView)dialogView.findViewById(R.id.tvallowofferlbl);
      // Tapping the label toggles the switch in the same parent row, which fires its change
      // listener like a direct tap.
      showToSellerLabel.setOnClickListener(new OnClickListener() {
         public void onClick(View v) {
            ((Switch)((LinearLayout)v.getParent()).findViewById(R.id.sw_allowoffer)).toggle();
         }
      });
      final Switch showToSellerSwitch = (Switch)dialogView.findViewById(R.id.sw_allowoffer);
      View toggleLayout = (LinearLayout)dialogView.findViewById(R.id.llshowtodlrsec);
      // With a search active the sharing row is hidden and no listener is attached.
      if(Utility.isSearchActive) {
         toggleLayout.setVisibility(View.GONE);
      } else {
         // The switch is set from the fetched user before its listener is attached, so this
         // initial setChecked sends no update.
         showToSellerSwitch.setChecked(showFavToSellers);
         showToSellerSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            public void onCheckedChanged(Switch view, boolean isChecked) {
               if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
                  launchUpdateThread(Boolean.valueOf(isChecked));
               } else {
                  Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
               }

            }

            private void launchUpdateThread(final Boolean allowOffer) {
               // The update runs on its own thread; failures are only printed and nothing is
               // reported to the user.
               Thread t = new Thread((ThreadGroup)null, new Runnable() {
                  public void run() {
                     try {
                        JSONObject body = new JSONObject();
                        JSONObject userSettings = new JSONObject();
                        // For true the body is {"Taltanix":{"showFavoriteListToDealer":true}},
                        // sent with PUT to internalUserUrl followed by the user's uuid.
                        userSettings.put("showFavoriteListToDealer", allowOffer);
                        body.put("Taltanix", userSettings);
                        JSONObject user = new JSONObject();
                        String url = Url.internalUserUrl + Utility.getUuid();
                        RestClient client = new RestClient(url);
                        client.putJson(url, body);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                  }
               });
               t.start();
            }
         });
      }

      // Showing a dialog on a finishing activity can throw, so the dialog is shown only while the
      // activity is still running.
      if(adapter.dialog != null && !activity.isFinishing()) {
         adapter.dialog.show();
      }

   }

   /**
    * Hides or unhides the item locally with an animation, then sends the change in the background.
    * The flag is written to isUsed.
    */
   public static void setAdHidden(final CommonPageAdapter adapter, final CarObjBean bean, final viewholder holder, final boolean isHidden) {
      // isUsed is written first, so the rebind caused by the delayed refresh reads the new state.
      bean.isUsed = isHidden;
      // Unhiding sets the star back from isDamaged before the cover fades out.
      if(!isHidden) {
         if(isHidden) {
            holder.favouriteButton.setImageResource(R.drawable.icon_eye_hidden);
         } else if(bean.isDamaged) {
            holder.favouriteButton.setImageResource(R.drawable.fav_sel);
         } else {
            holder.favouriteButton.setImageResource(R.drawable.fav_unsel);
         }
      }

      if(isHidden) {
         // Hiding fades the content out over 300 ms, then swaps in the cover and fades it in over
         // another 300 ms.
         holder.fullLayout.animate().alpha(0.0F).setDuration((long)adapter.fadeDuration).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // INVISIBLE keeps the content's space, so the row keeps its height while the cover
            // shows.
            public void onAnimationEnd(Animator animation) {
               holder.fullLayout.setVisibility(View.INVISIBLE);
               holder.hideCover.setVisibility(View.VISIBLE);
               holder.hideCover.animate().alpha(1.0F).setDuration((long)adapter.fadeDuration).setListener(null);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
         });
         ((SearchResult)adapter.activity).refreshHandler.sendEmptyMessageDelayed(0, (long)(adapter.fadeDuration * 2));
      } else {
         // Unhiding fades the cover out over 200 ms, then restores the content at full opacity.
         holder.hideCover.animate().alpha(0.0F).setDuration((long)adapter.shortDuration).setListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
               holder.hideCover.setVisibility(View.GONE);
               holder.fullLayout.setVisibility(View.VISIBLE);
               holder.fullLayout.setAlpha(1.0F);
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
         });
         ((SearchResult)adapter.activity).refreshHandler.sendEmptyMessageDelayed(0, (long)adapter.shortDuration);
      }

      // The server request starts right after the animation does; AsyncActionForHideAd gets 644 to
      // hide and 756 to unhide.
      if(isHidden) {
         (new AsyncActionForHideAd(adapter.activity, 644, bean)).execute(new String[0]);
      } else {
         (new AsyncActionForHideAd(adapter.activity, 756, bean)).execute(new String[0]);
      }

   }

   /**
    * Marks the item as a favourite in the list, records it in seenIds, sends the request with the
    * row position and asks SearchResult to refresh at once; the activity must be a SearchResult.
    */
   public static void markAsFavourite(CarObjBean bean, viewholder holder, CommonPageAdapter adapter) {
      // Same rule as unmarking: reserved items update every row with the same model id; others go
      // through the shownIds index.
      if(bean.reservedFlag) {
         for(int i = 0; i < adapter.items.size(); ++i) {
            if(bean.model.equalsIgnoreCase(((CarObjBean)adapter.items.get(i)).model)) {
               ((CarObjBean)adapter.items.get(i)).isDamaged = true;
            }
         }
      } else if(SearchResult.shownIds.contains(bean.model)) {
         ((CarObjBean)adapter.items.get(SearchResult.shownIds.indexOf(bean.model))).isDamaged = true;
      }

      // The clicked bean is set too, in case the shownIds lookup above does not reach it.
      bean.isDamaged = true;
      Utility.seenIds.add(bean.model);
      int adPosition = holder.position;
      MarkAdInfo markAd = new MarkAdInfo();
      markAd.adId = bean.model;
      markAd.position = adPosition;
      (new AsyncActionForAd(adapter.activity, 625, markAd)).execute(new String[0]);
      ((SearchResult)adapter.activity).refreshHandler.sendEmptyMessage(0);
      Utility.isLoggingOut = true;
   }

   /**
    * Moves the item's maxPhotos when the banner finishes loading, which fillValues reads on the
    * next bind: 22 after a load, 33 after a failure.
    */
   public final void attachAdListener(final BannerAdView bannerAd, final CarObjBean bean) {
      bannerAd.setAdListener(new AdListener() {
         public void onAdExpanded(AdView adView) {

         }

         public void onAdCollapsed(AdView adView) {

         }

         public void onAdLoaded(AdView arg0) {
            // Both load callbacks set 22 and rebind the list, so fillValues attaches the cached
            // banner and shows its section.
            bean.maxPhotos = 22;
            CommonPageAdapter.this.notifyDataSetChanged();
         }

         public void onAdLoaded(NativeAdResponse arg0) {
            bean.maxPhotos = 22;
            CommonPageAdapter.this.notifyDataSetChanged();
         }

         public void onAdRequestFailed(AdView arg0, ResultCode arg1) {
            try {
               // On failure the banner leaves its container and the container is hidden; it stays
               // cached in bannerViews for the next bind.
               bean.maxPhotos = 33;
               if(bannerAd.getParent() != null) {
                  ((ViewGroup)bannerAd.getParent()).setVisibility(View.GONE);
                  ((ViewGroup)bannerAd.getParent()).removeView(bannerAd);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         public void onLazyAdLoaded(AdView arg0) {
         }

         @Override
         public void onAdClicked(AdView arg0) {

         }

         @Override
         public void onAdImpression(AdView arg0) {

         }

         @Override
         public void onAdClicked(AdView view, String s) {

         }
      });
   }

   /**
    * Fetches the signed-in user in the background behind a loading dialog, then opens the
    * favourite dialog with the user's sharing setting.
    */
   public class GetUserInfoTask extends AsyncTask<Void, Void, FullUser> {
      public final Activity activity;
      public final CarObjBean bean;
      public final viewholder holder;
      public android.app.Dialog progressDialog;

      public GetUserInfoTask(Activity activity, CarObjBean bean, viewholder holder) {
         this.activity = activity;
         this.bean = bean;
         this.holder = holder;
      }

      @Override
      public final void onPreExecute() {
         super.onPreExecute();
         // A full-screen, transparent loading dialog that the user can cancel; cancelling it does
         // not stop the request.
         this.progressDialog = new android.app.Dialog(this.activity, com.rey.material.R.style.Material_App);
         this.progressDialog.setContentView(R.layout.transloading);
         this.progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         this.progressDialog.setCancelable(true);
         this.progressDialog.show();
      }

      @Override
      public final FullUser doInBackground(Void... params) {
         FullUser user = null;
         JSONObject json = new JSONObject();

         try {
            // Asks for people and permissions across both sites for the stored uuid.
            String url = Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid();
            RestClient client = new RestClient(url);

            try {
               client.fetchJsonObject();
            } catch (Exception e) {
               e.printStackTrace();
            }

            json = new JSONObject();
            json.toString();
            // A 404 response makes one more request built the same way.
            if(client.responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
               url = Url.userUrl + "?includePeople=true&includePermissions=true&sites=Taltanix,Garvolix&uuid=" + Utility.getUuid();
               client = new RestClient(url);

               try {
                  client.fetchJsonObject();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            // Only a 200 response is parsed; the user's email is saved as a side effect.
            if(client.responseCode == HttpURLConnection.HTTP_OK) {
               JSONObject userJson = new JSONObject(client.responseBody);
               user = new FullUser(userJson);
               Utility.saveEmail(user.email);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Null on any failure, which onPostExecute treats as no dialog.
         return user;
      }

      @Override
      public final void onPostExecute(FullUser result) {
         super.onPostExecute(result);
         if(this.progressDialog != null) {
            this.progressDialog.dismiss();
         }

         try {
            // The favourite dialog opens only for a non-null user with a non-empty userId;
            // otherwise the loading dialog just closes.
            if(result != null && result.userId.length() > 0) {
               CommonPageAdapter.showFavDialog(CommonPageAdapter.this, this.activity, this.bean, this.holder, result.showFavoritesToDealer);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Per-row view references stored as the row's tag; most view fields stay null for screens that
    * pendingUuid does not name.
    */
   public class viewholder {
      public android.widget.TextView makeText;
      public android.widget.TextView modelText;
      public ImageView verifiedIcon;
      public android.widget.TextView engineText;
      public android.widget.TextView yearText;
      public android.widget.TextView priceText;
      public android.widget.TextView townText;
      public ImageView carImage;
      public android.widget.TextView leftFastlaneText;
      public android.widget.TextView bottomFastlaneText;
      public ProgressBar progressBar;
      public android.widget.TextView mileageText;
      public android.widget.TextView deleteText;
      public SwipeLayout swipeLayout;
      public LinearLayout fullLayout;
      public ImageButton favouriteButton;
      public android.widget.TextView dealerText;
      public android.widget.TextView updateLogoText;
      public LinearLayout adSpaceView;
      public LinearLayout adSection;
      public RelativeLayout dsaClickView;
      public View dsaTopBorder;
      /**
       * True from generateView until the hide spinner's first callback, which it absorbs.
       */
      public boolean initializing;
      public MySpinner hideSpinner;
      public LinearLayout hideCover;
      public LinearLayout unhideLayout;
      /**
       * Row position from the latest fillValues, read by the click handlers when they fire.
       */
      public int position;
      public android.widget.TextView priceStatusText;
      public android.widget.TextView engineModelText;
      public android.widget.TextView uspText;

      public viewholder() {
      }
   }
}
