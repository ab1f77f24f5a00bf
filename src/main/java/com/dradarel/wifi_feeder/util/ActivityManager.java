/*
 * One process-wide list that BaseActivity adds to in onCreate and removes from in onDestroy.
 */
package com.dradarel.wifi_feeder.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// The activities that are open, so that some or all of them can be closed at once
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes only activities of exactly that class, not its subclasses; they leave the list
     * later through their own onDestroy. The loop runs over a copy, so changes to the list
     * meanwhile don't disturb it.
     */
    public void remove(Class<? extends Activity> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public void exit() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
