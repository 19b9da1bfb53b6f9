/*
 * Extends TaltaNixDialog with a no-argument constructor that passes null and 0 to the parent. On
 * create, it finds the main LinearLayout, adds a hidden button to it and looks up the wheel_name
 * TextView.
 */
package com.taltanix.handler;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Button;

public class YearFromToDlg extends TaltaNixDialog {


    protected YearFromToDlg() {
        super(null, 0);
    }
    public LinearLayout mainLayout;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = findViewById(R.id.LinearLayoutMain);


        Button b1 = new Button(mainLayout.getContext());
        b1.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
        // GONE keeps the fixed 300 by 300 pixel button out of the layout, so it takes no space.
        b1.setVisibility(View.GONE);
        mainLayout.addView(b1);
        TextView wheelViewFrom = (TextView) findViewById(R.id.wheel_name);
        throw null;
    }




}
