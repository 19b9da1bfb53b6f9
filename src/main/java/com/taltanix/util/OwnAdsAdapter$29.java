/*
 * Mark-as-sold handler that builds a MarkAdInfo for the clicked row, inflates the mark-sold layout
 * and shapes it by ad type and tab filter before showing it. The switch listener, the radio
 * listeners and the listener registered through n all share this one MarkAdInfo, so choices made
 * in the dialog are written into the same object. The built dialog is stored in adapter.dialog,
 * which the shared dismiss listeners close.
 */
package com.taltanix.util;

import android.app.Activity;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltanix.models.CarObjBean;
import com.taltanix.models.MarkAdInfo;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

class OwnAdsAdapter$29 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;
    public final CarObjBean car;
    public final OwnAdsAdapter.viewholder holder;

    public OwnAdsAdapter$29(CarObjBean carObjBean, OwnAdsAdapter.viewholder viewholder, OwnAdsAdapter adapter) {
        this.adapter = adapter;
        this.car = carObjBean;
        this.holder = viewholder;
    }

    @Override
    public void onClick(View view) {
        MarkAdInfo info = new MarkAdInfo();

        // The ad id is taken from the car's model field, the same value the promote handler sends
        // as id_ad.
        info.adId = car.model;
        info.position = holder.position;
        int lvlmrg = OwnAdsAdapter.EMPTY_ROW_FLAG;
        Dialog.Builder builderb = Utility.createSimpleDialogBuilder();
        Activity activity = adapter.activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        View locallayout = inflater.inflate(R.layout.dialog_marksold, null);

        // Defaults before any input: the status text is sold, selected is true, and visible stays
        // false until the switch is turned on.
        info.adText = "sold";
        info.selected = true;
        info.visible = false;

        // selectedPosition receives soldRequestCode here, not a row index.
        adapter.selectedPosition = adapter.soldRequestCode;

        TextView tvUsrMsg = locallayout.findViewById(R.id.tvUsrMsg);
        LinearLayout secMarkSold = locallayout.findViewById(R.id.llsecmarksold);

        String adTypeFilter = adapter.adTypeFilter;
        // Type D gets its own description text; a null or any other filter gets the generic text.
        if (adTypeFilter != null && adTypeFilter.equalsIgnoreCase("D")) {
            tvUsrMsg.setText(activity.getResources().getString(R.string.dlgmarksolddescD));
        } else {
            tvUsrMsg.setText(activity.getResources().getString(R.string.dlgmarksolddesc));
        }

        Switch soldbyvene = locallayout.findViewById(R.id.sw_soldByVene);

        // The switch writes its checked state straight into info.visible.
        soldbyvene.setOnCheckedChangeListener(new OwnAdsAdapter$3(info));

        LinearLayout llRadiosOptDlrTyp = locallayout.findViewById(R.id.lloptdlrmrksld);
        LinearLayout llRadiosOpttyp = locallayout.findViewById(R.id.lloptdlrtypsell);

        // Only type D shows the status radios and the sale-type radios. Each pair shares a single
        // listener instance.
        if (adapter.adTypeFilter.equalsIgnoreCase("D")) {

            llRadiosOptDlrTyp.setVisibility(View.VISIBLE);
            llRadiosOpttyp.setVisibility(View.VISIBLE);

            RadioButton rb_mrksld = llRadiosOptDlrTyp.findViewById(R.id.rb_mrksld);
            RadioButton rb_mrkntfrsl = llRadiosOptDlrTyp.findViewById(R.id.rb_mrkntfrsl);

            // Besides both buttons and info, the status listener receives the message view and the
            // sold section, so it can reach them when the choice changes.
            OwnAdsAdapter$4 dlrStatusRbLsnr = new OwnAdsAdapter$4(adapter, rb_mrksld, rb_mrkntfrsl, info, tvUsrMsg, secMarkSold);

            rb_mrksld.setOnCheckedChangeListener(dlrStatusRbLsnr);
            rb_mrkntfrsl.setOnCheckedChangeListener(dlrStatusRbLsnr);

            RadioButton rb_drctSell = llRadiosOpttyp.findViewById(R.id.rb_drctsell);
            RadioButton rb_exch = llRadiosOpttyp.findViewById(R.id.rb_exchsl);

            OwnAdsAdapter$5 saleTypeRbLsnr = new OwnAdsAdapter$5(rb_drctSell, rb_exch, info);

            rb_drctSell.setOnCheckedChangeListener(saleTypeRbLsnr);
            rb_exch.setOnCheckedChangeListener(saleTypeRbLsnr);

            // On a tab whose filter contains expired, the status radios are hidden again while the
            // sale-type radios stay visible.
            if(adapter.tabStatusFilter.contains("expired")){
                llRadiosOptDlrTyp.setVisibility(View.GONE);
            }
        } else {
            llRadiosOptDlrTyp.setVisibility(View.GONE);
            llRadiosOpttyp.setVisibility(View.GONE);
        }

        // On the onhold tab the status radios are hidden for every ad type. This test is an exact
        // case-insensitive match, unlike the substring test above.
        if(adapter.tabStatusFilter.equalsIgnoreCase("onhold")){
            llRadiosOptDlrTyp.setVisibility(View.GONE);
        }

        TextView tvTtlSold = locallayout.findViewById(R.id.tvttlfinnboat);
        EditText tvfinboat = locallayout.findViewById(R.id.etSellingPrice);

        // The required-title row shows only for type D when the statistics JSON has an FB key. The
        // adText clause holds here because no dialog listener has run yet, so it is still sold.
        if (adapter.adTypeFilter.equalsIgnoreCase("D") && adapter.statisticsJson.has("FB") && info.adText.equalsIgnoreCase("sold")) {
            int color = activity.getResources().getColor(R.color.draftred);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            SpannableString spannableString = new SpannableString("*" +
                    activity.getResources().getString(R.string.dlgmarksoldsbttl));
            // The span covers only index 0 to 1, so only the leading asterisk is coloured.
            spannableString.setSpan(foregroundColorSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTtlSold.setText(spannableString, TextView.BufferType.SPANNABLE);
        } else {
            tvTtlSold.setVisibility(View.GONE);
            // Otherwise the title row is hidden and the price field shows the alternative hint
            // instead.
            tvfinboat.setHint(activity.getResources().getString(R.string.dlgmarksoldnofin));
        }

        // The price field accepts numeric input only.
        tvfinboat.setInputType(InputType.TYPE_CLASS_NUMBER);

        info.note = activity.getResources().getString(R.string.lbl_mark_sold);

        // Builder fields: content view, title, positive and negative action texts
        builderb.c = locallayout;
        builderb.d = activity.getResources().getString(R.string.lbl_mark_sold);
        builderb.e = activity.getResources().getString(R.string.tallenna);
        builderb.f = activity.getResources().getString(R.string.cancel);

        // The new dialog replaces adapter.dialog, so the dismiss listeners that read that field
        // close this dialog.
        adapter.dialog = builderb.build(activity);

        // Pan mode shifts the window so the focused price field stays visible above the keyboard.
        adapter.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The price field and info are handed to OwnAdsAdapter$6 so the entered price is available
        // when that listener fires.
        adapter.dialog.n(new OwnAdsAdapter$6(adapter, tvfinboat, info));

        adapter.dialog.k(new OwnAdsAdapter$7(adapter));

        adapter.dialog.show();
    }
}
