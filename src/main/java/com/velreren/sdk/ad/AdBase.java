/*
 * Turns each game command into a call on an overridable method, and each ad callback into an event
 * sent through sendEvent. Commands read adId, positionId and uiInfo from the params, call the
 * matching hook and answer code 200 at once. Whatever the ad does later reaches the game only as
 * events. The hooks here only log, so a network subclass overrides the ones it supports; initSDK
 * runs from the application's start, before any activity's onCreate sets mMainView.
 */
package com.velreren.sdk.ad;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.velreren.sdk.base.SdkBase;
import com.velreren.utils.DLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad modules: maps the game's ad commands (AdConst.Command) to the methods that a
 * network overrides, and sends what the ads do as events with {adType, adId, positionId}.
 */
public abstract class AdBase extends SdkBase implements AdListener {
    private static final String TAG = "AdBase";

    /**
     * The activity's full-screen content view; banners are sized from its measured size.
     */
    protected View mMainView;
    /**
     * Takes the splash ad's reports; this module's own event senders.
     */
    protected AdListener splashListener = this;

    @Override
    public void onApplicationCreate(Application app) {
        super.onApplicationCreate(app);
        initSDK(app);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Found on each activity creation and null until then, so banner sizing has to wait for
        // onCreate.
        mMainView = activity.findViewById(android.R.id.content);
    }

    /**
     * Default hooks only log, so a command for an ad kind the network does not override still
     * answers 200 without showing anything.
     */
    public void loadAndShowSplash(String adId, int positionId, JSONObject uiInfo) {
        DLog.i(TAG, "loadAndShowSplash " + adId + " " + positionId);
    }

    protected void loadAndShowBanner(String adId, int positionId, JSONObject uiInfo) {
        DLog.i(TAG, "loadAndShowBanner " + adId + " " + positionId + " " + uiInfo);
    }

    protected void setBannerVisible(String adId, int positionId, boolean visible) {
        DLog.i(TAG, "setBannerVisible " + positionId + " " + visible);
    }

    protected void clearBanner(String adId, int positionId) {
        DLog.i(TAG, "clearBanner " + positionId);
    }

    public void loadAndShowInterstitial(String adId, int positionId, JSONObject uiInfo) {
        DLog.i(TAG, "loadAndShowInterstitial " + adId + " " + positionId);
    }

    public void clearInterstitial(String adId, int positionId) {
        DLog.i(TAG, "clearInterstitial " + positionId);
    }

    public void loadAndShowVideo(String adId, int positionId, JSONObject uiInfo) {
        DLog.i(TAG, "loadAndShowVideo " + adId + " " + positionId);
    }

    public void clearAllAd() {
        DLog.i(TAG, "clearAllAd");
    }

    /**
     * Callbacks report success with code 200 and no message; only onError passes a code and
     * message of its own.
     */
    @Override
    public void onShowed(int adType, String adId, int positionId) {
        sendAdEvent(AdConst.Event.AD_SHOWED, adType, adId, positionId, 200, null);
    }

    @Override
    public void onClicked(int adType, String adId, int positionId) {
        sendAdEvent(AdConst.Event.AD_CLICKED, adType, adId, positionId, 200, null);
    }

    @Override
    public void onClosed(int adType, String adId, int positionId) {
        sendAdEvent(AdConst.Event.AD_CLOSED, adType, adId, positionId, 200, null);
    }

    /**
     * Not part of AdListener, so the reward has to be reported by calling this method directly.
     */
    public void onAward(int adType, String adId, int positionId) {
        sendAdEvent(AdConst.Event.AD_AWARD, adType, adId, positionId, 200, null);
    }

    @Override
    public void onError(int adType, String adId, int positionId, int code, String msg) {
        sendAdEvent(AdConst.Event.AD_ERROR, adType, adId, positionId, code, msg);
    }

    /**
     * adId may be null; putOpt then leaves the key out instead of failing.
     */
    private void sendAdEvent(String eventKey, int adType, String adId, int positionId, int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.putOpt("adType", adType);
            data.putOpt("adId", adId);
            data.putOpt("positionId", positionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent(eventKey, code, data, msg);
    }

    @Override
    public JSONObject doCommand(String module, String cmd, JSONObject params) throws JSONException {
        // Missing fields fall back to an empty adId and position 0, which are passed on as they
        // are.
        String adId = params.optString("adId");
        int positionId = params.optInt("positionId");
        JSONObject uiInfo = params.optJSONObject("uiInfo");
        // An empty object stands in for missing uiInfo, so the hooks never get null.
        if (uiInfo == null) {
            uiInfo = new JSONObject();
        }
        switch (cmd) {
            case AdConst.Command.LOAD_AND_SHOW_SPLASH:
                loadAndShowSplash(adId, positionId, uiInfo);
                break;
            case AdConst.Command.LOAD_AND_SHOW_BANNER:
                loadAndShowBanner(adId, positionId, uiInfo);
                break;
            case AdConst.Command.SET_BANNER_VISIBLE:
                // A setBannerVisible command without "visible" shows the banner.
                setBannerVisible(adId, positionId, params.optBoolean("visible", true));
                break;
            case AdConst.Command.CLEAR_BANNER:
                clearBanner(adId, positionId);
                break;
            case AdConst.Command.LOAD_AND_SHOW_INTERSTITIAL:
                loadAndShowInterstitial(adId, positionId, uiInfo);
                break;
            case AdConst.Command.CLEAR_INTERSTITIAL:
                clearInterstitial(adId, positionId);
                break;
            case AdConst.Command.LOAD_AND_SHOW_VIDEO:
                loadAndShowVideo(adId, positionId, uiInfo);
                break;
            case AdConst.Command.CLEAR_ALL_AD:
                clearAllAd();
                break;
            // Any other command goes to SdkBase with the params untouched.
            default:
                return super.doCommand(module, cmd, params);
        }
        // Code 200 means only that the command was dispatched, not that an ad loaded or showed.
        JSONObject res = new JSONObject();
        res.putOpt("code", 200);
        return res;
    }
}
