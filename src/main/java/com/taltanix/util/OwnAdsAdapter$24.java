/*
 * Glide request listener that hides the progress bar of the adapter's current holder once an image
 * load ends, whether it failed or succeeded.
 */
package com.taltanix.util;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class OwnAdsAdapter$24 implements RequestListener {
    public final OwnAdsAdapter adapter;

    public OwnAdsAdapter$24(OwnAdsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {

        View progressBar = adapter.holder.progressBar;
        // The failure path skips hiding when the holder has no progress bar view.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // Returning false tells Glide the event was not consumed, so its normal handling of the
        // target still runs.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        adapter.holder.progressBar.setVisibility(View.GONE);
        return false;
    }
}
