// Stand-in for the kwapp fast-develop library's FDToastUtil: shows a short Toast.
package com.kwapp.net.fastdevelop.utils;

import android.content.Context;
import android.widget.Toast;

public final class FDToastUtil {

    private FDToastUtil() {
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
