package com.velreren.sdk.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.velreren.sdk.base.SdkBase;
import com.velreren.sdk.manager.SDKManager;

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

    public static synchronized LocationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtils();
        }
        sInstance.requestLocation(context);
        return sInstance;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            send(null, "no location permission");
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                send(location, "");
                return;
            }
        }
        if (providers.isEmpty()) {
            send(null, "no location");
            return;
        }
        manager.requestLocationUpdates(providers.get(0), 0, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                send(location, "");
            }
        }, Looper.getMainLooper());
    }

    private void send(Location location, String errMsg) {
        SdkBase device = (SdkBase) SDKManager.getInstance().getSdk("device");
        if (device == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            if (location != null) {
                data.putOpt("latitude", location.getLatitude());
                data.putOpt("longitude", location.getLongitude());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        device.sendEvent(DeviceConst.EVENT.DEVICE_UPDATE_LOCATION, location == null ? 500 : 200, data, errMsg);
    }
}
