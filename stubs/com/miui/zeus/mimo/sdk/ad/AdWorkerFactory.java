// Stand-in for the Mimo ad SDK's worker factory (an ad service, not rebuilt here). Plain behaviour,
// answered on the main thread: an empty ad id fails; a load answers onAdLoaded; a show puts one
// placeholder view into the container and answers onAdPresent; a click on it answers onAdClick,
// takes it out and answers onAdDismissed; a reward video's show answers onVideoStart,
// onVideoComplete and onAdDismissed; recycle takes the view out, and a recycled worker fails
// later loads.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new Worker(context, container, listener, type);
    }

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String adId, AdType type) {
        return new VideoWorker(adId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Worker implements IAdWorker {
        private final Context mContext;
        private final ViewGroup mContainer;
        private final MimoAdListener mListener;
        private final AdType mType;
        private View mAdView;
        private boolean mLoaded;
        private boolean mRecycled;

        Worker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
            mContext = context;
            mContainer = container;
            mListener = listener;
            mType = type;
        }

        @Override
        public void loadAndShow(final String adId) {
            load(adId);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mLoaded) {
                        show();
                    }
                }
            });
        }

        @Override
        public void load(final String adId) {
            // A load fetches nothing and answers from the id and the recycled flag alone, unlike
            // the Mimo SDK, which requests an ad from its service.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mRecycled) {
                        mListener.onAdFailed("worker recycled");
                    } else if (adId == null || adId.isEmpty()) {
                        mListener.onAdFailed("empty ad id");
                    } else {
                        mLoaded = true;
                        mListener.onAdLoaded(1);
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!mLoaded || mRecycled) {
                return;
            }
            removeAdView();
            // The ad is a plain TextView naming the ad type, where the Mimo SDK shows the view of
            // the ad it fetched.
            TextView view = new TextView(mContext);
            view.setText(mType.name());
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(mType == AdType.AD_BANNER ? Color.rgb(0, 120, 60) : Color.rgb(120, 40, 0));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAdClick();
                    removeAdView();
                    mListener.onAdDismissed();
                }
            });
            mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAdView = view;
            mListener.onAdPresent();
        }

        @Override
        public void recycle() {
            removeAdView();
            mLoaded = false;
            mRecycled = true;
        }

        private void removeAdView() {
            if (mAdView != null) {
                mContainer.removeView(mAdView);
                mAdView = null;
            }
        }
    }

    private static class VideoWorker implements IRewardVideoAdWorker {
        private final String mAdId;
        private MimoRewardVideoListener mListener;
        private boolean mLoaded;

        VideoWorker(String adId) {
            mAdId = adId;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            mListener = listener;
        }

        @Override
        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mAdId == null || mAdId.isEmpty()) {
                        mListener.onAdFailed("empty ad id");
                    } else {
                        mLoaded = true;
                        mListener.onAdLoaded(1);
                    }
                }
            });
        }

        @Override
        public void show() {
            if (!mLoaded) {
                return;
            }
            // No video plays: the three callbacks fire at once, whereas the Mimo SDK answers them
            // as a real video starts and ends.
            mLoaded = false;
            mListener.onVideoStart();
            mListener.onVideoComplete();
            mListener.onAdDismissed();
        }
    }
}
