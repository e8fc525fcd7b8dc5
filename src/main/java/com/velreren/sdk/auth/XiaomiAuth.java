/*
 * Drives sign-in through the Xiaomi game SDK (MiCommplatform) in two phases: initSdk registers the
 * app with ids read from this module's JSON config, and doLogin opens the platform login and
 * reports the outcome through onLoginResult. initSdk runs at application creation and again from
 * login() while the status is NotInit or InitFail; in that case login() only starts init and
 * returns, so a later login() or doLogin() call is needed once the init callback has set
 * InitSuccess. mAuthStatus carries state between the phases and blocks repeat logins, while
 * mIsLoginXm records the last login result.
 */
package com.velreren.sdk.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.velreren.utils.UUID;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaomiAuth extends AuthBase {
    private static final String TAG = XiaomiAuth.class.getSimpleName();
    /**
     * Set only by the init callback; once true, initSdk returns at once, so no further platform
     * Init call is made.
     */
    private boolean mIsInited = false;
    private boolean mIsLoginXm = false;
    public boolean getMIsLoginXm(){
        return mIsLoginXm;
    }

    @Override
    public void onApplicationCreate(Application app) {
        super.onApplicationCreate(app);
        initSdk();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the platform's main-activity teardown runs; super.onDestroy is not called.
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    public void login(int type) {
        Log.i(TAG, "login");
        super.login(type);
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        mIsWaitAuth = true;
        if (mAuthStatus == AuthStatus.NotInit || mAuthStatus == AuthStatus.InitFail) {
            initSdk();
            return;
        }
        doLogin();
    }

    private void initSdk() {
        Log.i(TAG, "initSDK");
        if (mIsInited) return;
        JSONObject config = getConfig();
        // With no config nothing changes, so login() keeps landing in the init branch while the
        // status is NotInit or InitFail.
        if (config == null) {
            Log.e(TAG, "initSdk: 参数配置不存在");
            return;
        }
        MiAppInfo info = new MiAppInfo();
        info.setAppId(config.optString("appId"));
        info.setAppKey(config.optString("appPrivateKey"));
        // A noPayment value of exactly 1 turns the platform payment check off; any other value
        // leaves it on.
        MiCommplatform.setNeedCheckPayment(getConfigInt("noPayment") != 1);
        MiCommplatform.Init(mApp, info
                , new OnInitProcessListener() {
                    @Override
                    public void finishInitProcess(List<String> active, int code) {
                        mIsInited = true;
                        mAuthStatus = AuthStatus.InitSuccess;
                    }

                    @Override
                    public void onMiSplashEnd() {
                        Log.i(TAG, "onMiSplashEnd");
                    }
                });
    }

    public void doLogin() {
        Log.i(TAG, "doLogin");
        if (mActivity == null) return;
        if (mAuthStatus == AuthStatus.Logining) return;
        if (mAuthStatus == AuthStatus.LoginSuccess) return;
        MiCommplatform.getInstance().onUserAgreed(mActivity);
        mIsWaitAuth = false;
        mAuthStatus = AuthStatus.Logining;
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                // 0 表示登录成功
                if (code == 0) {
                    // The user id comes from UUID.getUUID on the activity; miAccountInfo is not
                    // read.
                    mUserId = UUID.getUUID(mActivity);
                    mIsLoginXm = true;
                    mAuthStatus = AuthStatus.LoginSuccess;
                    onLoginResult(200, "登陆成功");
                } else {
                    // Example: code -12 maps to the cancel-login message and -102 to the
                    // login-failed one; either is passed on with result 500.
                    String errMsg = GameCode.getSDKErrMsgByCode(code);
                    mIsLoginXm = false;
                    mAuthStatus = AuthStatus.LoginFail;
                    Log.e(TAG, "finishLoginProcess: " + errMsg);
                    onLoginResult(500, errMsg);
                }
            }
        });
    }


    @Override
    public Map<String, Boolean> getPermissions() {
        Map<String, Boolean> permissions = new HashMap<>();
        permissions.put(Manifest.permission.READ_PHONE_STATE, true);
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        return permissions;
    }
}
