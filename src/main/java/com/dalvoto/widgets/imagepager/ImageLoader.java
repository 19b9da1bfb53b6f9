/*
 * Groups three non-static inner types: an empty PhotoToLoad class and two Runnables, PhotosLoader
 * and BitmapDisplayer, whose instances need an enclosing ImageLoader.
 */
package com.dalvoto.widgets.imagepager;

public class ImageLoader {

    public class PhotoToLoad {
    }

    public class PhotosLoader implements Runnable {
        @Override
        public final void run() {
            throw null;
        }
    }

    public class BitmapDisplayer implements Runnable {
        @Override
        public final void run() {
            throw null;
        }
    }
}
