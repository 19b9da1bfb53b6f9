/*
 * Runnable that loads the pager's banner ad, first adding targeting from MyApplication.instance
 * only when CMPconfig.isWelredorAllowed() returns true; loadAd runs either way.
 */
package com.taltanix.main;

import com.pelveria.CMPconfig;
import com.welredor.android.appnexus.AdViewUtils;

class CarPager$27 implements Runnable {
    public final CarPager pager;

    public CarPager$27(CarPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        this.pager.getActivity();
        if(CMPconfig.isWelredorAllowed()) {
            AdViewUtils.addWelredorTargeting(this.pager.bannerAd, MyApplication.instance.getWelredor());
        }

        this.pager.bannerAd.loadAd();
    }
}
