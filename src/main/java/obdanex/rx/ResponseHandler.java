/*
 * RxJava subscriber that turns one emitted value into onSuccess and an error into onFailure, then
 * unsubscribes after whichever comes first.
 */
package obdanex.rx;

import rx.Subscriber;

public abstract class ResponseHandler<RESPONSE> extends Subscriber<RESPONSE> {
    public abstract void onSuccess(RESPONSE obj);

    @Override
    public final void onCompleted() {
    }

    @Override
    public final void onError(Throwable th) {
        onFailure();
        unsubscribe();
    }

    @Override
    public final void onNext(RESPONSE obj) {
        // If onSuccess throws, the exception goes to onFailure instead of propagating, and the
        // subscription still ends.
        try {
            onSuccess(obj);
        } catch (Exception e) {
            onFailure();
        }
        unsubscribe();
    }

    public void onFailure() {
    }
}
