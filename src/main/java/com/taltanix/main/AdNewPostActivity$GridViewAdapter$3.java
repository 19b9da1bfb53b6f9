/*
 * Glide load listener for one grid image. Once an http image finishes, whether it loads or fails,
 * it hides the progress view and shows or hides the reorder icon. A spinner tag of "none" hides
 * the icon, and any other tag shows it.
 */
package com.taltanix.main;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class AdNewPostActivity$GridViewAdapter$3 implements RequestListener {
  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;

  public AdNewPostActivity$GridViewAdapter$3(AdNewPostActivity.GridViewAdapter.ViewHolder holder) {
    this.holder = holder;
  }
  
  @Override
  public final boolean onLoadFailed(GlideException exception, Object model, Target target, boolean isFirstResource) {
    exception.printStackTrace();
    this.holder.progressView.setVisibility(View.GONE);
    // Only http models change the icon; a failed non-http load just hides the progress view.
    if ((model + "").startsWith("http")) {
      if ((this.holder.orderSpinner.getTag() + "").equalsIgnoreCase("none")) {
        this.holder.preorderIcon.setVisibility(View.GONE);
      } else {
        this.holder.preorderIcon.setVisibility(View.VISIBLE);
      } 
    } 
    // Returning false leaves Glide's default handling in place, such as showing an error drawable
    // or setting the loaded resource on the target.
    return false;
  }
  
  @Override
  public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
    if ((model + "").startsWith("http")) {
      this.holder.progressView.setVisibility(View.GONE);
      if ((this.holder.orderSpinner.getTag() + "").equalsIgnoreCase("none")) {
        this.holder.preorderIcon.setVisibility(View.GONE);
      } else {
        this.holder.preorderIcon.setVisibility(View.VISIBLE);
      } 
    } else {
      // A non-http model that loads successfully leaves the progress view visible.
      this.holder.progressView.setVisibility(View.VISIBLE);
    } 
    return false;
  }
}
