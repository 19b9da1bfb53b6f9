/*
 * Groups two small holders for list rows: MyViewHolder keeps a row's text view and an optional
 * radio button, and MyData carries a name with a count and a Boolean flag that may also be null.
 */
package com.taltanix.util;

import android.widget.TextView;

import com.rey.material.widget.RadioButton;

import java.io.Serializable;

public class ListData {
    public static class MyViewHolder extends ClickableListAdapter.ViewHolder {
        public final TextView textView;
        public final RadioButton radioButton;
        public MyViewHolder(TextView textView, RadioButton radioButton) {
            this.textView = textView;
            this.radioButton = radioButton;
        }

        /**
         * Rows built this way have a null radioButton, so code using it must check first.
         */
        public MyViewHolder(TextView textView) {
            this.radioButton = null;
            this.textView = textView;
        }

    }
    public static class MyData implements Serializable {
        public final String name;
        public int count;
        public Boolean flag;
        public MyData(String name, int count, Boolean flag) {
            this.name = name;
            this.count = count;
            this.flag = flag;
        }
        /**
         * With this constructor count keeps its default of 0.
         */
        public MyData(String name, Boolean flag) {
            this.name = name;
            this.flag = flag;
        }
    }
}
