/*
 * Spinner selection handler for one grid image. It maps the chosen option label to an image action
 * and starts a ReorderImageTask on the activity. The image name and its current index come from
 * the spinner's content description, split on "##". A spinner tag of "true" suppresses the action
 * for one selection, and every call ends by setting the tag back to "false".
 */
package com.taltanix.main;

import android.os.AsyncTask;
import android.view.View;

import com.garvolix.taltanix.R;
import com.rey.material.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

class AdNewPostActivity$GridViewAdapter$2 implements Spinner.OnItemSelectedListener {
  public final AdNewPostActivity.GridViewAdapter adapter;
  
  public final AdNewPostActivity.GridViewAdapter.ViewHolder holder;
  
  /**
   * Option labels in spinner order: the selected index picks the label, which is then compared
   * with the resource strings.
   */
  public final List options;
  
  public AdNewPostActivity$GridViewAdapter$2(AdNewPostActivity.GridViewAdapter adapter, AdNewPostActivity.GridViewAdapter.ViewHolder holder, ArrayList options) {
    this.adapter = adapter;
    this.holder = holder;
    this.options = options;
  }
  
  @Override
  public final void onItemSelected(Spinner parent, View view, int index, long id) {
    // Concatenating with "" turns a null tag into "null", so an untagged spinner still acts.
    // Labels match case-insensitively, and a label that matches none of the branches does nothing.
    if (!(this.holder.orderSpinner.getTag() + "").equalsIgnoreCase("true")) {
      // The content description holds "<image>##<index>"
      if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optSetMain))) {
        // Set-main always requests order "0", whatever the current index, so only parts[0] is
        // read.
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        this.adapter.activity.new ReorderImageTask(parts[0], "0", this.holder.position, 736).execute(new String[0]);
      } else if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optMvFwd))) {
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        // Forward move: the description "a##2" gives order 2 and requests new order "3", with no
        // upper bound applied here. A non-numeric index makes parseInt throw
        // NumberFormatException, which is not caught here.
        int order = Integer.parseInt(parts[1]);
        AdNewPostActivity adNewPostActivity = this.adapter.activity;
        String image = parts[0];
        String newOrder = (order + 1) + "";
        adNewPostActivity.new ReorderImageTask(image, newOrder, this.holder.position, 736).execute(new String[0]);
      } else if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optMvBkwd))) {
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        // Backward move clamps at 0: index 3 requests "2", and index 0 gives -1, so it requests
        // "0".
        int order = Integer.parseInt(parts[1]) - 1;
        if (order <= 0) {
          order = 0;
        } else {
          order = Integer.parseInt(parts[1]) - 1;
        } 
        AdNewPostActivity adNewPostActivity = this.adapter.activity;
        String image = parts[0];
        String newOrder = order + "";
        adNewPostActivity.new ReorderImageTask(image, newOrder, this.holder.position, 736).execute(new String[0]);
      } else if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optRotRight))) {
        // Both rotations keep the current index, clamping negative values to 0. They differ from
        // the move branches only in the last constructor argument: 555 here and 333 for a left
        // rotation.
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        int order = Integer.parseInt(parts[1]);
        if (order <= 0) {
          order = 0;
        } else {
          order = Integer.parseInt(parts[1]);
        } 
        AdNewPostActivity adNewPostActivity = this.adapter.activity;
        String image = parts[0];
        String newOrder = order + "";
        adNewPostActivity.new ReorderImageTask(image, newOrder, this.holder.position, 555).execute(new String[0]);
      } else if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optRotLeft))) {
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        int order = Integer.parseInt(parts[1]);
        if (order <= 0) {
          order = 0;
        } else {
          order = Integer.parseInt(parts[1]);
        } 
        AdNewPostActivity adNewPostActivity = this.adapter.activity;
        String image = parts[0];
        String newOrder = order + "";
        adNewPostActivity.new ReorderImageTask(image, newOrder, this.holder.position, 333).execute(new String[0]);
      } else if (((String)this.options.get(index)).equalsIgnoreCase(this.adapter.activity.getResources().getString(R.string.optDelImg))) {
        String[] parts = (this.holder.orderSpinner.getContentDescription() + "").split("##");
        // Deletion uses the two-argument constructor with the raw index string and runs on the
        // thread-pool executor. It can therefore run at the same time as other AsyncTasks, unlike
        // the execute() calls above, which use the default serial executor.
        AdNewPostActivity.ReorderImageTask reorderImageTask = this.adapter.activity.new ReorderImageTask(parts[0], parts[1]);
        reorderImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
      } 
    } 
    // Resetting the tag here means "true" skips exactly one selection. GridViewAdapter$1 also sets
    // "false" before it opens the spinner.
    this.holder.orderSpinner.setTag("false");
  }
}
