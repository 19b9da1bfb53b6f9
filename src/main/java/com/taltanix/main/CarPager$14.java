/*
 * Reacts to the allow-offer switch changing. When the network is up it boxes the new checked state
 * and runs CarPager$36 with it on a new thread, keeping that work off the UI thread. Otherwise it
 * shows a short no-internet toast.
 */
package com.taltanix.main;

import android.app.Activity;
import android.widget.Toast;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Switch;

class CarPager$14 implements Switch.OnCheckedChangeListener {
    public final CarPager pager;
    public final Activity activity;

    public CarPager$14(CarPager pager, Activity activity) {
        this.pager = pager;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(Switch view, boolean checked) {
        if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
            // Without a network the switch still keeps its new position, because nothing here
            // reverts it.
            Boolean allowOffer = Boolean.valueOf(checked);
            (new Thread((ThreadGroup)null, new CarPager$36(this.activity, allowOffer))).start();
        } else {
            Activity context = this.activity;
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, context.getString(R.string.no_internet), 0).show();
        }

    }
}
