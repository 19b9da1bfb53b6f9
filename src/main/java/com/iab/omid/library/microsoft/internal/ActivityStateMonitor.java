/*
 * Keeps a foreground flag based on the process importance, window focus, and activity start and
 * stop callbacks. Changes go to subclasses through notifyForegroundState and to a StateListener.
 * start() must run first, because until monitoring is set the callbacks update the flag silently.
 * Only onActivityStarted and onActivityStopped act; the other lifecycle callbacks are final and do
 * nothing.
 */
package com.iab.omid.library.microsoft.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

/*
 Tracks whether the app is in the foreground from activity start/stop callbacks, the process
 importance and the window focus check of subclasses, and reports changes to a listener.
*/


public class ActivityStateMonitor implements Application.ActivityLifecycleCallbacks {

    public boolean foreground;
    public boolean monitoring;
    public StateListener listener;

    public final void start() {
        monitoring = true;
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);

        // Process importance decides first; window focus is checked only when the process is not
        // foreground.
        foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        if (!foreground) {
            foreground = isWindowFocused();
        }

        // Reports the initial state to subclasses even when nothing changed, but not to the
        // listener.
        notifyForegroundState(foreground);
    }

    // no-op here; overridden by subclasses
    public void notifyForegroundState(boolean newState) { }

    // no-op here; overridden by subclasses
    public boolean isWindowFocused() { return false; }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public final void onActivityPaused(Activity activity) { }

    @Override
    public final void onActivityResumed(Activity activity) { }

    @Override
    public final void onActivityDestroyed(Activity activity) { }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);

        // Stopping one activity can leave the app in the foreground, so the state is recomputed
        // rather than assumed false.
        boolean newState = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        if (!newState) {
            newState = isWindowFocused();
        }

        // Notifies only on an actual change, and only after start() has run.
        if (foreground != newState) {
            foreground = newState;
            if (monitoring) {
                notifyForegroundState(foreground);
                if (listener != null) {
                    listener.onForegroundChanged(foreground);
                }
            }
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public final void onActivityStarted(Activity activity) {
        // A started activity counts as foreground without querying importance; starts while
        // already foreground are ignored.
        if (!foreground) {
            foreground = true;
            if (monitoring) {
                notifyForegroundState(foreground);
                if (listener != null) {
                    listener.onForegroundChanged(foreground);
                }
            }
        }
    }

    public interface StateListener {
        void onForegroundChanged(boolean appState);
    }
}
