// Stand-in for Google Maps (Google Play services, which the host lacks): a Robolectric shadow of
// SupportMapFragment whose getMapAsync hands the callback a map at once, on the main thread, as
// the real fragment does once its map is loaded. The map's calls land in ShadowGoogleMap.
package com.taltanix.shadows;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {

    private GoogleMap map;

    /** The fragment's one map, ready in the next pass of the main looper. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(ShadowGoogleMap.idleDelegate(IGoogleMapDelegate.class));
        }
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
