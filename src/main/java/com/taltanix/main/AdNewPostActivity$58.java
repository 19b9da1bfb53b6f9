/*
 * Clickable text span that opens the ad's promotion page in a browser and is drawn in the
 * activated control colour without an underline.
 */
package com.taltanix.main;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taltanix.util.Url;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

class AdNewPostActivity$58 extends ClickableSpan {
    public final String adId;
    public final AdNewPostActivity activity;

    public AdNewPostActivity$58(AdNewPostActivity activity, String adId) {
        super();
        this.activity = activity;
        this.adId = adId;
    }

    @Override
    public final void onClick(View view) {
        // Both flags are set before the browser opens; isFirstLoad is the flag $61 checks when a
        // dialog is dismissed.
        this.activity.isFirstLoad = true;
        Utility.isSyncing = true;
        // The id is appended unencoded, e.g. adId "42" gives webBaseUrl followed by
        // app-promotion?id_ad=42.
        Utility.openUrlInBrowser(this.activity, Url.webBaseUrl + "app-promotion?id_ad=" + this.adId);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        paint.setUnderlineText(false);
        paint.setColor(this.activity.getResources().getColor(R.color.colorControlActivated));
    }
}
