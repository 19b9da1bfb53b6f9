/*
 * Click handler shared by two screens, with kind deciding how target is cast. Kind 0 forwards the
 * click to the row's radio button in the model type list. Any other kind opens ImageViewPager from
 * a CarPager image fragment, starting at that fragment's position.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.dalvoto.widgets.imagepager.ImageViewPager;

/** Välittää rivin klikkauksen valintapainikkeelle tai avaa kuvanäyttimen. */
public final class ImageClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ImageClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                ((Activity_ModelType.GetModelTypeList.ModelTypeAdapter.ViewHolder) target).radioButton.performClick();
                return;
            }
            default: {
                CarPager.ImageFragment fragment = (CarPager.ImageFragment) target;
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity().getApplicationContext(), ImageViewPager.class);
                // currentimage tells the pager which picture to start on. imgUrls is added only
                // when the fragment has large image URLs, so the pager can receive no list.
                intent.putExtra("currentimage", fragment.position);

                if (fragment.largeImageUrls != null) {
                    intent.putExtra("imgUrls", fragment.largeImageUrls);
                }

                fragment.getActivity().startActivity(intent);
                return;
            }
        }
    }
}
