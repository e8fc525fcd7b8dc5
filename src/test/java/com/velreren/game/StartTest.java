/*
 * Checks the launch of the game activity end to end: the application class, the splash dialog, the
 * engine options logged at start, the overlay containers and that each named module is registered
 * and bound to this activity. Other tests check that events sent before the script reports ready
 * are dropped, not queued, how the config command and bad commands, modules or messages are
 * answered, the hide and show scripts on pause and resume, and that turning the screen keeps the
 * same activity while the game receives the new size.
 */
package com.velreren.game;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velreren.sdk.ad.AdHelper;
import com.velreren.sdk.auth.AuthBase;
import com.velreren.sdk.auth.AuthStatus;
import com.velreren.sdk.base.SdkBase;
import com.velreren.sdk.config.SdkConfig;
import com.velreren.sdk.manager.SDKManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import demo.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameTestBase {

    /**
     * Each message is followed by a newline, so a check can match a whole logged line such as
     * "init 3\n" rather than a prefix of a longer one.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void launcherStartsEngineSplashContainersAndModules() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        String engine = logs("GameEngine");
        assertTrue(engine, engine.contains("option localize=true\n"));
        assertTrue(engine, engine.contains("option gameUrl=http://stand.alone.version/index.js\n"));
        assertTrue(engine, engine.contains("init 3\n"));

        ViewGroup engineView = (ViewGroup) activity.findViewById(android.R.id.content);
        // The overlay is the first child of the content view's first child; index 0 must be the
        // very banner container the ad helper hands out, and indexes 1 to 4 are RelativeLayouts.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) engineView.getChildAt(0)).getChildAt(0);
        assertEquals(5, overlay.getChildCount());
        assertSame(AdHelper.getInstance().getBannerContainer(), overlay.getChildAt(0));
        assertTrue(overlay.getChildAt(0) instanceof FrameLayout);
        for (int i = 1; i < 5; i++) {
            assertTrue(overlay.getChildAt(i) instanceof RelativeLayout);
        }

        // The activity stored in each module is read by reflection and must be this activity, not
        // an earlier one.
        for (String name : new String[]{"LayaSdk", "Downloader", "JiamiDevice", "XiaomiAuth", "XiaomiPay", "XiaomiAd"}) {
            SdkBase sdk = (SdkBase) SDKManager.getInstance().getSdk(name);
            assertNotNull(name, sdk);
            assertSame(name, activity, field(sdk, SdkBase.class, "mActivity"));
        }
        assertSame(activity, SDKManager.getInstance().getCurActivity());

        Object auth = SDKManager.getInstance().getSdk("XiaomiAuth");
        assertEquals(AuthStatus.InitSuccess, field(auth, AuthBase.class, "mAuthStatus"));
        JSONObject authConfig = SdkConfig.getInstance().getConfig("XiaomiAuth");
        // Expected values are read from the config, so these checks hold whatever ids the config
        // file carries.
        assertTrue(logs("MiCommplatform").contains("appId=" + authConfig.getString("appId")));
        JSONObject adConfig = SdkConfig.getInstance().getConfig("XiaomiAd");
        assertTrue(logs("MimoSdk").contains("init " + adConfig.getString("adAppId") + " "
                + adConfig.getString("appKey") + " " + adConfig.getString("appToken")));
    }

    @Test
    public void hideSplashDismissesSplashAndOpensTheEventPath() throws Exception {
        SdkBase laya = (SdkBase) SDKManager.getInstance().getSdk("LayaSdk");
        // Sent before the script reports ready; the check after jsReady shows it was dropped, not
        // delivered late.
        laya.sendEvent("before_ready", 200, null, null);
        assertTrue(events("before_ready").isEmpty());

        jsReady();
        assertFalse(MainActivity.mSplashDialog.isShowing());
        laya.sendEvent("after_ready", 200, null, "it's ready");
        assertTrue(events("before_ready").isEmpty());
        // The event travels inside a single-quoted script, and the expected text shows the
        // apostrophe turned into a space: "it's ready" arrives as "it s ready".
        assertEquals("it s ready", events("after_ready").get(0).getString("errorMsg"));
    }

    @Test
    public void getGameConfigAnswersTheGameConfig() throws Exception {
        JSONObject answer = send("LayaSdk", "getGameConfig", "{}");
        assertEquals(200, answer.getInt("code"));
        assertEquals("1001", answer.getJSONObject("result").getString("channelId"));
        assertEquals("XiaomiPay", answer.getJSONObject("result").getJSONObject("pay")
                .getJSONArray("list").getJSONObject(0).getString("sdkName"));
    }

    @Test
    public void unknownCommandModuleOrMessageAnswersACode() throws Exception {
        // A known module with an unknown command answers 300; an unknown module or text that is
        // not JSON answers 500.
        assertEquals(300, send("LayaSdk", "noSuchCommand", "{}").getInt("code"));
        assertEquals(300, send("XiaomiAuth", "noSuchCommand", "{}").getInt("code"));
        assertEquals(500, send("NoSuchSdk", "login", "{}").getInt("code"));
        assertEquals(500, new JSONObject(demo.JSBridge.sendToJava("not json")).getInt("code"));
        // A message naming only the module finds it by module name.
        assertEquals("10.3.3.8", new JSONObject(demo.JSBridge.sendToJava(
                "{\"module\":\"device\",\"cmd\":\"getVersionName\"}")).getJSONObject("result").getString("value"));
    }

    @Test
    public void pauseSendsOnHideAndOnlyAResumeAfterAPauseSendsOnShow() {
        // The resume during setup sends no onShow; only a resume that follows a pause does.
        assertFalse(scripts().toString().contains("Laya.onShow"));
        controller.pause();
        List<String> scripts = scripts();
        // Only the latest script is checked, so onHide must be the last thing sent on pause.
        assertTrue(scripts.get(scripts.size() - 1).contains("Laya.onHide()"));
        controller.resume();
        scripts = scripts();
        assertTrue(scripts.get(scripts.size() - 1).contains("Laya.onShow()"));
    }

    @Test
    public void turningTheScreenReachesTheGameWithoutRebuildingTheEngine() throws Exception {
        jsReady();
        // The new qualifiers make the screen wider than tall, so the size in the event must follow
        // the turn.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(turned);
        // The same activity object means the change was handled in place, not by recreating the
        // activity.
        assertSame(activity, controller.get());
        // Polled, because the size event may be sent from a worker thread.
        JSONObject data = awaitEvent("device_on_configuration_changed").getJSONObject("data");
        int width = data.getInt("screenWidth");
        int height = data.getInt("screenHeight");
        assertTrue(width + "x" + height, width > height && height > 0);
    }
}
