/*
 * Promote button handler. When online, it opens a promotion page in the browser, using the car's
 * model field as the id_ad query value. When offline, it shows a no-internet toast.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.CarObjBean;
import com.garvolix.taltanix.R;

class OwnAdsAdapter$27 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean car;

    public OwnAdsAdapter$27(OwnAdsAdapter adapter, CarObjBean carObjBean) {
        this.adapter = adapter;
        this.car = carObjBean;
    }

    @Override
    public void onClick(View v) {
        try {
            if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                // For example, a model value of 123 gives webBaseUrl followed by
                // app-promotion?id_ad=123.
                String promotebtnurl = Url.webBaseUrl + "app-promotion?id_ad=" + car.model;
                Utility.openUrlInBrowser(adapter.activity, promotebtnurl);
            } else {
                Toast.makeText(adapter.activity, adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from building or opening the URL is only printed, and the user sees
            // nothing.
            e.printStackTrace();
        }
    }
}
