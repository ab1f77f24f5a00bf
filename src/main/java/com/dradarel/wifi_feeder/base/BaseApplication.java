/*
 * An Application subclass that adds nothing to the platform's default behaviour.
 */
package com.dradarel.wifi_feeder.base;

import android.app.Application;

public class BaseApplication extends Application {
}
