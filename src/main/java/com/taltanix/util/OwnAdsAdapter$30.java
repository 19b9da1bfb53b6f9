/*
 * Mark-not-for-sale handler that builds a MarkAdInfo for the clicked row and shows the
 * not-for-sale dialog. The dialog holds a removal message and an HTML summary of the car. The
 * message comes from the hosting OwnAdActivity when that text is non-blank, and from a built-in
 * fallback otherwise. The dialog is stored in adapter.dialog. OwnAdsAdapter$11 starts the
 * notForRentRequestCode action with this info, and OwnAdsAdapter$12 dismisses it.
 */
package com.taltanix.util;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taltanix.main.OwnAdActivity;
import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

class OwnAdsAdapter$30 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean car;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$30(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter adapter) {
        this.adapter = adapter;
        this.car = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public void onClick(View view) {
        MarkAdInfo info = new MarkAdInfo();

        info.adId = car.model;
        info.position = holder.position;
        int lvlmrg = OwnAdsAdapter.EMPTY_ROW_FLAG;
        // The bean's fields are reused for the summary: currency plus description form the make
        // and model, shortDescription gives the year, and color gives the registration.
        String makemodel = car.currency + " " + car.description;
        String yearInfo = car.shortDescription;
        String regno = car.color;

        Dialog.Builder builderb = Utility.createSimpleDialogBuilder();
        Activity activity = adapter.activity;
        // The cast requires the adapter's activity to be an OwnAdActivity.
        OwnAdActivity ownAdActivity = (OwnAdActivity) activity;

        String dlgmsg;

        // Trimming makes a whitespace-only message count as absent, so the fallback is used.
        if (ownAdActivity.removeNotificationPrice.trim().length() > 0) {
            dlgmsg = ownAdActivity.removeNotificationPrice;
        } else {
            dlgmsg = "Ilmoituksesi ei enää näy ostajille, kun poistat sen myynnistä. Voit laittaa ilmoituksesi takaisin myytäväksi lähettämällä tekstiviestin Uusi 110011, jossa numero 110011 tarkoittaa Nettiauton ilmoitus ID:tä. numeroon 16303. Palvelu maksaa ... euroa ja se veloitetaan puhelinlaskussasi.";
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View locallayout = inflater.inflate(R.layout.dialog_marknotforsale, null);

        info.adText = "removed";
        ((TextView) locallayout.findViewById(R.id.tvRmSalePriceMsg)).setText(dlgmsg);

        android.widget.TextView ttlcc = locallayout.findViewById(R.id.tvmkmdl);

        String carInfo = "";

        // Registration and year lines are added only when non-blank. For example, an empty
        // registration and year leave just the make and model line, while all three give three
        // lines joined by br tags.
        if (regno.trim().length() > 0) {
            carInfo += "Rek.nro <b>" + regno + "</b>" + "<br>";
        }

        // Trimming removes the stray space when currency or description is empty.
        carInfo += "Merkki & Malli <b>" + makemodel.trim() + "</b>";

        if (yearInfo.trim().length() > 0) {
            carInfo += "<br>Vuosi <b>" + yearInfo + "</b>";
        }

        // Html.fromHtml turns the b and br tags into bold text and line breaks.
        ttlcc.setText(Html.fromHtml(carInfo));

        info.note = activity.getResources().getString(R.string.lbl_notforsale);

        // Builder fields: content view, title, positive and negative action texts
        builderb.c = locallayout;
        builderb.d = activity.getResources().getString(R.string.lbl_ttlnotforsale);
        builderb.e = activity.getResources().getString(R.string.tallenna);
        builderb.f = activity.getResources().getString(R.string.cancel);

        // Replacing adapter.dialog lets OwnAdsAdapter$11 and OwnAdsAdapter$12 close this dialog
        // through the shared field.
        adapter.dialog = builderb.build(activity);

        adapter.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        adapter.dialog.n(new OwnAdsAdapter$11(adapter, info));

        adapter.dialog.k(new OwnAdsAdapter$12(adapter));

        adapter.dialog.show();
    }
}
