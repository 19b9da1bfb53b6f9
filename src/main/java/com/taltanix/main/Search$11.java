/*
 * Click handler that resets the owning Search's filters: it restores the basic layout, clears
 * three tag sections and the filter JSON objects, reapplies "All", reruns the search counter and
 * dismisses the confirmation dialog.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

import java.util.ArrayList;

import org.json.JSONObject;

class Search$11 implements View.OnClickListener {
   public final Search search;
   public final Dialog dialog;

   public Search$11(Search search, Dialog dialog) {
      this.search = search;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      Search search = this.search;
      try {
         // The battery, charging and range rows are hidden while engine size and consumption are
         // shown again.
         search.filterLayout.setVisibility(View.GONE);
         search.basicFilters.setVisibility(View.VISIBLE);
         search.modelLayout.setVisibility(View.GONE);
         search.batteryCapacityLayout.setVisibility(View.GONE);
         search.chargingTypeLayout.setVisibility(View.GONE);
         search.chargingPowerLayout.setVisibility(View.GONE);
         search.electricRangeLayout.setVisibility(View.GONE);
         search.maximumChargingPowerLayout.setVisibility(View.GONE);
         search.batteryGuaranteeMonthLayout.setVisibility(View.GONE);
         search.rlbatteryGuaranteeKmLayout.setVisibility(View.GONE);
         search.engineSizeLayout.setVisibility(View.VISIBLE);
         search.consumptionLayout.setVisibility(View.VISIBLE);
         search.clearSection("llTechnicalInformation", search.technicalInfoTagLayout);
         search.clearSection("llFirstSection", search.firstSectionTagLayout);
         search.clearSection("llvari", search.colorTagLayout);
         // New objects replace the old ones rather than being emptied in place, so any other
         // holder of the old references keeps the old filters.
         search.searchParams = new JSONObject();
         search.hiddenFilters = new JSONObject();
         search.englishParams = new JSONObject();
         try {
            // If defaultSearchJson fails to parse, the error is only logged and clearedFilters
            // keeps its previous contents.
            search.clearedFilters = new JSONObject(search.defaultSearchJson);
         } catch (Exception e) {
            e.printStackTrace();
         }
         search.applyAllFilter("All");
         search.allData = new ArrayList<>();
      } catch (Exception e) {
         e.printStackTrace();
      }
      search.runSearchCounter();
      this.dialog.dismiss();
   }
}
