/*
 * Returns the display width in pixels from the context's resources.
 */
package com.dradarel.wifi_feeder.util;

import android.content.Context;

public class DisplayMetricsUtil {

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
