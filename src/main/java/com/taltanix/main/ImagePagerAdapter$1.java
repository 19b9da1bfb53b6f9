/*
 * Glide request callback that is built once per bind for a single ViewHolder, so it only touches
 * that holder's progress bar.
 */
package com.taltanix.main;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

// Hides the progress bar once the image has loaded or failed
class ImagePagerAdapter$1 implements RequestListener<Drawable> {

 private final ImagePagerAdapter.ViewHolder viewHolder;

 ImagePagerAdapter$1(ImagePagerAdapter.ViewHolder viewHolder) {
  this.viewHolder = viewHolder;
 }

 @Override
 public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
  viewHolder.progressBar.setVisibility(View.GONE);

  // Returning false tells Glide the event is not consumed, so Glide still runs its normal target
  // handling, such as showing an error drawable.
  return false;
 }

 @Override
 public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
  viewHolder.progressBar.setVisibility(View.GONE);

  // False again, so Glide itself places the loaded drawable into the PhotoView.
  return false;
 }

}
