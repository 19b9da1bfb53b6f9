/*
 * Confirm handler for an ad action dialog. When the network is up, it closes the adapter's shared
 * dialog and starts AsyncActionOnMyAd with notForRentRequestCode and the captured MarkAdInfo. When
 * offline, it leaves the dialog open and shows a no-internet toast.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;

class OwnAdsAdapter$11 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final MarkAdInfo info;

    public OwnAdsAdapter$11(OwnAdsAdapter adapter, MarkAdInfo markAdInfo) {
        this.adapter = adapter;
        this.info = markAdInfo;
    }

    @Override
    public void onClick(View v) {
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            adapter.dialog.dismiss();
            adapter.new AsyncActionOnMyAd(adapter.notForRentRequestCode, info).execute(new String[0]);
            // Returning here keeps the offline toast from also appearing once the request has
            // started.
            return;
        }
        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }
}
