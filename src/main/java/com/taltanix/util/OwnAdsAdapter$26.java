/*
 * Row click listener that asks the adapter's fragment to open the ad at the holder's position. The
 * position is read when the click happens, not when the listener is created.
 */
package com.taltanix.util;

import android.view.View;

class OwnAdsAdapter$26 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$26(OwnAdsAdapter adapter, OwnAdsAdapter.viewholder viewholder) {
        this.adapter = adapter;
        this.holder = viewholder;
    }

    @Override
    public void onClick(View view) {
        adapter.fragment.openAd(adapter.activity, holder.position);
    }
}
