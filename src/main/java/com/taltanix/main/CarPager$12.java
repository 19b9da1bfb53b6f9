/*
 * Click handler for the confirm button of the add-to-favourites prompt. With a network connection
 * it hands the captured MarkAdInfo to CarPager.addToFavorites and then closes askFavDialog.
 * Without one it leaves the dialog open and shows a short no-internet toast, so the user can tap
 * again.
 */
package com.taltanix.main;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.taltanix.models.MarkAdInfo;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;

class CarPager$12 implements View.OnClickListener {
    public final CarPager pager;
    public final Activity activity;
    public final MarkAdInfo ad;

    public CarPager$12(CarPager pager, Activity activity, MarkAdInfo ad) {
        this.pager = pager;
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public final void onClick(View view) {
        boolean networkAvailable = InternetConnectionChangeReceiver.isNetworkAvailable();
        // 0 equals Toast.LENGTH_SHORT, the duration used for the toast below.
        byte duration = 0;
        if(networkAvailable) {
            this.pager.addToFavorites(this.ad);
            this.pager.askFavDialog.dismiss();
        } else {
            Activity context = this.activity;
            Toast.makeText(context, context.getString(R.string.no_internet), duration).show();
        }

    }
}
