/*
 * When subscribed, emits the list from PictureTask.queryRecentPictures once and completes. The
 * list is null when the media query returns no cursor, and exceptions go to onError.
 */
package obdanex.task;

import android.content.ContentResolver;

import rx.Observable;
import rx.Subscriber;

class RecentPicturesOnSubscribe implements Observable.OnSubscribe {
    public final ContentResolver resolver;

    public RecentPicturesOnSubscribe(ContentResolver contentResolver) {
        this.resolver = contentResolver;
    }

    @Override // rx.functions.Action1
    public final void call(Object obj) {
        Subscriber subscriber = (Subscriber) obj;
        try {
            subscriber.onStart();
            subscriber.onNext(PictureTask.queryRecentPictures(resolver));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }
}
