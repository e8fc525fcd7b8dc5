package com.velreren.sdk.config;

import org.json.JSONObject;

/**
 * Reads typed values from a module's config object.
 */
public abstract class EasyConfig {
    public abstract JSONObject getConfig();

    /**
     * 0 when the config or the key is missing.
     */
    public int getConfigInt(String key) {
        JSONObject config = getConfig();
        return config == null ? 0 : config.optInt(key);
    }
}
