/*
 * Declares a package-private ViewPager2 page-change callback that overrides only onPageSelected.
 */
package com.dalvoto.widgets.imagepager;

import androidx.viewpager2.widget.ViewPager2;

class ImageViewPager2PageCallback extends ViewPager2.OnPageChangeCallback {

    @Override
    public final void onPageSelected(int position) {
        throw null;
    }
}
