package com.taltanix.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.taltanix.models.BeanItemChoice;
import com.garvolix.taltanix.R;
import com.rey.material.widget.RadioButton;
import com.rey.material.widget.Switch;

import java.util.ArrayList;

/**
 * An simple adapter for building filter choices.
 * This handles both single choice rows and multi choice rows.
 */
public class MultipCHKBoxAdapter extends BaseAdapter
{

  public Activity activity;
  public LayoutInflater inflater;
  public Viewholder holder;
  /**
   * One holder per row. itemType lets getView drop a recycled row built for another type. Fields
   * stay null when the row's layout lacks that view.
   */
  public class Viewholder
  {
    public TextView label;
    public int itemType;
    public Switch toggle;
    public RadioButton singleRadio;

    public Viewholder()
    {
      itemType = -1;
    }
  }
  /**
   * Every element must be a BeanItemChoice. minValue holds the row type: -111 uses the mkheaders
   * layout, -999 is an "any" row, and anything else is a toggle row. sortOrder holds the category.
   */
  public ArrayList items;

  /**
   * Both start null. Once makeRadio is set, toggle rows inflate makemdlrow instead of
   * layout_multichoise.
   */
  public RadioButton allRadio, makeRadio, makeRadioAlt;

  public String filterKey;

  public boolean multipleAllowed;

  /**
   * allRadio may be null. The toggle listener then only stores the new state and skips the
   * category handling.
   */
  public MultipCHKBoxAdapter (Activity act, ArrayList data, RadioButton r, String key, boolean mult)
  {
    this.activity = act;
    this.items = data;
    this.allRadio = r;
    this.inflater = LayoutInflater.from (act);
    this.makeRadio = null;
    this.makeRadioAlt = null;
    this.filterKey = key;
    this.multipleAllowed = mult;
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
  public View getView (final int position, View convertView, ViewGroup parent)
  {
    int type = ((BeanItemChoice) items.get (position)).minValue;//use minval variable to hold current data type
    // Inflates a new row when there is nothing to recycle, or when the recycled row was built for
    // another type, because each type has its own layout and holder fields.
    if (convertView == null || ((Viewholder) convertView.getTag ()).itemType != type)
    {
      switch (type)
      {
        case -111:
        {
          convertView = inflater.inflate (R.layout.mkheaders, null);
          holder = new Viewholder ();
          holder.label = (TextView) convertView.findViewById (R.id.srchselename);
          convertView.setTag (holder);//binding views
          break;
        }
        case -999:
        {
          convertView = inflater.inflate (R.layout.layout_singlechoice, null);
          holder = new Viewholder ();
          holder.singleRadio = convertView.findViewById (R.id.rbselall);
          convertView.setTag (holder);
          break;
        }
        default:
        {
          if (makeRadio != null)
          {
            convertView = inflater.inflate (R.layout.makemdlrow, null);
          }else
          {
            convertView = inflater.inflate (R.layout.layout_multichoise, null);
          }
          holder = new Viewholder ();
          holder.label = (TextView) convertView.findViewById (R.id.srchselename);
          holder.toggle = (Switch) convertView.findViewById (R.id.imgRight1);
          convertView.setTag (holder);
          break;
        }
      }
    }else
    {
      holder = (Viewholder) convertView.getTag ();//view were there, reused and binding views
    }

    // Stored on every bind so the recycle check above sees this row's current type.
    holder.itemType = ((BeanItemChoice) items.get (position)).minValue;
    if (holder.label != null)
    {
      holder.label.setText (((BeanItemChoice) items.get (position)).value);

      if (((BeanItemChoice) items.get (position)).selected)
      {
        holder.label.setTextColor (activity.getResources ().getColor (R.color.colorControlActivated));
      }else
      {
        holder.label.setTextColor (activity.getResources ().getColor (R.color.textcolor));
      }
    }
    if (holder.singleRadio != null)
    {
      holder.singleRadio.setText (((BeanItemChoice) items.get (position)).value);
      if (((BeanItemChoice) items.get (position)).selected)
      {
        holder.singleRadio.setCheckedImmediately (true);
      }else
      {
        holder.singleRadio.setCheckedImmediately (false);
      }
      //save the position
      holder.singleRadio.setTag (position);
      holder.singleRadio.setOnClickListener (new View.OnClickListener ()
      {
        @Override
        public void onClick (View view)
        {
          // The position comes from the tag, which is reset on every bind, so a reused view always
          // reports the row it currently shows.
          int pos = (int) view.getTag ();
          //set the current selected item to true
          ((BeanItemChoice) items.get (pos)).selected = true;

          //then loop through all items from the category of this item and, mark them FALSE
          //also check if the "any" item of each category is selected
          int currCategory = ((BeanItemChoice) items.get (pos)).sortOrder;

          // Stays true only if every "any" row is selected, including one just clicked.
          boolean allNotSelected = true;
          for (int i = 0; i < items.size (); i++)
          {
            //same category as the current item and not an "any" item, then uncheck it
            if ((((BeanItemChoice) items.get (i)).sortOrder == currCategory) && ((BeanItemChoice) items.get (i)).minValue != -999)
            {
              ((BeanItemChoice) items.get (i)).selected = false;
            }

            //the "all" check box is checked only if the "any" item of every category is selected
            if (((BeanItemChoice) items.get (i)).minValue == -999 && ((BeanItemChoice) items.get (i)).selected == false)
            {
              allNotSelected = false;
            }
          }

          notifyDataSetChanged ();
          if (allRadio != null)
          {
            allRadio.setCheckedImmediately (allNotSelected);
          }
        }
      });
    }
    if (holder.toggle != null)
    {
      holder.toggle.setTag (position);
      // The old listener is removed before the state is set, so that rebinding a recycled row does
      // not fire it.
      holder.toggle.setOnCheckedChangeListener (null);
      holder.toggle.setCheckedImmediately (((BeanItemChoice) items.get (position)).selected);
      // Kept so the snackbar below can find the root view.
      final View rowView = convertView;
      holder.toggle.setOnCheckedChangeListener (new Switch.OnCheckedChangeListener ()
      {
        @Override
        public void onCheckedChanged (Switch view, boolean isChecked)
        {
          int pos = (int) view.getTag ();

          ((BeanItemChoice) items.get (pos)).selected = isChecked;

          if (allRadio != null)
          {
            if (isChecked)
            {
              //an item got checked, so uncheck the "all" choices

              allRadio.setCheckedImmediately (false);
              if (makeRadio != null)
              {
                makeRadio.setCheckedImmediately (false);
              }
              if (makeRadioAlt != null)
              {
                makeRadioAlt.setCheckedImmediately (false);
              }

              //loop through to uncheck 'any' value
              for (int i = 0; i < items.size (); i++)
              {
                if (((BeanItemChoice) items.get (i)).minValue == -999)
                {
                  // An "any" row is found only when its position field equals the toggled row's
                  // sortOrder.
                  if (((BeanItemChoice) items.get (i)).position == ((BeanItemChoice) items.get (pos)).sortOrder)
                  {
                    ((BeanItemChoice) items.get (i)).selected = false;
                    break;//we found the 'any' value break out
                  }
                }
              }

              if (filterKey.equalsIgnoreCase ("chargingType") && multipleAllowed)
              {
                //user can select only 3 types of charging
                ArrayList temp = new ArrayList();
                for (int i = 0; i < items.size (); i++)
                {
                  if (((BeanItemChoice) items.get (i)).selected)
                  {
                    if (((BeanItemChoice) items.get (i)).minValue != -999)
                    {
                      temp.add (((BeanItemChoice) items.get (i)).value + "");
                    }
                  }
                }
                // The count already includes the new selection. Example: with 3 rows chosen, a
                // fourth makes the size 4 and that switch is turned back off.
                if (temp.size () >= 4)
                {
                  view.setCheckedImmediately (false);
                  notifyDataSetChanged ();
                  Utility.showHtmlDialog (activity, "Voit valita maksimissaan 3 lataustyyppiä");
                }
              }else
              {
                if ("fuelType".equalsIgnoreCase (filterKey))
                {
                  //plug-in hybrid fuel type selected, show a notice
                  if (5 == (int) ((BeanItemChoice) items.get (position)).tag)
                  {
                    Snackbar sn = Snackbar.make (rowView.getRootView (), activity.getString (R.string.msghybridplugin), 5000);
                    sn.setAction ("Ok", new View.OnClickListener ()
                    {
                      @Override
                      public void onClick (View view)
                      {
                      }
                    });
                    sn.setActionTextColor (ContextCompat.getColor (activity, R.color.colorControlActivated));
                    View sbView = sn.getView ();
                    sbView.setBackgroundColor (ContextCompat.getColor (activity, R.color.white));
                    TextView textView = sbView.findViewById (com.google.android.material.R.id.snackbar_text);
                    textView.setMaxLines (3);
                    textView.setTextColor (ContextCompat.getColor (activity, R.color.black));
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams ();
                    // Margins in layout params are pixels, so this places the snackbar 40 px below
                    // the top.
                    params.topMargin = 40;
                    params.gravity = Gravity.TOP;
                    sbView.setLayoutParams (params);
                    sn.show ();
                  }
                }
              }
            }else
            {
              // When a toggle is set to false, check if other items of the same category are selected,
              //if not, then this category's "any" item must be set to true, if one or more item is selected, then we do nothing
              boolean noneSelectedInThisCategory = true;
              int currentCategory = ((BeanItemChoice) items.get (pos)).sortOrder;
              int anyChoiceIndex = -1;
              // Breaking early is harmless: anyChoiceIndex is used only when no other row is
              // selected, and in that case the loop runs to the end.
              for (int i = 0; i < items.size (); i++)
              {
                //item must be from same category
                if (((BeanItemChoice) items.get (i)).minValue == -999 && currentCategory == ((BeanItemChoice) items.get (i)).sortOrder)
                {
                  // "any" item of the category: record index, and continue searching for another selected item of same category
                  anyChoiceIndex = i;
                  continue;
                }else if (currentCategory == ((BeanItemChoice) items.get (i)).sortOrder)
                {
                  //same category, and item is checked already, means we have another item already selected, from same category
                  if (((BeanItemChoice) items.get (i)).selected)
                  {
                    noneSelectedInThisCategory = false;
                    break;
                  }
                }
              }

              //none selected in the category, so select its "any" item
              if (noneSelectedInThisCategory == true)
              {
                // A category with no "any" row is simply left with nothing selected.
                if (anyChoiceIndex >= 0)
                {
                  ((BeanItemChoice) items.get (anyChoiceIndex)).selected = true;
                }

                //if no other item of any category is selected, then the "all" check box is checked too
                boolean allNotSelected = true;
                // allRadio is checked only when no non-"any" row in any category is selected.
                for (int i = 0; i < items.size (); i++)
                {
                  if ((((BeanItemChoice) items.get (i)).selected && ((BeanItemChoice) items.get (i)).minValue != -999))
                  {
                    //other items has been selected, exit loop
                    allNotSelected = false;
                    break;
                  }
                }
                if (allNotSelected == true)
                {
                  allRadio.setCheckedImmediately (true);
                }
              }
            }
          }
          // Redraws every row, because the handler may have changed other rows' selected flags.
          notifyDataSetChanged ();

          // Hide keyboard when a selection has been completed
          try
          {
            // Any failure while hiding the keyboard is printed and ignored, so the selection
            // already stored is kept.
            if (activity.getCurrentFocus () != null)
            {
              ((InputMethodManager) activity.getSystemService (Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow (activity.getCurrentFocus ().getWindowToken (), 0);
            }
          }catch (Exception e)
          {
            e.printStackTrace ();
          }
        }
      });
      if (holder.label != null)
      {
        // Tapping the label flips the switch, which runs the listener above. This needs the
        // label's parent to be a RelativeLayout that contains imgRight1.
        holder.label.setOnClickListener (new View.OnClickListener ()
        {
          @Override
          public void onClick (View v)
          {
            ((Switch) ((RelativeLayout) v.getParent ()).findViewById (R.id.imgRight1)).toggle ();
          }
        });
      }
    }
    return convertView;
  }

  /**
   * Leaves every field null. getCount throws until items is set.
   */
  public MultipCHKBoxAdapter()
  {
  }
}
