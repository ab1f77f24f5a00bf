/*
 * Sets up an owner named Hana, a friend and one bound feeder through direct service calls. It then
 * opens the feeder from Home's list and checks the title, today's weight, and the time of the
 * first timer and the time and amount of the last. The share dialog's friend list is used to share
 * the feeder with the friend. The friend's own device list from the service must then show the
 * feeder as coming from Hana.
 */
package com.dradarel.wifi_feeder.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A feeder's screen, and sharing the feeder with a friend. */
public class DeviceActivityTest extends AppTestCase {

    @Test
    public void showsTheFeederAndSharesItWithAFriend() throws Exception {
        String owner = logIn("hana@example.com", "secret1");
        // Service calls pass FDMD5Util's MD5 of the password, not the plain text.
        String psw = FDMD5Util.getMD5("secret1");
        call("user/change_user_name", "member_id", owner, "psw", psw, "new_name", "Hana");
        String friend = signUp("ivo@example.com", "secret2");
        call("friend/add_friend", "member_id", owner, "psw", psw, "friend_email", "ivo@example.com");
        bindFeeder("hana@example.com");

        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> DevicesFragmentTest.feeders(home) == 1);
        ListView list = home.findViewById(R.id.devices_listview);
        // Position 1, because position 0 is the list's header; see DevicesFragmentTest.row.
        list.performItemClick(null, 1, 0);
        DeviceActivity device = next(home);
        assertEquals(string(R.string.Feedername), text(device, R.id.device_feed_title_name));
        assertEquals("0", text(device, R.id.device_today_weight));
        assertEquals("07:00", text(device, R.id.timerA_time_text));
        assertEquals("22:00", text(device, R.id.timerD_time_text));
        assertEquals("10", text(device, R.id.timerD_num_text));

        tap(device, R.id.device_feed_menu);
        Dialog share = ShadowDialog.getLatestDialog();
        ListView friends = share.findViewById(R.id.pop4_lv);
        waitFor(() -> friends.getAdapter().getCount() == 1);
        // The row is built from the adapter instead of being read from the dialog's view tree.
        View row = friends.getAdapter().getView(0, null, friends);
        // pop4_lv_lay_ac starts hidden; the row's pop4_lv_lay_contrl is then clicked and the
        // choice confirmed with pop4_affirm.
        assertEquals(View.GONE, row.findViewById(R.id.pop4_lv_lay_ac).getVisibility());
        row.findViewById(R.id.pop4_lv_lay_contrl).performClick();
        share.findViewById(R.id.pop4_affirm).performClick();
        // On success the app shows the OK toast and the dialog closes.
        waitForToast(R.string.OK_toast);
        assertFalse(share.isShowing());

        // The friend's first device must carry the name set above in from_who.
        JSONObject shared = call("dev/device_list", "member_id", friend, "psw", FDMD5Util.getMD5("secret2"))
                .getJSONArray("dev_list").getJSONObject(0);
        assertEquals("Hana", shared.getString("from_who"));
    }
}
