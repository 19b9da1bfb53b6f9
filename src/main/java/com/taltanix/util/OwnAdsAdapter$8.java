/*
 * Checked-change listener for the two radio buttons of the mark-on-hold dialog that
 * OwnAdsAdapter$35 builds. It keeps them exclusive. The first button sets expiredRequestCode with
 * adText "onhold" and shows the details view; any other state sets removeSaleRequestCode with
 * adText "removed" and hides it.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

class OwnAdsAdapter$8 implements CompoundButton.OnCheckedChangeListener {
    public final OwnAdsAdapter adapter;
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final MarkAdInfo info;
    public final TextView descriptionView;
    public final TextView detailsView;

    public OwnAdsAdapter$8(OwnAdsAdapter ownAdsAdapter, RadioButton radioButton, RadioButton radioButton2, MarkAdInfo markAdInfo, TextView textView, TextView textView2) {
        this.adapter = ownAdsAdapter;
        this.firstButton = radioButton;
        this.secondButton = radioButton2;
        this.info = markAdInfo;
        this.descriptionView = textView;
        this.detailsView = textView2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Keep the two radio buttons mutually exclusive
        if(isChecked) {
            // Unchecking the other button can re-enter this method with isChecked false, which
            // skips this block and only reruns the branch below.
            this.firstButton.setChecked(this.firstButton == button);
            this.secondButton.setChecked(this.secondButton == button);
        }

        // selectedPosition and the description text are rewritten on each call, so OwnAdsAdapter$9
        // reads whatever the last call set.
        if(this.firstButton.isChecked()) {
            this.adapter.selectedPosition = this.adapter.expiredRequestCode;
            this.info.adText = "onhold";
            this.descriptionView.setText(this.adapter.activity.getResources().getString(R.string.dlgmarkholddsc));
            this.detailsView.setVisibility(View.VISIBLE);
        }
        else {
            this.adapter.selectedPosition = this.adapter.removeSaleRequestCode;
            this.info.adText = "removed";
            this.descriptionView.setText(this.adapter.activity.getResources().getString(R.string.optmovetoexpiredesc));
            this.detailsView.setVisibility(View.GONE);
        }
    }
}
