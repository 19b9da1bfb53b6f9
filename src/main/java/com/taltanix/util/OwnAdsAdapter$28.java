/*
 * Row click handler. When online, it slides the hosting activity's ad pager in over the list,
 * opens it at the clicked row and records a select-item analytics event. When offline, it only
 * shows a no-internet toast. Each pager step casts the adapter's activity to OwnAdActivity, so the
 * adapter must be hosted by one.
 */
package com.taltanix.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.taltanix.main.MyApplication;
import com.taltanix.main.OwnAdActivity;
import com.taltanix.models.CarObjBean;
import com.garvolix.taltanix.R;

import java.util.ArrayList;

class OwnAdsAdapter$28 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final OwnAdsAdapter.viewholder holder;
    public final CarObjBean car;

    public OwnAdsAdapter$28(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter adapter) {
        this.adapter = adapter;
        this.holder = viewholder;
        this.car = carObjBean;
    }

    @Override
    public void onClick(View v) {
        Activity activity = adapter.activity;
        if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
            Utility.resetAddCounter();

            Animation animSlideUpIn = AnimationUtils.loadAnimation(activity, R.anim.anim_actup);
            // The slide-up runs for 300 ms. The following steps then raise the pager above its
            // siblings, animate it in, make it visible, jump to the clicked row's page, hide the
            // action bar and select that page.
            animSlideUpIn.setDuration(300);
            ((OwnAdActivity) activity).vifViewPager.bringToFront();
            ((OwnAdActivity) activity).vifViewPager.startAnimation(animSlideUpIn);
            ((OwnAdActivity) activity).vifViewPager.setVisibility(View.VISIBLE);
            ((OwnAdActivity) activity).vifViewPager.setCurrentItem(holder.position);
            ((OwnAdActivity) activity).getSupportActionBar().hide();
            ((OwnAdActivity) activity).selectCarPage(holder.position, true);

            ArrayList<CarObjBean> carObjBeanArrayList = new ArrayList<>();
            carObjBeanArrayList.add(car);
            // The tracked list holds only this car. The index passed is one-based, so the row at
            // position 0 is reported as 1.
            MyApplication.trackSelectItem(carObjBeanArrayList, "Omat ilmoitukset", holder.position + 1, "select_item");
        } else {
            Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
