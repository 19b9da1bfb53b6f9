/*
 * Confirm button of the call prompt. Once CALL_PHONE is granted it builds a tel: URI from the
 * captured number, starts a direct call or the dialer, records the click and closes the dialog.
 * Without the permission it only requests it and leaves the dialog open, so the user taps again
 * after granting.
 */
package com.taltanix.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.rey.material.app.Dialog;

class CarPager$17 implements View.OnClickListener {
    public final CarPager pager;
    public final String phoneNumber;
    public final Dialog dialog;

    public CarPager$17(CarPager pager, String phoneNumber, Dialog dialog) {
        this.pager = pager;
        this.phoneNumber = phoneNumber;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The permission is checked, requested and used against the same pager activity.
        if(CheckPermission.hasPermissions(this.pager.activity, "android.permission.CALL_PHONE")) {
            boolean hasTelephony = this.pager.activity.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.telephony");
            String number;
            StringBuilder uriBuilder;
            // Call directly when the device has telephony, otherwise open the dialer
            if(hasTelephony) {
                uriBuilder = new StringBuilder();
                uriBuilder.append("tel:");
                number = this.phoneNumber;
                // trim() strips surrounding spaces, e.g. " 123 " gives tel:123; phoneNumber must
                // not be null here.
                uriBuilder.append(number.trim());
                number = uriBuilder.toString();
                Intent callIntent = new Intent("android.intent.action.CALL");
                callIntent.setData(Uri.parse(number));
                this.pager.activity.startActivity(callIntent);
            } else {
                uriBuilder = new StringBuilder();
                uriBuilder.append("tel:");
                number = this.phoneNumber;
                uriBuilder.append(number.trim());
                number = uriBuilder.toString();
                Intent dialIntent = new Intent("android.intent.action.DIAL");
                dialIntent.setData(Uri.parse(number));
                this.pager.activity.startActivity(dialIntent);
            }

            // The click is counted with event code 301 and the pager's adId after either intent
            // starts; if startActivity throws, neither this nor the dismiss runs.
            this.pager.sendClickCount(301, this.pager.adId);
            this.dialog.dismiss();
        } else {
            // 707 is the request code the permission result carries back to the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this.pager.activity, new String[]{"android.permission.CALL_PHONE"}, 707);
        }

    }
}
