/*
 * Checked-change listener that keeps two radio buttons exclusive and records the choice in
 * info.selected: false when the first button is checked, true otherwise, including when neither is
 * checked.
 */
package com.taltanix.util;

import android.widget.CompoundButton;

import com.taltanix.models.MarkAdInfo;
import com.rey.material.widget.RadioButton;

class OwnAdsAdapter$5 implements CompoundButton.OnCheckedChangeListener {
    public final RadioButton firstButton;
    public final RadioButton secondButton;
    public final MarkAdInfo info;

    public OwnAdsAdapter$5(RadioButton radioButton, RadioButton radioButton2, MarkAdInfo markAdInfo) {
        this.firstButton = radioButton;
        this.secondButton = radioButton2;
        this.info = markAdInfo;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Keep the two radio buttons mutually exclusive
        if(isChecked) {
            // E.g. checking the second button sets the first to false and the second to true, and
            // the state check below then sets selected to true.
            this.firstButton.setChecked(this.firstButton == button);
            this.secondButton.setChecked(this.secondButton == button);
        }

        if(this.firstButton.isChecked()) {
            this.info.selected = false;
        }
        else {
            this.info.selected = true;
        }
    }
}
