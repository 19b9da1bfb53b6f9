/*
 * Click handler that submits the chosen action: with a network it dismisses adapter.dialog and
 * starts AsyncActionOnMyAd with adapter.selectedPosition and info; without one it shows the
 * no_internet toast and leaves the dialog open for another try.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;

class OwnAdsAdapter$9 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final MarkAdInfo info;

    public OwnAdsAdapter$9(OwnAdsAdapter ownAdsAdapter, MarkAdInfo markAdInfo) {
        this.adapter = ownAdsAdapter;
        this.info = markAdInfo;
    }

    @Override
    public final void onClick(View view) {
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            this.adapter.dialog.dismiss();
            this.adapter.new AsyncActionOnMyAd(this.adapter.selectedPosition, this.info).execute(new String[0]);
        }
        else {
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
