/*
 * Drives the ad module through the same message path the game uses and reads back the ad events
 * its script received. In events each kind carries an adType, 0 splash, 1 banner, 2 interstitial
 * and 3 video, as the checks below rely on, plus the positionId sent. Shown ads are found as
 * TextViews whose text names the kind, counted among the window decor view's direct children or in
 * a banner's layout; banner state is read by reflection from the module's per-position map.
 */
package com.velreren.sdk.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velreren.game.GameTestBase;
import com.velreren.sdk.manager.SDKManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class XiaomiAdTest extends GameTestBase {
    /**
     * "yScale" is left open so each call appends its value and the closing brace: UI + "0}" gives
     * yScale 0.
     */
    private static final String UI = "{\"widthScale\":0.5,\"heightScale\":0.1,\"xScale\":0.25,\"yScale\":";

    /**
     * Every command must answer code 200; extra, if given, starts with a comma and is placed
     * before the closing brace.
     */
    private static void ad(String cmd, String adId, int positionId, String extra) throws Exception {
        assertEquals(200, send("ad", cmd, "{\"adId\":\"" + adId + "\",\"positionId\":" + positionId + extra + "}").getInt("code"));
    }

    /**
     * Keeps only events of that adType and positionId, walking backward so a removal does not
     * shift indexes still to be visited.
     */
    private static List<JSONObject> on(String key, int adType, int positionId) throws Exception {
        List<JSONObject> list = events(key);
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject data = list.get(i).getJSONObject("data");
            if (data.getInt("adType") != adType || data.getInt("positionId") != positionId) {
                list.remove(i);
            }
        }
        return list;
    }

    /**
     * Only direct children are counted, not nested views.
     */
    private static int count(ViewGroup group, String kind) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && kind.equals(((TextView) child).getText().toString())) {
                n++;
            }
        }
        return n;
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static XiaomiAd.BannerInfo banner(int positionId) throws Exception {
        return ((Map<Integer, XiaomiAd.BannerInfo>) field(SDKManager.getInstance().getSdk("ad"), XiaomiAd.class, "bannerInfoMap")).get(positionId);
    }

    @Test
    public void splashShowsOverTheSplashWindowAndReportsClickAndClose() throws Exception {
        jsReady();
        ad("loadAndShowSplash", "s1", 5, "");
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 0, 5).size());
        assertEquals(1, count(decor(), "AD_SPLASH"));
        // The splash is the decor view's last child; one click must give both a click and a close
        // event and remove it.
        decor().getChildAt(decor().getChildCount() - 1).performClick();
        assertEquals(1, on(AdConst.Event.AD_CLICKED, 0, 5).size());
        assertEquals(1, on(AdConst.Event.AD_CLOSED, 0, 5).size());
        assertEquals(0, count(decor(), "AD_SPLASH"));
    }

    @Test
    public void bannerIsSizedFromTheMainViewAndReusedPerPosition() throws Exception {
        jsReady();
        // The banner's size and place are worked out from the content view's measured size, so it
        // must be laid out already.
        int w = activity.findViewById(android.R.id.content).getMeasuredWidth();
        int h = activity.findViewById(android.R.id.content).getMeasuredHeight();
        assertTrue(w > 0 && h > 0);
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0}");
        FrameLayout container = AdHelper.getInstance().getBannerContainer();
        ViewGroup layout = (ViewGroup) container.getChildAt(0);
        // With w = 1000 and h = 800: width 0.5 gives 500, height 0.1 gives 80 and xScale 0.25
        // gives x = 250.
        assertEquals(w / 2, layout.getLayoutParams().width);
        assertEquals(h / 10, layout.getLayoutParams().height);
        assertEquals(w / 4, (int) layout.getX());
        // y counts up from the bottom: yScale 0 gives 800 - 80 = 720, and yScale 0.5 below gives
        // 800 - 400 - 80 = 320.
        assertEquals(h - h / 10, (int) layout.getY());
        assertEquals(1, count(layout, "AD_BANNER"));
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 1, 1).size());

        // Kept to show that a second show at the same position reuses the loaded banner view.
        Object worker = banner(1).getBannerView();
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0.5}");
        // The same position reuses its layout and moves it rather than adding another, while each
        // show still reports AD_SHOWED.
        assertEquals(1, container.getChildCount());
        assertSame(layout, container.getChildAt(0));
        assertSame(worker, banner(1).getBannerView());
        assertEquals(h - h / 2 - h / 10, (int) layout.getY());
        assertEquals(2, on(AdConst.Event.AD_SHOWED, 1, 1).size());
    }

    @Test
    public void bannerShowsInALaterActivity() throws Exception {
        // The banner must show in the activity created after the restart, not in the destroyed
        // one.
        restartGame();
        jsReady();
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0}");
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 1, 1).size());
    }

    @Test
    public void bannerVisibilityAndClearing() throws Exception {
        // Visibility set before the banner is loaded is applied once it loads: position 2 comes up
        // GONE.
        ad("setBannerVisible", "b2", 2, ",\"visible\":false");
        ad("loadAndShowBanner", "b2", 2, ",\"uiInfo\":" + UI + "0}");
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0.5}");
        FrameLayout container = AdHelper.getInstance().getBannerContainer();
        assertEquals(View.GONE, banner(2).getLayout().getVisibility());
        ViewGroup first = banner(1).getLayout();
        ad("setBannerVisible", "b1", 1, ",\"visible\":false");
        assertEquals(View.GONE, first.getVisibility());
        ad("setBannerVisible", "b1", 1, ",\"visible\":true");
        assertEquals(View.VISIBLE, first.getVisibility());

        // positionId 1 clears only that banner; positionId 0 below clears every banner.
        ad("clearBanner", "", 1, "");
        assertEquals(1, container.getChildCount());
        assertSame(banner(2).getLayout(), container.getChildAt(0));
        // A cleared position loads anew and adds a second layout.
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0.5}");
        assertEquals(2, container.getChildCount());
        ad("clearBanner", "", 0, "");
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialShowsWhenLoadedAndShowsAgainAfterClearing() throws Exception {
        jsReady();
        ad("loadAndShowInterstitial", "i1", 1, "");
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 2, 1).size());
        ad("loadAndShowInterstitial", "i2", 2, "");
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 2, 2).size());
        // Interstitials at two positions can be shown at once; clearing position 1 removes only
        // its own, and position 0 clears them all.
        assertEquals(2, count(decor(), "AD_INTERSTITIAL"));
        ad("clearInterstitial", "", 1, "");
        assertEquals(1, count(decor(), "AD_INTERSTITIAL"));
        // After clearing, the same position loads and shows again, so AD_SHOWED for it reaches
        // two.
        ad("loadAndShowInterstitial", "i1", 1, "");
        assertEquals(2, on(AdConst.Event.AD_SHOWED, 2, 1).size());
        ad("clearInterstitial", "", 0, "");
        assertEquals(0, count(decor(), "AD_INTERSTITIAL"));
        ad("loadAndShowInterstitial", "i2", 2, "");
        assertEquals(2, on(AdConst.Event.AD_SHOWED, 2, 2).size());
    }

    @Test
    public void videoShowsAwardsAndCloses() throws Exception {
        jsReady();
        ad("loadAndShowVideo", "v1", 3, "");
        assertEquals(1, on(AdConst.Event.AD_SHOWED, 3, 3).size());
        // Show, award and close all arrive from the one command here.
        assertEquals(1, on(AdConst.Event.AD_AWARD, 3, 3).size());
        assertEquals(1, on(AdConst.Event.AD_CLOSED, 3, 3).size());
    }

    @Test
    public void clearAllAdClearsBannersAndInterstitials() throws Exception {
        // Without jsReady no events are read; clearAllAd must still remove banners and
        // interstitials.
        ad("loadAndShowBanner", "b1", 1, ",\"uiInfo\":" + UI + "0}");
        ad("loadAndShowInterstitial", "i1", 1, "");
        assertEquals(1, count(decor(), "AD_INTERSTITIAL"));
        ad("clearAllAd", "", 0, "");
        assertEquals(0, AdHelper.getInstance().getBannerContainer().getChildCount());
        assertEquals(0, count(decor(), "AD_INTERSTITIAL"));
    }

    @Test
    public void emptyAdIdGivesTheErrorEventForEachKind() throws Exception {
        jsReady();
        String[] cmds = {"loadAndShowSplash", "loadAndShowBanner", "loadAndShowInterstitial", "loadAndShowVideo"};
        for (int type = 0; type < cmds.length; type++) {
            // An empty adId gives one AD_ERROR for each kind, carrying code 200 and a message
            // starting with "msg ="; the loop index doubles as the expected adType.
            ad(cmds[type], "", 9, "");
            List<JSONObject> errors = on(AdConst.Event.AD_ERROR, type, 9);
            assertEquals(cmds[type], 1, errors.size());
            assertEquals(200, errors.get(0).getInt("code"));
            assertTrue(errors.get(0).getString("errorMsg").startsWith("msg ="));
        }
    }
}
