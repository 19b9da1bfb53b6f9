/*
 * Toggles the wrapped Switch when the view this listener is attached to is tapped; when the switch
 * is disabled, the tap does nothing.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.widget.Switch;

class AdNewPostActivity$41 implements View.OnClickListener {
    public final Switch switchView;

    public AdNewPostActivity$41(Switch switchView) {
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View view) {
        Switch switchView = this.switchView;
        if (switchView.isEnabled()) {
            switchView.toggle();
        }
    }
}
