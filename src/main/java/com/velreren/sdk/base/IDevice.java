package com.velreren.sdk.base;

/**
 * Device and system operations that DeviceBase.doCommand exposes by command name. Each
 * DeviceConst.CMD value selects one method here. A method's return value is sent back as the
 * "value" field of the command result. DeviceBase supplies defaults that return false, an empty
 * string or a fixed value until a subclass overrides them.
 */
public interface IDevice {
    //////////////////////////////系统相关 begin////////////////////////////////////
    /**
     * 请求定位
     */
    void requestLocation();
    /**
     * 获取安卓渠道号
     */
    int getChannelId();


    /**
     * 获取安卓应用名称
     */
    String getAppName();

    /**
     * 获取安卓应用包名
     */
    String getAppPackageName();

    /**
     * 获取包版本号
     */
    String getVersionName();

    /**
     * 获取版本号Code
     */
    int getVersionCode();

    /**
     * 获取当前手机运营商
     *
     * @return int 当前运营商类型
     */
    int getOperator();

    /**
     * 获取当前手机网络
     *
     * @return int 当前网络类型
     */
    int getApnType();

    /**
     * 获取设备名称
     *
     * @return String
     */
    String getDeviceName();

    /**
     * 获取设备信息
     *
     * @return String（名称|系统|分辨率）
     */
    String getDeviceInfo();

    /**
     * 获取用户数据安全储存根目录
     *
     * @param dirName 存储在哪个目录中
     * @return 储存目录
     */
    String getUserDataSavePath(String dirName);

    /**
     * 获取 UDID
     */
    String getUDID();

    /**
     * 获取 IMEI
     */
    String getIMEI();

    /**
     * 获取 OAID
     *
     * @return oaid
     */
    String getOAID();

    /**
     * 获取 IDFA
     */
    String getIDFA();

    /**
     * 强制横竖屏
     *
     * @param value 屏幕方向
     */
    boolean setOrientation(int value);

    /**
     * 拔打电话
     */
    boolean callService(String callNumber);

    /**
     * 是否已经安装
     */
    boolean isApplicationExist(String appPkgName);

    /**
     * 打开应用市场页面
     *
     * @param appPkgName    应用包名
     * @param marketPkgName 应用市场包名
     */
    boolean openMarketApp(String appPkgName, String marketPkgName);

    /**
     * 弹吐丝
     *
     * @param msg 文本
     */
    boolean toast(String msg);

    /**
     * 复制到剪切板
     *
     * @param content 文本内容
     */
    boolean copyString(String content);

    /**
     * 获取剪切板中的内容
     */
    String getPasteString();

    /**
     * 获取本地持久化数据(SharedPreferences)
     *
     * @param key          Key
     * @param defaultValue 默认值
     */
    String getSharedPreferencesForKey(String key, String defaultValue);

    /**
     * 本地持久化数据(SharedPreferences)
     *
     * @param key   Key
     * @param value 值
     */
    void setSharedPreferencesForKey(String key, String value);

    /**
     * 调用本地功能：相机
     *
     * @param imageType 图片类型
     */
    boolean camera(int imageType);

    /**
     * 打开浏览器
     */
    void openBrowser(String url);

    /**
     * 震动设备
     *
     * @param dt 震动时长
     */
    void vibrate(int dt);

    //////////////////////////////系统相关 end////////////////////////////////////

}
