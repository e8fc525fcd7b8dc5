/*
 * Default device bridge: it turns string commands passed to doCommand into calls on the IDevice
 * methods and pushes device events out through sendEvent. doCommand matches the command name
 * against DeviceConst.CMD, reads its arguments from the params object and wraps the return value
 * as result.value under code 200. A connectivity receiver registered in onCreate and removed in
 * onDestroy reports network-type changes, and onConfigurationChanged reports the real screen size.
 * Every IDevice method here returns a fixed default, so a platform subclass overrides the ones it
 * supports.
 */
package com.velreren.sdk.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;

import com.velreren.sdk.base.IDevice;
import com.velreren.sdk.base.SdkBase;
import com.velreren.sdk.device.DeviceConst.CMD;
import com.velreren.sdk.device.DeviceConst.EVENT;
import com.velreren.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceBase extends SdkBase implements IDevice {
    /**
     * A single receiver object, registered in onCreate and unregistered in onDestroy; on each
     * CONNECTIVITY_ACTION broadcast it reads getApnType() and sends it as data.apnType.
     */
    private BroadcastReceiver mNetChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                int apnType = getApnType();
                DLog.e("NetWorkType: " + apnType);
                JSONObject data = new JSONObject();
                int code = 200;
                try {
                    data.putOpt("apnType", apnType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A failed put turns the event code into 500, but the event is still sent,
                    // with the data object as it stands.
                    code = 500;
                }
                sendEvent(EVENT.DEVICE_NETWORK_CHANGE, code, data, "");
            }
        }
    };

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Registered on the activity, not the application, so the same activity must be passed to
        // onDestroy; Android throws IllegalArgumentException when unregistering a receiver that is
        // not registered with that context.
        activity.registerReceiver(mNetChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy(Activity activity) {
        // super.onDestroy nulls mActivity first; the unregister still works because it uses the
        // activity parameter.
        super.onDestroy(activity);
        activity.unregisterReceiver(mNetChange);
    }

    @Override
    public JSONObject doCommand(String module, String cmd, JSONObject param) {
        JSONObject res = new JSONObject();
        // Starts empty so commands with no return value (openBrowser, vibrate, requestLocation)
        // and unknown names still reply with an empty result.
        JSONObject result = new JSONObject();
        try {
            switch (cmd) {
                case CMD.IS_APPLICATION_EXIST:
                    // optString returns an empty string when the key is missing, so the method
                    // receives "" rather than null.
                    String appPkg = param.optString("appPkg");
                    result = new JSONObject();
                    result.putOpt("value", isApplicationExist(appPkg));
                    break;
                case CMD.OPEN_MARKET_APP:
                    appPkg = param.optString("appPkg");
                    String marketPkg = param.optString("marketPkg");
                    result = new JSONObject();
                    result.putOpt("value", openMarketApp(appPkg, marketPkg));
                    break;
                case CMD.GET_VERSION_NAME:
                    String versionName = getVersionName();
                    result = new JSONObject();
                    // If an override returns null, putOpt leaves value out, so the reply has an
                    // empty result rather than a null value.
                    result.putOpt("value", versionName);
                    break;
                case CMD.GET_VERSION_CODE:
                    int code = getVersionCode();
                    result = new JSONObject();
                    result.putOpt("value", code);
                    break;
                case CMD.GET_OPERATOR:
                    int operator = getOperator();
                    result = new JSONObject();
                    result.putOpt("value", operator);
                    break;
                case CMD.GET_APN_TYPE:
                    int apnType = getApnType();
                    result = new JSONObject();
                    result.putOpt("value", apnType);
                    break;
                case CMD.GET_DEVICE_NAME:
                    String deviceName = getDeviceName();
                    result = new JSONObject();
                    result.putOpt("value", deviceName);
                    break;
                case CMD.GET_DEVICE_INFO:
                    String deviceInfo = getDeviceInfo();
                    result = new JSONObject();
                    result.putOpt("value", deviceInfo);
                    break;
                case CMD.GET_USER_DATA_SAVE_PATH:
                    String dirName = param.optString("dirName");
                    String userDataSavePath = getUserDataSavePath(dirName);
                    result = new JSONObject();
                    result.putOpt("value", userDataSavePath);
                    break;
                case CMD.GET_UDID:
                    String udid = getUDID();
                    result = new JSONObject();
                    result.putOpt("value", udid);
                    break;
                case CMD.GET_IMEI:
                    String imei = getIMEI();
                    result = new JSONObject();
                    result.putOpt("value", imei);
                    break;
                case CMD.GET_OAID:
                    String oaid = getOAID();
                    result = new JSONObject();
                    result.putOpt("value", oaid);
                    break;
                case CMD.GET_IDFA:
                    String idfa = getIDFA();
                    result = new JSONObject();
                    result.putOpt("value", idfa);
                    break;
                case CMD.GET_CHANNELID:
                    int channelId = getChannelId();
                    result = new JSONObject();
                    result.putOpt("value", channelId);
                    break;
                case CMD.GET_APP_NAME:
                    String appName = getAppName();
                    result = new JSONObject();
                    result.putOpt("value", appName);
                    break;
                case CMD.GET_APP_PACKAGE_NAME:
                    String appPn = getAppPackageName();
                    result = new JSONObject();
                    result.putOpt("value", appPn);
                    break;
                case CMD.SET_ORIENTATION:
                    // optInt returns 0 for a missing or non-numeric orientation, so
                    // setOrientation(0) is called in that case.
                    int type = param.optInt("orientation");
                    boolean ret = setOrientation(type);
                    result = new JSONObject();
                    result.putOpt("value", ret);
                    break;
                case CMD.CALL_SERVICE:
                    String call = param.optString("phoneNumber");
                    boolean callRet = callService(call);
                    result = new JSONObject();
                    result.putOpt("value", callRet);
                    break;
                case CMD.TOAST:
                    String msg = param.optString("msg");
                    boolean isToast = toast(msg);
                    result = new JSONObject();
                    result.putOpt("value", isToast);
                    break;
                case CMD.COPY_STRING:
                    msg = param.optString("text");
                    boolean isCopy = copyString(msg);
                    result = new JSONObject();
                    result.putOpt("value", isCopy);
                    break;
                case CMD.GET_PASTE_STRING:
                    String copyStr = getPasteString();
                    result = new JSONObject();
                    result.putOpt("value", copyStr);
                    break;
                case CMD.GET_SHARED_PREFERENCES_FOR_KEY:
                    String key = param.optString("key");
                    // The default value is read from the key deValue; when absent it is "", and
                    // the base getSharedPreferencesForKey simply echoes it back.
                    String defValue = param.optString("deValue");
                    String value = getSharedPreferencesForKey(key, defValue);
                    result = new JSONObject();
                    result.putOpt("value", value);
                    break;
                case CMD.SET_SHARED_PREFERENCES_FOR_KEY:
                    key = param.optString("key");
                    String valueStr = param.optString("value");
                    setSharedPreferencesForKey(key, valueStr);
                    result = new JSONObject();
                    // A write returns nothing; the result is an empty object.
                    break;
                case CMD.CAMERA:
                    int imageType = param.optInt("imageType");
                    boolean isCamera = camera(imageType);
                    result = new JSONObject();
                    result.putOpt("value", isCamera);
                    break;
                case CMD.OPEN_BROWSER:
                    String url = param.optString("url");
                    openBrowser(url);
                    break;
                case CMD.VIBRATE:
                    // A missing dt gives 0, which is passed straight to vibrate.
                    int dt = param.optInt("dt");
                    vibrate(dt);
                    break;
                case CMD.REQUESTLOCATION:
                    requestLocation();
                // requestLocation falls through into this empty default, as does any unknown name;
                // neither reports an error.
                default:
            }
            // Code 200 is set whenever the switch completes, where the base class answers 300; if
            // a putOpt throws, the partly filled res is returned as is.
            res.putOpt("code", 200);
            res.putOpt("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void onExit() {
        sendEvent(EVENT.DEVICE_EXIT, 200, new JSONObject(), "");
    }

    /**
     * Reports a captured image path as data.filePath; a null path is dropped by putOpt, so the
     * event carries an empty data object.
     */
    public void onCamera(String path) {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("filePath", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(EVENT.DEVICE_CAMERA, 200, result, "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new DisplayMetrics has all fields 0, so with no current activity the event reports 0
        // by 0.
        DisplayMetrics dm = new DisplayMetrics();
        if (mActivity != null) {
            // getRealMetrics gives the full display size in the current rotation, system bars
            // included; in landscape on a 1080x2400 panel the event carries screenWidth 2400 and
            // screenHeight 1080.
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        JSONObject result = new JSONObject();
        try {
            result.putOpt("screenWidth", w);
            result.putOpt("screenHeight", h);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(EVENT.DEVICE_ON_CONFIGURATION_CHANGE, 200, result, "");
    }

    @Override
    public String getDeviceName() {
        return "默认设备名称";
    }

    @Override
    public String getDeviceInfo() {
        return "默认设备名称|系统|分辨率";
    }

    @Override
    public int getChannelId() {
        return 999;
    }

    @Override
    public String getUserDataSavePath(String dirName) {
        return "";
    }

    @Override
    public String getAppName() {
        return "";
    }

    @Override
    public String getUDID() {
        return "";
    }

    @Override
    public String getIMEI() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public int getVersionCode() {
        return 10000;
    }

    @Override
    public int getOperator() {
        return 0;
    }

    /**
     * getApnType also feeds the network-change event, so its default of 1 is what that event
     * reports until a subclass overrides it.
     */
    @Override
    public int getApnType() {
        return 1;
    }

    /**
     * This and the other boolean actions below return false by default, which doCommand passes on
     * as result.value.
     */
    @Override
    public boolean setOrientation(int value) {
        return false;
    }

    /**
     * Acts as a lookup that never finds the key: the caller's default comes back unchanged, and
     * setSharedPreferencesForKey below stores nothing.
     */
    @Override
    public String getSharedPreferencesForKey(String key, String defaultValue) {
        return defaultValue;
    }

    @Override
    public void setSharedPreferencesForKey(String key, String value) {
    }

    @Override
    public boolean callService(String callNumber) {
        return false;
    }

    @Override
    public boolean camera(int imageType) {
        return false;
    }

    @Override
    public boolean isApplicationExist(String appPkgName) {
        return false;
    }

    @Override
    public boolean openMarketApp(String appPkgName, String marketPkgName) {
        return false;
    }

    @Override
    public boolean toast(String msg) {
        return false;
    }

    @Override
    public boolean copyString(String content) {
        return false;
    }

    @Override
    public String getPasteString() {
        return "";
    }

    @Override
    public String getIDFA() {
        return "";
    }

    @Override
    public void openBrowser(String url) {

    }

    @Override
    public void vibrate(int dt) {

    }

    @Override
    public void requestLocation() {

    }
}
