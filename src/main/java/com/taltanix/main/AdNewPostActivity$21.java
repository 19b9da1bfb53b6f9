/*
 * Click listener that opens Activity_ModelType through galleryPickLauncher. It passes a modelType
 * options URL built from formData's model and year, and the current text of the model type view as
 * modelTypeName.
 */
package com.taltanix.main;

import android.content.Intent;
import android.view.View;

import com.taltanix.util.Url;
import com.rey.material.widget.TextView;

import org.json.JSONException;

class AdNewPostActivity$21 implements View.OnClickListener {
    public final AdNewPostActivity activity;

    public final TextView modelTypeView;

    public AdNewPostActivity$21(AdNewPostActivity activity, TextView modelTypeView) {
        this.activity = activity;
        this.modelTypeView = modelTypeView;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent modelPage = new Intent(activity, Activity_ModelType.class);
            modelPage.putExtra("modelTypeUrl", Url.optionsUrl + "modelType?modelId=" + activity.formData.getString("model") + "&year=" + activity.formData.getString("year"));
            modelPage.putExtra("modelTypeName", modelTypeView.getText().toString());

            activity.galleryPickLauncher.launch(modelPage);

        } catch (JSONException e) {
            // A missing model or year makes getString throw JSONException, which is rethrown
            // unchecked and escapes the click handler.
            throw new RuntimeException(e);
        }
    }
}
