/*
 * Holds the shared instance and its image-load handler, and builds Observables that decode an
 * image on the io scheduler and deliver it on the main thread.
 */
package obdanex.task;

import android.net.Uri;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ImageLoadTask {

    /**
     * Must be assigned before GalleryChooseAdapter draws a row, because getView throws when this
     * is null.
     */
    public static ImageLoadTask instance;
    public DefaultImageLoadHandler imageLoadHandler;

    public final Observable loadImage(Uri uri, int aspectX, int aspectY) {
        return Observable.create(new ImageLoadOnSubscribe(this, uri, aspectX, aspectY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
