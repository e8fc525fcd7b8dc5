/*
 * Lists the hooks a module reacts to in three groups: the application's start, memory and
 * configuration calls, each activity's lifecycle calls, and the activity-result call.
 */
package com.velreren.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Application and activity lifecycle calls that SDKManager passes on to every module.
 */
public interface IAppLife {
    void onApplicationAttachContextBefore(Context context);

    void onApplicationCreateBefore(Application app);

    void onApplicationCreate(Application app);

    void onApplicationAttachContext(Context context);

    void onAttachBaseContext(Application app, Context context);

    void onApplicationConfigurationChanged(Configuration newConfig);

    void onTrimMemory(int level);

    void onLowMemory(Context context);

    void onSplashCreate(Activity activity);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * Carries no activity, so a module tells its own results apart by requestCode.
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onConfigurationChanged(Configuration newConfig);
}
