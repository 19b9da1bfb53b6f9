/*
 * Click handler for the sketch dialog's go-to-edit button. It closes the dialog and opens
 * AdNewPostActivity with the sketch JSON as text, the for-sale ad type and the given ad id.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Utility;
import com.rey.material.app.Dialog;

import org.json.JSONObject;

class SketchOperation$2 implements View.OnClickListener {
  public final SketchOperation operation;
  public final Dialog dialog;
  public final JSONObject sketchObj;
  public final String adId;

  public SketchOperation$2(SketchOperation operation, Dialog dialog, JSONObject sketchObj, String adId) {
    this.operation = operation;
    this.dialog = dialog;
    this.sketchObj = sketchObj;
    this.adId = adId;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
    Intent intent = new Intent(this.operation.activity, AdNewPostActivity.class);
    intent.putExtra("adTypeToPost", Utility.forSaleType);
    intent.putExtra("fullSketchObj", "" + this.sketchObj);
    intent.putExtra("adId", this.adId);
    this.operation.activity.startActivity(intent);
    // This is the same rule as CreateSketch's success path: the calling screen stays open for
    // dealers and for Search, and is finished in every other case.
    if(!Utility.getUserType().equalsIgnoreCase("dealer") && !(this.operation.activity instanceof Search)) {
      this.operation.activity.finish();
    }
  }
}
