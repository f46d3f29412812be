package com.elravan.gallerylock.tool.config;

import org.json.JSONObject;

/**
 * Reads the ad SDK's remote config.
 */
public class RemoteConfig {

    /** The value under key, or 0 when there is no config or no such number. */
    public static int getInt(JSONObject config, String key) {
        return config == null ? 0 : config.optInt(key, 0);
    }
}
