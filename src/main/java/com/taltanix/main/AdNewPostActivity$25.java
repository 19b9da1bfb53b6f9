/*
 * Handles a tap that confirms the make picked in the single-choice list dialog. It reads the
 * selected row from the activity's makeChoiceAdapter, stores that make's id and name in formData
 * and shows the name on the row's label. When the make differs from minPriceText, it also clears
 * the model fields that depend on the make, rebuilds the section and submits the change. In a
 * section whose name contains "Exchange", it instead closes the dialog and opens a
 * ModelMultiChoiceDialog for that make. The same index is read from the adapter, makeIds and
 * makeNames, so those three lists must stay aligned.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.RelativeLayout;

import com.taltanix.util.ListData;
import com.garvolix.taltanix.R;
import com.rey.material.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

class AdNewPostActivity$25 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    /**
     * Row that holds the tvncsbttl label updated with the chosen name; it is also handed to
     * ModelMultiChoiceDialog.
     */
    public final RelativeLayout layout;

    public AdNewPostActivity$25(AdNewPostActivity adNewPostActivity, RelativeLayout relativeLayout) {
        this.activity = adNewPostActivity;
        this.layout = relativeLayout;
    }

    @Override 
    public final void onClick(View view) {
        final AdNewPostActivity adNewPostActivity = this.activity;
        AdNewPostActivity.SingleMakeChoiceListAdapter singleMakeChoiceListAdapter = adNewPostActivity.makeChoiceAdapter;
        // Nothing happens when no adapter is set, when its list is empty, or when no row is
        // selected (position below zero).
        if (singleMakeChoiceListAdapter != null) {
            if (singleMakeChoiceListAdapter.items.size() > 0) {
                // isDraftSaved turns true as soon as the list has items, even if position turns
                // out to be negative.
                adNewPostActivity.isDraftSaved = true;
                int i = adNewPostActivity.makeChoiceAdapter.position;
                if (i >= 0) {
                    final ListData.MyData myData = (ListData.MyData) adNewPostActivity.makeChoiceAdapter.getItem(i);
                    RelativeLayout relativeLayout = this.layout;
                    TextView textView = (TextView) relativeLayout.findViewById(R.id.tvncsbttl);
                    // A negative value in makeIds at the selected index takes the else
                    // branch. That branch only acts in the "model" section, where it hides the
                    // label and drops make and make_name.
                    if (AdNewPostActivity.makeIds.get(i).intValue() >= 0) {
                        if (!adNewPostActivity.currentSectionName.contains("Exchange")) {
                            // changes carries only the new make plus JSON nulls for model,
                            // modelTypeName, modelType and driveType, so submitPost receives nulls
                            // for every field that depends on the make.
                            final JSONObject changes = new JSONObject();
                            try {
                                adNewPostActivity.formData.put("make", AdNewPostActivity.makeIds.get(i));
                                adNewPostActivity.formData.put("make_name", AdNewPostActivity.makeNames.get(i));
                                changes.put("make", AdNewPostActivity.makeIds.get(i));
                                Object obj = JSONObject.NULL;
                                changes.put("model", obj);
                                changes.put("modelTypeName", obj);
                                changes.put("modelType", obj);
                                changes.put("driveType", obj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String selectedName = myData.name.toString();
                            // The label is shown only for a non-empty name that differs, ignoring
                            // case, from the R.string.eivalia text.
                            if (!selectedName.equalsIgnoreCase(adNewPostActivity.getResources().getString(R.string.eivalia)) && !selectedName.equalsIgnoreCase("")) {
                                textView.setVisibility(View.VISIBLE);
                                textView.setText(selectedName);
                                ((RelativeLayout) textView.getParent()).setBackgroundColor(adNewPostActivity.getResources().getColor(R.color.white));
                                HashMap<String, String> hashMap = adNewPostActivity.fieldErrors;
                                if (hashMap != null && hashMap.containsKey(adNewPostActivity.currentSectionName)) {
                                    adNewPostActivity.fieldErrors.remove(adNewPostActivity.currentSectionName);
                                }
                            }
                            // The chosen make name is compared with minPriceText, ignoring case.
                            // Only when they differ are the dependent keys removed and the section
                            // refreshed and submitted. Picking a name equal to minPriceText just
                            // closes the dialog, and the changes object built above is not sent.
                            if (!adNewPostActivity.minPriceText.equalsIgnoreCase(AdNewPostActivity.makeNames.get(i))) {
                                try {
                                    // Both the id keys and their _name counterparts are removed
                                    // before fillBasicInfoSection and updateFieldVisibility run,
                                    // so those calls see no model data from the previous make.
                                    adNewPostActivity.formData.remove("model");
                                    adNewPostActivity.formData.remove("modelType");
                                    adNewPostActivity.formData.remove("modelTypeName");
                                    adNewPostActivity.formData.remove("driveType");
                                    adNewPostActivity.formData.remove("model_name");
                                    adNewPostActivity.formData.remove("modelType_name");
                                    adNewPostActivity.formData.remove("modelTypeName_name");
                                    adNewPostActivity.formData.remove("driveType_name");
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                adNewPostActivity.fillBasicInfoSection();
                                adNewPostActivity.updateFieldVisibility();
                                adNewPostActivity.submitPost(changes);
                            }
                            // The dialog closes whether or not the make changed.
                            adNewPostActivity.dialog.dismiss();
                        } else {
                            // Exchange sections write nothing to formData here. The make id is
                            // passed as a string, and the model choice continues in
                            // ModelMultiChoiceDialog, which is executed with an empty argument
                            // array.
                            adNewPostActivity.dialog.dismiss();
                            adNewPostActivity.new ModelMultiChoiceDialog(this.layout, "" + AdNewPostActivity.makeIds.get(i), AdNewPostActivity.makeNames.get(i)).execute(new String[0]);
                        }
                    } else if (adNewPostActivity.currentSectionName.equalsIgnoreCase("model")) {
                        textView.setVisibility(View.GONE);
                        try {
                            adNewPostActivity.formData.remove("make");
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                        adNewPostActivity.formData.remove("make_name");
                    }
                }
            }
        }
    }
}
