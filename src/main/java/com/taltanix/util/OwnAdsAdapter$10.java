/*
 * Click listener that closes whichever dialog the adapter currently holds in its shared dialog
 * field.
 */
package com.taltanix.util;

import android.view.View;

class OwnAdsAdapter$10 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;

    public OwnAdsAdapter$10(OwnAdsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.dismiss();
    }
}
