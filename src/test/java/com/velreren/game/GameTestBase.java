package com.velreren.game;

import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import demo.JSBridge;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts GameActivity as the launcher does and talks to it as the game's script does: messages
 * through JSBridge.sendToJava, events read from the scripts that reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    private static final String PREFIX = "Laya.AndroidDevice.sendToGame('";
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // FileProvider keeps its roots across tests, but each test has its own storage folders.
        ((Map<?, ?>) field(null, FileProvider.class, "sCache")).clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The activity is destroyed and a new one starts, in the same process. */
    protected void restartGame() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static JSONObject send(String sdkName, String cmd, String args) throws Exception {
        String message = "{\"sdkName\":\"" + sdkName + "\",\"cmd\":\"" + cmd + "\",\"args\":" + args + "}";
        JSONObject answer = new JSONObject(JSBridge.sendToJava(message));
        idle();
        return answer;
    }

    /** The game's script says it is ready: events reach it from now on. */
    protected static void jsReady() throws Exception {
        send("LayaSdk", "hideSplash", "{}");
    }

    protected static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJNI")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** What the billing stand-in last charged: "pay <order> <product code> x<count>". */
    protected static String billed() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiCommplatform");
        return logs.get(logs.size() - 1).msg;
    }

    protected static List<JSONObject> events(String eventKey) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String script : scripts()) {
            if (script.startsWith(PREFIX)) {
                JSONObject event = new JSONObject(script.substring(PREFIX.length(), script.length() - 2));
                if (eventKey.equals(event.optString("eventKey"))) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    /** The events under that key, waiting up to 5 s for at least count of them. */
    protected static List<JSONObject> await(String key, int count) throws Exception {
        for (int i = 0; i < 100 && events(key).size() < count; i++) {
            Thread.sleep(50);
        }
        List<JSONObject> events = events(key);
        assertTrue(key, events.size() >= count);
        return events;
    }

    /** The latest event under that key, waiting up to 5 s for worker threads. */
    protected static JSONObject awaitEvent(String eventKey) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle();
            List<JSONObject> events = events(eventKey);
            if (!events.isEmpty()) {
                return events.get(events.size() - 1);
            }
            Thread.sleep(50);
        }
        fail("no event " + eventKey + " in " + scripts());
        return null;
    }

    protected static Object field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
