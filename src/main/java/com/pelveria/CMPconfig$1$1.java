/*
 * A dialog button-click listener whose onClick does no work and then throws, so any press raises a
 * NullPointerException in the click handler.
 */
package com.pelveria;

import android.content.DialogInterface;

class CMPconfig$1$1 implements DialogInterface.OnClickListener {

                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                throw null;
                                            }
}
