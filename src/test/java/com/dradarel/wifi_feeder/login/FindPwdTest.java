/*
 * Walks password recovery in FindPwdActivity. It asks for a code with an empty, a malformed, an
 * unregistered and then a registered email, and reads the mailed code from the service's output.
 * It then submits with missing fields, a short password and a wrong code, and each is refused. The
 * right code finally closes the screen, and the new password logs in at the service.
 */
package com.dradarel.wifi_feeder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recovering a password with the code that the service mails. */
public class FindPwdTest extends AppTestCase {

    @Test
    public void mailsACodeAndSetsTheNewPassword() throws Exception {
        signUp("bob@example.com", "oldpass1");
        FindPwdActivity find = start(FindPwdActivity.class);
        tap(find, R.id.pwd_checkcode_btn);
        assertEquals(string(R.string.Log_Email_is_Empty), ShadowToast.getTextOfLatestToast());
        type(find, R.id.pwd_account, "bob");
        tap(find, R.id.pwd_checkcode_btn);
        assertEquals(string(R.string.Log_Wrong_Email_Format), ShadowToast.getTextOfLatestToast());
        // A well-formed address with no account gets the service's sign-up toast.
        type(find, R.id.pwd_account, "nobody@mail.example.info");
        tap(find, R.id.pwd_checkcode_btn);
        waitForToast(R.string.Log_email_valid_signup);
        type(find, R.id.pwd_account, "bob@example.com");
        tap(find, R.id.pwd_checkcode_btn);
        waitForToast(R.string.Log_Sented_to_this_email);
        // The code is taken from serviceOut with a regex; group 1 holds its digits.
        Matcher mail = Pattern.compile("mail to bob@example.com: auth code (\\d+)").matcher(serviceOut.toString("UTF-8"));
        assertTrue(mail.find());

        tap(find, R.id.pwd_submit);
        assertEquals(string(R.string.Log_Please_fill_out), ShadowToast.getTextOfLatestToast());
        type(find, R.id.pwd_checkcode_text, "bad code");
        // With a four-character password the toast is Log_Password_Empty, not a length message.
        type(find, R.id.pwd_new, "new1");
        tap(find, R.id.pwd_submit);
        assertEquals(string(R.string.Log_Password_Empty), ShadowToast.getTextOfLatestToast());
        type(find, R.id.pwd_new, "newpass1");
        tap(find, R.id.pwd_submit);
        // A wrong code is refused with Log_psw_toast6, and the screen stays open.
        waitForToast(R.string.Log_psw_toast6);
        assertFalse(find.isFinishing());

        type(find, R.id.pwd_checkcode_text, mail.group(1));
        tap(find, R.id.pwd_submit);
        waitFor(find::isFinishing);
        assertEquals(string(R.string.OK_toast), ShadowToast.getTextOfLatestToast());
        // Logging in with the MD5 of the new password must give state "10001", as the login check
        // does in RegisterTest.
        assertEquals("10001", call("user/user_login_chk", "email", "bob@example.com", "psw", FDMD5Util.getMD5("newpass1"))
                .getString("state"));
    }
}
