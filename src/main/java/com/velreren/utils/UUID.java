/*
 * Returns a random UUID string made on the first call and kept in a private preferences file, so
 * later calls get the same value.
 */
package com.velreren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An id for this install: made once and kept in SharedPreferences.
 */
public class UUID {
    private static final String PREFS = "jm_uuid";
    private static final String KEY = "uuid";

    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            // commit writes at once, and the method lock stops two threads from each making an id.
            sp.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
