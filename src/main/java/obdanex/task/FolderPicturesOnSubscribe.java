/*
 * When subscribed, runs PictureTask.queryPicturesInFolder for the stored folder path, emits the
 * resulting path list once and completes.
 */
package obdanex.task;

import android.content.ContentResolver;

import rx.Observable;
import rx.Subscriber;

class FolderPicturesOnSubscribe implements Observable.OnSubscribe {
    public final String bucketName;
    public final ContentResolver resolver;

    public FolderPicturesOnSubscribe(ContentResolver contentResolver, String str) {
        this.resolver = contentResolver;
        this.bucketName = str;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        // Any exception goes to onError in place of completion. This includes one thrown by the
        // subscriber's own onStart or onNext, since those calls are inside the try.
        try {
            subscriber.onStart();
            subscriber.onNext(PictureTask.queryPicturesInFolder(resolver, bucketName));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
