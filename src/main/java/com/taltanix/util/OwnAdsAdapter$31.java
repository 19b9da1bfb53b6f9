/*
 * Click handler that opens the ad activation dialog for one row of OwnAdsAdapter. It inflates
 * dialog_activate and fills its description and button text from fields of the hosting
 * OwnAdActivity. It then builds the dialog through Utility.createSimpleDialogBuilder and stores it
 * in the adapter's shared dialog field, where other handlers such as OwnAdsAdapter$7 reach it to
 * dismiss it.
 */
package com.taltanix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltanix.main.OwnAdActivity;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

class OwnAdsAdapter$31 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$31(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter ownAdsAdapter) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public final void onClick(View view) {
        final MarkAdInfo info = new MarkAdInfo();
        info.adId = this.carObj.model;
        info.position = this.holder.position;
        String note = this.adapter.searchText;
        Dialog.Builder builderDialog = Utility.createSimpleDialogBuilder();
        LayoutInflater layoutInflator = this.adapter.activity.getLayoutInflater();
        View promoDialogView = layoutInflator.inflate(R.layout.dialog_activate, null);
        TextView tvDesc = (com.rey.material.widget.TextView) promoDialogView.findViewById(R.id.tvActiveAdsDesc);
        // The activity is cast to OwnAdActivity here and again for the button text, so this
        // handler only works when the adapter is hosted by that activity; any other activity
        // throws ClassCastException.
        tvDesc.setText(((OwnAdActivity) this.adapter.activity).activationDescription);
        Button btnActivate = promoDialogView.findViewById(R.id.btnDlgAct);
        btnActivate.setText(((OwnAdActivity) this.adapter.activity).activationButton);
        btnActivate.setOnClickListener(new OwnAdsAdapter$17(this.adapter));
        info.note = this.adapter.activity.getResources().getString(R.string.lbl_activateAd);
        builderDialog.c = promoDialogView;
        builderDialog.d = this.adapter.activity.getResources().getString(R.string.lbl_activateAd);
        builderDialog.f = this.adapter.activity.getResources().getString(R.string.promodialogcancel);
        // Overwrites adapter.dialog and drops the reference to any earlier dialog, so listeners
        // that dismiss through the adapter then act on this one.
        this.adapter.dialog = builderDialog.build(this.adapter.activity);
        this.adapter.dialog.getWindow().setSoftInputMode(32);
        this.adapter.dialog.k(new OwnAdsAdapter$18(this.adapter));
        this.adapter.dialog.show();
    }
}
