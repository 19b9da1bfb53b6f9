package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltanix.util.Utility;

/**
 * After each edit, keeps the typed phone number in Utility.cachedToken, which refills the
 * phone field next time.
 */
class CarAdViewMail$6
  implements TextWatcher
{
  public final CarAdViewMail activity;

  public CarAdViewMail$6(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    Utility.cachedToken = editable.toString();
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {}
}
