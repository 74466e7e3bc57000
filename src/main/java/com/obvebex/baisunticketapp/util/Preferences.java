/*
 * Wraps one app-wide SharedPreferences file ("BaisunTicketApp", private mode) behind static read
 * and write helpers. init must run before any other call, because every reader and writer
 * dereferences the static fields it sets. Writers reuse a single shared Editor and commit
 * synchronously.
 */
package com.obvebex.baisunticketapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static final String DEVICE_ID = "deviceId";
    public static final String REMBER_PASSWORD = "remberPassword";
    public static final String DEFAULT_PASSWORD = "defaultPassword";
    public static final String DEFAULT_STORE_ID = "defaultStoreId";
    public static final String DEFAULT_STORE_NAME = "defaultStoreName";

    @SuppressLint("CommitPrefEdits")
    public static void init(Context ctx) {
        // Only the first call opens the file, so later calls, whatever Context they pass, change
        // nothing.
        if (sharedPreferences == null) {
            sharedPreferences = ctx.getSharedPreferences("BaisunTicketApp", Context.MODE_PRIVATE);
            // This one editor is reused by every put and remove; edits from different calls go
            // into the same editor.
            editor = sharedPreferences.edit();
        }
    }

    public static String readString(String preferenceName) {
        // Gives null when the key was never stored.
        return sharedPreferences.getString(preferenceName, null);
    }

    public static String readString(String preferenceName, String defaultValue) {
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    public static int readInt(String preferenceName) {
        // Gives 0 when absent, so a stored 0 and a missing key look the same.
        return sharedPreferences.getInt(preferenceName, 0);
    }

    public static boolean readBoolean(String preferenceName, boolean defaultValue) {
        return sharedPreferences.getBoolean(preferenceName, defaultValue);
    }

    public static boolean putString(String preferenceName, String value) {
        editor.putString(preferenceName, value);
        // commit writes to storage before returning and reports false if the write failed.
        return editor.commit();
    }

    public static boolean putBoolean(String preferenceName, boolean value) {
        editor.putBoolean(preferenceName, value);
        return editor.commit();
    }

    public static boolean putInt(String preferenceName, int value) {
        editor.putInt(preferenceName, value);
        return editor.commit();
    }

    public static void remove(String key) {
        // The commit result is discarded, so callers cannot tell whether the removal was saved.
        editor.remove(key).commit();
    }
}
