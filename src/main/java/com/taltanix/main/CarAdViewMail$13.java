/*
 * Handles the OK button of the exchange search dialog. It dismisses the dialog and trims the typed
 * id. An id equal to this ad's adId or adListingId is refused with a message and the exchange
 * fields are rebuilt; any other id is looked up with GetSpecificAdData when the network is up. An
 * empty id switches to manual entry: every existing row becomes editable, and the make and model
 * rows get autocomplete adapters and listeners.
 */
package com.taltanix.main;

import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.util.InternetConnectionChangeReceiver;
import com.taltanix.util.Utility;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

class CarAdViewMail$13
  implements View.OnClickListener
{
  public final CarAdViewMail activity;
  public final Dialog exchangeDlg;
  public final EditText exchangeSrchView;

  public CarAdViewMail$13(CarAdViewMail activity, Dialog exchangeDlg, EditText exchangeSrchView)
  {
    this.activity = activity;
    this.exchangeDlg = exchangeDlg;
    this.exchangeSrchView = exchangeSrchView;
  }

  @Override
  public final void onClick(View view)
  {
    // Dismissed first, so every branch below, the early return included, leaves the dialog closed.
    exchangeDlg.dismiss();
    EditText exchangeSrchView = this.exchangeSrchView;
    String searchText = exchangeSrchView.getText().toString().trim();
    CarAdViewMail activity = this.activity;
    if (searchText.length() > 0)
    {
      // The ad cannot be exchanged for itself
      if (searchText.equalsIgnoreCase(activity.adId) || searchText.equalsIgnoreCase(activity.adListingId))
      {
        Utility.showMessageDialog(activity, activity.getResources().getString(R.string.sameexchangeid));
        activity.exchangeAdId = "";
        activity.exchangeSite = "";
        // Both exchange values are emptied before rebuildExchangeFields runs, so no exchange
        // target stays set after a refused id.
        activity.rebuildExchangeFields();
        return;
      }
      if (InternetConnectionChangeReceiver.isNetworkAvailable()) {
        activity.new GetSpecificAdData(exchangeSrchView.getText().toString()).execute(new String[0]);
      } else {
        Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), 0).show();
      }
    }
    else
    {
      Utility.showMessageDialog(activity, activity.getResources().getString(R.string.emptyExchsrchIdMsg));
      activity.exchangeIdView.setText("");
      activity.exchangeAdId = "";
      // Manual entry defaults the site to Taltanix, with no exchange id.
      activity.exchangeSite = "Taltanix";
      // Undoes the read-only setup from CarAdViewMail$11 on each row, restoring the standard text
      // key listener.
      for (int index = 0; index < activity.exchangeItemsLayout.getChildCount(); index++)
      {
        TextInputLayout layout = (TextInputLayout) ((LinearLayout) activity.exchangeItemsLayout.getChildAt(index))
            .findViewById(R.id.txtInptLyout);
        AutoCompleteTextView valueView = (AutoCompleteTextView) layout.findViewById(R.id.edtExcnmval);
        valueView.setClickable(true);
        valueView.setFocusable(true);
        valueView.setFocusableInTouchMode(true);
        valueView.setKeyListener(TextKeyListener.getInstance());
        // Each row must carry a tag, set from the attachment name in CarAdViewMail$11;
        // getTag().toString() fails on a row without one.
        if (valueView.getTag().toString().equalsIgnoreCase("make"))
        {
          valueView.setAdapter(activity.makeAdapter);
          // A threshold of 1 shows suggestions from the first typed character.
          valueView.setThreshold(1);
          valueView.setOnItemClickListener(new CarAdViewMail$13$1(this));
        }
        if (valueView.getTag().toString().equalsIgnoreCase("model"))
        {
          valueView.setAdapter(activity.modelAdapter);
          valueView.setThreshold(1);
          // The model row's focus listener reloads models when the chosen make has changed.
          valueView.setOnFocusChangeListener(new CarAdViewMail$13$2(this, layout));
        }
      }
    }
  }
}
