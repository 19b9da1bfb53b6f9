/*
 * Checked-change listener that gates the submit button: checking enables it only when
 * activity.isFormValid() is true, and unchecking always disables it.
 */
package com.taltanix.main;

import android.widget.CompoundButton;

class AdNewPostActivity$2 implements CompoundButton.OnCheckedChangeListener {
    public final AdNewPostActivity activity;

    public AdNewPostActivity$2(AdNewPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isEnabled) {

        if (isEnabled) {
            // Validity is read only at the moment of checking; later form edits do not update the
            // button here.
            if (activity.isFormValid()) {
                activity.submitButton.setEnabled(true);
            } else {
                activity.submitButton.setEnabled(false);
            }
        } else {
            activity.submitButton.setEnabled(false);
        }
    }
}
