/*
 * Stores SDK string settings in one private SharedPreferences file, fetched anew on each call, and
 * reads fall back to the given default.
 */
package com.rentetor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String NAME = "ddianle_sdk";

    private static SharedPreferences getSp(Context ctx) {
        return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context ctx, String key, String defValue) {
        return getSp(ctx).getString(key, defValue);
    }

    public static void saveValue(Context ctx, String key, String value) {
        // apply writes to disk asynchronously, while later reads see the new value at once.
        getSp(ctx).edit().putString(key, value).apply();
    }

    public static void removeValue(Context ctx, String key) {
        getSp(ctx).edit().remove(key).apply();
    }
}
