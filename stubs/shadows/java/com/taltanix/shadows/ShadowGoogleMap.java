// Stand-in for Google Maps (Google Play services, which the host lacks): a Robolectric shadow of
// GoogleMap that keeps what is put on the map (markers, circles), the camera position and the
// marker tap listener, and draws nothing. Calls it does not answer go to a delegate that does
// nothing.
package com.taltanix.shadows;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = GoogleMap.class, isInAndroidSdk = false)
public class ShadowGoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private GoogleMap.OnMarkerClickListener markerClickListener;

    /** An implementation of a Maps delegate interface that does nothing and answers false, 0 or null. */
    static <T> T idleDelegate(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "idle " + type.getName();
            } else if (result == boolean.class) {
                return false;
            } else if (result == void.class || !result.isPrimitive()) {
                return null;
            }
            return result == float.class ? 0f : result == double.class ? 0d : result == long.class ? 0L : 0;
        }));
    }

    /** A map object (Marker, Circle) made on a delegate that does nothing; its shadow, if any, answers. */
    private static <T> T mapObject(Class<T> type) {
        try {
            // The one taking the delegate; Robolectric's instrumentation adds a no-argument one.
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() == 1) {
                    return type.cast(constructor.newInstance(idleDelegate(constructor.getParameterTypes()[0])));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No delegate constructor in " + type);
    }

    @Implementation
    protected void clear() {
        markers.clear();
        circles.clear();
    }

    @Implementation
    protected Marker addMarker(MarkerOptions options) {
        Marker marker = mapObject(Marker.class);
        ((ShadowMarker) Shadow.extract(marker)).setUp(options, markers);
        markers.add(marker);
        return marker;
    }

    @Implementation
    protected Circle addCircle(CircleOptions options) {
        circles.add(options);
        return mapObject(Circle.class);
    }

    @Implementation
    protected void moveCamera(CameraUpdate update) {
        cameraPosition = ((ShadowCameraUpdate) Shadow.extract(update)).applyTo(cameraPosition);
    }

    @Implementation
    protected void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @Implementation
    protected CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    @Implementation
    protected void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The circles on the map, as they were asked for. */
    public List<CircleOptions> getCircles() {
        return new ArrayList<>(circles);
    }

    /** A tap on a marker: the listener's answer, true when it took the tap. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
