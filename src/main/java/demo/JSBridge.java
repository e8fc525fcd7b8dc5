package demo;

import com.velreren.bridge.GameToJava;
import com.velreren.game.GameActivity;

/**
 * What the engine calls for the game's script. The engine calls from its own thread, so work on
 * views goes to the UI thread.
 */
public class JSBridge {
    public static GameActivity mMainActivity = null;

    /**
     * Answers the module's result as text.
     */
    public static String sendToJava(String message) {
        return GameToJava.sendToJava(message);
    }

    public static void takePicture(final String uploadUrl, final String fileName) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.takePicture(uploadUrl, fileName);
            }
        });
    }

    public static void openUrl(final String url, final int orientation) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainActivity.openUrl(url, orientation);
            }
        });
    }

    public static void hideSplash() {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mSplashDialog != null) {
                    MainActivity.mSplashDialog.dismissSplash();
                }
            }
        });
    }
}
