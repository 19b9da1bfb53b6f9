/*
 * Holds the ImageViewPager given at construction and passes each selected position, unreduced, to
 * updatePageCounter, which takes it modulo the image count.
 */
package com.dalvoto.widgets.imagepager;

import androidx.viewpager2.widget.ViewPager2;

// Päivittää ImageViewPagerin sivulaskurin, kun käyttäjä pyyhkäisee kuvien välillä.
class PageSelectedCallback extends ViewPager2.OnPageChangeCallback {

    public final ImageViewPager pager;

    public PageSelectedCallback(ImageViewPager imageViewPager) {
        this.pager = imageViewPager;
    }

    @Override
    public final void onPageSelected(int position) {
        ImageViewPager.updatePageCounter(pager, position);
    }
}
