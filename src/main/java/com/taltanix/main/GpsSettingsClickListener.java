/*
 * Dialog button handler that opens the system location source settings screen through the stored
 * Context. It leaves the dialog itself open or closed as the platform handles the button.
 */
package com.taltanix.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Avaa laitteen sijaintiasetukset. */
public final class GpsSettingsClickListener implements DialogInterface.OnClickListener {
    /**
     * Launches the settings Intent and is held for the listener's whole lifetime.
     */
    public final Context context;
    public GpsSettingsClickListener(Context pContext) {
        this.context = pContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int flag = SearchMap.DEFAULT_FLAG;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
}
