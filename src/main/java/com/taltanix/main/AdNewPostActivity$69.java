/*
 * Dismiss listener that rewrites the price summary from activity.priceFrom and priceTo, unless
 * isEditing is set. It clamps non-positive bounds to 0 and makes the summary view visible.
 */
package com.taltanix.main;

import android.content.DialogInterface;
import android.view.View;

import com.rey.material.widget.TextView;

class AdNewPostActivity$69 implements DialogInterface.OnDismissListener {
    public final TextView summaryTextView;
    public final AdNewPostActivity activity;

    public AdNewPostActivity$69(AdNewPostActivity activity, TextView summaryTextView) {
        this.activity = activity;
        this.summaryTextView = summaryTextView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AdNewPostActivity activity = this.activity;
        if (!activity.isEditing) {
            // isDraftSaved is raised only when the summary is rebuilt, not while editing.
            activity.isDraftSaved = true;
            String fromText = "";
            String toText = "";

            try {
                // Non-positive bounds are set to 0 and shown blank. For example, priceFrom 1000
                // and priceTo 0 give "1000 € - ".
                if (activity.priceFrom > 0) {
                    fromText = activity.priceFrom + " €";
                } else {
                    activity.priceFrom = 0;
                }

                if (activity.priceTo > 0) {
                    toText = activity.priceTo + " €";
                } else {
                    activity.priceTo = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            TextView summaryTextView = this.summaryTextView;
            summaryTextView.setVisibility(View.VISIBLE);
            // Checked after clamping, so negative bounds count as unset: e.g. priceFrom -5 and
            // priceTo 0 give an empty but visible summary.
            if (activity.priceFrom == 0 && activity.priceTo == 0) {
                summaryTextView.setText("");
            } else {
                // With only an upper bound, e.g. priceFrom 0 and priceTo 500, the text is " - 500
                // €".
                summaryTextView.setText(fromText + " - " + toText);
            }
        }

    }
}
