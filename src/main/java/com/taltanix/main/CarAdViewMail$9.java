package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltanix.util.Utility;

/**
 * After each edit, syncs Utility.cachedUuid through this activity's private preferences.
 */
class CarAdViewMail$9
  implements TextWatcher
{
  public final CarAdViewMail activity;

  public CarAdViewMail$9(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    Utility.cachedUuid = editable.toString();
    CarAdViewMail activity = this.activity;
    // commit() writes synchronously, so the read just below sees the value stored here.
    activity.getPreferences(0).edit().putString(Utility.cachedUuid, activity.messageField.getText().toString()).commit();
    int requestCount = Utility.pendingRequestCount;
    Utility.cachedUuid = activity.getPreferences(0).getString(Utility.cachedUuid, null);
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {}
}
