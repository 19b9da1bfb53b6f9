/*
 * Checked-change listener shared by two radio buttons in a two-choice dialog. It keeps the pair
 * exclusive and maps the checked button onto the adapter and the MarkAdInfo. The first button
 * selects soldRequestCode with adText "sold" and shows the sold details layout; any other state
 * selects removeSaleRequestCode with adText "removed" and hides that layout.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

class OwnAdsAdapter$4 implements CompoundButton.OnCheckedChangeListener {
    public final OwnAdsAdapter adapter;
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final MarkAdInfo info;
    public final TextView descriptionView;
    public final LinearLayout soldDetailsLayout;

    public OwnAdsAdapter$4(OwnAdsAdapter ownAdsAdapter, RadioButton radioButton, RadioButton radioButton2, MarkAdInfo markAdInfo, TextView textView, LinearLayout linearLayout) {
        this.adapter = ownAdsAdapter;
        this.firstButton = radioButton;
        this.secondButton = radioButton2;
        this.info = markAdInfo;
        this.descriptionView = textView;
        this.soldDetailsLayout = linearLayout;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Keep the two radio buttons mutually exclusive
        if(isChecked) {
            // A button stays checked only if it is the one just checked; unchecking the other
            // button may call back here with isChecked false, which skips this block.
            this.firstButton.setChecked(this.firstButton == button);
            this.secondButton.setChecked(this.secondButton == button);
        }

        // If neither button is checked, the else branch runs, so removal is the fallback.
        if(this.firstButton.isChecked()) {
            this.adapter.selectedPosition = this.adapter.soldRequestCode;
            this.info.adText = "sold";
            // An ad type filter of "D", in any letter case, picks the dlgmarksolddescD text.
            if(this.adapter.adTypeFilter.equalsIgnoreCase("D")) {
                this.descriptionView.setText(this.adapter.activity.getResources().getString(R.string.dlgmarksolddescD));
            }
            else {
                this.descriptionView.setText(this.adapter.activity.getResources().getString(R.string.dlgmarksolddesc));
            }

            this.soldDetailsLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.adapter.selectedPosition = this.adapter.removeSaleRequestCode;
            this.info.adText = "removed";
            this.descriptionView.setText(this.adapter.activity.getResources().getString(R.string.optmovetoexpiredesc));
            this.soldDetailsLayout.setVisibility(View.GONE);
        }
    }
}
