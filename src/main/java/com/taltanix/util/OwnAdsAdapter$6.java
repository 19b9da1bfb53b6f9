/*
 * Click handler for a save button that copies the entered price into info.adImageUrl and checks a
 * required-price rule. When a network is available it dismisses adapter.dialog and starts
 * AsyncActionOnMyAd with adapter.selectedPosition and the info.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.widget.EditText;

class OwnAdsAdapter$6 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final EditText priceEditText;
    public final MarkAdInfo info;

    public OwnAdsAdapter$6(OwnAdsAdapter ownAdsAdapter, EditText editText, MarkAdInfo markAdInfo) {
        this.adapter = ownAdsAdapter;
        this.priceEditText = editText;
        this.info = markAdInfo;
    }

    @Override
    public final void onClick(View view) {
        String price = this.priceEditText.getText().toString();
        this.info.adImageUrl = price;
        // A blank price is rejected only when the filter is "D", adText is "sold" and
        // statisticsJson has "FB"; in that case the toast shows and the dialog stays open, while
        // in every other case an empty price passes.
        if(this.adapter.adTypeFilter.equalsIgnoreCase("D") && this.info.adText.equalsIgnoreCase("sold") && this.adapter.statisticsJson.has("FB")) {
            if(price.trim().length() > 0) {
                this.info.adImageUrl = price;
            }
            else {
                Toast.makeText(this.adapter.activity, this.adapter.activity.getResources().getString(R.string.err_dlrsldprice), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            this.adapter.dialog.dismiss();
            this.adapter.new AsyncActionOnMyAd(this.adapter.selectedPosition, this.info).execute(new String[0]);
        }
        else {
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
