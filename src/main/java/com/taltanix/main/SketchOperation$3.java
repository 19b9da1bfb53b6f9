/*
 * Click handler for the sketch dialog's delete button. With a network it closes the dialog and
 * runs DeleteExistingPost for the ad id. Without one it only shows a no-internet toast and leaves
 * the dialog open.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.Toast;

import com.taltanix.util.InternetConnectionChangeReceiver;
import com.garvolix.taltanix.R;
import com.rey.material.app.Dialog;

class SketchOperation$3 implements View.OnClickListener {
  public final SketchOperation operation;
  public final Dialog dialog;
  public final String adId;

  public SketchOperation$3(SketchOperation operation, Dialog dialog, String adId) {
    this.operation = operation;
    this.dialog = dialog;
    this.adId = adId;
  }

  @Override
  public final void onClick(View view) {
    if(InternetConnectionChangeReceiver.isNetworkAvailable()) {
      this.dialog.dismiss();
      DeleteExistingPost deleteExistingPost = new DeleteExistingPost();
      deleteExistingPost.activity = this.operation.activity;
      // The ad id goes into the task's url field unchanged, and the task gets its own
      // SketchOperation on the same activity.
      deleteExistingPost.url = this.adId;
      deleteExistingPost.sketchOperation = new SketchOperation(this.operation.activity);
      deleteExistingPost.execute(new Void[0]);
    }
    else {
      Toast.makeText(this.operation.activity, this.operation.activity.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
    }
  }
}
