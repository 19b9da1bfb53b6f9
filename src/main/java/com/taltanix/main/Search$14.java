package com.taltanix.main;

import android.view.View;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

import org.json.JSONException;

class Search$14 implements Switch.OnCheckedChangeListener {
   public final Search search;

   public Search$14(Search search) {
      this.search = search;
   }

   /**
    * The search parameter is written from withBrakesSwitch before the label and clear-text
    * visibility are updated, and the count refreshes either way.
    */
   @Override
   public final void onCheckedChanged(Switch view, boolean checked) {
      try {
         this.search.searchParams.put("towWeightWithBrakes", this.search.withBrakesSwitch.isChecked());
         if(checked) {
            this.search.clearedFilters.put("towWeightWithBrakes", this.search.getResources().getString(R.string.Jarrullinen));
            this.search.clearText.setVisibility(View.VISIBLE);
         } else {
            this.search.clearedFilters.put("towWeightWithBrakes", "");
            // INVISIBLE rather than GONE keeps clearText's layout space.
            this.search.clearText.setVisibility(View.INVISIBLE);
         }

         this.search.runSearchCounter();
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }
}
