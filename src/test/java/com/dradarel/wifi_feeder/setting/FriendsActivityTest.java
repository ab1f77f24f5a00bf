/*
 * Checks the friend list screen against the server. A friend is added and renamed through direct
 * calls and must show by name, with an add-friend row after it. A RESULT_OK from the add screen
 * must reload the list, and confirming a long press on a row must remove that friend on the
 * server.
 */
package com.dradarel.wifi_feeder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The friend list: add entry, refresh after adding, delete with a long press. */
public class FriendsActivityTest extends AppTestCase {

    /**
     * Builds the row's view fresh from the adapter, with no recycled view, and reads its name
     * field; the last row holds the add-friend label rather than a friend.
     */
    private static String name(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.item_friend_name);
    }

    @Test
    public void listsFriendsRefreshesAfterAddingAndDeletes() throws Exception {
        String me = logIn("max@example.com", "secret1");
        String psw = FDMD5Util.getMD5("secret1");
        String friend = signUp("nia@example.com", "secret1");
        call("user/change_user_name", "member_id", friend, "psw", psw, "new_name", "Nia");
        // Nia is made a friend on the server before the screen starts, so the first load gives one
        // friend plus the add row, a count of 2.
        call("friend/add_friend", "member_id", me, "psw", psw, "friend_email", "nia@example.com");

        FriendsActivity friends = start(FriendsActivity.class);
        ListView list = friends.findViewById(R.id.mydoglist_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Nia", name(list, 0));
        assertEquals(string(R.string.ADD_friend), name(list, 1));

        list.performItemClick(null, 1, 0);
        Intent add = shadowOf(friends).getNextStartedActivityForResult().intent;
        assertEquals(FriendAddActivity.class.getName(), add.getComponent().getClassName());
        signUp("ola@example.com", "secret1");
        // Ola is added on the server while the add screen stands open; the RESULT_OK handed back
        // below must make the list load again and reach 3 rows.
        call("friend/add_friend", "member_id", me, "psw", psw, "friend_email", "ola@example.com");
        shadowOf(friends).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Once the reload has finished, the swipe-refresh spinner must be off again.
        assertFalse(((SwipeRefreshLayout) friends.findViewById(R.id.refresh_widget)).isRefreshing());

        // Long press on row 0, which is Nia, and confirm. Afterwards the server's first friend
        // must be Ola, which shows it was Nia who was removed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("ola@example.com", call("friend/friend_list", "member_id", me, "psw", psw)
                .getJSONArray("friend_list").getJSONObject(0).getString("email"));
    }
}
