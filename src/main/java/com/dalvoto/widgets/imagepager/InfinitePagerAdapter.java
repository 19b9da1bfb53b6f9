/*
 * Adapter for the older ViewPager that reports LIMIT as its page count no matter what data exists;
 * its other overrides are the page creation, removal, update-batch and state save and restore
 * hooks that ViewPager calls.
 */
package com.dalvoto.widgets.imagepager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

// PagerAdapter, joka ilmoittaa kiinteän suuren sivumäärän.
public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * Valid positions therefore run from 0 through 4999.
     */
    private static final int LIMIT = 5000;

    @Override
    public final int getCount() {
        return LIMIT;
    }

    @Override
    public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        throw null;
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        throw null;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        throw null;
    }

    @Override
    public final void startUpdate(@NonNull ViewGroup container) {
        throw null;
    }

    @Override
    public final void finishUpdate(@NonNull ViewGroup container) {
        throw null;
    }

    @Override
    public final Parcelable saveState() {
        throw null;
    }

    @Override
    public final void restoreState(Parcelable state, ClassLoader loader) {
        throw null;
    }
}
