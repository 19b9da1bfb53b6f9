/*
 * Click listener that cancels turning the exchange switch off: it sets the switch back on and
 * closes the dialog.
 */
package com.taltanix.main;

import android.view.View;

import com.rey.material.app.Dialog;
import com.rey.material.widget.Switch;

class AdNewPostActivity$73 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final Switch exchangeSwitch;
    public final Dialog dialog;

    public AdNewPostActivity$73(AdNewPostActivity activity, Switch exchangeSwitch, Dialog dialog) {
        this.activity = activity;
        this.exchangeSwitch = exchangeSwitch;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Restore the switch without triggering its listener
        this.exchangeSwitch.setOnCheckedChangeListener(null);
        this.exchangeSwitch.setChecked(true);
        // The activity's adExchangeListener field is reattached, so later toggles reach the same
        // handler again.
        this.exchangeSwitch.setOnCheckedChangeListener(this.activity.adExchangeListener);
        this.dialog.dismiss();
    }
}
