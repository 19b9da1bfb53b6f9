/*
 * Turns a click on one of ImageViewPager's buttons into sharing, paging or closing, chosen by the
 * action code fixed when the listener is built, and acts directly on the pager's public views.
 */
package com.dalvoto.widgets.imagepager;

import android.view.View;

// Käsittelee ImageViewPagerin painikkeet: 0 = jaa, 1 = edellinen, 2 = seuraava, muu = sulje.
public final class ButtonClickListener implements View.OnClickListener {

    private final int action;
    private final ImageViewPager pager;

    public ButtonClickListener(ImageViewPager pager, int action) {
        this.action = action;
        this.pager = pager;
    }

    @Override
    public final void onClick(View v) {

        switch (action) {
            case 0:
                // The tag is written by updatePageCounter, so it names the image shown at the last
                // counter update.
                String currentImageUrl = (String) pager.shareImageView.getTag();
                new ShareImageTask(pager, currentImageUrl).execute();
                break;

            case 1:
                pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() - 1, true);
                break;

            case 2:
                pager.viewPager.setCurrentItem(pager.viewPager.getCurrentItem() + 1, true);
                break;

            default:
                pager.finish();
                break;
        }
    }
}
