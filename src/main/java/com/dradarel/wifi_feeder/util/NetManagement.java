/*
 * A lazily created single instance; getNetManagement is synchronized, so concurrent first calls
 * still get the same object.
 */
package com.dradarel.wifi_feeder.util;

import android.content.Context;

public class NetManagement {
    private static NetManagement netManagement;

    private NetManagement() {
    }

    public static synchronized NetManagement getNetManagement(Context context) {
        if (netManagement == null) {
            netManagement = new NetManagement();
        }
        return netManagement;
    }
}
