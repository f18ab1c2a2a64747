// Stand-in for the Baidu location SDK's LocationClient: reports the positions the platform's LocationManager gives.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Reports the newest last known position of the GPS and network providers, then asks both
     * for updates on the main looper. A provider that is missing or not permitted is skipped.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                locationManager.requestLocationUpdates(provider, 1000, 0, platformListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // not permitted, or no such provider
            }
        }
        if (last != null) {
            report(last);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager.removeUpdates(platformListener);
        }
    }

    /**
     * The address is the position's coordinates, as no place names can be had here.
     */
    private void report(Location location) {
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
                String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
