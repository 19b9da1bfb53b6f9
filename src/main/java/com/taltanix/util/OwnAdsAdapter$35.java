/*
 * Click handler that opens the mark-on-hold dialog for one ad row. It prepares a MarkAdInfo that
 * defaults to the hold action and inflates dialog_markhold. It wires the dialog's two radio
 * buttons to a single OwnAdsAdapter$8 listener, which switches adText and adapter.selectedPosition
 * between hold and removal. The row's color, title and model year are shown as HTML. The built
 * dialog is stored in adapter.dialog, and OwnAdsAdapter$9 is given to it with the same info, so it
 * reads selectedPosition to start AsyncActionOnMyAd.
 */
package com.taltanix.util;

import android.app.Activity;
import android.support.v4.media.a_2;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.RadioButton;

class OwnAdsAdapter$35 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean carObj;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$35(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter ownAdsAdapter) {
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
        String title = this.carObj.currency + " " + this.carObj.description;
        String modelYear = this.carObj.modelYear;
        String color = this.carObj.color;
        int emptyRowFlag = OwnAdsAdapter.EMPTY_ROW_FLAG;
        Dialog.Builder builderDialog = Utility.createSimpleDialogBuilder();
        Activity activity = this.adapter.activity;
        View markHoldView = activity.getLayoutInflater().inflate(R.layout.dialog_markhold, null);
        TextView tvMsgHold = (TextView) markHoldView.findViewById(R.id.tvMsgHold);
        tvMsgHold.setText(activity.getResources().getString(R.string.dlgmarkholddsc));
        // These defaults match the first-button branch of OwnAdsAdapter$8, so saving without
        // touching the radios still sends the hold action with expiredRequestCode.
        info.adText = "onhold";
        this.adapter.selectedPosition = this.adapter.expiredRequestCode;
        RadioButton rbMarkHold = (RadioButton) markHoldView.findViewById(R.id.rb_mrkhold);
        RadioButton rbNotForSale = (RadioButton) markHoldView.findViewById(R.id.rb_odmrkntfrsl);
        TextView tvDetails = (TextView) markHoldView.findViewById(R.id.tvMkMdlYr);
        OwnAdsAdapter$8 checkedChangeListener = new OwnAdsAdapter$8(this.adapter, rbMarkHold, rbNotForSale, info, tvMsgHold, tvDetails);
        rbMarkHold.setOnCheckedChangeListener(checkedChangeListener);
        rbNotForSale.setOnCheckedChangeListener(checkedChangeListener);
        // The color segment is added only when color has non-blank text, e.g. "  " adds nothing;
        // the title is trimmed before use.
        String details = androidx.room.util.a_2.r(color.trim().length() > 0 ? a_2.j("Rek.nro <b>", color, "</b><br>") : "",
                "Merkki & Malli <b>", title.trim(), "</b>");
        // The year segment is likewise added only when modelYear is non-blank, and Html.fromHtml
        // renders the <b> and <br> tags in the resulting text.
        tvDetails.setText(Html.fromHtml(modelYear.trim().length() > 0 ? androidx.room.util.a_2.r(details, "<br>Vuosi <b>", modelYear, "</b>")
                : details));
        builderDialog.c = markHoldView;
        builderDialog.d = activity.getResources().getString(R.string.lbl_ttlmarkhold);
        builderDialog.e = activity.getResources().getString(R.string.tallenna);
        builderDialog.f = activity.getResources().getString(R.string.cancel);
        Dialog dialog = builderDialog.build(activity);
        this.adapter.dialog = dialog;
        dialog.getWindow().setSoftInputMode(32);
        info.note = activity.getResources().getString(R.string.lbl_ttlmarkhold);
        // Info is the same object the radio listener changes, so OwnAdsAdapter$9 sends whatever
        // choice the listener set last.
        this.adapter.dialog.n(new OwnAdsAdapter$9(this.adapter, info));
        this.adapter.dialog.k(new OwnAdsAdapter$10(this.adapter));
        this.adapter.dialog.show();
    }
}
