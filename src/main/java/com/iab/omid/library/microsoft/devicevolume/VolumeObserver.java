/*
 * Turns system content-change callbacks into a normalized music-stream volume and forwards it to
 * an AppVolumeManager, but only when the value differs from the last one reported.
 */
package com.iab.omid.library.microsoft.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.iab.omid.library.microsoft.internal.AppVolumeManager;

/**
 * Content observer for listening for system volume setting changes.
 */

public final class VolumeObserver extends ContentObserver {

    public final Context context;
    public final AudioManager audioManager;
    public final VolumeListener callback;
    /**
     * Last reported volume; it starts at 0, so a first change that reads silence reports nothing.
     */
    public float volume;
    public final VolumeSource volumeSource;


    public VolumeObserver(Handler handler, Context context, VolumeSource volumeSource, AppVolumeManager callback) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeSource = volumeSource;
        this.callback = callback;

    }


    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Reads the music stream on every change, whatever setting triggered the callback.
        int trueVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int trueMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float newVolume = 0;

        // normalized to the range 0.0 (silent) to 1.0 (max volume)
        if (trueMaxVolume > 0 && trueVolume > 0) {
            // For example, 7 of 15 gives about 0.47; a max of 0 or a volume of 0 leaves the result
            // at 0.
            newVolume = (float) trueVolume/trueMaxVolume;

            if (newVolume > 1) {
                newVolume = 1;
            }
        }

        // Exact float comparison suppresses callbacks that leave the level unchanged.
        if (newVolume != volume) {
            volume = newVolume;
            callback.onVolumeChanged(volume);

        }

    }

}
