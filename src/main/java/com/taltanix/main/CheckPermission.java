/*
 * Static helpers for runtime permissions. hasPermissions reports whether every listed permission
 * is granted. showPermissionDialog builds a SimpleDialog describing the requested permissions,
 * with a cancel button wired to CheckPermission$1 and a settings button wired to
 * CheckPermission$2.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Context;

import androidx.core.content.ContextCompat;

import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

public class CheckPermission
{

    public CheckPermission()
    {
    }

    public static boolean hasPermissions(Context context, String... as)
    {
        // A null context is treated as granted. An empty permission list also returns true,
        // because the loop exits at once.
        if (context == null)
            return true;
        int j = as.length;
        int i = 0;
        do
        {
            if (i >= j)
                return true;
            String s = as[i];
            // 0 is PERMISSION_GRANTED; the first permission with any other result stops the loop
            // and gives false.
            if (ContextCompat.checkSelfPermission(context, s) != 0)
                break;
            i++;
        } while (true);
        return false;
    }

    public static void showPermissionDialog(final Activity activity, final String permissions[])
    {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        // obj first builds the message text, then is reused to hold the built dialog.
        Object obj = "";
        // Each recognised permission (case ignored) adds a newline and its description; unknown
        // names add nothing and duplicates repeat. {CAMERA, CALL_PHONE} gives "\n" + camera text +
        // "\n" + phone text.
        for (int i = 0; i < permissions.length; i++)
            if ("android.permission.CAMERA".equalsIgnoreCase(permissions[i]))
                obj = (new StringBuilder()).append(((String) (obj))).append("\n").append(activity.getString(R.string.perm_camera)).toString();
            else
            if ("android.permission.CALL_PHONE".equalsIgnoreCase(permissions[i]))
                obj = (new StringBuilder()).append(((String) (obj))).append("\n").append(activity.getString(R.string.perm_phone)).toString();
            else
            if ("android.permission.ACCESS_FINE_LOCATION".equalsIgnoreCase(permissions[i]))
                obj = (new StringBuilder()).append(((String) (obj))).append("\n").append(activity.getString(R.string.perm_location)).toString();
            else
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equalsIgnoreCase(permissions[i]))
                obj = (new StringBuilder()).append(((String) (obj))).append("\n").append(activity.getString(R.string.perm_storage)).toString();

        // The go_setpermission text comes first, so each description starts on its own line below
        // it.
        obj = (new StringBuilder()).append((new StringBuilder()).append(activity.getResources().getString(R.string.go_setpermission)).append("").toString()).append(((String) (obj))).toString();
        builder.message((CharSequence) (obj));
        builder.title(activity.getResources().getString(R.string.taltanix));
        builder.positiveAction(activity.getResources().getString(R.string.gotosetg));
        builder.negativeAction(activity.getResources().getString(R.string.cancel));
        // Both button listeners receive this same Dialog instance to dismiss.
        obj = builder.build(activity);
        ((Dialog) (obj)).negativeActionClickListener(new CheckPermission$1((Dialog) (obj)));
        ((Dialog) (obj)).positiveActionClickListener(new CheckPermission$2(activity, (Dialog) (obj)));
        ((Dialog) (obj)).show();
    }
}
