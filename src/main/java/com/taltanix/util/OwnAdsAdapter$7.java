/*
 * Click handler that dismisses whichever dialog adapter.dialog holds at click time, which is the
 * last one stored there.
 */
package com.taltanix.util;

import android.view.View;

class OwnAdsAdapter$7 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;

    public OwnAdsAdapter$7(OwnAdsAdapter ownAdsAdapter) {
        this.adapter = ownAdsAdapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.dialog.dismiss();
    }
}
