/*
 * Static helpers for the game's Android host: package and version lookups, carrier and network
 * classification, device identifiers, storage paths, clipboard, toasts, dialing, orientation and a
 * small SharedPreferences store. The two storage-path methods share one pattern. They read the
 * last recorded path from the preferences file and choose shared external, app-private or
 * app-external storage from the OS level and the storage permission. They then create the
 * directory, and copy the old directory's content only when a new directory had to be made at a
 * different path. Identifier helpers check permissions first and return empty strings instead of
 * failing when a permission is missing.
 */
package com.velreren.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.PermissionManager;

import java.io.File;
import java.util.Map;

public class DeviceUtils {
    private static Map<String, Object> sdkConfigMap = null;

    public static boolean waitInitAd = false;

    // 判断某个包名的应用是否存在
    public static boolean isApplicationExist(Context context, String packageName) {
        // Null or empty package names report false without asking the PackageManager; a missing
        // package is caught and also reports false.
        if (context == null || packageName == null || packageName.equals("")) {
            return false;
        }

        boolean isExist = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
            e.printStackTrace();
        }
        return isExist;
    }

    // 打开某个应用的应用市场
    public static boolean openMarketApp(Context context, String marketUrl, String marketPackageName) {
        // Fails when the market app is not installed or the URL is null; the intent is pinned to
        // that package so no other app handles it.
        if (!isApplicationExist(context, marketPackageName)) {
            return false;
        }
        if (marketUrl == null) {
            return false;
        }
        Uri marketUri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NEW_TASK lets a non-Activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (marketPackageName != null) {
            intent.setPackage(marketPackageName);
        }
        context.startActivity(intent);
        return true;
    }

    // 获取应用版本名
    public static String getVersionName(Context context) {
        // Every failure path returns the empty string rather than null.
        String versionName = "";
        try {
            if (context == null || context.getPackageManager() == null || context.getPackageName() == null || context.getPackageName().equals("")) {
                return versionName;
            }
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null && pinfo.versionName != null) {
                versionName = pinfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
        return versionName;
    }

    // 获取应用版本号
    public static  int getVersionCode(Context context) {
        try {
            // 0 stands for unknown, both for bad input and for a failed package lookup.
            if (context == null || context.getPackageManager() == null || context.getPackageName() == null || context.getPackageName().equals("")) {
                return 0;
            }
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                return pinfo.versionCode;
            } else {
                return 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获得运营商
     * @return 运营商类型：1：中国移动，2：中国联通，3：中国电信，0：未知
     */
    public static int getOperator(Context context) {

        // On M and later, returns 0 at once when PermissionManager reports no phone permission;
        // below M that result is ignored.
        boolean bPhoneGranted = PermissionManager.getInstance().getPhonePermissionIsGranted(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !bPhoneGranted) {
            return 0;
        }

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        int result = 0;
        if (operator != null && operator.length() > 0) {
            // The SIM operator code must equal one of these codes exactly; anything else,
            // including an empty value, leaves result at 0 and falls through to the subscriber ID
            // check.
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("898600")) {
                result = 1;
            } else if (operator.equals("46001") || operator.equals("46006")) {
                result = 2;
            } else if (operator.equals("46003") || operator.equals("46005")) {
                result = 3;
            }
        }
        if (result == 0) {

            // The subscriber ID fallback needs READ_PHONE_STATE on M and later; without it the
            // unknown result 0 is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return result;
            }

            // Any exception from getSubscriberId is swallowed and leaves the result at 0.
            try {
                String imsi = telephonyManager.getSubscriberId();
                if (imsi != null) {
                    // Here the five-digit codes are matched as prefixes of the subscriber ID, so a
                    // longer ID still maps to its group; the six-digit code from the exact-match
                    // list is not checked here.
                    if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                        result = 1;
                    } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                        result = 2;
                    } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                        result = 3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获得连接方式
     * @return 网络类型，0：未联网 1:wifi -1:从系统获取不到 2:2g 3:3g 4:4g
     */
    public static int getApnType(Context context) {
        // Returns -1 when there is no active network, 1 for Wi-Fi, 2, 3 or 4 for the listed mobile
        // subtypes, and 0 for any other network type or an unlisted mobile subtype.
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            if (nSubType == TelephonyManager.NETWORK_TYPE_HSDPA || nSubType == TelephonyManager.NETWORK_TYPE_UMTS || nSubType == TelephonyManager.NETWORK_TYPE_HSPA || nSubType == TelephonyManager.NETWORK_TYPE_HSUPA || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B || nSubType == TelephonyManager.NETWORK_TYPE_EHRPD || nSubType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                netType = 3;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {
                netType = 4;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_EDGE || nSubType == TelephonyManager.NETWORK_TYPE_CDMA || nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_1xRTT || nSubType == TelephonyManager.NETWORK_TYPE_IDEN) {
                netType = 2;
            }
        }
        return netType;
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }
    
    /**
     * Yields model|release|WxH with an asterisk between width and height, so a 1080 by 1920
     * display ends in 1080*1920; a non-null context must be an Activity because of the cast, and a
     * null context prints the resolution as null.
     */
    public static String getDeviceInfo(Context context){
        String deviceName = getDeviceName();
        String os = android.os.Build.VERSION.RELEASE;
        String resolution = null;
        if(context != null){
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            resolution = width + "*" + height;
        }
        return String.format("%s|%s|%s", deviceName, os, resolution);
    }


    /**
     * 获取存放用户数据的文件目录
     * @return String
     */
    public static String getUserDataSavePath(Context context) {
        // Uses the default space name, whose preference key becomes app_path_data_secure once the
        // dot is stripped.
        return getUserDataSavePath(context, ".data_secure");
    }

    /**
     * 获取存放用户数据的文件目录
     * @return String
     */
    public static String getUserDataSavePath(Context context, String spaceName) {
        String state = Environment.getExternalStorageState();
        // An optional game-configured subdirectory is appended with a trailing separator: for
        // dataSaveDir game the result ends in .data_secure/game/, and with no setting it ends
        // right after .data_secure/.
        String path =SdkConfig.getInstance().getGameConfig("dataSaveDir");
        if(path!=null && path.length()>0){
            path = path + File.separator;
        }else {
            path = "";
        }

        String saveDir = null;
        boolean granted = PermissionManager.getInstance().getStoragePermissionIsGranted(context);
        // Read before the branches below record the new path.
        String oldDir = getSharedPreferencesForKey(context, "app_path_" + spaceName.replace(".", ""), "");

        // Shared external storage is used only below Q, with the storage permission and mounted
        // media; that branch records nothing, so the key keeps its previous value, while every
        // other branch records the chosen path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && granted) {
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + spaceName  + File.separator + path;
            } else {
                //非sd卡提供的空间，APP卸载后会自动删除
                saveDir = context.getFilesDir() + File.separator + spaceName + File.separator + path;

                // 保存路径到设置
                setSharedPreferencesForKey(context, "app_path_" + spaceName.replace(".", ""), saveDir);
            }
        } else {
            //保存到外部存储，APP卸载后会自动删除
            saveDir = context.getExternalFilesDir("") + File.separator + spaceName + File.separator + path;
            setSharedPreferencesForKey(context, "app_path_" + spaceName.replace(".", ""), saveDir);
        }

        // The directory is created only if missing; an existing directory is used as is and
        // nothing is copied into it.
        if (saveDir != null && !saveDir.isEmpty()) {
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                //创建数据存放文件夹，如果失败则改为创建在内部私有空间中
                if (!saveDirFile.mkdirs()) {
                    // If mkdirs fails, the result falls back to the bare internal files directory,
                    // without the space name or subdirectory, and nothing is copied.
                    saveDir = context.getFilesDir() + File.separator;
                } else {
                    // After a fresh directory is made at a path that differs from the recorded
                    // one, the old directory's content is copied over if it still exists, so a
                    // change of storage keeps earlier data.
                    if (!saveDir.equals(oldDir)) {
                        // 路径修改，需要拷贝目录
                        File oldDirFile = new File(oldDir);
                        if (oldDirFile.exists()) {
                            IOUtils.copyFile(oldDir, saveDir);
                        }
                    }
                }
            }
        }

        return saveDir;
    }

    /**
     * 获取存放配置的拷贝文件目录
     *
     * @return String
     */
    public static String getUserDataCopyPath(Context context) {
        // Follows the same choice and copy rules as getUserDataSavePath but with a fixed
        // .data_secure space, no configured subdirectory, no trailing separator and its own key
        // app_path_copy, so the two paths are tracked separately.
        String state = Environment.getExternalStorageState();

        String saveDir = null;

        boolean granted = PermissionManager.getInstance().getStoragePermissionIsGranted(context);
        String spaceName = ".data_secure";
        // Read before the branches below record the new path.
        String oldDir = getSharedPreferencesForKey(context, "app_path_copy", "");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && granted) {
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + spaceName;
            } else {
                //非sd卡提供的空间，APP卸载后会自动删除
                saveDir = context.getFilesDir() + File.separator + spaceName;

                // 保存路径到设置
                setSharedPreferencesForKey(context, "app_path_copy", saveDir);
            }
        } else {
            //保存到外部存储，APP卸载后会自动删除
            saveDir = context.getExternalFilesDir("") + File.separator + spaceName;
            setSharedPreferencesForKey(context, "app_path_copy", saveDir);
        }

        if (saveDir != null && !saveDir.isEmpty()) {
            File saveDirFile = new File(saveDir);
            if (!saveDirFile.exists()) {
                //创建数据存放文件夹，如果失败则改为创建在内部私有空间中
                if (!saveDirFile.mkdirs()) {
                    saveDir = context.getFilesDir() + File.separator;
                } else {
                    if (!saveDir.equals(oldDir)) {
                        // 路径修改，需要拷贝目录
                        File oldDirFile = new File(oldDir);
                        if (oldDirFile.exists()) {
                            IOUtils.copyFile(oldDir, saveDir);
                        }
                    }
                }
            }
        }

        return saveDir;
    }

    /**
     * 获取 UDID
     */
    public static String getUDID(Context activity){
        // A null UUID becomes the four-letter string null, so callers always get a non-null value.
        String result = UUID.getUUID(activity);
        if (result == null) {
            result = "null";
        }
        return result;
    }

    /**
     * 获取设备IMEI
     *
     * @param context
     * @return IMEI设备标识
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE on M and later the result is the empty string; below M
        // getDeviceId is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        return telephonyManager.getDeviceId();
    }

    /**
     * 获取设备OAID
     * @param context
     * @return OAID
     */
    public static String getOAID(Context context) {
        String oaid = "";
        // Below Q the OAID is not queried and the empty string is returned.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            oaid = MiitUtils.getOaid();
        }

        return oaid;
    }

    /**
     * 获取设备IDFA
     *
     * @param context
     * @return IDFA Android设备标识
     */
    public static String getIDFA(Context context) {
        // Both layouts have six |-separated fields with the MAC at index 3. From Q on, indexes 0
        // and 1 are empty and index 2 holds the OAID; below Q, index 0 is the IMEI, 1 the Android
        // ID and 2 is empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "||"+getOAID(context)+"|"+getMac(context)+"||";
        }

        return getIMEI(context) + "|" + getAndroidId(context) + "||" + getMac(context) + "||";
    }

    /**
     * 获得渠道ID
     * @return 渠道ID
     */
    public static int getChannelId() {
        // A null or empty channelId gives 0; any other value must be a decimal integer or parseInt
        // throws NumberFormatException.
        String channelId = SdkConfig.getInstance().getGameConfig("channelId");
        if(channelId != null && !TextUtils.equals(channelId, "")) {
            return Integer.parseInt(channelId);
        }

        return 0;
    }

    /**
     * 获取App名称
     * @param context
     */
    public static String getAppName(Context context) {
        String name = "";
        // Any error while reading the label is swallowed and yields the empty string.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            name = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable e){
            e.printStackTrace();
        }

        return name;
    }

    /*
    * 获取app包名
    *
    */
    public static String getAppPackageName(Context context){
        return context.getPackageName();
    }

    /*
    * 设置横屏
    * type(1 横屏，2 竖屏)
    *
    */
    public static boolean setOrientation(final Activity act, final int type){
        // Types other than 1 and 2 leave the orientation unchanged; the result is true either way.
        if (type==1) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else if(type==2){
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        return true;
    }

    /*
    * 拨打电话
    *
    */
    public static boolean callService(final Activity act,final String phone){
        // Without a SIM in a known state, no intent is started and false is returned.
        if(!hanSimCard(act)){
            return false;
        }

        // On M and later, when this permission check does not return PERMISSION_DENIED,
        // ACTION_CALL places the call directly; below M, and otherwise, ACTION_DIAL only opens the
        // dialer with the number filled in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && act.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            act.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            act.startActivity(intent);
        }

        return true;
    }

    /*
    * Toast提示
    *
    */
    public static boolean toast(final Activity context, final String message){
        // The toast is posted to the UI thread, so this may be called from any thread and returns
        // true before the toast shows.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message,Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        return true;
    }

    /*
    * 复制到剪切板
    *
    */
    public static boolean copyString(final Activity activity, final String info){
        // Posted to the UI thread like toast; the clip is labelled copy and holds plain text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("copy", info);
                cm.setPrimaryClip(mClipData);
            }
        });

        return true;
    }

    /*
    * 获取粘贴板字符串
    *
    */
    public static String getPasteString(Context fromContext){
        ClipboardManager clipboard = (ClipboardManager) fromContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String str="";
        // 剪贴板中是否有数据
        if (clipboard.hasPrimaryClip()) {
            ClipData clipData = clipboard.getPrimaryClip();
            // 拼接剪贴板中的所有数据
            for (int i = 0,size = clipData.getItemCount(); i < size; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                str += item.coerceToText(fromContext);
            }
        }
        return str;
    }

    /**
     * 读取key值
     */
    public static String getSharedPreferencesForKey(Context fromActivity, String key, String defaultValue) {
        // All keys share the private preferences file jm_sdk_manager, the same store the
        // storage-path methods use to remember their last path.
        SharedPreferences sp = fromActivity.getSharedPreferences("jm_sdk_manager", Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }


    // 存储key值
    public static boolean setSharedPreferencesForKey(Context fromActivity, String key, String value) {
        SharedPreferences sp = fromActivity.getSharedPreferences("jm_sdk_manager", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(key, value);
        // commit writes synchronously; its result is ignored, so true is returned even when the
        // write fails.
        edit.commit();
        return true;
    }

    /**
     * 将首字母转为大写
     *
     * @param sourceStr
     */
    public static String upperCaseFirstChar(String sourceStr) {
        // Needs at least one character, since an empty string makes substring throw; abc becomes
        // Abc.
        return sourceStr.substring(0, 1).toUpperCase() + sourceStr.substring(1);
    }

    /**
     * 检测Sim卡状态
     *
     * @param activity
     */
    public static boolean hanSimCard(Context activity) {

        Log.i("DeviceUtils", "hanSimCard");
        //检测接口
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        Log.i("DeviceUtils", "hanSimCard simState = " + simState);
        // Only an absent or unknown SIM counts as none; any other state, such as locked or ready,
        // counts as present.
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            Log.i("DeviceUtils", "hanSimCard false");
            return false;
        }
        Log.i("DeviceUtils", "hanSimCard true");
        return true;
    }

    //判定某一个包名的APP是否存在
    public static boolean isAppExsit(Context context, String targetPackageName) {

        if (context == null || targetPackageName == null || targetPackageName.equals("")) {
            return false;
        }

        PackageInfo packInfo = null;
        try {
            // Gives the same answer as isApplicationExist, but the lookup asks for no extra
            // package details.
            packInfo = context.getPackageManager().getPackageInfo(targetPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packInfo != null;
    }

    /**
     * 根据手机分辨率从px(像素)转成dp
     *
     * @param pxValue 像素值
     */
    public static int pxToDp(Context context, float pxValue) {
        final float developPlaneDensity = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 100 px at density 3.0 is 33.33, plus
        // 0.5 is 33.83, giving 33 dp.
        return (int) (pxValue / developPlaneDensity + 0.5f);
    }

    /**
     * 获取Android设备安卓ID
     *
     * @param context
     * @return Android DeviceID
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androiID = "";
        // The Android ID is read only when READ_PHONE_STATE is granted; otherwise the empty string
        // is returned.
        int hasPhoneStatePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
            androiID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androiID;
    }

    @SuppressLint("MissingPermission")
    public static void vibrate(Context context, int time) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // time is the vibration length in milliseconds.
        vibrator.vibrate(time);
    }

    public static String getMac(Context context) {
        return "";
    }
}
