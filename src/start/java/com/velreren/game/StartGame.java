package com.velreren.game;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import demo.JSBridge;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: launches GameActivity under Robolectric with the app's manifest and
 * Application, hands each line of the messages file to JSBridge.sendToJava as the engine does for
 * the game's script, and prints each answer and each script that reached the engine. It asserts
 * nothing and is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    private static final String MESSAGES = "start.messages";
    private int mPrinted = 0;

    public static void main(String[] args) {
        // The sandbox loads this class again, so the file name goes through a system property.
        System.setProperty(MESSAGES, args.length > 0 ? args[0] : "src/start/messages.jsonl");
        Result result = new JUnitCore().run(StartGame.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> messages = Files.readAllLines(Paths.get(System.getProperty(MESSAGES)), StandardCharsets.UTF_8);
        Robolectric.buildActivity(GameActivity.class).setup();
        settle();
        for (String message : messages) {
            if (message.trim().isEmpty()) {
                continue;
            }
            System.out.println("game  > " + message);
            System.out.println("answer< " + JSBridge.sendToJava(message));
            settle();
        }
    }

    /**
     * Runs the main looper and gives worker threads time to finish, then prints the new scripts.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag("ConchJNI");
        for (; mPrinted < scripts.size(); mPrinted++) {
            System.out.println("script< " + scripts.get(mPrinted).msg);
        }
    }
}
