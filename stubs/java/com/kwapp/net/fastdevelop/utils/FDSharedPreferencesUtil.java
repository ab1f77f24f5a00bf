// Stand-in for the kwapp fast-develop library's FDSharedPreferencesUtil: string values kept
// in a named private SharedPreferences file.
package com.kwapp.net.fastdevelop.utils;

import android.content.Context;

public final class FDSharedPreferencesUtil {

    private FDSharedPreferencesUtil() {
    }

    public static String get(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void save(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
