/*
 * Click listener that toggles the R.id.swtedtbased switch inside the clicked view's parent, which
 * must be a LinearLayout or the cast throws.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.LinearLayout;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

class AdNewPostActivity$23 implements View.OnClickListener {

    @Override
    public void onClick(View view) {

        LinearLayout container = (LinearLayout) view.getParent();
        Switch switchView = container.findViewById(R.id.swtedtbased);
        switchView.toggle();
    }

    public AdNewPostActivity$23() {}
}
