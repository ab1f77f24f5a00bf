/*
 * Drives the add-friend screen through its three refusals and then one success. An empty field, an
 * address with no account and the user's own address each keep the screen open. An address that
 * has signed up closes the screen with RESULT_OK and then appears in the server's friend list.
 */
package com.dradarel.wifi_feeder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Adding a friend by email. */
public class FriendAddActivityTest extends AppTestCase {

    @Test
    public void addsASignedUpFriendAndRefusesTheOthers() throws Exception {
        String me = logIn("pia@example.com", "secret1");
        signUp("quinn@example.com", "secret1");
        FriendAddActivity add = start(FriendAddActivity.class);
        tap(add, R.id.add_friend_btn);
        idle();
        // An empty field is turned away silently: tapping the button must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_friend_et, "nobody@example.com");
        tap(add, R.id.add_friend_btn);
        waitForToast(R.string.Log_email_valid_signup);
        type(add, R.id.add_friend_et, "pia@example.com");
        tap(add, R.id.add_friend_btn);
        waitForToast(R.string.friend_can_not_add_you_self);
        // Both refusals leave the same activity open, so it can take the next address without
        // being started again.
        assertFalse(add.isFinishing());

        type(add, R.id.add_friend_et, "quinn@example.com");
        tap(add, R.id.add_friend_btn);
        waitFor(add::isFinishing);
        assertEquals(string(R.string.OK_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The server is asked directly, with the MD5 of the password as psw, so the check does not
        // rest on what the screen shows; the new friend must be the first entry.
        assertEquals("quinn@example.com", call("friend/friend_list", "member_id", me, "psw", FDMD5Util.getMD5("secret1"))
                .getJSONArray("friend_list").getJSONObject(0).getString("email"));
    }
}
