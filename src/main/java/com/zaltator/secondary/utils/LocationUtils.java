/*
 * Runs one location lookup. startLocation checks the coarse-location permission and the network
 * provider, then asks LocationManager for a single network fix delivered on the main looper. The
 * fix is handed to ThreadUtils so that saveArea, which calls the Geocoder, runs as a separate
 * task. saveArea maps the address names through EtsUtils' id table and stores the ids only when
 * both are found. The single instance is created with the class and has no fields of its own.
 */
package com.zaltator.secondary.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the province and city of the device once, from the network location, and keeps their ids
 * (EtsUtils.setLocationProvinceId and setLocationCityId) for the e-card mall. Without the location
 * permission or the network provider nothing is asked.
 */
public class LocationUtils {
    private static final String LOG_TAG = "LocationUtils";
    private static final LocationUtils mInstance = new LocationUtils();

    private LocationUtils() {
    }

    public static LocationUtils getInstance() {
        return mInstance;
    }

    public void startLocation(Activity activity) {
        // The application context is kept instead of the activity, since the listener and the
        // worker task may run after the activity is gone.
        final Context context = activity.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || manager == null || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            FileLogUtils.i(LOG_TAG, "startLocation no permission or no network provider");
            return;
        }
        // requestSingleUpdate delivers at most one fix for this listener, so there is no listener
        // to remove afterwards.
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveArea(context, location);
                    }
                });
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
        }, Looper.getMainLooper());
    }

    /**
     * Looks up the address of the location and keeps the ids that the local table has for its
     * province and city names.
     */
    private void saveArea(Context context, Location location) {
        FileLogUtils.i(LOG_TAG, "saveArea " + location.getLatitude() + "," + location.getLongitude());
        try {
            // Asks for one address; its admin area and locality names are the keys looked up in
            // the id table.
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            Map<String, String> ids = EtsUtils.getLocalProvinceIdData();
            // No address or no table leaves any earlier ids as they are.
            if (addresses == null || addresses.isEmpty() || ids == null) {
                return;
            }
            Address address = addresses.get(0);
            String provinceId = ids.get(address.getAdminArea());
            String cityId = ids.get(address.getLocality());
            // The cities of a municipality are its districts.
            if (cityId == null || cityId.equals(provinceId)) {
                cityId = ids.get(address.getSubLocality());
            }
            // Both ids must be found, so a half-resolved address never overwrites a stored pair.
            if (!StringUtils.strEmpty(provinceId) && !StringUtils.strEmpty(cityId)) {
                EtsUtils.setLocationProvinceId(provinceId);
                EtsUtils.setLocationCityId(cityId);
            }
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "saveArea " + e);
        }
    }
}
