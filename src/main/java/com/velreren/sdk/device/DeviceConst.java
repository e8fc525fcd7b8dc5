/*
 * Command names and event keys shared with the device bridge: DeviceBase.doCommand switches on the
 * CMD strings it receives, and the EVENT strings are the eventKey values it sends through
 * sendEvent. Fields in an interface are implicitly public static final, which makes them
 * compile-time constants usable as switch case labels.
 */
package com.velreren.sdk.device;

public interface DeviceConst {
    /**
     * Each value is matched exactly, case included, against the cmd string passed to doCommand;
     * changing one breaks callers that still send the old name.
     */
    public interface CMD {
        String CAMERA = "camera";
        String IS_APPLICATION_EXIST = "isApplicationExist";
        String OPEN_MARKET_APP = "openMarketApp";
        String GET_VERSION_NAME = "getVersionName";
        String GET_VERSION_CODE = "getVersionCode";
        String GET_OPERATOR = "getOperator";
        String GET_APN_TYPE = "getApnType";
        String GET_DEVICE_NAME = "getDeviceName";
        String GET_DEVICE_INFO = "getDeviceInfo";
        String GET_USER_DATA_SAVE_PATH = "getUserDataSavePath";
        String GET_UDID = "getUDID";
        String GET_IMEI = "getIMEI";
        String GET_OAID = "getOAID";
        String GET_IDFA = "getIDFA";
        String GET_CHANNELID = "getChannelId";
        String GET_APP_NAME = "getAppName";
        String GET_APP_PACKAGE_NAME = "getAppPackageName";
        String SET_ORIENTATION = "setOrientation";
        String CALL_SERVICE = "callService";
        String TOAST = "toast";
        String COPY_STRING = "copyString";
        String GET_PASTE_STRING = "getPasteString";
        String GET_SHARED_PREFERENCES_FOR_KEY = "getSharedPreferencesForKey";
        String SET_SHARED_PREFERENCES_FOR_KEY = "setSharedPreferencesForKey";
        String OPEN_BROWSER = "openBrowser";
        String VIBRATE="vibrate";
        String REQUESTLOCATION="requestLocation";
    }

    public interface EVENT {
        String DEVICE_CAMERA = "device_camera";
        String DEVICE_EXIT = "device_exit";
        String DEVICE_ON_CONFIGURATION_CHANGE = "device_on_configuration_changed";
        String DEVICE_NETWORK_CHANGE = "device_network_change";
        String DEVICE_UPDATE_LOCATION = "device_update_location";

    }
}
