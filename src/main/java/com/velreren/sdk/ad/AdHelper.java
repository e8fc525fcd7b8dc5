/*
 * Keeps one shared set of ad containers that the activity hands in and the ad modules read back
 * through getInstance. The containers are only stored here, never created or attached, so the
 * banner getter returns null until its setter has been called.
 */
package com.velreren.sdk.ad;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The containers over the engine's view that the activity makes for the ad modules.
 */
public class AdHelper {
    /**
     * Created with the class, so getInstance needs no locking.
     */
    private static final AdHelper sInstance = new AdHelper();
    private FrameLayout mBannerContainer;
    private RelativeLayout mSplashContainer;
    private RelativeLayout mNativeContainer;
    private RelativeLayout mNativeBannerContainer;
    private RelativeLayout mNativeTemplateContainer;

    public static AdHelper getInstance() {
        return sInstance;
    }

    public void setBannerContainer(FrameLayout container) {
        mBannerContainer = container;
    }

    public FrameLayout getBannerContainer() {
        return mBannerContainer;
    }

    public void setSplashContainer(RelativeLayout container) {
        mSplashContainer = container;
    }

    public void setNativeContainer(RelativeLayout container) {
        mNativeContainer = container;
    }

    public void setNativeBannerContainer(RelativeLayout container) {
        mNativeBannerContainer = container;
    }

    public void setNativeTemplateContainer(RelativeLayout container) {
        mNativeTemplateContainer = container;
    }
}
