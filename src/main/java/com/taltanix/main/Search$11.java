package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Clears every filter, restores the default filter view, then recounts results and closes the
 * dialog.
 */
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
         search.selectedFiltersLayout.setVisibility(8);
         search.noFiltersLayout.setVisibility(0);
         search.moreFilterView.setVisibility(8);
         search.extraFilterView.setVisibility(8);
         search.categoryFilterView.setVisibility(8);
         search.typeFilterView.setVisibility(8);
         search.subFilterView.setVisibility(8);
         search.detailFilterView.setVisibility(8);
         search.optionFilterView.setVisibility(8);
         search.specFilterView.setVisibility(8);
         search.defaultFilterView.setVisibility(0);
         search.defaultFilterLabel.setVisibility(0);
         search.resetSection("llTechnicalInformation", search.technicalInformationLayout);
         search.resetSection("llFirstSection", search.firstSectionLayout);
         search.resetSection("llvari", search.colorLayout);
         search.searchParams = new JSONObject();
         search.searchParamsCopy = new JSONObject();
         search.searchParamsBackup = new JSONObject();
         // Has its own try so that malformed default-label JSON keeps the old clearedFilters while
         // the rest of the reset still finishes.
         try {
            search.clearedFilters = new JSONObject(search.defaultFilterLabelsJson);
         } catch (Exception e) {
            e.printStackTrace();
         }
         search.selectCategory("All");
         search.selectedItems = new ArrayList<>();
      } catch (Exception e) {
         e.printStackTrace();
      }
      // Sits outside the outer try, so the count refresh and dismissal still run if a reset step
      // throws.
      search.runSearchCounter();
      this.dialog.dismiss();
   }
}
