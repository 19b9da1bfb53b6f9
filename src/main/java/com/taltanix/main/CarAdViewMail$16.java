/*
 * Text watcher attached to the price and kilometers fields by CarAdViewMail$11; it acts only on
 * text that starts with "0".
 */
package com.taltanix.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

class CarAdViewMail$16
  implements TextWatcher
{
  public final AutoCompleteTextView textView;

  public CarAdViewMail$16(AutoCompleteTextView textView)
  {
    this.textView = textView;
  }

  @Override
  public final void afterTextChanged(Editable editable) {}

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (text.toString().startsWith("0"))
    {
      // The text is replaced with StringUtils.d's result; setText fires this watcher again, and
      // the startsWith check decides whether it rewrites once more.
      String cleaned = StringUtils.d(text.toString());
      this.textView.setText(cleaned);
    }
  }
}
