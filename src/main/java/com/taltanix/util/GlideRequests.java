/*
 * Extends Glide's RequestManager so that the builders it hands out are GlideRequest objects and
 * the options it keeps are GlideOptions. The as method constructs a GlideRequest directly. The
 * other as-type, download and load overrides call the RequestManager version and cast its result,
 * which works because that version builds its request through as. The listener and default-option
 * methods return this manager cast back to GlideRequests, and the two that change default options
 * hold this object's lock while the parent updates them.
 */
package com.taltanix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * Adds no state of its own; every argument goes unchanged to RequestManager.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable File file) {
        return (GlideRequest) super.load(file);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@RawRes @DrawableRes @Nullable Integer integer) {
        return (GlideRequest) super.load(integer);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable URL url) {
        return (GlideRequest) super.load(url);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable byte[] bytes) {
        return (GlideRequest) super.load(bytes);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable Object o) {
        // Overload resolution picks the typed load methods above when the argument's declared type
        // matches one of them; any other model type lands here.
        return (GlideRequest) super.load(o);
    }

    @Override
    @NonNull
    public final RequestBuilder load(@Nullable String string) {
        return (GlideRequest) super.load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestManager addDefaultRequestListener(@NonNull RequestListener requestListener) {
        // The parent returns this manager itself, so the cast only narrows the type and callers
        // can keep chaining on GlideRequests.
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        GlideRequests obj;
        synchronized (this) {
            // The lock is this manager, so two threads changing defaults at the same time apply
            // their options one after the other.
            obj = (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
        }
        return obj;
    }

    @Override
    @NonNull
    public final RequestBuilder as(@NonNull Class resourceClass) {
        // Creating a GlideRequest here, not a plain RequestBuilder, is what makes the casts in the
        // as-type, download and load methods succeed.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public final RequestBuilder asBitmap() {
        // RequestManager builds this through as(Bitmap.class) and then applies bitmap options, so
        // the object is the GlideRequest made by as.
        return (GlideRequest)super.asBitmap();
    }

    @Override
    @NonNull
    public final RequestBuilder asDrawable() {
        return (GlideRequest)super.asDrawable();
    }

    @Override
    @NonNull
    public final RequestBuilder asFile() {
        return (GlideRequest)super.asFile();
    }

    @Override
    @NonNull
    public final RequestBuilder asGif() {
        return (GlideRequest)super.asGif();
    }

    @Override
    @NonNull
    public final RequestBuilder download(@Nullable Object model) {
        return (GlideRequest)super.download(model);
    }

    @Override
    @NonNull
    public final RequestBuilder downloadOnly() {
        return (GlideRequest)super.downloadOnly();
    }

    @Override
    @CheckResult
    @NonNull
    public final RequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        GlideRequests obj;
        synchronized (this) {
            obj = (GlideRequests) super.setDefaultRequestOptions(requestOptions);
        }
        return obj;
    }

    @Override
    public final void setRequestOptions(@NonNull RequestOptions requestOptions) {
        // An instance that is already a GlideOptions passes through unchanged. Any other
        // RequestOptions is copied onto a fresh GlideOptions with apply, so a plain RequestOptions
        // carrying centerCrop becomes a GlideOptions carrying centerCrop.
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        }else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

}
