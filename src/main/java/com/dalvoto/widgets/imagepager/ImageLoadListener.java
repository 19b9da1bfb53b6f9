/*
 * Declares a package-private Glide RequestListener for Drawable requests, whose two callbacks
 * Glide invokes when a load fails or its resource becomes ready; ImageFragment uses its own
 * anonymous listener.
 */
package com.dalvoto.widgets.imagepager;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Drawable> {

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        throw null;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        throw null;
    }
}
