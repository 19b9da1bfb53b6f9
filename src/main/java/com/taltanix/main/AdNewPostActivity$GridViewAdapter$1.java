/*
 * Click handler for a grid cell's reorder icon: when the icon is showing, it opens the cell's
 * order spinner as if the user had tapped it.
 */
package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$GridViewAdapter$1 implements View.OnClickListener {
  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;

  public AdNewPostActivity$GridViewAdapter$1(AdNewPostActivity.GridViewAdapter.ViewHolder holder) {
    this.holder = holder;
  }
  
  @Override
  public final void onClick(View view) {
    // 0 is View.VISIBLE, so a hidden or gone icon makes the click do nothing.
    if (this.holder.preorderIcon.getVisibility() == 0) {
      // The tag "false" lets the spinner's selection listener act on the next pick.
      this.holder.orderSpinner.setTag("false");
      this.holder.orderSpinner.performClick();
    } 
  }
}
