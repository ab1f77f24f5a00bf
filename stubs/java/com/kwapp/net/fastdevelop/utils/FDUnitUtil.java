// Stand-in for the kwapp fast-develop library's FDUnitUtil: dp to pixel conversion.
package com.kwapp.net.fastdevelop.utils;

import android.content.Context;

public final class FDUnitUtil {

    private FDUnitUtil() {
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
