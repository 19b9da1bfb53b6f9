package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltanix.util.Utility;

/**
 * After each edit, keeps the typed message in Utility.cachedUuid, which refills the message
 * field next time.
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
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count) {}
}
