package com.taltanix.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows keep a ViewHolder in their tag. Rows whose index is in
 * separatorPositions are inflated from altLayoutResId, the others from layoutResId; position is
 * the selected row.
 */
public abstract class ClickableListAdapter extends BaseAdapter {
    public List items;
    public LayoutInflater inflater;
    public int layoutResId;
    public int altLayoutResId;
    public int position;
    public ArrayList<Integer> separatorPositions;
    public ArrayList separators;

    /**
     * Holds the row's item and its index, both refreshed on every bind.
     */
    public static class ViewHolder {
        public Object item;
        public int position;

        public ViewHolder() {
        }
    }

    /**
     * Click listener bound to one row holder; a click reports that holder.
     */
    public static abstract class OnClickListener implements View.OnClickListener {
        public final ViewHolder holder;

        public OnClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            onItemClick((ListData.MyViewHolder) holder);
        }

        public abstract void onItemClick(ListData.MyViewHolder holder);
    }

    /**
     * Builds the holder for a newly inflated row; separator is true for separator rows.
     */
    public abstract ViewHolder createHolder(View view, boolean separator);

    /**
     * Shows the holder's item in its views.
     */
    public abstract void bindHolder(ViewHolder holder);

    public final boolean isSeparator(int index) {
        return separatorPositions != null && separatorPositions.contains(index);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int index) {
        return isSeparator(index) ? 1 : 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            boolean separator = isSeparator(index);
            view = inflater.inflate(separator ? altLayoutResId : layoutResId, parent, false);
            holder = createHolder(view, separator);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.item = getItem(index);
        holder.position = index;
        bindHolder(holder);
        return view;
    }
}
