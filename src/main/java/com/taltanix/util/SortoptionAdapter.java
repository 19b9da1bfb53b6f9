/*
 * Shows each BeanSortoption in items as one text row with its label. The caller must set both
 * public fields before the list first draws.
 */
package com.taltanix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.models.BeanSortoption;
import com.garvolix.taltanix.R;

import java.util.ArrayList;

/**
 * Lists the sort orders of the favourites sort dialog by label. The caller sets items and inflater.
 */
public class SortoptionAdapter extends BaseAdapter
{

  public ArrayList items;
  public LayoutInflater inflater;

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
    // inflater is never set here; a null inflater fails on the first new row.
    if (convertView == null)
    {
      convertView = inflater.inflate (R.layout.sortoption_row, parent, false);
    }
    TextView label = convertView.findViewById (R.id.sortoptionlabel);
    label.setText (((BeanSortoption) items.get (position)).label);
    return convertView;
  }
}
