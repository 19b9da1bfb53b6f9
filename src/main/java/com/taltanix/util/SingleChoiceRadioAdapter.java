/*
 * Shows a list of BeanItemChoice rows as radio buttons and keeps one row checked. A tap sets
 * selectedIndex, sets the selected flag on every bean and redraws the list, so only the tapped row
 * stays checked. The owner reads selectedIndex or the flags afterwards. The owner assigns dialog
 * and tagMode after construction.
 */
package com.taltanix.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taltanix.models.BeanItemChoice;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

/**
 * One radio row per BeanItemChoice, showing its value. selectedIndex is the checked row; the
 * dialogs read it when they close. In tagMode a tap also closes the owning dialog, which has no
 * OK button.
 */
public class SingleChoiceRadioAdapter extends BaseAdapter
{

  public Activity activity;
  public LayoutInflater inflater;
  /**
   * Raw list; getView casts each element to BeanItemChoice.
   */
  public ArrayList items;
  public int selectedIndex;
  public Dialog dialog;
  public boolean tagMode;

  /**
   * dialog and tagMode are not set here; they stay null and false until the owner assigns them.
   */
  public SingleChoiceRadioAdapter (Activity act, ArrayList<BeanItemChoice> data, int selected)
  {
    this.activity = act;
    this.items = data;
    this.selectedIndex = selected;
  }

  /**
   * Leaves items null; assign it before the adapter is attached, since getCount reads it.
   */
  public SingleChoiceRadioAdapter ()
  {
  }

  @Override
  public int getCount ()
  {
    return items.size ();
  }

  @Override
  public Object getItem (int position)
  {
    return items.get (position);
  }

  @Override
  public long getItemId (int position)
  {
    return position;
  }

  @Override
  public View getView (int position, View convertView, ViewGroup parent)
  {
    // Created on first use from the parent's context, because the constructors never set the
    // inflater.
    if (inflater == null)
    {
      inflater = LayoutInflater.from (parent.getContext ());
    }
    if (convertView == null)
    {
      convertView = inflater.inflate (R.layout.layout_singlechoice, parent, false);
    }
    RadioButton radio = convertView.findViewById (R.id.rbselall);
    BeanItemChoice choice = (BeanItemChoice) items.get (position);
    radio.setText (choice.value);
    radio.setCheckedImmediately (position == selectedIndex);
    // A recycled row gets a new tag on each bind, so the listener always reads the row's current
    // position.
    radio.setTag (position);
    radio.setOnClickListener (new View.OnClickListener ()
    {
      @Override
      public void onClick (View view)
      {
        selectedIndex = (int) view.getTag ();
        // Example: a tap on row 2 of 4 sets the flags to false, false, true, false.
        for (int i = 0; i < items.size (); i++)
        {
          ((BeanItemChoice) items.get (i)).selected = (i == selectedIndex);
        }
        // Redraws every row so the row that was checked before loses its check.
        notifyDataSetChanged ();
        if (tagMode && dialog != null)
        {
          dialog.dismiss ();
        }
      }
    });
    return convertView;
  }
}
