package com.velreren.game;

import android.app.Application;

import com.velreren.sdk.ad.XiaomiAd;
import com.velreren.sdk.auth.XiaomiAuth;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.SDKManager;
import com.velreren.sdk.pay.XiaomiPay;

/**
 * Loads the modules' config and registers the channel modules before any activity starts.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.getInstance().load(this);

        // XiaomiPay looks XiaomiAuth up by name, so sign-in is registered first.
        XiaomiAuth xiaomiAuth = new XiaomiAuth();
        xiaomiAuth.setName("XiaomiAuth");
        xiaomiAuth.setModuleName("auth");
        SDKManager.getInstance().addISdk(xiaomiAuth);

        XiaomiPay xiaomiPay = new XiaomiPay();
        xiaomiPay.setName("XiaomiPay");
        xiaomiPay.setModuleName("pay");
        SDKManager.getInstance().addISdk(xiaomiPay);

        XiaomiAd xiaomiAd = new XiaomiAd();
        xiaomiAd.setModuleName("ad");
        SDKManager.getInstance().addISdk(xiaomiAd);

        SDKManager.getInstance().onApplicationCreate(this);
    }
}
