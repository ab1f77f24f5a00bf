/*
 * Checks Home's device list. list, feeders and row let other tests find the ListView, count the
 * feeder rows without header or footer, and build the n-th feeder's row. One test sets up a feeder
 * Eva shares with Dan plus Dan's own feeder, then checks both rows, the saved ad list and its
 * dots. The other drags the list down with touch events and waits for a feeder bound after the
 * first load.
 */
package com.dradarel.wifi_feeder.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.home.HomeActivity;

import org.junit.Test;

/** The device list of Home, with the ad banner. */
public class DevicesFragmentTest extends AppTestCase {

    static ListView list(HomeActivity home) {
        return home.findViewById(R.id.devices_listview);
    }

    /**
     * Header and footer views are taken off the count; with one header, no footer and two feeders,
     * getCount is 3 and the result is 2.
     */
    static int feeders(HomeActivity home) {
        ListView list = list(home);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the n-th feeder (the list's header comes first). */
    static View row(HomeActivity home, int n) {
        ListView list = list(home);
        // n + 1 skips a single header, so this holds only while the list has exactly one header.
        return list.getAdapter().getView(n + 1, null, list);
    }

    @Test
    public void listsOwnAndSharedFeedersAndTheAds() throws Exception {
        String me = logIn("dan@example.com", "secret1");
        String owner = signUp("eva@example.com", "secret1");
        String evaPsw = com.kwapp.net.fastdevelop.utils.FDMD5Util.getMD5("secret1");
        call("user/change_user_name", "member_id", owner, "psw", evaPsw, "new_name", "Eva");
        call("friend/add_friend", "member_id", owner, "psw", evaPsw, "friend_email", "dan@example.com");
        bindFeeder("eva@example.com");
        // Shares device "1" with Dan's id in contrl_ids and an empty ac_ids.
        call("dev/share_device", "member_id", owner, "psw", evaPsw, "device_id", "1", "contrl_ids", me, "ac_ids", "");
        bindFeeder("dan@example.com");

        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> feeders(home) == 2);
        // The shared feeder comes first; Dan's own is row 1 and reads Self.
        View shared = row(home, 0);
        assertEquals(string(R.string.Feedername), text(shared, R.id.device_list_item_title));
        assertEquals(string(R.string.Comefrom) + " Eva", text(shared, R.id.device_list_item_from));
        // The status text begins with a space before the number.
        assertEquals(" 0", text(shared, R.id.device_list_item_status));
        assertEquals(View.VISIBLE, shared.findViewById(R.id.device_list_item_feedtext1).getVisibility());
        assertEquals(R.drawable.device_pet_icon, shadowOf(((ImageView) shared.findViewById(R.id.device_list_item_ico))
                .getDrawable()).getCreatedFromResId());
        assertEquals(string(R.string.Comefrom) + " " + string(R.string.Self), text(row(home, 1), R.id.device_list_item_from));

        // The service's two ads are kept and shown, with a dot each in a row that now shows
        waitFor(() -> CommonData.getSharedPreference(home, "pic_list").length == 2);
        assertEquals("3", CommonData.Get(home, "s_time"));
        LinearLayout dots = home.findViewById(R.id.cycle_indicator);
        // One indicator dot for each of the two ads.
        assertEquals(2, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
    }

    @Test
    public void pullingDownRefreshesTheList() throws Exception {
        logIn("fin@example.com", "secret1");
        HomeActivity home = start(HomeActivity.class);
        // Waits half a second of wall-clock time so the first load finishes and the zero below is
        // not just a list that has not loaded yet.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(0, feeders(home));
        // The feeder is bound only after the first load, so it can appear only if the pull
        // refreshes the list.
        bindFeeder("fin@example.com");
        ListView list = list(home);
        long time = SystemClock.uptimeMillis();
        // All events share one timestamp and x = 100; the finger moves from y = 10 to 450 in steps
        // of 50, a drag of 440 pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 450; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 450, 0));
        waitFor(() -> feeders(home) == 1);
    }
}
