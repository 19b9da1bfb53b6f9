/*
 * Binds a list of CarObjBean ads into expandable rows that show an ad summary, a page-view
 * statistics block with a line graph, and a set of status action buttons. The buttons are chosen
 * from the ad type, adTypeFilter and the selected tab status. getView fills a reused viewholder
 * and starts a one-time MakeApicallForStatistics fetch, which caches its result on the bean and
 * triggers a redraw. setupButtonListeners then wires each button to a server call.
 * AsyncActionOnMyAd sends status changes or deletions and, on success, asks the TabOneFragment to
 * drop the row and may show a success dialog; GetAdInfoFromServer loads the full ad before the
 * edit screen opens. Bean fields are reused: make carries the ad type, model the ad id,
 * registrationDate the image URL and priceHistory the statistics JSON.
 */
package com.taltanix.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.taltanix.main.Activity_first_adpost_view;
import com.taltanix.main.AdNewPostActivity;
import com.taltanix.main.MyApplication;
import com.taltanix.main.SketchOperation;
import com.taltanix.main.TabOneFragment;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnAdsAdapter extends BaseAdapter {

   public static final int EMPTY_ROW_FLAG = 0;
   /**
    * Action codes passed to AsyncActionOnMyAd. doInBackground only special-cases
    * deleteRequestCode, while onPostExecute and showSuccessDialog compare against all of them to
    * pick the follow-up, so each value must stay distinct. notForRentRequestCode is also used by
    * the activate button, which sends status "forsale".
    */
   public final int deleteRequestCode = 335;
   public final int soldRequestCode = 725;
   public final int removeSaleRequestCode = 768;
   public final int expiredRequestCode = 465;
   public final int rentRequestCode = 637;
   public final int holdRequestCode = 537;
   public final int notForRentRequestCode = 583;
   public final LayoutInflater inflater;
   public final TabOneFragment fragment;
   /**
    * Every element is cast to CarObjBean in getView, so the list must hold only CarObjBean
    * objects; the adapter keeps the caller's list reference rather than its own copy.
    */
   public final List ads;
   public final Activity activity;
   /**
    * Shared by showMarkSaleDialog and showSuccessDialog: each build replaces it, and their click
    * listeners dismiss whatever dialog the field holds at the moment of the click.
    */
   public Dialog dialog;
   /**
    * adTypeFilter "D" switches getView to the alternate button set and the mark-sold dialog. A
    * non-blank tabStatusFilter lets adStatus override each row's status, and the value "forsale"
    * is required before the graph is drawn.
    */
   public String adTypeFilter = "", tabStatusFilter = "";
   /**
    * Holder bound by the most recent getView call. It is overwritten on every call, so callbacks
    * that run later must capture their own holder reference, as the Glide listener and
    * setupButtonListeners do.
    */
   public viewholder holder;
   /**
    * Compared case-insensitively against localized resource strings such as ownad_hold and
    * ownad_sold. It only matters while tabStatusFilter is non-blank.
    */
   public String adStatus = "";
   public JSONObject statisticsJson;
   public String searchText = "";
   public int selectedPosition;

   /**
    * myActivity supplies the inflater, the resources, and the context for dialogs and intents;
    * myfragment receives row removals and adCount changes after successful server actions.
    */
   public OwnAdsAdapter(FragmentActivity myActivity, ArrayList ads, TabOneFragment myfragment) {
      this.activity = myActivity;
      this.fragment = myfragment;
      inflater = LayoutInflater.from(this.activity);
      this.ads = ads;
   }

   @Override
   public int getCount() {
      return this.ads.size();
   }

   @Override
   public Object getItem(int arg0) {
      return ads.get(arg0);
   }

   @Override
   public long getItemId(int arg0) {
      // The position doubles as the id, so ids shift whenever a row before it is removed.
      return arg0;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      final View row;
      CarObjBean currentBean = (CarObjBean) ads.get(position);

      // Views are looked up and fonts set only when a row is inflated. A recycled row brings its
      // viewholder in the tag, so any view state not set again below stays as the previous ad left
      // it.
      if (convertView == null) {
         row = inflater.inflate(R.layout.ownad_row, null);
         this.holder = new viewholder();

         RelativeLayout ticketListLayout = (RelativeLayout) row.findViewById(R.id.full_layout);

         this.holder.make = (TextView) row.findViewById(R.id.make);
         this.holder.make.setTypeface(Utility.fontTypeface, Typeface.BOLD);

         this.holder.model = (TextView) row.findViewById(R.id.model);
         this.holder.model.setTypeface(Utility.fontTypeface, Typeface.BOLD);


         this.holder.year = (TextView) row.findViewById(R.id.year);
         this.holder.year.setTypeface(Utility.fontTypeface);


         this.holder.price = (TextView) row.findViewById(R.id.price);
         this.holder.price.setTypeface(Utility.fontTypeface, Typeface.BOLD);

         this.holder.carImage = (ImageView) row.findViewById(R.id.carimage_small);
         this.holder.progressBar = (ProgressBar) row.findViewById(R.id.progressbar);

         ImageButton favoriteStar = (ImageButton) row.findViewById(R.id.favouritestar);

         this.holder.priceStatus = (TextView) row.findViewById(R.id.price_status);
         this.holder.priceStatus.setTypeface(Utility.fontTypeface);

         this.holder.adTypeName = (TextView) row.findViewById(R.id.adtypenametxt);
         this.holder.adTypeName.setTypeface(Utility.fontTypeface);

         this.holder.newUpdateLogo = (TextView) row.findViewById(R.id.new_update_logo);
         this.holder.newUpdateLogo.setTypeface(Utility.fontTypeface, Typeface.BOLD);

         this.holder.engineSize = (TextView) row.findViewById(R.id.engine_size);
         this.holder.boatId = (TextView) row.findViewById(R.id.boatID);
         this.holder.visibleLayout = (LinearLayout) row.findViewById(R.id.llvisiblepart);
         this.holder.extraLayout = (LinearLayout) row.findViewById(R.id.llextpart);
         this.holder.expandArrow = (ImageView) row.findViewById(R.id.imgownAdExp);

         this.holder.hitCount = (TextView) row.findViewById(R.id.tvHitCnt);
         this.holder.visitorsCount = (TextView) row.findViewById(R.id.tvVisitosTotalCount);
         this.holder.favoriteCount = (TextView) row.findViewById(R.id.tvMarkAsFavoriteCount);
         this.holder.contactRequestCount = (TextView) row.findViewById(R.id.tvContactRequestTotalCount);
         this.holder.searchAgentCount = (TextView) row.findViewById(R.id.tvSearchAgentMailCount);
         this.holder.graph = (GraphView) row.findViewById(R.id.graph);


         this.holder.promoteButton = (Button) row.findViewById(R.id.btn_promote);
         this.holder.viewButton = (Button) row.findViewById(R.id.btn_view);
         this.holder.editButton = (Button) row.findViewById(R.id.btn_edit);
         this.holder.doTheDealsButton = (Button) row.findViewById(R.id.btn_dothetrands);

         this.holder.markSoldButton = (Button) row.findViewById(R.id.btn_mark_sold);
         this.holder.markHoldButton = (Button) row.findViewById(R.id.btn_mark_hold);
         this.holder.markNotForRentButton = (Button) row.findViewById(R.id.btn_mark_notforrent);
         this.holder.deleteButton = (Button) row.findViewById(R.id.btn_delAd);
         this.holder.markForRentButton = (Button) row.findViewById(R.id.btn_mark_forrent);
         this.holder.markSaleButton = (Button) row.findViewById(R.id.btn_mark_sale);
         this.holder.notForSaleButton = (Button) row.findViewById(R.id.btn_notforsale);
         this.holder.activateButton = (Button) row.findViewById(R.id.btn_activateAd);
         this.holder.questionImage = (ImageView) row.findViewById(R.id.imgquestpdg);
         this.holder.statsSection = (LinearLayout) row.findViewById(R.id.llSectionViewStatics);
         row.setTag(this.holder);
      } else {
         this.holder = (viewholder) convertView.getTag();
         row = convertView;
      }


      // Stored so that click handlers read the row's position at click time; AsyncActionOnMyAd
      // later passes it to fragment.removeAdAt.
      this.holder.position = position;

      // priceOld is the working status used to choose buttons. It restarts from the ad type in
      // make on every bind and may then be replaced by the tab override further down.
      currentBean.priceOld = currentBean.make;
      // Texts, price, expansion state and image are only filled when Utility.pendingUuid contains
      // "OwnAdActivity"; otherwise those views keep what the layout or the previous bind left in
      // them.
      if (Utility.pendingUuid.contains("OwnAdActivity")) {
         this.holder.adTypeName.setVisibility(View.GONE);
         this.holder.newUpdateLogo.setVisibility(View.GONE);
         this.holder.make.setVisibility(View.VISIBLE);
         // makeName is shown in the make view, with any HTML in it rendered through Html.fromHtml;
         // an empty value hides the view.
         String currency = currentBean.makeName;

         if (!currency.equalsIgnoreCase("")) {
            this.holder.make.setVisibility(View.VISIBLE);
            this.holder.make.setText(Html.fromHtml(currency));
         } else {
            this.holder.make.setVisibility(View.GONE);
         }

         this.holder.model.setVisibility(View.VISIBLE);
         String model = currentBean.modelName;
         if (!model.equalsIgnoreCase("")) {
            this.holder.model.setVisibility(View.VISIBLE);
            this.holder.model.setText(Html.fromHtml(model));
         } else {
            this.holder.model.setVisibility(View.GONE);
         }

         this.holder.engineSize.setVisibility(View.VISIBLE);
         String sPecificationHtml = "";
         // When not roadWorthy, the fixed label comes first, followed by " - " and variantName if
         // that is non-blank. For example, "12" gives "Ei tieliikennekelpoinen - 12".
         if (!currentBean.roadWorthy) {
            sPecificationHtml = "Ei tieliikennekelpoinen";
            if (currentBean.variantName.trim().length() > 0) {
               sPecificationHtml += " - " + currentBean.variantName;
            }
         } else {
            // A road-worthy ad shows only variantName, which is hidden below when blank.
            sPecificationHtml = sPecificationHtml + currentBean.variantName;
         }

         if (sPecificationHtml.trim().length() > 0) {
            this.holder.engineSize.setVisibility(View.VISIBLE);
            this.holder.engineSize.setText(Html.fromHtml(sPecificationHtml));
         } else {
            this.holder.engineSize.setVisibility(View.GONE);
         }

         this.holder.year.setVisibility(View.VISIBLE);
         // year takes precedence over auctionInfo, and either one is followed by ", ". For
         // example, "2015" is shown as "2015, ".
         if (currentBean.year.trim().length() > 0) {
            this.holder.year.setVisibility(View.VISIBLE);
            this.holder.year.setText(currentBean.year);
            this.holder.year.append(", ");
         } else if (currentBean.auctionInfo.trim().length() > 0) {
            this.holder.year.setVisibility(View.VISIBLE);
            this.holder.year.setText(currentBean.auctionInfo);
            this.holder.year.append(", ");

         } else {
            this.holder.year.setVisibility(View.GONE);
         }

         this.holder.price.setVisibility(View.VISIBLE);
         // A price of "0" counts as absent. Then the no-shipping-cost label is shown, but
         // only when the ad is not promoted.
         if (currentBean.price.trim().length() > 0 && !currentBean.price.equalsIgnoreCase("0")) {

            this.holder.price.setVisibility(View.VISIBLE);
            this.holder.price.setText(Html.fromHtml(currentBean.price));
         } else {
            if (!currentBean.promoted) {
               // With a price of "0" or blank, a promoted ad gets an empty price text, but the
               // view itself stays visible.
               this.holder.price.setText(activity.getResources().getString(R.string.lblnoshpcost));
            } else {
               this.holder.price.setText("");
            }
         }


         // hasWarranty decides whether the extra section starts expanded with the up arrow; the
         // tap handler in setupButtonListeners toggles it afterwards without touching the bean.
         if (currentBean.hasWarranty) {
            this.holder.extraLayout.setVisibility(View.VISIBLE);
            this.holder.expandArrow.setImageResource(R.drawable.up_arrow);
         } else {
            this.holder.extraLayout.setVisibility(View.GONE);
            this.holder.expandArrow.setImageResource(R.drawable.down_arrow);
         }


         this.holder.priceStatus.setVisibility(View.VISIBLE);
         if (!currentBean.priceStatus.equals("")) {
            this.holder.priceStatus.setVisibility(View.VISIBLE);
            this.holder.priceStatus.setText(currentBean.priceStatus);
         } else {
            this.holder.priceStatus.setVisibility(View.GONE);
         }

         this.holder.boatId.setVisibility(View.VISIBLE);
         // The ad id in model is shown with a prefix; for example, "4512" is displayed as "ID
         // 4512".
         if (!currentBean.model.equals("")) {
            this.holder.boatId.setVisibility(View.VISIBLE);
            this.holder.boatId.setText("ID " + currentBean.model);
         } else {
            this.holder.boatId.setVisibility(View.GONE);
         }

         // registrationDate holds the thumbnail URL for this row.
         String imageUrl = currentBean.registrationDate;

         if (imageUrl != null && imageUrl.length() != 0) {
            RequestOptions requestOptions = new RequestOptions();
            // Captured because this.holder is replaced by the next getView call before Glide calls
            // back.
            final viewholder rowHolder = this.holder;

            // Both callbacks return false, so Glide still applies the image or error state to the
            // target; the callbacks only hide the spinner.
            Glide.with(activity).load(currentBean.registrationDate).listener(new RequestListener() {
               @Override
               public boolean onLoadFailed(GlideException e, Object o, Target target, boolean b) {
                  rowHolder.progressBar.setVisibility(View.GONE);
                  return false;
               }

               @Override
               public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
                  rowHolder.progressBar.setVisibility(View.GONE);
                  return false;
               }
            }).apply(requestOptions).into(this.holder.carImage);
         } else {
            // With no URL, the image is cleared to the white color resource and the spinner is
            // hidden straight away.
            this.holder.carImage.setImageResource(R.color.white);
            this.holder.progressBar.setVisibility(View.GONE);
         }
      }

      // Statistics and the deals button label apply only to ads whose type is "forsale"; other ads
      // get the statistics section hidden.
      if (currentBean.make.equalsIgnoreCase("forsale")) {
         JSONObject priceHistoryJson = null;

         try {
            String priceHistory = currentBean.priceHistory;
            // A missing or empty priceHistory is replaced with "{}". Until the fetch completes,
            // the parsed object therefore has length 0 and the statistics section stays hidden.
            if (priceHistory == null || priceHistory.isEmpty()) {
               currentBean.priceHistory = "" + new JSONObject();
            }
            priceHistory = currentBean.priceHistory;
            priceHistoryJson = new JSONObject(priceHistory);
         } catch (JSONException e) {
            e.printStackTrace();
         }
         // Statistics are fetched once per ad; the row is redrawn when they arrive
         if (!currentBean.leasing) {
            // The flag is set before the task starts, not when it finishes, so a rebind during the
            // request starts no second request and a failed fetch is not retried while this bean
            // lives.
            currentBean.leasing = true;
            new MakeApicallForStatistics(currentBean).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
         try {
            if (priceHistoryJson.length() > 0) {
               holder.statsSection.setVisibility(View.VISIBLE);

               // Reads totalPageViews, favorites, contactRequests, searchAgentMatches and
               // pageViews. A missing key throws a JSONException, which the outer catch logs,
               // leaving the views after it with their previous values.
               int cnt = priceHistoryJson.getInt("totalPageViews");
               holder.visitorsCount.setText(cnt + "");
               holder.favoriteCount.setText(priceHistoryJson.getString("favorites"));
               holder.contactRequestCount.setText(priceHistoryJson.getString("contactRequests"));
               holder.searchAgentCount.setText(priceHistoryJson.getString("searchAgentMatches"));

               JSONArray pageView = new JSONArray();

               pageView = priceHistoryJson.getJSONArray("pageViews");
               holder.hitCount.setVisibility(View.VISIBLE);
               // The total hit line appears only for a positive count; for example, 12 views gives
               // the ttlhitcnt label followed by " 12".
               if (cnt > 0) {
                  holder.hitCount.setVisibility(View.VISIBLE);
                  holder.hitCount.setText(activity.getString(R.string.ttlhitcnt) + " " + cnt);
               } else {
                  holder.hitCount.setVisibility(View.GONE);
               }

               // The graph is drawn only when there are page-view entries and the selected tab is
               // "forsale"; every other case clears and hides it.
               if (pageView.length() > 0 && tabStatusFilter.trim().equalsIgnoreCase("forsale")) {
                  // The series starts at the origin, then adds one point per entry at x = index +
                  // 1. For pageViews [{"pageView":3},{"pageView":7}] the points are
                  // (0,0),(1,3),(2,7), maxValue is 7 and maxXvalue is 2, so the viewport spans
                  // 0..2 by 0..7. Starting at 1 keeps the Y range non-empty when every count is 0.
                  int maxValue = 1;
                  int maxXvalue = 1;
                  DataPoint[] dp = new DataPoint[pageView.length() + 1];
                  JSONObject viewJson;
                  int pageViewCnt;
                  dp[0] = new DataPoint(0, 0);
                  for (int i = 0; i < pageView.length(); i++) {
                     try {
                        viewJson = pageView.getJSONObject(i);
                        pageViewCnt = viewJson.getInt("pageView");
                        if (maxValue < pageViewCnt) {
                           maxValue = pageViewCnt;
                        }

                        dp[i + 1] = new DataPoint(i + 1, pageViewCnt);
                        maxXvalue = i + 1;


                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }

                  LineGraphSeries<DataPoint> series = new LineGraphSeries<>(dp);


                  holder.graph.setVisibility(View.VISIBLE);

                  // Manual bounds pin the viewport to the computed maxima instead of letting
                  // GraphView scale to the data.
                  holder.graph.getViewport().setXAxisBoundsManual(true);
                  holder.graph.getViewport().setMinX(0);
                  holder.graph.getViewport().setMaxX(maxXvalue);


                  holder.graph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.NONE);

                  holder.graph.getViewport().setYAxisBoundsManual(true);
                  holder.graph.getViewport().setMinY(0);
                  holder.graph.getViewport().setMaxY(maxValue);
                  holder.graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);

                  series.setDrawBackground(true);

                  // The area under the line is filled with this grey, and the custom FILL paint
                  // draws the series itself as a filled shape.
                  series.setBackgroundColor(Color.parseColor("#c9c9ce"));

                  Paint p = new Paint();
                  p.setStyle(Paint.Style.FILL);

                  series.setCustomPaint(p);

                  // Cleared first because a recycled row's graph still holds the previous ad's
                  // series.
                  holder.graph.removeAllSeries();
                  holder.graph.addSeries(series);
                  holder.graph.setBackgroundColor(activity.getResources().getColor(R.color.white));
                  // X labels are replaced with empty strings; Y labels keep the default
                  // formatting.
                  holder.graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                     @Override
                     public String formatLabel(double value, boolean isValueX) {
                        if (isValueX) {
                           return "";
                        }
                        String s = super.formatLabel(value, isValueX);
                        return s;
                     }
                  });

               } else {
                  holder.graph.removeAllSeries();
                  holder.graph.setVisibility(View.GONE);
               }
            } else {
               holder.statsSection.setVisibility(View.GONE);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         holder.questionImage.setVisibility(View.GONE);

         // hasTowbar chooses between the already-badged label and the make-sales-note label.
         if (currentBean.hasTowbar) {
            holder.doTheDealsButton.setText(activity.getResources().getString(R.string.lbl_alreadybadgebtn));

         } else {
            holder.doTheDealsButton.setText(activity.getResources().getString(R.string.lbl_makesalesnote));
         }
      } else {
         holder.statsSection.setVisibility(View.GONE);
         holder.questionImage.setVisibility(View.GONE);
      }

      if (currentBean.make.equalsIgnoreCase("forsale")) {
         holder.promoteButton.setVisibility(View.VISIBLE);
         holder.editButton.setVisibility(View.VISIBLE);
      }

      // Under filter "D", the deals button is hidden for every row; otherwise it is shown for
      // every row.
      if ("D".equalsIgnoreCase(adTypeFilter)) {
         holder.doTheDealsButton.setVisibility(View.GONE);
      } else {
         holder.doTheDealsButton.setVisibility(View.VISIBLE);
      }
      // The selected tab overrides the status shown for the ad
      if (tabStatusFilter.trim().length() != 0) {
         // For example, an adStatus equal to ownad_hold becomes "onhold" under filter "D" and
         // "expired" otherwise. An adStatus matching none of these strings leaves priceOld as the
         // ad type.
         if (adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_hold))) {
            if (adTypeFilter.equalsIgnoreCase("D")) {
               currentBean.priceOld = "onhold";
            } else {
               currentBean.priceOld = "expired";
            }
         } else if (adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_sold)) || adStatus.equalsIgnoreCase(activity.getString(R.string.ownaddealer_sold))) {
            currentBean.priceOld = "sold";

         } else if (adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_expired)) || adStatus.equalsIgnoreCase(activity.getString(R.string.ownaddealer_expired))) {
            currentBean.priceOld = "expired";

         } else if (adStatus.equalsIgnoreCase(activity.getString(R.string.ownad_recentsold))) {
            currentBean.priceOld = "sold";

         }
      }

      // Under filter "D": forsale shows sold and hold; forrent shows not-for-rent and hold;
      // purchase shows delete; sold shows mark-sale; onhold shows mark-sale, edit and sold;
      // expired shows mark-sale and sold and hides edit. Each branch first hides all eight action
      // buttons.
      if ("D".equalsIgnoreCase("" + adTypeFilter)) {
         if (currentBean.priceOld.equalsIgnoreCase("forsale")) {
            hideAllActionButtons(holder);
            holder.markSoldButton.setVisibility(View.VISIBLE);
            holder.markHoldButton.setVisibility(View.VISIBLE);
         } else if (currentBean.priceOld.equalsIgnoreCase("forrent")) {
            hideAllActionButtons(holder);
            holder.markNotForRentButton.setVisibility(View.VISIBLE);
            holder.markHoldButton.setVisibility(View.VISIBLE);
         } else if (currentBean.priceOld.equalsIgnoreCase("purchase")) {
            hideAllActionButtons(holder);
            holder.deleteButton.setVisibility(View.VISIBLE);
         } else if (currentBean.priceOld.equalsIgnoreCase("sold")) {
            hideAllActionButtons(holder);
            holder.markSaleButton.setVisibility(View.VISIBLE);
         } else if (currentBean.priceOld.equalsIgnoreCase("onhold")) {
            hideAllActionButtons(holder);
            holder.markSaleButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.markSoldButton.setVisibility(View.VISIBLE);
         } else if (currentBean.priceOld.equalsIgnoreCase("expired")) {
            hideAllActionButtons(holder);
            holder.markSaleButton.setVisibility(View.VISIBLE);
            holder.markSoldButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
         }
      } else if (currentBean.priceOld.equalsIgnoreCase("forsale")) {
         hideAllActionButtons(holder);
         holder.markSoldButton.setVisibility(View.VISIBLE);
         holder.notForSaleButton.setVisibility(View.VISIBLE);
      } else if (currentBean.priceOld.equalsIgnoreCase("purchase")) {
         hideAllActionButtons(holder);
         holder.deleteButton.setVisibility(View.VISIBLE);
      } else if (currentBean.priceOld.equalsIgnoreCase("expired")) {
         hideAllActionButtons(holder);
         holder.activateButton.setVisibility(View.VISIBLE);
         holder.markSoldButton.setVisibility(View.VISIBLE);
      } else if (currentBean.priceOld.equalsIgnoreCase("sold")) {
         hideAllActionButtons(holder);
         holder.activateButton.setVisibility(View.VISIBLE);
      }
      // An exception while wiring is only logged, and any listeners after the failing one keep
      // their previous binding.
      try {
         setupButtonListeners(holder, currentBean);
      } catch (Exception e) {
         e.printStackTrace();
      }


      return row;
   }

   /**
    * Runs on every bind and replaces the row's previous listeners, so each handler captures this
    * bean and holder. Handlers read holder.position when clicked, which is the position from the
    * latest bind.
    */
   public void setupButtonListeners(final viewholder holder, final CarObjBean currentBean) {
      // Tapping the summary toggles the extra section and swaps the arrow image to match; the
      // bean's hasWarranty is not updated.
      holder.visibleLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if (holder.extraLayout.getVisibility() == View.GONE) {
               holder.extraLayout.setVisibility(View.VISIBLE);
               holder.expandArrow.setImageResource(R.drawable.up_arrow);
            } else {
               holder.extraLayout.setVisibility(View.GONE);
               holder.expandArrow.setImageResource(R.drawable.down_arrow);
            }
         }
      });

      holder.promoteButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Opens the promotion page for the ad id in model, relative to Url.webBaseUrl.
            Utility.openUrlInBrowser(activity, Url.webBaseUrl + "app-promotion?id_ad=" + currentBean.model);

            MyApplication.showFirebaseEventsTypes("Oman ilmoituksen mainostaminen ", currentBean.model, currentBean.make);

         }
      });
      holder.viewButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The path is built as type, then businessId and ad id joined by "-"; for example,
            // make "forsale", businessId "7" and model "42" give ".../forsale/7-42".
            String url = "https://www.listings.example/" + currentBean.make + "/" + currentBean.businessId + "-" + currentBean.model;
            Intent intentViewInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intentViewInBrowser);
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "ilmoituksen tarkastelu ulkoisella sivulla", currentBean.make);

         }
      });
      holder.markSoldButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // For adTypeFilter "D", marking sold goes through a dialog first. registrationDate (the
            // thumbnail URL) is carried as adImageUrl, and the two flags end up in soldInfo. Other filters send
            // the status at once with no price.
            if ("D".equalsIgnoreCase("" + adTypeFilter)) {
               MarkAdInfo info = new MarkAdInfo();
               info.adId = currentBean.model;
               info.adImageUrl = currentBean.registrationDate;
               info.adText = "sold";
               info.position = holder.position;
               info.adUrl = currentBean.make;
               info.selected = true;
               info.visible = false;

               // Callers pass modelName as description, year as color and price as sellerCompany.
               showMarkSaleDialog(currentBean.modelName, currentBean.year, currentBean.price, info);
            } else {
               MarkAdInfo info = new MarkAdInfo("", "sold", currentBean.model);
               info.position = holder.position;
               new AsyncActionOnMyAd(soldRequestCode, info).executeOnExecutor(
                       AsyncTask.THREAD_POOL_EXECUTOR);
            }
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Ilmoituksen merkkaus myydyksi", currentBean.make);


         }
      });
      holder.notForSaleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Sends status "removed" with removeSaleRequestCode; on success the row is removed and
            // a dialog with OK is shown.
            MarkAdInfo info = new MarkAdInfo("", "removed", currentBean.model);
            info.position = holder.position;
            new AsyncActionOnMyAd(removeSaleRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);

         }
      });

      holder.activateButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Activation re-lists the ad by sending status "forsale". It uses
            // notForRentRequestCode, so success removes the row without a dialog.
            MarkAdInfo info = new MarkAdInfo();
            info.adId = currentBean.model;
            info.adUrl = currentBean.make;
            info.adText = "forsale";
            info.position = holder.position;
            new AsyncActionOnMyAd(notForRentRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
         }
      });


      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // No status is set because the delete code makes doInBackground send a DELETE instead
            // of a PUT. The note is passed to MyApplication.showFirebaseEventsTypes after a
            // successful delete.
            MarkAdInfo info = new MarkAdInfo();
            info.adId = currentBean.model;
            info.adUrl = currentBean.make;
            info.position = holder.position;
            info.note = "Avifirma-ilmoituksen poistaminen";
            new AsyncActionOnMyAd(deleteRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
         }
      });

      holder.markSaleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // Under filter "D", this button sends status "expired"; otherwise it sends "forrent".
            // Either way, success removes the row and shows no dialog.
            if ("D".equalsIgnoreCase("" + adTypeFilter)) {
               AsyncActionOnMyAd asyncActionOnMyAd = new AsyncActionOnMyAd(expiredRequestCode, new MarkAdInfo("",
                       "expired", currentBean.model));
               // The position is set here so that fragment.removeAdAt on success targets this row.
               asyncActionOnMyAd.info.position = holder.position;
               asyncActionOnMyAd.executeOnExecutor(
                       AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
               MarkAdInfo info = new MarkAdInfo("", "forrent", currentBean.model);
               info.position = holder.position;
               new AsyncActionOnMyAd(rentRequestCode, info).executeOnExecutor(
                       AsyncTask.THREAD_POOL_EXECUTOR);
            }


         }
      });

      holder.markForRentButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            MarkAdInfo info = new MarkAdInfo("", "forrent", currentBean.model);
            info.position = holder.position;
            new AsyncActionOnMyAd(rentRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
         }
      });


      holder.markHoldButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            MarkAdInfo info = new MarkAdInfo("", "onhold", currentBean.model);
            info.position = holder.position;
            new AsyncActionOnMyAd(holdRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
         }
      });

      holder.markNotForRentButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            MarkAdInfo info = new MarkAdInfo("", "forsale", currentBean.model);
            info.position = holder.position;
            new AsyncActionOnMyAd(notForRentRequestCode, info).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
         }
      });

      holder.editButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            CarObjBean obj = currentBean;

            // The full ad is fetched from the server before the edit screen opens, because the
            // editor receives it as the fullSketchObj extra.
            new GetAdInfoFromServer(activity, obj).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Pbektin nettisivujen avaaminen", currentBean.make);


         }

      });

      holder.doTheDealsButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                       MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Tee kaupat -pyynt√∂ kauppaanti", currentBean.make);
                                                       // The click is handed to OwnAdsAdapter$38, built
                                                       // with this adapter and the bean.
                                                       new OwnAdsAdapter$38(OwnAdsAdapter.this, currentBean).onClick(v);


                                                    }
                                                 }

      );
   }

   /**
    * Builds the summary as HTML. For example, sellerCompany "ABC-123", description " Golf " and
    * color "2015" give "Rek.nro <b>ABC-123</b><br>Merkki & Malli <b>Golf</b><br>Vuosi
    * <b>2015</b>". A blank sellerCompany or color drops its line.
    */
   public void showMarkSaleDialog(String description, String color, String sellerCompany, final MarkAdInfo info) {
      Dialog.Builder builder = Utility.createSimpleDialogBuilder();

      LayoutInflater inflater = activity.getLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.dialog_marksale, null);

      final TextView txtAgreement = (TextView) dialogLayout.findViewById(R.id.txtMarksale);
      final TextView txtMKMD = (TextView) dialogLayout.findViewById(R.id.tvmkmdl);

      String tvData = "";
      if (sellerCompany.trim().length() > 0) {
         tvData = "Rek.nro <b>" + sellerCompany + "</b><br>";
      }
      tvData = tvData + "Merkki & Malli <b>" + description.trim() + "</b>";

      if (color.trim().length() > 0) {
         tvData = tvData + "<br>Vuosi <b>" + color + "</b>";
      }

      txtMKMD.setText(Html.fromHtml(tvData));



      // This value is overwritten with "sold" in selling before the request is sent.
      info.adText = "forsale";

      // adUrl carries the ad type. A "forsale" ad gets the sale-type text, title and note; every
      // other type gets the automatic-sale variants.
      if (info.adUrl.equalsIgnoreCase("forsale")) {
         txtAgreement.setText(activity.getString(R.string.txtmarksaleTypeS));
         builder.title(activity.getResources().getString(R.string.lbl_ttlmarkSaleTypeS));
         info.note = activity.getResources().getString(R.string.lbl_ttlmarkSaleTypeS);
      } else {
         txtAgreement.setText(activity.getString(R.string.dlgmarksaleautodsc));
         builder.title(activity.getResources().getString(R.string.lbl_ttlautomarksale));
         info.note = activity.getResources().getString(R.string.dlgmarksaledsc);
      }

      builder.positiveAction(activity.getResources().getString(R.string.tallenna));
      builder.negativeAction(activity.getResources().getString(R.string.cancel));

      // Stored in the shared dialog field, replacing whatever dialog it held before.
      dialog = builder.build(activity);
      dialog.contentView(dialogLayout);

      dialog.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

      // Save dismisses the dialog before the request starts; the loading dialog of
      // AsyncActionOnMyAd then covers the wait.
      dialog.positiveActionClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Ilmoituksen merkkaus myydyksi Tallenna", info.adUrl);

            dialog.dismiss();
            selling(activity.getResources().getString(R.string.mrksoldsuccess), info);
         }
      });
      dialog.negativeActionClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            dialog.dismiss();
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Peruuta-painike merkkaa myydyksi ponnahdusikkuna", "");

         }
      });
      dialog.show();
   }

   /**
    * Sends the ad as sold with soldRequestCode. On success, onPostExecute removes the row and
    * shows the two-line mrksoldsuccess dialog.
    */
   private void selling(String msg, MarkAdInfo defaultInfo) {
      defaultInfo.adText = "sold";

      new AsyncActionOnMyAd(soldRequestCode, defaultInfo).executeOnExecutor(
              AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * Hides only the eight status buttons; promote, view, edit and deals are not touched, so each
    * getView branch turns on just the buttons it needs.
    */
   public static void hideAllActionButtons(viewholder holder) {
      holder.markSoldButton.setVisibility(View.GONE);
      holder.markHoldButton.setVisibility(View.GONE);
      holder.markNotForRentButton.setVisibility(View.GONE);
      holder.deleteButton.setVisibility(View.GONE);
      holder.markForRentButton.setVisibility(View.GONE);
      holder.markSaleButton.setVisibility(View.GONE);
      holder.notForSaleButton.setVisibility(View.GONE);
      holder.activateButton.setVisibility(View.GONE);
   }

   /**
    * Caches one row's views in its tag so recycled rows skip findViewById. position is rewritten
    * on every bind.
    */
   public class viewholder {
      public GraphView graph;
      public TextView make, model, year, engineSize, price, priceStatus, adTypeName, newUpdateLogo, boatId;
      public ImageView carImage, questionImage, expandArrow;
      public ProgressBar progressBar;
      public int position;

      public Button promoteButton, viewButton, editButton, doTheDealsButton,
              markSoldButton, markHoldButton, markNotForRentButton, deleteButton, markForRentButton,
              markSaleButton, notForSaleButton, activateButton;
      public LinearLayout visibleLayout, extraLayout, statsSection;


      public TextView hitCount;
      public TextView visitorsCount;
      public TextView contactRequestCount;
      public TextView favoriteCount;
      public TextView searchAgentCount;
   }




   /**
    * Fetches one ad's statistics in the background, caches a successful body on the bean, and
    * always triggers a list redraw when done.
    */
   public class MakeApicallForStatistics extends AsyncTask<String, Void, JSONObject> {
      public final CarObjBean car;

      public MakeApicallForStatistics(CarObjBean currentBean) {
         this.car = currentBean;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected JSONObject doInBackground(String... strings) {

         JSONObject priceHistoryJson = null;
         // model holds the ad id here, as in every request in this class. A 200 body is cached into
         // car.priceHistory, whether it came on the first try or after the 401 refresh.
         String url = Url.adStatsUrl + this.car.model;
         RestClient client = null;
         try {
            client = new RestClient(url);
            client.fetchJsonObject();
            if (client.responseCode == 200) {
               priceHistoryJson = new JSONObject(client.responseBody);
               car.priceHistory = "" + priceHistoryJson;
            } else if (client.responseCode == 401) {

               // A failed token refresh is only logged and the retry still runs. The retry's body
               // is parsed before its response code is checked.
               try {
                  Utility.refreshAccessToken();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
               client = new RestClient(url);
               client.fetchJsonObject();
               priceHistoryJson = new JSONObject(client.responseBody);
               if (client.responseCode == 200) {
                  car.priceHistory = "" + priceHistoryJson;
               }
            }

         } catch (Exception e) {
            e.printStackTrace();
         }

         // Only the final response code decides the result: anything but 200 yields an empty
         // object and leaves priceHistory untouched.
         if (client.responseCode != 200) {
            return new JSONObject();
         }

         return priceHistoryJson;
      }

      @Override
      protected void onPostExecute(JSONObject jsonObject) {
         super.onPostExecute(jsonObject);
         // The redraw happens even after a failure. Because leasing stays true, the row then shows
         // whatever priceHistory holds, which is "{}" if nothing was cached.
         OwnAdsAdapter.this.notifyDataSetChanged();
      }
   }

   /**
    * Sends one status change or deletion for an ad while a loading dialog blocks the screen, then
    * reports errors or updates the fragment according to actionCode.
    */
   public class AsyncActionOnMyAd extends AsyncTask<String, Void, JSONObject> {
      public final int actionCode;
      public final MarkAdInfo info;
      public android.app.Dialog dialog;
      public RestClient client;
      public JSONObject response;
      public String url = "";

      public AsyncActionOnMyAd(int actionCode, MarkAdInfo info) {

         this.actionCode = actionCode;
         this.info = info;
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // A full-screen, non-cancelable loading overlay is shown until onPostExecute dismisses
         // it.
         dialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
         dialog.setContentView(R.layout.transloading);
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         dialog.setCancelable(false);
         dialog.show();
      }

      @Override
      protected JSONObject doInBackground(String... strings) {
         response = new JSONObject();
         try {

            // A delete goes to the car API with the DELETE method and has no retry after a 401;
            // every other action sends a PUT with a JSON body.
            if (actionCode == deleteRequestCode) {
               url = Url.carApiUrl + "ad/" + info.adId;
               client = new RestClient(url);
               response = client.delete(url);

            } else {
               url = Url.adItemUrl + info.adId;
               client = new RestClient(url);

               // The body is {"status": adText}, with soldInfo added for "sold"; for example,
               // {"status":"sold","soldInfo":{"soldThroughTaltanix":false,"exchangeTrade":true,"soldDate":"yyyy-MM-dd"}}.
               JSONObject sendJson = new JSONObject();
               if (info.adText.equalsIgnoreCase("sold")) {

                  JSONObject soldJson = new JSONObject();
                  try {
                     if (null != info.adImageUrl) {
                        String price = info.adImageUrl.trim();
                        if (price.length() > 0) {
                           // soldPrice is added only when adImageUrl is non-blank and parses as an
                           // int; a parse failure is logged and the field is left out.
                           soldJson.put("soldPrice", Integer.parseInt(info.adImageUrl));
                        }
                     }

                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
                  try {
                     soldJson.put("soldThroughTaltanix", info.visible);
                     soldJson.put("exchangeTrade", info.selected);
                     Date date = new Date();



                     // The date is today's device date, formatted with Locale.US so the digits
                     // stay ASCII.
                     SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                     soldJson.put("soldDate", formatter.format(date));
                     sendJson.put("soldInfo", soldJson);
                     soldJson.toString();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
               try {
                  sendJson.put("status", info.adText);

                  response = client.putJson(url, sendJson);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
               // On a 401, the PUT is repeated once, and only when Utility.refreshAccessToken
               // reports success; otherwise the first response stands.
               if (client.responseCode == 401) {

                  boolean refResh = false;
                  try {
                     refResh = Utility.refreshAccessToken();
                  } catch (Exception e1) {
                     e1.printStackTrace();
                  }
                  if (refResh) {
                     response = client.putJson(url, sendJson);
                  } else {
                     Objects.toString(response);
                  }
               }

            }

         } catch (Exception ex) {
            ex.printStackTrace();
         }
         return response;
      }

      @Override
      protected void onPostExecute(JSONObject result) {
         super.onPostExecute(result);
         // Dismissed before any result handling, so the overlay closes even when parsing the
         // result throws.
         dialog.dismiss();

         try {
            if (client.responseCode != 200) {
               String errorMsg = "";
               // Handles two error shapes. With
               // {"status":"ERROR","result":{"error_messages":{...}}}, only the first message
               // value is shown. Any other body falls to the loop below.
               if (result.has("status") && result.getString("status").equalsIgnoreCase("ERROR")) {
                  if (result.has("result") && result.getJSONObject("result").has("error_messages")) {
                     JSONObject errorObj = result.getJSONObject("result").getJSONObject("error_messages");

                     // Only the first readable error message is shown
                     for (Iterator<String> iter = errorObj.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        try {
                           String subErrorMsg = "" + errorObj.get(key);
                           errorMsg += subErrorMsg;
                           break;
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                     if (errorMsg.trim().length() > 0) {
                        showErrorDialog(errorMsg);
                     }

                  }
               } else {
                  // Every key except status is appended with a newline; for example,
                  // {"status":"x","message":"Bad"} shows "Bad\n". An empty body shows no dialog.
                  for (Iterator<String> iter = result.keys(); iter.hasNext(); ) {
                     String key = iter.next();
                     try {
                        if (!"status".equalsIgnoreCase(key)) {
                           String subErrorMsg = result.get(key) + "\n";
                           errorMsg += subErrorMsg;
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
                  if (errorMsg.trim().length() > 0) {
                     showErrorDialog(errorMsg);
                  }
               }

            } else {
               String msg = "";

               // The two lines are joined with "##" so that showSuccessDialog can split them onto
               // its two text views.
               if (actionCode == soldRequestCode) {
                  msg = activity.getResources().getString(R.string.mrksoldsuccess1) + "##" +
                          activity.getResources().getString(R.string.mrksoldsuccess2);
                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");

               } else if (actionCode == expiredRequestCode) {
                  // Expired, rent, hold and not-for-rent successes remove the row and return
                  // without a dialog.
                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");
                  return;
               } else if (actionCode == deleteRequestCode) {
                  if (info.adUrl.equalsIgnoreCase("purchase")) {
                     msg = activity.getResources().getString(R.string.dlgdelTypePSuccess);
                  } else {
                     msg = activity.getResources().getString(R.string.dlgdelSuccess);

                  }
                  // adCount is decremented only for deletions, before the row is removed.
                  fragment.adCount--;
                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");

               } else if (actionCode == removeSaleRequestCode) {
                  fragment.removeAdAt(activity, info.position);
                  // The only sender of removeSaleRequestCode passes "removed", so the
                  // expired-success text is the one shown.
                  if ("removed".equalsIgnoreCase(info.adText) || "expired".equalsIgnoreCase(info.adText)) {

                     msg = activity.getResources().getString(R.string.dlgexpiredSuccess);
                  } else {
                     msg = activity.getResources().getString(R.string.dlgRemSaleSuccess);
                  }
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");

               } else if (actionCode == rentRequestCode) {
                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");
                  return;

               } else if (actionCode == holdRequestCode) {

                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");
                  return;

               } else if (actionCode == notForRentRequestCode) {
                  fragment.removeAdAt(activity, info.position);
                  MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", info.note, "");
                  return;

               }
               // Reached only for sold, delete and remove-sale successes, since the other codes
               // return earlier.
               showSuccessDialog(msg + "", actionCode);

            }

         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Loads the full ad by id, retrying once after a 401, then opens AdNewPostActivity in edit mode
    * with the JSON, or shows a toast on failure.
    */
   public class GetAdInfoFromServer extends AsyncTask<Void, Void, JSONObject> {
      public final String adId;
      /**
       * Shadows the adapter's activity field; the intent below uses OwnAdsAdapter.this.activity,
       * which the edit button passes in as this same object.
       */
      public final Activity activity;
      public final CarObjBean bean;
      public RestClient client;
      public android.app.Dialog dialog;

      public GetAdInfoFromServer(Activity activity, CarObjBean obj) {

         this.activity = activity;
         adId = obj.model;
         bean = obj;
      }


      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         dialog = new android.app.Dialog(activity, com.rey.material.R.style.Material_App);
         dialog.setContentView(R.layout.transloading);
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
         dialog.setCancelable(false);
         dialog.show();
      }

      @Override
      protected JSONObject doInBackground(Void... voids) {
         JSONObject simpleJson;
         try {
            String url = Url.adUrl + "/" + adId;

            client = new RestClient(url);
            client.fetchJsonObject();
            // The body is parsed before the response code is checked; a body that is not a JSON
            // object throws, and the catch below turns it into an empty object.
            simpleJson = new JSONObject(client.responseBody);

            // The token refresh result is ignored here, so the request is always repeated once
            // after a 401.
            if (client.responseCode == 401) {
               try {
                  Utility.refreshAccessToken();
               } catch (Exception e1) {
                  e1.printStackTrace();
               }
               client = new RestClient(url);
               client.fetchJsonObject();
               simpleJson = new JSONObject(client.responseBody);
            }

         } catch (Exception e) {
            e.printStackTrace();
            simpleJson = new JSONObject();
         }
         return simpleJson;
      }

      @Override
      protected void onPostExecute(JSONObject jsonObject) {
         super.onPostExecute(jsonObject);
         // The dialog is dismissed only while the activity is not finishing, and a dismiss failure
         // is just logged.
         if (dialog != null && !activity.isFinishing()) {
            try {
               dialog.dismiss();
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
         // Editing opens only for a 200 with a non-empty body. The extras carry the ad type, the
         // ad id, the edit title and the full ad JSON as a string.
         if (jsonObject != null && client.responseCode == 200 && jsonObject.length() > 0) {
            try {
               Intent intent = new Intent(OwnAdsAdapter.this.activity, AdNewPostActivity.class);
               intent.putExtra("adTypeToPost", bean.make);
               intent.putExtra("adId", "" + bean.model);
               intent.putExtra("mytitle", OwnAdsAdapter.this.activity.getString(R.string.editAdTitle));
               intent.putExtra("fullSketchObj", jsonObject + "");
               OwnAdsAdapter.this.activity.startActivity(intent);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         } else {
            Toast.makeText(activity, activity.getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Shows a message with a single OK button; the title comes from the taltanix string resource.
    */
   public void showErrorDialog(String msg) {
      SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
      builder.message(msg);
      builder.title(activity.getResources().getString(R.string.taltanix));
      builder.positiveAction(activity.getResources().getString(R.string.ok));
      final Dialog mydialog = builder.build(activity);
      mydialog.positiveActionClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Virhe Right", "");

            mydialog.dismiss();

         }
      });

      mydialog.show();
   }

   /**
    * Shows the success message on two text views, with buttons chosen by request code; it stores
    * the dialog in the shared field.
    */
   public void showSuccessDialog(String msg, int requesCode) {

      Dialog.Builder builder = Utility.createSimpleDialogBuilder();

      LayoutInflater inflater = activity.getLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.dialog_marksuccess, null);

      TextView TVMSG1 = (TextView) dialogLayout.findViewById(R.id.tvsuccessmsg1);
      TextView TVMSG2 = (TextView) dialogLayout.findViewById(R.id.tvsuccessmsg2);

      // The message holds up to two lines separated by "##"
      String[] text = msg.split("##");

      // For example, "Done##Next" fills both views with "Done" and "Next"; a message without "##"
      // fills only the first, and the second keeps its layout text.
      TVMSG1.setText(text[0]);

      if (text.length > 1) {
         TVMSG2.setText(text[1]);
      }

      // Delete and remove-sale get a single OK button. Sold gets only the negative button, whose
      // handler leads on to posting a new ad.
      if (requesCode == deleteRequestCode || requesCode == removeSaleRequestCode) {
         builder.positiveAction(activity.getResources().getString(R.string.ok));

      } else {
         builder.negativeAction(activity.getResources().getString(R.string.promodialogcancel));

      }

      dialog = builder.build(activity);
      dialog.contentView(dialogLayout);
      dialog.getWindow().setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      dialog.positiveActionClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            dialog.dismiss();
            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Arvio onnistuu ok", "");
         }
      });
      dialog.negativeActionClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            // Users whose type is not "dealer" open Activity_first_adpost_view; dealers instead
            // fetch the sketch named "sketch-" plus their uuid through SketchOperation.
            if (!Utility.getUserType().equalsIgnoreCase("dealer")) {
               activity.startActivity(new Intent(activity, Activity_first_adpost_view.class));
            } else {
               new SketchOperation(activity).fetchSketch("sketch-" + Utility.getUuid());
            }

            dialog.dismiss();

            MyApplication.showFirebaseEventsTypes("Omat ilmoitukset", "Arvio peruuttaa ponnahdusikkuna", "");
         }
      });

      dialog.show();
   }

}
