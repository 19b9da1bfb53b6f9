/*
 * A view click listener whose only member is its onClick handler.
 */
package com.taltanix.handler;

import android.view.View;

class YearFromToDlgClickListenerOne implements View.OnClickListener {
    @Override
    public final void onClick(final View v) {
        throw null;
    }
}
