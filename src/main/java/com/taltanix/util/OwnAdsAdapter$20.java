/*
 * Delete confirmation handler. When the network is up, it closes its own dialog and starts
 * AsyncActionOnMyAd with deleteRequestCode and the captured MarkAdInfo. When offline, it leaves
 * the dialog open and shows a no-internet toast.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

class OwnAdsAdapter$20 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final Dialog dialog;
    public final MarkAdInfo info;

    public OwnAdsAdapter$20(OwnAdsAdapter adapter, Dialog dialog, MarkAdInfo markAdInfo) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.info = markAdInfo;
    }

    @Override
    public void onClick(View v) {
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            // Closes the dialog given to the constructor, which need not be the one currently
            // stored in adapter.dialog.
            dialog.dismiss();
            adapter.new AsyncActionOnMyAd(adapter.deleteRequestCode, info).execute(new String[0]);
            return;
        }
        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }
}
