package com.velreren.sdk.ad;

/**
 * What an ad reports back; AdBase sends each as an event.
 */
public interface AdListener {
    void onShowed(int adType, String adId, int positionId);

    void onClicked(int adType, String adId, int positionId);

    void onClosed(int adType, String adId, int positionId);

    void onError(int adType, String adId, int positionId, int code, String msg);
}
