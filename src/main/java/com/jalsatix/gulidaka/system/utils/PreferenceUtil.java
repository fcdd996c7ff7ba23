package com.jalsatix.gulidaka.system.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. All values are Strings; a missing key reads as "".
 */
public class PreferenceUtil {

    private static final String PREFERENCE_NAME = "guli_preference";

    public static String getString(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // With "" as the default, an unset key and a key set to "" read the same.
        return sp.getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background. A getString right after, in the same process,
        // already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
