/*
 * Back-press handler that returns the current selection to the caller instead of simply closing.
 * It reuses the launching intent as the result and adds allData, isBackPress=true,
 * issingelditagent=false and includeMakeModel before finishing with RESULT_OK.
 */
package com.taltanix.main;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

// Returns the current selection to the caller when going back
class ModelList$1 extends OnBackPressedCallback {
    public final ModelList outer;

    public ModelList$1(ModelList _this) {
        // true registers the callback as enabled, so while the activity is alive it replaces the
        // default back behaviour.
        super(true);
        outer = _this;
    }

    @Override
    public final void handleOnBackPressed() {
        Intent returnIntent = outer.getIntent();
        returnIntent.putExtra("alldata", outer.allData);
        returnIntent.putExtra("isBackPress", true);
        returnIntent.putExtra("issingelditagent", false);
        returnIntent.putExtra("includeMakeModel", outer.includeMakeModel);
        outer.setResult(Activity.RESULT_OK, returnIntent);
        outer.finish();

    }
}
