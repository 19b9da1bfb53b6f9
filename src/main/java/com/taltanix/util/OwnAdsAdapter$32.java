/*
 * Click handler that asks the user to confirm removing one ad row. It packs the row's ad id (from
 * carObj.model), list position and ad url (from carObj.make) into a MarkAdInfo. It then shows a
 * SimpleDialog built from string resources and hands that info to OwnAdsAdapter$20.
 */
package com.taltanix.util;

import android.content.Context;
import android.view.View;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

class OwnAdsAdapter$32 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$32(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter ownAdsAdapter) {
        this.adapter = ownAdsAdapter;
        this.carObj = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public final void onClick(View view) {
        MarkAdInfo info = new MarkAdInfo();
        info.adId = this.carObj.model;
        // The position is read from the holder at click time, not when this listener was created.
        info.position = this.holder.position;
        info.adUrl = this.carObj.make;
        int emptyRowFlag = OwnAdsAdapter.EMPTY_ROW_FLAG;
        // Confirmation dialog before deleting the ad
        SimpleDialog.Builder builderDialog = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        Context context = this.adapter.activity;
        String question = context.getResources().getString(R.string.dlgdelAdQuest);
        builderDialog.i = 1;
        builderDialog.j = question;
        builderDialog.d = context.getResources().getString(R.string.taltanix);
        builderDialog.e = context.getResources().getString(R.string.ok);
        builderDialog.f = context.getResources().getString(R.string.cancel);
        // The dialog stays in a local variable and is passed straight to OwnAdsAdapter$19 and $20,
        // so unlike the other row dialogs it does not replace adapter.dialog.
        Dialog dialog = builderDialog.build(context);
        dialog.k(new OwnAdsAdapter$19(dialog));
        dialog.n(new OwnAdsAdapter$20(this.adapter, dialog, info));
        dialog.show();
    }
}
