// Stand-in for Google Maps (Google Play services, which the host lacks): a Robolectric shadow of
// CameraUpdate holding the change ShadowCameraUpdateFactory wrapped in it, which ShadowGoogleMap
// applies to its camera.
package com.taltanix.shadows;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CameraUpdate.class, isInAndroidSdk = false)
public class ShadowCameraUpdate {

    private Object change;

    @Implementation
    protected void __constructor__(IObjectWrapper wrapped) {
        change = ObjectWrapper.unwrap(wrapped);
    }

    /** The camera after this update: a new position, a new target at the same zoom, or a new zoom. */
    CameraPosition applyTo(CameraPosition camera) {
        if (change instanceof CameraPosition) {
            return (CameraPosition) change;
        } else if (change instanceof LatLng) {
            return CameraPosition.fromLatLngZoom((LatLng) change, camera.zoom);
        }
        return CameraPosition.fromLatLngZoom(camera.target, (Float) change);
    }
}
