/*
 * Shows one ad full screen by placing a CarPager fragment, built from the "fullAdId" intent extra,
 * into R.id.carframe. Back navigation plays a slide animation before finishing.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.taltanix.models.CarObjBean;
import com.taltanix.util.BaseFragmentActivity;
import com.garvolix.taltanix.R;

public class CarAdView extends BaseFragmentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to take effect. It is applied only
        // when the ad id extra is present.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("fullAdId") != null) {
            setTheme(R.style.MyActivityTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caradviewsingle_layout);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The same animation is used for the enter and exit transitions, then the activity
                // finishes.
                overridePendingTransition(R.anim.anim_actdown, R.anim.anim_actdown);
                CarAdView.this.finish();
            }
        });
        // Without the extra, the bean keeps its default model value and CarPager receives it
        // unchanged.
        CarObjBean carAd = new CarObjBean();
        Intent i = getIntent();
        if (i != null && i.getExtras() != null && i.getExtras().get("fullAdId") != null) {
            carAd.model = i.getExtras().getString("fullAdId");
        }
        // The values 0 and 1 are passed to CarPager.newInstance as they stand.
        CarPager newFragment = CarPager.newInstance(carAd, 0, 1);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        //add the fragment
        supportFragmentManager.beginTransaction().add(R.id.carframe, newFragment).commit();
    }
}
