// Stand-in for Google Maps (Google Play services, which the host lacks): a Robolectric shadow of
// CameraUpdateFactory, which otherwise needs the Maps service to be initialised. Each update
// carries the change it asks for (a position, a target or a zoom) to ShadowGoogleMap.
package com.taltanix.shadows;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = CameraUpdateFactory.class, isInAndroidSdk = false)
public class ShadowCameraUpdateFactory {

    private static CameraUpdate update(Object change) {
        return ReflectionHelpers.callConstructor(CameraUpdate.class,
                ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(change)));
    }

    @Implementation
    protected static CameraUpdate newCameraPosition(CameraPosition position) {
        return update(position);
    }

    @Implementation
    protected static CameraUpdate newLatLng(LatLng target) {
        return update(target);
    }

    @Implementation
    protected static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return update(CameraPosition.fromLatLngZoom(target, zoom));
    }

    @Implementation
    protected static CameraUpdate zoomTo(float zoom) {
        return update(zoom);
    }
}
