/*
 * Fills the exchange section when an ad is picked in the spinner. For the chosen
 * BeanExchangecarMailview it shows sender and subject, then stores the subject as exchangeAdId and
 * a display name as exchangeSite. It then inflates one input row per attachment from that
 * attachment's name, text and value keys. Each row's hint, label, unit, input type, length limit
 * and editability follow from the attachment name and from whether a value is prefilled. Rows go
 * into exchangeItemsLayout, which CarAdViewMail$13, $13$2 and $18 later read.
 */
package com.taltanix.main;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.taltanix.models.BeanExchangecarMailview;
import com.garvolix.taltanix.R;

import org.json.JSONArray;

class CarAdViewMail$11
  implements AdapterView.OnItemSelectedListener
{
  public final CarAdViewMail activity;

  public CarAdViewMail$11(CarAdViewMail activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    CarAdViewMail activity = this.activity;
    // The ad at this position must have a non-null attachments array, since length() is called on
    // it further down.
    JSONArray attachments = ((BeanExchangecarMailview) activity.exchangeAds.get(position)).attachments;
    activity.findViewById(R.id.rlspinertvlayout).setBackgroundColor(activity.getResources().getColor(R.color.white));
    // Position 0 leaves the sender and subject labels as they are, but its attachments are still
    // turned into rows.
    if (position != 0)
    {
      activity.spinnerLabel.setText(((BeanExchangecarMailview) activity.exchangeAds.get(position)).sender);
      activity.exchangeIdView.setText(((BeanExchangecarMailview) activity.exchangeAds.get(position)).subject);
      activity.dialogLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
    }
    if (attachments.length() > 0)
    {
      // Old rows are removed only when the new ad has attachments; an ad with none leaves the
      // previous rows on screen.
      activity.exchangeItemsLayout.removeAllViews();
      activity.exchangeAdId = ((BeanExchangecarMailview) activity.exchangeAds.get(position)).subject;
      activity.exchangeSite = ((BeanExchangecarMailview) activity.exchangeAds.get(position)).siteCode;
      // Site codes map to display names. Any other code, null included, falls back to Taltanix.
      if ("NM".equalsIgnoreCase(activity.exchangeSite)) {
        activity.exchangeSite = "Nettimoto";
      } else if ("NV".equalsIgnoreCase(activity.exchangeSite)) {
        activity.exchangeSite = "Nettivene";
      } else {
        activity.exchangeSite = "Taltanix";
      }
      for (int index = 0; index < attachments.length(); index++)
      {
        LinearLayout itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_exchangenameitemval, null);
        TextView unitView = (TextView) itemView.findViewById(R.id.tvExcunit);
        TextView labelView = (TextView) itemView.findViewById(R.id.tvExcnmlabel);
        AutoCompleteTextView valueView = (AutoCompleteTextView) itemView.findViewById(R.id.edtExcnmval);
        TextInputLayout inputLayout = (TextInputLayout) itemView.findViewById(R.id.txtInptLyout);
        try
        {
          // getString throws on a missing key; the catch then drops just this row, and later
          // attachments are still processed.
          String name = attachments.getJSONObject(index).getString("name");
          String text = attachments.getJSONObject(index).getString("text");
          String value = attachments.getJSONObject(index).getString("value");
          // Treating "0" as empty makes the field editable; for example, kilometers "0" becomes an
          // empty field with the numeric setup below.
          if ("0".equalsIgnoreCase(value)) {
            value = "";
          }
          valueView.setText(value);
          valueView.setTag(name);
          if (name.equalsIgnoreCase("price")) {
            inputLayout.setHint(text);
          } else {
            inputLayout.setHint(text + " (pakollinen)");
          }
          if (!name.equalsIgnoreCase("make") && !name.equalsIgnoreCase("model")
              && !name.equalsIgnoreCase("year") && !name.equalsIgnoreCase("kilometers"))
          {
            labelView.setText(text);
          }
          else
          {
            // Required fields get a red asterisk in front of the label
            labelView.setText("*" + text, TextView.BufferType.SPANNABLE);
            ((Spannable) labelView.getText())
                .setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.draftred)), 0, 1, 17);
          }
          valueView.setOnFocusChangeListener(new CarAdViewMail$11$1(inputLayout));
          // Price takes digits only (input type 2), at most 7 of them, and CarAdViewMail$16 reacts
          // to a leading 0; the unit view keeps the text from its layout.
          if (name.equalsIgnoreCase("price"))
          {
            unitView.setVisibility(0);
            valueView.setInputType(2);
            valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            valueView.addTextChangedListener(new CarAdViewMail$16(valueView));
          }
          if (name.equalsIgnoreCase("kilometers"))
          {
            unitView.setVisibility(0);
            unitView.setText("km");
            // Kilometers get the numeric setup only when empty, since a prefilled value is made
            // read-only below anyway.
            if (value.isEmpty())
            {
              valueView.setInputType(2);
              valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
              valueView.addTextChangedListener(new CarAdViewMail$16(valueView));
            }
          }
          if (name.equalsIgnoreCase("year"))
          {
            // Visibility 4 hides the unit but keeps its space; the year is limited to 4 digits.
            unitView.setVisibility(4);
            valueView.setInputType(2);
            valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
          }
          // Prefilled values are read-only
          if (value.trim().length() > 0)
          {
            valueView.setClickable(false);
            // A null key listener blocks typing; CarAdViewMail$13 restores TextKeyListener and
            // focusability when the user switches to manual entry.
            valueView.setKeyListener(null);
            valueView.setFocusable(false);
            valueView.setFocusableInTouchMode(false);
          }
          // Only the last row gets the Done action (6), so the keyboard closes there instead of
          // moving to another field.
          if (index == attachments.length() - 1) {
            valueView.setImeOptions(6);
          }
          activity.exchangeItemsLayout.addView(itemView);
        }
        catch (Exception e)
        {
          // A failing row is never added, because addView is the last step inside the try.
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {}
}
