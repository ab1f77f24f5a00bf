/*
 * Walks the change-password screen through its checks in order. Empty fields, a confirmation that
 * differs from the new password and a wrong old password each keep the screen open. The right old
 * password then closes it. The locally stored password and the server's login check are both
 * compared against the MD5 of the new password.
 */
package com.dradarel.wifi_feeder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.CommonData;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Changing the password. */
public class ResetPwdActivityTest extends AppTestCase {

    @Test
    public void checksTheFieldsAndTheOldPasswordThenChangesIt() throws Exception {
        logIn("lea@example.com", "secret1");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        tap(reset, R.id.change_psw_btn);
        // With all three fields empty, the error comes at once, as the latest toast, with no
        // waiting.
        assertEquals(string(R.string.Log_Password_Empty), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.change_psw_et1, "wrong12");
        type(reset, R.id.change_psw_et2, "newpass1");
        type(reset, R.id.change_psw_et3, "newpass2");
        tap(reset, R.id.change_psw_btn);
        assertEquals(string(R.string.Log_Passwords_differ), ShadowToast.getTextOfLatestToast());
        // Only the confirmation is corrected here, so the one error left is the wrong old
        // password, wrong12, and its toast is waited for.
        type(reset, R.id.change_psw_et3, "newpass1");
        tap(reset, R.id.change_psw_btn);
        waitForToast(R.string.Log_Wrong_old_password);
        assertFalse(reset.isFinishing());

        type(reset, R.id.change_psw_et1, "secret1");
        tap(reset, R.id.change_psw_btn);
        waitFor(reset::isFinishing);
        String psw = FDMD5Util.getMD5("newpass1");
        // After the change, CommonData must hold the MD5 of newpass1, not the password as typed.
        assertEquals(psw, CommonData.psw(reset));
        assertNotEquals("newpass1", reset.getSharedPreferences("config", 0).getString("psws", null));
        // The server's login check must now accept the MD5 of newpass1 and answer state "10001".
        assertEquals("10001", call("user/user_login_chk", "email", "lea@example.com", "psw", psw).getString("state"));
    }
}
