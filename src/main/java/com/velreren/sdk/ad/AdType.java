package com.velreren.sdk.ad;

/**
 * The ad kinds; events carry the ordinal as adType.
 */
public enum AdType {
    Splash, Banner, Interstitial, RewardVideo
}
