// Stand-in for the Mimo ad SDK (an ad service, not rebuilt here): init always succeeds; the three
// values it was given are logged under "MimoSdk".
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {
    public static void init(Context context, String appId, String appKey, String appToken, final IMimoSdkListener listener) {
        Log.i("MimoSdk", "init " + appId + " " + appKey + " " + appToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitSuccess();
            }
        });
    }
}
