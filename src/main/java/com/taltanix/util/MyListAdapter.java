package com.taltanix.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One text row per entry, in the app's font; getItem returns the entry's text.
 */
public class MyListAdapter extends ArrayAdapter<String> {

    public MyListAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTypeface(Utility.fontTypeface);
        return row;
    }
}
