/*
 * Click handler that opens the mark-not-for-rent dialog for one ad row. It inflates
 * dialog_marknotforrent and fills a MarkAdInfo with the ad id, position, adText "sold" and a note
 * from lbl_mark_notforrent. It then builds the dialog, stores it in adapter.dialog, and passes
 * OwnAdsAdapter$13 (which receives that info) and OwnAdsAdapter$14 to it.
 */
package com.taltanix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

class OwnAdsAdapter$36 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$36(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter ownAdsAdapter) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public final void onClick(View view) {
        final MarkAdInfo info = new MarkAdInfo();
        info.adId = this.carObj.model;
        info.position = this.holder.position;
        int emptyRowFlag = OwnAdsAdapter.EMPTY_ROW_FLAG;
        Dialog.Builder builderDialog = Utility.createSimpleDialogBuilder();
        LayoutInflater layoutInflator = this.adapter.activity.getLayoutInflater();
        View promoDialogView = layoutInflator.inflate(R.layout.dialog_marknotforrent, null);
        // This dialog offers no radio choice, so adText is fixed to "sold" here and nothing else
        // in this handler changes it.
        info.adText = "sold";
        ((TextView) promoDialogView.findViewById(R.id.tvmkmdl)).setVisibility(8);
        info.note = this.adapter.activity.getResources().getString(R.string.lbl_mark_notforrent);
        builderDialog.c = promoDialogView;
        builderDialog.d = this.adapter.activity.getResources().getString(R.string.lbl_mark_notforrent);
        builderDialog.e = this.adapter.activity.getResources().getString(R.string.tallenna);
        builderDialog.f = this.adapter.activity.getResources().getString(R.string.cancel);
        this.adapter.dialog = builderDialog.build(this.adapter.activity);
        this.adapter.dialog.getWindow().setSoftInputMode(32);
        // Unlike the hold dialog, this handler does not touch adapter.selectedPosition before
        // handing info to OwnAdsAdapter$13.
        this.adapter.dialog.n(new OwnAdsAdapter$13(this.adapter, info));
        this.adapter.dialog.k(new OwnAdsAdapter$14(this.adapter));
        this.adapter.dialog.show();
    }
}
