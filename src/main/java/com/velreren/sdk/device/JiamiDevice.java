/*
 * Implements the device operations of DeviceBase for an Android activity, mostly by passing each
 * call to the matching DeviceUtils helper with the inherited mActivity as context. Two operations
 * do their own work. Opening a browser builds a view intent here. The camera flow is split in two:
 * camera() launches capture, and onActivityResult() turns the returned intent into a path that it
 * hands to onCamera. mActivity must be set before any method that uses it is called.
 */
package com.velreren.sdk.device;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.velreren.sdk.camera.Camera;
import com.velreren.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class JiamiDevice extends DeviceBase {

    @Override
    public boolean isApplicationExist(String appPkgName) {
        return DeviceUtils.isApplicationExist(mActivity, appPkgName);
    }

    @Override
    public boolean openMarketApp(String appPkgName, String marketPkgName) {
        return  DeviceUtils.openMarketApp(mActivity, appPkgName, marketPkgName);
    }

    @Override
    public String getVersionName() {
        return  DeviceUtils.getVersionName(mActivity);
    }

    @Override
    public int getVersionCode() {
        return DeviceUtils.getVersionCode(mActivity);
    }

    @Override
    public int getOperator() {
        return DeviceUtils.getOperator(mActivity);
    }

    @Override
    public int getApnType() {
        return DeviceUtils.getApnType(mActivity);
    }

    @Override
    public String getDeviceName() {
        return DeviceUtils.getDeviceName();
    }

    @Override
    public String getDeviceInfo() {
        return DeviceUtils.getDeviceInfo(mActivity);
    }

    @Override
    public String getUserDataSavePath(String childPath) {
        // A null or empty childPath selects the one-argument overload, so null and "" both give
        // the base path; any other value, e.g. "saves", is passed on as a child path.
        if(childPath == null || childPath.isEmpty()) {
            return DeviceUtils.getUserDataSavePath(mActivity);
        } else {
            return DeviceUtils.getUserDataSavePath(mActivity, childPath);
        }
    }

    @Override
    public String getUDID() {
        return DeviceUtils.getUDID(mActivity);
    }

    @Override
    public String getIMEI() {
        return DeviceUtils.getIMEI(mActivity);
    }

    @Override
    public String getOAID() {
        return DeviceUtils.getOAID(mActivity);
    }

    @Override
    public String getIDFA() {
        return DeviceUtils.getIDFA(mActivity);
    }

    @Override
    public int getChannelId() {
        return DeviceUtils.getChannelId();
    }

    @Override
    public String getAppName() {
        return DeviceUtils.getAppName(mActivity);
    }

    @Override
    public String getAppPackageName() {
        return DeviceUtils.getAppPackageName(mActivity);
    }

    @Override
    public boolean setOrientation(int orientation) {
        return DeviceUtils.setOrientation(mActivity, orientation);
    }

    @Override
    public boolean callService(String telNumber) {
        return DeviceUtils.callService(mActivity, telNumber);
    }

    @Override
    public void openBrowser(String url) {
        // An implicit ACTION_VIEW intent lets the system pick whichever installed app handles the
        // URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // When no installed activity can handle the URI, the exception is printed and the method
        // returns normally, so callers get no failure signal.
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean toast(String content) {
        return DeviceUtils.toast(mActivity, content);
    }

    @Override
    public boolean copyString(String str) {
        return DeviceUtils.copyString(mActivity, str);
    }

    @Override
    public String getPasteString() {
        return DeviceUtils.getPasteString(mActivity);
    }

    @Override
    public String getSharedPreferencesForKey(String key, String defaultValue) {
        return DeviceUtils.getSharedPreferencesForKey(mActivity, key, defaultValue);
    }

    @Override
    public void setSharedPreferencesForKey(String key, String value) {
        DeviceUtils.setSharedPreferencesForKey(mActivity, key, value);
    }

    @Override
    public boolean camera(int imageType) {
        // Returns true as soon as capture is launched; the image path arrives later through
        // onActivityResult, not through this return value.
        Camera.getInstance(mActivity).showCamera(mActivity, imageType);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Camera turns the activity result into an image path; only a non-null path is forwarded
        // to onCamera, so other results passing through this method produce no callback.
        String path = Camera.getInstance(mActivity).onActivityResult(mActivity, requestCode, resultCode, intent);
        if (path != null) {
            onCamera(path);
        }
    }

    @Override
    public Map<String, Boolean> getPermissions() {
        // Returns a new map on each call with one entry, READ_PHONE_STATE mapped to false.
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        result.put(Manifest.permission.READ_PHONE_STATE, false);
        return result;
    }

    @Override
    public void vibrate(int milliseconds) {
        DeviceUtils.vibrate(mActivity, milliseconds);
    }

    @Override
    public void requestLocation() {
        // The only step taken is obtaining the LocationUtils instance for this activity; the
        // returned instance is discarded.
        LocationUtils.getInstance(mActivity);
    }
}
