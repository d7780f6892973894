// Stand-in for the maker's base library (com.viterbi.common): settings in one preferences file.
package com.viterbi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String FILE = "vtb_sp";

    public static SharedPreferences sp(Context c) {
        return c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getArgeePrivacy(Context c) {
        return getBoolean(c, "agree_privacy");
    }

    public static void setArgeePrivacy(Context c, boolean agree) {
        putBoolean(c, "agree_privacy", agree);
    }

    public static int getInt(Context c, String key, int def) {
        return sp(c).getInt(key, def);
    }

    public static void putInt(Context c, String key, int value) {
        sp(c).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context c, String key) {
        return sp(c).getBoolean(key, false);
    }

    public static void putBoolean(Context c, String key, boolean value) {
        sp(c).edit().putBoolean(key, value).apply();
    }
}
