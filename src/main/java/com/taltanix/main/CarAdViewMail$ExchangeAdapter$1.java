/*
 * A View.OnClickListener that holds no state and whose handler has no effect.
 */
package com.taltanix.main;

import android.view.View;

class CarAdViewMail$ExchangeAdapter$1 implements View.OnClickListener {

    // Clicks are intentionally ignored
    @Override
    public final void onClick(View view) {
    }

    public CarAdViewMail$ExchangeAdapter$1() {
    }
}
