package com.velreren.sdk.config;

import android.content.Context;

import com.velreren.utils.DLog;
import com.velreren.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The modules' config, one object per module name, read from the asset sdk_config.json.
 */
public class SdkConfig {
    private static final String TAG = "SdkConfig";
    private static final String CONFIG_FILE = "sdk_config.json";
    private static final SdkConfig sInstance = new SdkConfig();
    private JSONObject mConfig = new JSONObject();

    public static SdkConfig getInstance() {
        return sInstance;
    }

    public void load(Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            mConfig = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            DLog.e(TAG, "load " + CONFIG_FILE + ": " + e.getMessage());
        } finally {
            IOUtils.close(in);
        }
    }

    /**
     * Null when the name has no config.
     */
    public JSONObject getConfig(String name) {
        return mConfig.optJSONObject(name);
    }

    /**
     * A value of game_config as text, null when it is missing.
     */
    public String getGameConfig(String key) {
        JSONObject gameConfig = getConfig("game_config");
        return gameConfig == null ? null : gameConfig.optString(key, null);
    }
}
