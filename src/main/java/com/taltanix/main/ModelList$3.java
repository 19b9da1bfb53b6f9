/*
 * Row click handler for ModelList that opens a multi-choice model dialog for the tapped entry. It
 * reads the entry index from the row's tag and builds the dialog's request URL from the entry's
 * make field. The dialog's title and make are set from the entry's model field. The row's model
 * TextView is passed in so the dialog can write the selection back. A dismiss listener is attached
 * before show().
 */
package com.taltanix.main;

import android.view.View;
import android.widget.TextView;

import com.taltanix.handler.MultiChoiceDialogforModel;
import com.taltanix.models.BeanMakeModel;
import com.taltanix.util.Url;
import com.rey.material.R;

class ModelList$3 implements View.OnClickListener {
    public final ModelList outer;
    public final TextView modelNames;

    public ModelList$3(ModelList _this, TextView _modelNames) {
        outer = _this;
        modelNames = _modelNames;
    }

    @Override
    public final void onClick(View v) {
        // The tag is the Integer index set on the row in ModelList.onCreate, so toString and parse
        // give back that position in allData.
        int mPosition = Integer.parseInt(v.getTag().toString());
        final MultiChoiceDialogforModel multiChoiceDialog = new MultiChoiceDialogforModel(outer, R.style.Material_App_Dialog_Simple_Light);
        multiChoiceDialog.title = "";
        multiChoiceDialog.firstCheckedFound = false;
        multiChoiceDialog.firstCheckedIndex = 0;
        multiChoiceDialog.make = "";
        multiChoiceDialog.activity = outer;
        multiChoiceDialog.selectedText = modelNames;
        // For example, make "12" gives optionsUrl + "model?makeId=12", and vehicleTypeInfo "3"
        // then appends "&vehicleTypeId=3".
        multiChoiceDialog.requestUrl = Url.optionsUrl + "model" + "?makeId=" + ((BeanMakeModel) outer.allData.get(mPosition)).make;
        multiChoiceDialog.make = ((BeanMakeModel) outer.allData.get(mPosition)).model;
        multiChoiceDialog.title = ((BeanMakeModel) outer.allData.get(mPosition)).model;
        multiChoiceDialog.position = mPosition;
        int selectedPos = Integer.parseInt(modelNames.getTag().toString());


        // vehicleTypeInfo can be null when the launching intent lacks "vehicleTypeinfo", so null
        // and empty both leave the URL without the filter.
        if (outer.vehicleTypeInfo != null && outer.vehicleTypeInfo.length() > 0) {

            multiChoiceDialog.requestUrl = multiChoiceDialog.requestUrl + "&vehicleTypeId=" + outer.vehicleTypeInfo;

        }

        // Attached before show() so no dismissal is missed.
        multiChoiceDialog.setOnDismissListener(new ModelList$3$1(this, multiChoiceDialog));
        multiChoiceDialog.show();

    }
}
