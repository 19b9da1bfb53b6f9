/*
 * Focus listener tied to one TextInputLayout: any focus change, whether gained or lost, clears
 * that layout's error message.
 */
package com.taltanix.main;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;

class CarAdViewMail$GetSpecificAdData$1
    implements android.view.View.OnFocusChangeListener {

    public final TextInputLayout inputLayout;

    public CarAdViewMail$GetSpecificAdData$1(TextInputLayout textinputlayout) {
        inputLayout = textinputlayout;
    }

    @Override
    public final void onFocusChange(View view, boolean flag) {
        inputLayout.setError(null);
    }
}
