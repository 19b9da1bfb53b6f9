/*
 * Click handler that closes the adapter's dialog and opens a page in the browser. The page URL is
 * Url.rootUrl followed by a fixed path. If opening throws, the stack trace is printed and an
 * app-not-installed toast is shown instead.
 */
package com.taltanix.util;

import android.view.View;
import android.widget.Toast;

import com.garvolix.taltanix.R;

class OwnAdsAdapter$17 implements View.OnClickListener {
    public final OwnAdsAdapter adapter;

    public OwnAdsAdapter$17(OwnAdsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.dismiss();

        try {
            Utility.openUrlInBrowser(adapter.activity, Url.rootUrl.concat("omat-ilmoitukset"));

            adapter.dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.appNotInstalled), Toast.LENGTH_SHORT).show();
        }
    }
}
