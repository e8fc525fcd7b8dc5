package com.velreren.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects the permissions that the modules need and asks for the ones not yet granted.
 */
public class PermissionManager {
    public static final int REQUEST_CODE_PERMISSIONS = 1001;
    private static final PermissionManager sInstance = new PermissionManager();
    private final Set<String> mPermissions = new LinkedHashSet<>();

    public static PermissionManager getInstance() {
        return sInstance;
    }

    /**
     * Null when a module needs none. Whether a module marks a permission as a must or not, each
     * one not granted is asked for.
     */
    public synchronized void addPermissions(Map<String, Boolean> permissions) {
        if (permissions != null) {
            mPermissions.addAll(permissions.keySet());
        }
    }

    /**
     * Asks for every collected permission that is not granted yet; nothing when all are.
     */
    public synchronized void requestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }

    public boolean getStoragePermissionIsGranted(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean getPhonePermissionIsGranted(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean isGranted(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
