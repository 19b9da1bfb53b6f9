/*
 * Text watcher on the e-mail field. afterTextChanged saves the text after every edit.
 * onTextChanged rechecks the field against Utility.emailPattern on each change and applies the
 * same enable or disable styling as CarAdViewMail$4, except that the disabled label uses graytext.
 */
package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;

import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;

/**
 * Keeps the typed email in Utility.cachedUserId, which refills the email field next time, and
 * keeps the copy switch in step with the email text.
 */
class CarAdViewMail$7
  implements TextWatcher
{
  public final CarAdViewMail activity;

  public CarAdViewMail$7(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    Utility.cachedUserId = editable.toString();
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    CarAdViewMail activity = this.activity;
    // The field is read rather than the text argument; onTextChanged runs after the change, so
    // both hold the new text.
    String email = activity.emailField.getText().toString();
    // The copy switch is usable only with a valid e-mail address
    if (Utility.emailPattern.matcher(email).matches())
    {
      activity.sendCopySwitch.setEnabled(true);
      activity.sendCopySwitch.setClickable(true);
      activity.sendCopySwitch.setFocusable(true);
      activity.sendCopySwitch.setSwipable(true);
      activity.sendCopySwitch.setAlpha(1.0F);
      activity.sendCopyLabel.setTextColor(activity.getResources().getColor(R.color.textcolor));
      activity.sendCopyLabel.setTypeface(Utility.fontTypeface);
    }
    else
    {
      activity.sendCopySwitch.setEnabled(false);
      // Neither branch sets a listener again, so after a later match the switch is enabled without
      // the removed listener.
      activity.sendCopySwitch.setOnCheckedChangeListener(null);
      activity.sendCopySwitch.setClickable(false);
      activity.sendCopySwitch.setFocusable(false);
      activity.sendCopySwitch.setSwipable(false);
      activity.sendCopySwitch.setAlpha(0.5F);
      activity.sendCopyLabel.setTextColor(activity.getResources().getColor(R.color.graytext));
      activity.sendCopyLabel.setTypeface(Utility.fontTypeface);
    }
  }
}
