/*
 * Click listener whose onClick throws a NullPointerException whenever it runs.
 */
package com.taltanix.util;

import android.view.View;

class OwnAdsAdapter$2 implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        throw null;
    }
}
