/*
 * Turns off decor fitting so window content can lay out behind the system bars.
 */
package com.taltanix.main;

import android.view.Window;

public abstract class WindowInsetsHelper {

    public static void disableFitsSystemWindows (Window w) {
        w.setDecorFitsSystemWindows(false);
    }
}
