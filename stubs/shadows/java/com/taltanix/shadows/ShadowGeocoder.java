// Stand-in for the geocoder behind android.location.Geocoder (on a device Google Play services
// provides it; the host has none, so a lookup waits 15 s and fails): a Robolectric shadow that
// places a name or address at the first town of the backend stand-in's seed (backend/seed.json)
// named in it, at once. A reverse lookup finds nothing.
package com.taltanix.shadows;

import android.location.Address;
import android.location.Geocoder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    private static JSONArray towns;

    /** The seed's towns: {fi, lat, lng, ...}. */
    private static synchronized JSONArray towns() throws Exception {
        if (towns == null) {
            try (InputStream in = ShadowGeocoder.class.getResourceAsStream("/backend/seed.json")) {
                towns = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("options").getJSONArray("town");
            }
        }
        return towns;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
            double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude,
            Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        try {
            JSONArray all = towns();
            for (int i = 0; i < all.length() && found.size() < maxResults; i++) {
                JSONObject town = all.getJSONObject(i);
                if (locationName.toLowerCase(Locale.ROOT).contains(town.getString("fi").toLowerCase(Locale.ROOT))) {
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, locationName);
                    address.setLocality(town.getString("fi"));
                    address.setLatitude(town.getDouble("lat"));
                    address.setLongitude(town.getDouble("lng"));
                    found.add(address);
                }
            }
        } catch (Exception e) {
            listener.onError("" + e);
            return;
        }
        listener.onGeocode(found);
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(new ArrayList<>());
    }
}
