/*
 * Declares a package-private Runnable with a single run method.
 */
package com.dalvoto.widgets.imagepager;

class PhotosLoaderRunnable implements Runnable {

    @Override
    public final void run() {
        throw null;
    }
}
