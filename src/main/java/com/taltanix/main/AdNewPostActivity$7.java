/*
 * Spinner listener for adding ad pictures: position 0 picks from the gallery and position 1 uses
 * the camera, both only when the network is available. The gallery path either asks for storage
 * permissions, calls the activity's pickPicture, or starts the system photo picker through
 * pickMultipleLauncher with a limit on free slots. A set isLoaded flag makes one selection be
 * ignored, and the flag is then cleared.
 */
package com.taltanix.main;

import android.content.Intent;
import android.os.Build;
import android.os.ext.SdkExtensions;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;
import com.rey.material.widget.Spinner;

class AdNewPostActivity$7 implements Spinner.OnItemSelectedListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$7(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(Spinner parent, View view, int position, long id) {

        AdNewPostActivity activity = this.activity;
        if (!activity.isLoaded) {
            if (position == 0) {
                if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    int imageIndex = activity.imageIndex;
                    // Free slots: e.g. imageIndex 10 with 3 items in the adapter leaves 7 to pick.
                    int remaining = imageIndex - activity.imageAdapter.items.size();
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Fall back to storage permissions where the system photo picker is unavailable
                    if (sdkInt < Build.VERSION_CODES.TIRAMISU && (sdkInt < Build.VERSION_CODES.R || SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) < 2)) {
                        // Reached e.g. on API 29, or on API 30 with an R extension version below
                        // 2; API 31 with version 2 uses the picker instead.
                        if (CheckPermission.hasPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                            activity.pickPicture(remaining, activity);
                        } else {
                            // With permissions missing nothing is picked now; request code 407
                            // identifies this request in the permission result callback.
                            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 407);
                        }
                    } else {
                        // The system photo picker needs no storage permission; PICK_IMAGES_MAX
                        // limits it to the free slots. The picker takes no limit of one, so with
                        // one free slot it is left out and the picker takes a single picture.
                        Intent intent = new Intent("android.provider.action.PICK_IMAGES");
                        intent.setType("image/*");
                        if (remaining != 1) {
                            intent.putExtra("android.provider.extra.PICK_IMAGES_MAX", remaining);
                        }
                        activity.pickMultipleLauncher.launch(intent);
                    }

                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    // Offline, a toast is shown and nothing else happens; isLoaded is already
                    // false on this path.
                    return;
                }
            } else if (position == 1) {
                if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
                    if (CheckPermission.hasPermissions(activity, new String[]{"android.permission.CAMERA"})) {
                        // The camera result comes back through pickImageLauncher; without
                        // permission, request code 207 is used instead.
                        activity.launchCamera(activity.pickImageLauncher);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 207);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        this.activity.isLoaded = false;
    }
}
