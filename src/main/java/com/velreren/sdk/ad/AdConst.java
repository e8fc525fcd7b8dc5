/*
 * Holds the command names that AdBase.doCommand switches on and the event keys it sends; these
 * strings must match what the game's script sends and expects.
 */
package com.velreren.sdk.ad;

public interface AdConst {

    interface Command {
        String LOAD_AND_SHOW_SPLASH = "loadAndShowSplash";
        String LOAD_AND_SHOW_BANNER = "loadAndShowBanner";
        String SET_BANNER_VISIBLE = "setBannerVisible";
        String CLEAR_BANNER = "clearBanner";
        String LOAD_AND_SHOW_INTERSTITIAL = "loadAndShowInterstitial";
        String CLEAR_INTERSTITIAL = "clearInterstitial";
        String LOAD_AND_SHOW_VIDEO = "loadAndShowVideo";
        String CLEAR_ALL_AD = "clearAllAd";
    }

    /**
     * Each is sent with adType, adId and positionId.
     */
    interface Event {
        String AD_SHOWED = "ad_showed";
        String AD_CLICKED = "ad_clicked";
        String AD_CLOSED = "ad_closed";
        String AD_AWARD = "ad_award";
        String AD_ERROR = "ad_error";
    }
}
