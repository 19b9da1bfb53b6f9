/*
 * Click handler that gathers one row's ad id, position, ad url, title, model year and color and
 * passes them to OwnAdsAdapter.showMarkSaleDialog.
 */
package com.taltanix.util;

import android.view.View;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;

class OwnAdsAdapter$33 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$33(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter ownAdsAdapter) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public final void onClick(View view) {
        MarkAdInfo info = new MarkAdInfo();
        info.adId = this.carObj.model;
        info.position = this.holder.position;
        info.adUrl = this.carObj.make;
        // The title joins currency and description with a single space, e.g. "EUR" and "Volvo V70"
        // give "EUR Volvo V70"; an empty currency leaves a leading space.
        String title = this.carObj.currency + " " + this.carObj.description;
        String modelYear = this.carObj.modelYear;
        String color = this.carObj.color;
        OwnAdsAdapter.showMarkSaleDialog(this.adapter, title, modelYear, color, info);
    }
}
