/*
 * Receives the result of the location-settings screen launched from SearchMap and ignores it.
 */
package com.taltanix.main;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

final class SettingsResultCallback
  implements ActivityResultCallback<ActivityResult>
{
  @Override
  public final void onActivityResult(ActivityResult result) {}
  
}
