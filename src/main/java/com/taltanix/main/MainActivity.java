package com.taltanix.main;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;

/**
 * The tabbed host the own-ad promote button switches to: its tab bar, the pager adapter that
 * fills the tabs, and the add-ad button.
 */
public class MainActivity extends AppCompatActivity {
    public TabLayout mTabLayout;
    public PagerAdapter adPageAdapter;
    public TextView btnplus;
}
