/*
 * Click handler for one row of the model type list. It marks that row as the only selected item in
 * the adapter. It then returns the row's value to the calling activity under modelTypeName with
 * RESULT_OK, the same extra key ActivityResultDispatcher reads, and finishes the activity.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taltanix.models.BeanItemChoice;

/** Klikkaus → valittu positio + palautus Activityyn. */
public final class ModelTypeRadioListener implements View.OnClickListener {
    public final Activity_ModelType.GetModelTypeList.ModelTypeAdapter adapter;
    public final int position;

    public ModelTypeRadioListener(Activity_ModelType.GetModelTypeList.ModelTypeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        int p = this.position;
        adapter.selectedPosition = p;
        // Clears every other row's selected flag so exactly one item stays selected. Example: with
        // three items and p = 1, the flags become false, true, false.
        for (int i = 0; i < adapter.items.size(); i++) {
            ((BeanItemChoice) adapter.items.get(i)).selected = (i == p);
        }

        String selectedValue = ((BeanItemChoice) adapter.items.get(p)).value;
        // Positio 0 palauttaa tyhjän arvon
        if (adapter.selectedPosition == 0) {
            // Example: tapping row 0 sends an empty string, whatever value that row holds.
            selectedValue = "";
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("modelTypeName", selectedValue);
        Activity_ModelType.GetModelTypeList container = adapter.outer;
        container.activity.setResult(Activity.RESULT_OK, resultIntent);
        container.activity.finish();
    }
}
