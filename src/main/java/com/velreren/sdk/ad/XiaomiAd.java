/*
 * Connects the host's generic ad calls to the MiMo ad SDK for splash, banner, interstitial and
 * reward-video ads. Each entry point calls its super method, moves onto an activity's UI thread,
 * then builds or reuses an IAdWorker. SDK callbacks are forwarded as shown, clicked, closed, error
 * or award events tagged with the AdType ordinal, adId and positionId. Splash events go through
 * splashListener; the other ad types use the inherited event methods. Banner state and
 * interstitial workers are kept per positionId in two maps, and a positionId of 0 in the clear
 * methods selects every position.
 */
package com.velreren.sdk.ad;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velreren.utils.DLog;
import com.velreren.xiaomiad.R;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小米SDK
 */
public class XiaomiAd extends AdBase {
    private final static String TAG = XiaomiAd.class.getSimpleName();

    @Override
    public String getName() {
        return "XiaomiAd";
    }

    @Override
    public void onApplicationCreate(Application app) {
        super.onApplicationCreate(app);
    }

    /**
     * Always the same object as this position's entry in interstitialAdMap, overwritten on each
     * interstitial request.
     */
    private IAdWorker mInterstitial; //全屏广告
    private IRewardVideoAdWorker mVideo; //激励广告

    /**
     * One worker per positionId, created on the first request and kept until clearInterstitial
     * removes it.
     */
    private Map<Integer, IAdWorker> interstitialAdMap = new HashMap<>();
    /**
     * Entries are created by loadAndShowBanner or setBannerVisible; clearBanner resets an entry
     * but never removes it from the map.
     */
    private Map<Integer, BannerInfo> bannerInfoMap = new HashMap<>();

    @Override
    public void initSDK(Context app) {
        Log.i(TAG, "initSDK");
        JSONObject config = getConfig();
        // With no config the SDK is never initialised and no event is raised.
        if (config == null) {
            Log.e(TAG, "initSdk: 参数配置不存在");
            return;
        }

        // optString returns an empty string for a missing key, and that value is passed to init
        // unchanged.
        String adAppId = config.optString("adAppId");
        String appKey = config.optString("appKey");
        String appToken = config.optString("appToken");

        // The init result is only logged; no ad listener is told about success or failure.
        MimoSdk.init(mApp, adAppId, appKey, appToken, new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                DLog.i(TAG, "onSdkInitSuccess");
            }

            @Override
            public void onSdkInitFailed() {
                DLog.e(TAG, "onSdkInitFailed");
            }
        });
    }

    @Override
    public void loadAndShowSplash(final String adId, final int positionId, JSONObject uiInfo) {
        super.loadAndShowSplash(adId, positionId, uiInfo);
        mSplashActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The splash worker attaches to the decor view, so the splash covers the whole
                // window.
                ViewGroup container = (ViewGroup) mSplashActivity.getWindow().getDecorView();
                MimoAdListener listener = new MimoAdListener() {
                    @Override
                    public void onAdLoaded(int size) {

                    }

                    @Override
                    public void onStimulateSuccess() {

                    }

                    @Override
                    public void onAdPresent() {
                        Log.i(TAG, "splash onAdShow");
                        if (splashListener != null) {
                            splashListener.onShowed(AdType.Splash.ordinal(), adId, positionId);
                        }
                    }

                    @Override
                    public void onAdClick() {
                        if (splashListener != null) {
                            splashListener.onClicked(AdType.Splash.ordinal(), adId, positionId);
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        Log.i(TAG, "splash onAdDismissed");
                        if (splashListener != null) {
                            splashListener.onClosed(AdType.Splash.ordinal(), adId, positionId);
                        }
                    }

                    public void onAdFailed(String msg) {
                        Log.i(TAG, "splash onAdFailed code =" + msg);
                        if (splashListener != null) {
                            String errMsg = "msg =" + msg;
                            // Code 200 is used for every failure in this class, whether the SDK
                            // reports it or an exception is caught.
                            splashListener.onError(AdType.Splash.ordinal(), adId, positionId, 200, errMsg);
                        }
                    }
                };
                try {
                    // A new worker is created for each splash and not stored; loadAndShow loads
                    // and displays in one call.
                    IAdWorker worker = AdWorkerFactory.getAdWorker(mSplashActivity, container, listener, com.xiaomi.ad.common.pojo.AdType.AD_SPLASH);
                    worker.loadAndShow(adId);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (splashListener != null) {
                        splashListener.onError(AdType.Splash.ordinal(), adId, positionId, 200, e.getMessage());
                    }
                }
            }
        });
    }


    @Override
    protected void loadAndShowBanner(final String adId, final int positionId, final JSONObject uiInfo) {
        super.loadAndShowBanner(adId, positionId, uiInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reusing an existing entry keeps a visibility flag that setBannerVisible stored
                // before the banner was ever loaded.
                BannerInfo bannerInfo = bannerInfoMap.get(positionId);
                if (bannerInfo == null) {
                    bannerInfo = new BannerInfo();
                    bannerInfoMap.put(positionId, bannerInfo);
                }
                bannerInfo.setAdid(adId);
                bannerInfo.setPositionId(positionId);
                bannerInfo.setUiInfo(uiInfo);

                // These are measured sizes, so they are 0 until mMainView has been laid out, which
                // gives a zero-sized banner.
                int windowWidth = mMainView.getMeasuredWidth();
                int windowHeight = mMainView.getMeasuredHeight();
                // optDouble returns NaN for a missing key, and casting NaN to int gives 0, so a
                // missing scale yields a zero size or offset.
                double widthScale = uiInfo.optDouble("widthScale");
                double heightScale = uiInfo.optDouble("heightScale");
                double xScale = uiInfo.optDouble("xScale");
                double yScale = uiInfo.optDouble("yScale");

                // Example: a 1080x1920 view with widthScale 1.0 and heightScale 0.1 gives a
                // 1080x192 banner.
                int bannerWidth = (int) (windowWidth * widthScale);
                int bannerHeight = (int) (windowHeight * heightScale);
                int viewX = (int) (windowWidth * xScale);
                // yScale is measured upward from the bottom edge to the banner's bottom edge, e.g.
                // 1920 - 1920*0.05 - 192 = 1632.
                int viewY = (int) (windowHeight - windowHeight * yScale - windowHeight * heightScale);


                ViewGroup layout = bannerInfo.getLayout();
                if (layout == null) {
                    // On the first load for a position, the layout is inflated and added to the
                    // shared banner container once, then stored.
                    layout = (ViewGroup) LayoutInflater.from(mApp).inflate(R.layout.ad_banner_view, null);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
                    layout.setX(viewX);
                    layout.setY(viewY);
                    layout.setLayoutParams(layoutParams);
                    //显示广告
                    AdHelper.getInstance().getBannerContainer().addView(layout);
                    bannerInfo.setLayout(layout);
                } else {
                    // On a reused layout, size and position change in place, and removeAllViews
                    // drops the previous ad's views so the next ad fills an empty layout.
                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                    layoutParams.width = bannerWidth;
                    layoutParams.height = bannerHeight;
                    layout.setX(viewX);
                    layout.setY(viewY);

                    layout.removeAllViews();
                }


                // The stored flag is applied after every load, so a hide requested earlier still
                // holds.
                if (bannerInfo.getVisible()) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }


                // The worker is bound to this position's layout, created once and reused by later
                // loads until clearBanner resets the entry.
                IAdWorker bannerAd = bannerInfo.getBannerView();
                // An exception here reaches the caller as onError.
                try {
                    if (bannerAd == null) {
                        MimoAdListener listener = new MimoAdListener() {
                            @Override
                            public void onAdLoaded(int size) {

                            }

                            @Override
                            public void onStimulateSuccess() {

                            }

                            @Override
                            public void onAdPresent() {
                                onShowed(AdType.Banner.ordinal(), adId, positionId);
                            }

                            @Override
                            public void onAdClick() {
                                onClicked(AdType.Banner.ordinal(), adId, positionId);
                            }

                            @Override
                            public void onAdDismissed() {
                                onClosed(AdType.Banner.ordinal(), adId, positionId);
                                // Dismissal clears this position: the worker is recycled, the
                                // layout is detached and the entry is reset, so the next load
                                // starts fresh.
                                clearBanner(adId, positionId);
                            }

                            @Override
                            public void onAdFailed(String msg) {
                                String errMsg = "msg = " + msg;
                                onError(AdType.Banner.ordinal(), adId, positionId, 200, errMsg);
                                Log.e(TAG, "onAdFailed: " + errMsg);
                            }

                        };
                        bannerAd = AdWorkerFactory.getAdWorker(mActivity, layout, listener, com.xiaomi.ad.common.pojo.AdType.AD_BANNER);
                        bannerInfo.setBannerView(bannerAd);
                    }

                    // Both new and reused workers load and display again here.
                    bannerAd.loadAndShow(adId);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(AdType.Banner.ordinal(), adId, positionId, 200, "msg = " + e.getMessage());
                }

            }
        });
    }

    @Override
    protected void setBannerVisible(final String adId, final int positionId, final boolean visible) {
        super.setBannerVisible(adId, positionId, visible);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerInfoMap != null) {
                    BannerInfo bannerInfo = bannerInfoMap.get(positionId);
                    // Creating the entry here lets a visibility chosen before the first load apply
                    // when the banner is built.
                    if (bannerInfo == null) {
                        bannerInfo = new BannerInfo();
                        bannerInfoMap.put(positionId, bannerInfo);
                    }
                    bannerInfo.setVisible(visible);
                    ViewGroup layout = bannerInfo.getLayout();
                    // Without a layout, only the flag is stored for the next load to apply.
                    if (layout != null) {
                        if (visible) {
                            layout.setVisibility(View.VISIBLE);
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void clearBanner(final String adid, final int positionId) {
        super.clearBanner(adid, positionId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerInfoMap != null) {
                    for (Map.Entry<Integer, BannerInfo> entry : bannerInfoMap.entrySet()) {
                        BannerInfo bannerInfo = entry.getValue();
                        int key = entry.getKey();
                        // positionId 0 matches every entry.
                        if (key == positionId || positionId == 0) {
                            IAdWorker bannerAd = bannerInfo.getBannerView();
                            if (bannerAd != null) {
                                try {
                                    // A recycle failure is only printed; the layout is still
                                    // removed and the entry reset.
                                    bannerAd.recycle();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ViewGroup layout = bannerInfo.getLayout();
                            if (layout != null) {
                                AdHelper.getInstance().getBannerContainer().removeView(layout);
                            }
                            // The entry stays in the map with its defaults restored, so the
                            // visibility flag goes back to true.
                            bannerInfo.clearAd();
                            // Keys are unique, so a specific position stops the loop after its own
                            // entry.
                            if (key == positionId) {
                                break;
                            }

                        }
                    }
                }
            }
        });
    }


    /**
     * 展示插屏广告
     */
    @Override
    public void loadAndShowInterstitial(final String adId, final int positionId, JSONObject uiInfo) {
        super.loadAndShowInterstitial(adId, positionId, uiInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Interstitials attach to the decor view of mActivity.
                ViewGroup container = (ViewGroup) mActivity.getWindow().getDecorView();
                // A worker created earlier for this position is reused, and a new one is made only
                // on a miss.
                mInterstitial = interstitialAdMap.get(positionId);
                try {
                    if (mInterstitial == null) {
                        MimoAdListener listener = new MimoAdListener() {
                            @Override
                            public void onAdLoaded(int size) {
                                // Shows this position's worker, as mInterstitial may already hold
                                // another position's.
                                try {
                                    // Interstitials load in two steps: load requests the ad, and
                                    // it is shown here once loaded.
                                    interstitialAdMap.get(positionId).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onStimulateSuccess() {

                            }

                            @Override
                            public void onAdPresent() {
                                onShowed(AdType.Interstitial.ordinal(), adId, positionId);
                            }

                            @Override
                            public void onAdClick() {
                                onClicked(AdType.Interstitial.ordinal(), adId, positionId);
                            }

                            @Override
                            public void onAdDismissed() {
                                onClosed(AdType.Interstitial.ordinal(), adId, positionId);
                            }

                            @Override
                            public void onAdFailed(String msg) {
                                String errMsg = "msg =" + msg;
                                onError(AdType.Interstitial.ordinal(), adId, positionId, 200, errMsg);
                                Log.e(TAG, "onAdFailed: " + errMsg);
                            }

                        };
                        // It is stored before load so the lookup in onAdLoaded finds this worker.
                        mInterstitial = AdWorkerFactory.getAdWorker(mActivity, container, listener, com.xiaomi.ad.common.pojo.AdType.AD_INTERSTITIAL);
                        interstitialAdMap.put(positionId, mInterstitial);
                    }

                    // Each call loads again, even with a reused worker, and display waits for
                    // onAdLoaded.
                    mInterstitial.load(adId);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(AdType.Interstitial.ordinal(), adId, positionId, 200, "msg =" + e.getMessage());
                }


            }
        });
    }

    @Override
    public void clearInterstitial(final String adid, final int positionId) {
        super.clearInterstitial(adid, positionId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (interstitialAdMap != null) {
                        // 0 recycles every worker and empties the map; otherwise only that
                        // position is recycled and removed, if it has a worker.
                        if (positionId == 0) {
                            for (Map.Entry<Integer, IAdWorker> entry : interstitialAdMap.entrySet()) {
                                IAdWorker worker = entry.getValue();
                                if (worker != null) {
                                    worker.recycle();
                                }
                            }
                            interstitialAdMap.clear();
                        } else {
                            IAdWorker worker = interstitialAdMap.get(positionId);
                            if (worker != null) {
                                worker.recycle();
                                interstitialAdMap.remove(positionId);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Failures are only printed; no error event is raised.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 展示激励广告
     */
    @Override
    public void loadAndShowVideo(final String adId, final int positionId, JSONObject uiInfo) {
        super.loadAndShowVideo(adId, positionId, uiInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A new worker is built from adId on each call and replaces mVideo; there is
                    // no per-position cache.
                    mVideo = AdWorkerFactory.getRewardVideoAdWorker(mActivity, adId, com.xiaomi.ad.common.pojo.AdType.AD_REWARDED_VIDEO);

                    mVideo.setListener(new MimoRewardVideoListener() {
                        @Override
                        public void onAdLoaded(int size) {
                            try {
                                // Shows whatever worker mVideo holds when the load finishes.
                                mVideo.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStimulateSuccess() {
                            Log.i(TAG, "onStimulateSuccess");
                        }

                        // No shown event here; it is raised in onVideoStart.
                        @Override
                        public void onAdPresent() {

                        }

                        @Override
                        public void onAdClick() {
                            onClicked(AdType.RewardVideo.ordinal(), adId, positionId);
                        }

                        @Override
                        public void onAdDismissed() {
                            onClosed(AdType.RewardVideo.ordinal(), adId, positionId);
                        }

                        @Override
                        public void onAdFailed(String msg) {
                            String errMsg = "msg =" + msg;
                            onError(AdType.RewardVideo.ordinal(), adId, positionId, 200, errMsg);
                            Log.e(TAG, "onAdFailed: " + errMsg);
                        }

                        @Override
                        public void onVideoStart() {
                            onShowed(AdType.RewardVideo.ordinal(), adId, positionId);

                        }

                        @Override
                        public void onVideoPause() {
                            Log.i(TAG, "onVideoPause");
                        }

                        @Override
                        public void onVideoComplete() {
                            // The reward is granted when playback completes; onStimulateSuccess
                            // only logs.
                            onAward(AdType.RewardVideo.ordinal(), adId, positionId);
                        }
                    });

                    mVideo.load();
                } catch (Exception e) {
                    // Failures while building or loading are only printed, and the caller gets no
                    // event.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void clearAllAd() {
        super.clearAllAd();
        // positionId 0 selects every position in both clear methods, and their loops ignore the
        // adid; reward video is not part of this call.
        clearBanner("", 0);
        clearInterstitial("", 0);
    }

    /**
     * Per-position banner state: the worker, the layout it renders into, the last request's values
     * and the visibility flag.
     */
    public class BannerInfo {
        private IAdWorker bannerView;
        private ViewGroup layout;
        private String adid;
        private int positionId;
        private JSONObject uiInfo;
        /**
         * Defaults to true, so a new banner is visible unless it has been hidden.
         */
        private boolean isVisible = true;

        public void setBannerView(IAdWorker bannerView) {
            this.bannerView = bannerView;
        }

        public void setLayout(ViewGroup layout) {
            this.layout = layout;
        }

        public void setAdid(String adid) {
            this.adid = adid;
        }

        public void setPositionId(int positionId) {
            this.positionId = positionId;
        }

        public void setUiInfo(JSONObject uiInfo) {
            this.uiInfo = uiInfo;
        }

        public void setVisible(boolean visible) {
            isVisible = visible;
        }

        public IAdWorker getBannerView() {
            return bannerView;
        }

        public ViewGroup getLayout() {
            return layout;
        }

        public String getAdid() {
            return adid;
        }

        public int getPositionId() {
            return positionId;
        }

        public JSONObject getUiInfo() {
            return uiInfo;
        }

        public boolean getVisible() {
            return isVisible;
        }

        /**
         * Restores every field to its default, so the next loadAndShowBanner inflates a new layout
         * and creates a new worker.
         */
        public void clearAd() {
            setBannerView(null);
            setLayout(null);
            setVisible(true);
            setPositionId(0);
            setAdid(null);
            setUiInfo(null);
        }
    }
}
