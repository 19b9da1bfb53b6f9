/*
 * When subscribed, runs GalleryTask.queryGalleryFolders, emits the folder list once and completes.
 * The list is null when the media query returns no cursor.
 */
package obdanex.task;

import android.content.ContentResolver;

import rx.Observable;
import rx.Subscriber;

class GalleryFoldersOnSubscribe implements Observable.OnSubscribe {
    public final ContentResolver resolver;

    public GalleryFoldersOnSubscribe(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        // Query failures, and exceptions thrown by the subscriber's callbacks, are sent to
        // onError.
        try {
            subscriber.onStart();
            subscriber.onNext(GalleryTask.queryGalleryFolders(resolver));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
