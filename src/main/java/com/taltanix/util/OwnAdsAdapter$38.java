/*
 * Click handler that opens the row's ad page in a browser through Utility.openUrlInBrowser, or
 * shows the no_internet toast when no network is available.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.CarObjBean;
import com.garvolix.taltanix.R;

class OwnAdsAdapter$38 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;

    public OwnAdsAdapter$38(OwnAdsAdapter ownAdsAdapter, CarObjBean carObjBean) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
    }

    @Override
    public final void onClick(View view) {
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            // No separator is added before the literal path, e.g. model "123" yields accountUrl
            // followed directly by "fiksut-kaupat/car/123".
            String url = Url.accountUrl + "fiksut-kaupat/car/" + this.carObj.model;
            Utility.openUrlInBrowser(this.adapter.activity, url);
        }
        else {
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
