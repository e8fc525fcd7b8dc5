/*
 * Answers the game with one location per request. It uses the first last-known fix among the
 * enabled providers when one exists. Otherwise it takes a single live update from the first active
 * provider, which stops listening after its first fix or when that provider is switched off. Each
 * path that finishes ends in send, which wraps the result as an event of the device module.
 */
package com.velreren.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velreren.sdk.base.SdkBase;
import com.velreren.sdk.manager.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the device's location on each getInstance call and sends it to the game through the
 * device module as DEVICE_UPDATE_LOCATION {latitude, longitude}; code 500 without permission or
 * location.
 */
public class LocationUtils {
    private static LocationUtils sInstance;

    /**
     * Each call reads the location again; the singleton only saves re-creating the object.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtils();
        }
        sInstance.requestLocation(context);
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation(Context context) {
        // Either fine or coarse permission is enough.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            send(null, "no location permission");
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Copied so the passive provider can be removed below without changing the list the
        // manager returned.
        List<String> providers = new ArrayList<>(manager.getProviders(true));
        // Providers are tried in the manager's order, and the first non-null fix wins however old
        // it is.
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                send(location, "");
                return;
            }
        }
        // The passive provider starts no fix of its own, so only its last-known location counts.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            send(null, "no location");
            return;
        }
        // Only the first non-passive provider is asked; a minimum time and distance of 0 take the
        // next fix, delivered on the main thread.
        manager.requestLocationUpdates(providers.get(0), 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Removing itself first makes this a one-shot request.
                manager.removeUpdates(this);
                send(location, "");
            }

            // Below API 30 these three are abstract. A provider switched off during the wait
            // gives no fix, so the game gets "no location" as when none was on.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("LocationUtils", provider + " status " + status);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d("LocationUtils", provider + " enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                manager.removeUpdates(this);
                send(null, "no location");
            }
        }, Looper.getMainLooper());
    }

    private void send(Location location, String errMsg) {
        // Events go out as the module registered under "device"; with none registered the location
        // is dropped.
        SdkBase device = (SdkBase) SDKManager.getInstance().getSdk("device");
        if (device == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            // Without a location the data stays an empty object.
            if (location != null) {
                data.putOpt("latitude", location.getLatitude());
                data.putOpt("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 500 when there is no location, otherwise 200 with latitude and longitude; errMsg is
        // empty on success.
        device.sendEvent(DeviceConst.EVENT.DEVICE_UPDATE_LOCATION, location == null ? 500 : 200, data, errMsg);
    }
}
