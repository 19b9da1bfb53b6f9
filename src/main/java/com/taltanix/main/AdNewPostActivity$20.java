/*
 * Click listener that passes the activity and its bound RelativeLayout to
 * AdNewPostActivity.openFieldDialog, so which dialog opens is fixed by the layout given at
 * construction.
 */
package com.taltanix.main;

import android.view.View;
import android.widget.RelativeLayout;

class AdNewPostActivity$20 implements View.OnClickListener {
    public final AdNewPostActivity activity;
    public final RelativeLayout layout;

    public AdNewPostActivity$20(AdNewPostActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        AdNewPostActivity.openFieldDialog(activity, layout);
    }
}
