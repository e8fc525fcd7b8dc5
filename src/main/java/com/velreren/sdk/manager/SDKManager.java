/*
 * Keeps the registered modules in one list and passes each application and activity lifecycle call
 * to them in registration order. Registration and lookup lock the manager, but each dispatch loops
 * over a copy taken under that lock, so a module that registers another during a callback does not
 * change the loop in progress. onCreate records the activity as current and, once every module has
 * run its own onCreate, has PermissionManager ask for the permissions collected so far. onDestroy
 * clears the current activity only when it is the one being destroyed.
 */
package com.velreren.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.velreren.sdk.base.ISdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the modules in the order they were added and passes every lifecycle call on to each.
 */
public class SDKManager {
    private static final SDKManager sInstance = new SDKManager();
    /**
     * Dispatch order is registration order, and a replaced module keeps its old slot.
     */
    private final List<ISdk> mSdks = new ArrayList<>();
    private Activity mCurActivity = null;

    public static SDKManager getInstance() {
        return sInstance;
    }

    /**
     * A module added under a name already held replaces the earlier one, so a re-created activity
     * does not register its modules twice.
     */
    public synchronized void addISdk(ISdk sdk) {
        // The lookup also matches on module name, so a module whose name equals another's module
        // name replaces that one; a null name never matches anything, so such modules are always
        // appended.
        ISdk old = getSdk(sdk.getName());
        if (old != null) {
            // Replacing in place keeps the module's position, so callback order does not shift
            // when an activity re-registers its modules.
            mSdks.set(mSdks.indexOf(old), sdk);
        } else {
            mSdks.add(sdk);
        }
    }

    /**
     * Looks a module up by its name, else by its module name; null when none matches.
     */
    public synchronized ISdk getSdk(String name) {
        // Names are searched before module names, so an exact name wins over a module-name match;
        // "device" in the tests is found only through the second loop.
        for (ISdk sdk : mSdks) {
            if (sdk.getName() != null && sdk.getName().equals(name)) {
                return sdk;
            }
        }
        for (ISdk sdk : mSdks) {
            if (sdk.getModuleName() != null && sdk.getModuleName().equals(name)) {
                return sdk;
            }
        }
        return null;
    }

    /**
     * Null before the first onCreate and after the current activity is destroyed.
     */
    public Activity getCurActivity() {
        return mCurActivity;
    }

    private synchronized List<ISdk> sdks() {
        return new ArrayList<>(mSdks);
    }

    public void onApplicationCreate(Application app) {
        for (ISdk sdk : sdks()) {
            sdk.onApplicationCreate(app);
        }
    }

    public void onSplashCreate(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onSplashCreate(activity);
        }
    }

    public void onCreate(Activity activity) {
        // Set before the modules run, so each module's onCreate can already read getCurActivity.
        mCurActivity = activity;
        for (ISdk sdk : sdks()) {
            sdk.onCreate(activity);
        }
        // Runs after every module's onCreate, so permissions added during those calls are part of
        // this one request.
        PermissionManager.getInstance().requestPermissions(activity);
    }

    public void onStart(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onStop(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onRestart(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (ISdk sdk : sdks()) {
            sdk.onDestroy(activity);
        }
        // Compared by reference: if a newer activity was created before this one is destroyed, the
        // newer one stays current.
        if (mCurActivity == activity) {
            mCurActivity = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ISdk sdk : sdks()) {
            sdk.onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISdk sdk : sdks()) {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ISdk sdk : sdks()) {
            sdk.onConfigurationChanged(newConfig);
        }
    }
}
