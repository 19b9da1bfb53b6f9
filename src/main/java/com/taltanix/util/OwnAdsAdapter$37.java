/*
 * Click handler that fetches one ad's info from the server when a network is available, running
 * the adapter's inner GetAdInfoFromServer with the activity and the row's car object; otherwise it
 * shows the no_internet toast.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.taltanix.models.CarObjBean;
import com.garvolix.taltanix.R;

class OwnAdsAdapter$37 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;

    public OwnAdsAdapter$37(OwnAdsAdapter ownAdsAdapter, CarObjBean carObjBean) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
    }

    @Override
    public final void onClick(View view) {
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            this.adapter.new GetAdInfoFromServer(this.adapter.activity, this.carObj).execute(new Void[0]);
        }
        else {
            Toast.makeText(this.adapter.activity, this.adapter.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
