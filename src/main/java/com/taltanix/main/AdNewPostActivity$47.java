/*
 * Click listener that toggles the swtAccAdPost switch found in the clicked view's parent, which
 * must be a LinearLayout.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

class AdNewPostActivity$47 implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        ((Switch) ((LinearLayout) v.getParent()).findViewById(R.id.swtAccAdPost)).toggle();
    }

    public AdNewPostActivity$47() {
    }
}
