package com.taltanix.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Follows the device position through the GPS and network providers. Each fix goes into location,
 * latitude and longitude and into Utility.pendingFavLat/pendingFavLng, and is reported to the
 * activity when it is a LocationChangeListener.
 */
public class GPSTracker implements LocationListener {

    public final Context context;
    public final Activity activity;
    public final LocationManager locationManager;
    public Location location;
    public double latitude;
    public double longitude;

    public GPSTracker(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when location permission is granted and a provider is on; updates are then requested
     * and the last known position, if any, is taken at once.
     */
    public boolean checkProviders() {
        if (locationManager == null) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsOn && !networkOn) {
            return false;
        }
        try {
            String provider = gpsOn ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                setLocation(last);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    private void setLocation(Location fix) {
        location = fix;
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        Utility.pendingFavLat = "" + latitude;
        Utility.pendingFavLng = "" + longitude;
    }

    @Override
    public void onLocationChanged(Location fix) {
        setLocation(fix);
        if (activity instanceof LocationChangeListener) {
            ((LocationChangeListener) activity).onLocationChanged();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
