package com.velreren.sdk.base;

/**
 * A module that keeps no lifecycle work of its own: it reaches the current activity through
 * SDKManager.getCurActivity() and leaves every lifecycle hook to SdkBase.
 */
public abstract class SdkNoLife extends SdkBase {
}
