/*
 * Receives volume values from a VolumeObserver and foreground changes from an
 * ActivityStateMonitor. Volume changes go to each tracked session's web view as a setDeviceVolume
 * bridge call that carries the session id. Going to the foreground starts the tree walker; going
 * to the background removes its pending walk callback and drops its handler. getInstance creates a
 * single shared instance lazily.
 */
package com.iab.omid.library.microsoft.internal;

import android.os.Handler;

import com.iab.omid.library.microsoft.adsession.AdSession;
import com.iab.omid.library.microsoft.devicevolume.VolumeBroadcaster;
import com.iab.omid.library.microsoft.devicevolume.VolumeListener;
import com.iab.omid.library.microsoft.devicevolume.VolumeObserver;
import com.iab.omid.library.microsoft.devicevolume.VolumeState;
import com.iab.omid.library.microsoft.publisher.AdSessionStatePublisher;
import com.iab.omid.library.microsoft.walking.TreeWalker;

import java.util.Collections;

/**
 * Sends device volume changes to the tracked ad sessions and starts or stops the tree walker
 * when the app's foreground state changes.
 */

public class AppVolumeManager implements ActivityStateMonitor.StateListener , VolumeListener {

    /**
     * Null until getInstance() first runs.
     */
    public static AppVolumeManager instance;
    public final VolumeBroadcaster volumeBroadcaster;
    public final VolumeState volumeState;
    public AdSessionRegistry sessionRegistry;
    public VolumeObserver volumeObserver;
    public float volume = 0f;


    public AppVolumeManager(VolumeState volumeState, VolumeBroadcaster volumeBroadcaster) {
        this.volumeState = volumeState;
        this.volumeBroadcaster = volumeBroadcaster;
    }

    public static AppVolumeManager getInstance() {
        // Creates a fresh broadcaster and state only on the first call; later calls return the
        // same object.
        if (instance == null) {

            VolumeBroadcaster vBroadcaster = new VolumeBroadcaster();
            VolumeState vState = new VolumeState();
            instance = new AppVolumeManager(vState, vBroadcaster);
        }
        return instance;
    }


    @Override
    public final void onVolumeChanged(float newVolume) {
        // callback triggered for any volume change
        volume = newVolume;
        // The registry is bound on the first volume change and reused afterwards.
        if (sessionRegistry == null) {
            sessionRegistry = AdSessionRegistry.instance;
        }

        for (AdSession session : Collections.unmodifiableCollection(sessionRegistry.trackedSessions)) {
            AdSessionStatePublisher publisher = session.publisher;
            // Produces one call per tracked session, such as setDeviceVolume(0.5,"id") built by
            // WebBridge.
            WebBridge.instance.callBridge(
                    publisher.getWebView(), "setDeviceVolume", newVolume, publisher.adSessionId);
        }
    }

    @Override
    public final void onForegroundChanged(boolean appState) {

        if (appState) {
            TreeWalker.startWalking();
        } else {
            // Does nothing when the walker has no handler, so repeated background reports have no
            // effect.
            Handler handler = TreeWalker.handler;
            if (handler != null) {
                handler.removeCallbacks(TreeWalker.walkRunnable);
                TreeWalker.handler = null;
            }
        }
    }

}
