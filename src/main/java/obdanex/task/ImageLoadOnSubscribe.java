/*
 * When subscribed, decodes the file behind a Uri into a Bitmap and emits it once, then completes.
 * Any failure is sent to onError instead.
 */
package obdanex.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import rx.Observable;
import rx.Subscriber;

class ImageLoadOnSubscribe implements Observable.OnSubscribe {
    public final ImageLoadTask task;
    public final Uri uri;

    public ImageLoadOnSubscribe(ImageLoadTask task2, Uri uri2, int max, int min) {
        this.task = task2;
        this.uri = uri2;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        try {
            subscriber.onStart();
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.outWidth = 100;
                options.outHeight = 100;
                // uri.getPath() is read as a file system path, so the Uri must name a local file.
                // Decode exceptions are swallowed here and leave bitmap as null.
                bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
            } catch (Exception e) {
            }
            // a failed decode is reported through onError
            if (bitmap == null) {
                throw new NullPointerException();
            }
            subscriber.onNext(bitmap);
            subscriber.onCompleted();
        } catch (Exception e) {
            // This catch also receives exceptions thrown from the subscriber's own onNext or
            // onCompleted.
            subscriber.onError(e);
        }
    }
}
