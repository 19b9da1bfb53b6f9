package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltanix.util.Utility;

/**
 * After each edit, syncs Utility.sessionKey through this activity's private preferences.
 */
class CarAdViewMail$5
  implements TextWatcher
{
  public final CarAdViewMail activity;

  public CarAdViewMail$5(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    Utility.sessionKey = editable.toString();
    CarAdViewMail activity = this.activity;
    // commit() writes synchronously, so the read just below sees the value stored here.
    activity.getPreferences(0).edit().putString(Utility.sessionKey, activity.nameField.getText().toString()).commit();
    int requestCount = Utility.pendingRequestCount;
    Utility.sessionKey = activity.getPreferences(0).getString(Utility.sessionKey, null);
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {}
}
