// Stand-in for the Xiaomi game-center SDK (sign-in and billing services, not rebuilt here). Answers
// come on the main thread: init answers code 0; sign-in answers 0 with an account; pay answers
// unpaid (-18004, the user left the purchase) unless a test's own call to setPayResult says
// otherwise. The app id given to Init is logged under "MiCommplatform".
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform sInstance;
    private static boolean sNeedCheckPayment = true;
    private static int sLoginResult = 0;
    private static int sPayResult = -18004;

    private boolean mUserAgreed;

    public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
        sInstance = new MiCommplatform();
        Log.i(TAG, "Init appId=" + info.getAppId() + " checkPayment=" + sNeedCheckPayment);
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    public static void setNeedCheckPayment(boolean needCheck) {
        sNeedCheckPayment = needCheck;
    }

    /** For tests only: the code that later sign-ins answer. */
    public static void setLoginResult(int code) {
        sLoginResult = code;
    }

    /** For tests only: the code that later purchases answer. */
    public static void setPayResult(int code) {
        sPayResult = code;
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
        mUserAgreed = activity != null;
    }

    public void onMainActivityDestory() {
        mUserAgreed = false;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = mUserAgreed ? sLoginResult : -102;
        final MiAccountInfo account = code == 0 ? new MiAccountInfo() : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        Log.i(TAG, "pay " + info.getCpOrderId() + " " + info.getProductCode() + " x" + info.getCount());
        final int code = sPayResult;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
