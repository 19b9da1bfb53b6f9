/*
 * A Runnable that creates a main-looper Handler, discards it, and then throws a
 * NullPointerException from run.
 */
package com.pelveria;

import android.os.Handler;
import android.os.Looper;

class CMPconfig$1 implements Runnable {

                @Override
                public final void run() {
                    new Handler(Looper.getMainLooper());
                    throw null;
                }
}
