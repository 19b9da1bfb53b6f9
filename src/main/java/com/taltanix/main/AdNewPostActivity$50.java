package com.taltanix.main;

import android.view.View;

class AdNewPostActivity$50 implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        throw null;
    }
}
