/*
 * Abstract base for SDK modules: it stores the Application and Activity handed to it by the
 * lifecycle callbacks, gives empty defaults for the other IAppLife hooks, and wraps results for
 * the game side. getConfig looks up this module's JSON block by getName(), and sendEvent packs a
 * result together with the module and sdk names into one JSON object passed to
 * JavaToGame.sendToGame. onCreate must run before code that needs mActivity, and onDestroy nulls
 * both references again.
 */
package com.velreren.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.velreren.bridge.JavaToGame;
import com.velreren.sdk.config.EasyConfig;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.PermissionManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase extends EasyConfig implements IAppLife, ISdk {
    protected Application mApp = null;
    protected Activity mSplashActivity = null;
    protected Activity mActivity = null;
    protected String mName;
    protected String mModuleName;

    public String getName() {
        return mName;
    }
    public void setName(String name){
        mName=name;
    }
    public String getModuleName() {
        return mModuleName;
    }
    public void setModuleName(String name){
        mModuleName=name;
    }

    public SdkBase() {
        // getPermissions is called from the constructor, before any subclass field initializers
        // have run, so an override must build its map without reading instance fields; the base
        // version passes null.
        PermissionManager.getInstance().addPermissions(getPermissions());
    }

    @Override
    public void onApplicationAttachContextBefore(Context context) {
    }

    @Override
    public void onApplicationCreateBefore(Application app) {

    }

    @Override
    public void onApplicationCreate(Application app) {
        mApp = app;
    }

    @Override
    public void onApplicationAttachContext(Context context) {
    }

    @Override
    public void onSplashCreate(Activity activity) {
        mSplashActivity = activity;
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        // onDestroy clears mApp, so a later activity sets it again.
        mApp = activity.getApplication();
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        mApp = null;
        // Both references are null after this, so callbacks that arrive later must check mActivity
        // before use.
        mActivity = null;
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public JSONObject doCommand(String module, String cmd, JSONObject params) throws JSONException {
        JSONObject res = new JSONObject();
        // Subclasses that answer commands override this; the base reply is always code 300 with no
        // result.
        res.putOpt("code", 300);
        return res;
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onLowMemory(Context context) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public JSONObject getConfig() {
        return SdkConfig.getInstance().getConfig(getName());
    }

    public void sendEvent(String eventKey, int code, JSONObject data, String errMsg) {
        JSONObject res = new JSONObject();
        try {
            res.putOpt("module", getModuleName());
            res.putOpt("sdkName", getName());
            res.putOpt("eventKey", eventKey);
            res.putOpt("code", code);
            // putOpt skips a null key or value, so a null data or errMsg leaves that field out of
            // the event instead of storing a JSON null.
            res.putOpt("data", data);
            res.putOpt("errorMsg", errMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JavaToGame.sendToGame(res);
    }

    /**
     * 获取当前SDK所需要的权限
     *
     * @return 权限表
     */
    public Map<String, Boolean> getPermissions() {
        return null;
    }

    /**
     * SDK 初始化
     */
    public void initSDK(Context context) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onAttachBaseContext(Application app, Context context) {
    }
}
