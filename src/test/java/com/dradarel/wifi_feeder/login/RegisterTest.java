/*
 * Covers RegisterActivity. Checks run in this order: empty email, empty password, short password,
 * then email format. A bad address is reported only once the password passes. A valid sign-up
 * closes both Register and Login, opens Home and sets CommonData.email, and the saved
 * CommonData.psw logs in at the service. A taken email gets a toast from the service. emailPattern
 * runs isEmail over lists of accepted and rejected addresses.
 */
package com.dradarel.wifi_feeder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing up. */
public class RegisterTest extends AppTestCase {

    @Test
    public void checksTheFieldsThenSignsUpLogsInAndDropsLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_regist_by_email);
        RegisterActivity register = next(login);
        tap(register, R.id.register_submit);
        assertEquals(string(R.string.Log_Email_is_Empty), ShadowToast.getTextOfLatestToast());
        // No dot after the @, but the format toast only comes once the password checks pass,
        // below.
        type(register, R.id.register_account, "new.user@example");
        tap(register, R.id.register_submit);
        assertEquals(string(R.string.Log_Password_Empty), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_pwd, "short");
        tap(register, R.id.register_submit);
        assertEquals(string(R.string.Log_Enter_6_characters), ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_pwd, "secret1");
        tap(register, R.id.register_submit);
        assertEquals(string(R.string.Log_Wrong_Email_Format), ShadowToast.getTextOfLatestToast());

        type(register, R.id.register_account, "new.user@example.com");
        tap(register, R.id.register_submit);
        waitFor(register::isFinishing);
        // Login is closed as well, so going back from Home does not return to it.
        assertTrue(login.isFinishing());
        assertTrue(next(register) instanceof HomeActivity);
        assertEquals("new.user@example.com", CommonData.email);
        // CommonData.psw is sent unchanged, so it must already be in the form the service checks.
        assertEquals("10001", call("user/user_login_chk", "email", "new.user@example.com", "psw", CommonData.psw)
                .getString("state"));
    }

    @Test
    public void refusesATakenEmail() throws Exception {
        signUp("taken@example.com", "secret1");
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_account, "taken@example.com");
        type(register, R.id.register_pwd, "secret2");
        tap(register, R.id.register_submit);
        waitForToast(R.string.Log_Email_Exist);
    }

    @Test
    public void emailPattern() {
        RegisterActivity register = start(RegisterActivity.class);
        // Accepted: endings of two to four letters, domains with several parts, and dots, hyphens
        // and underscores.
        for (String good : new String[]{"a@b.co", "first.last@example.com", "x-y_z@sub-domain.org", "a@b.com.cn", "a@b.comm", "a@mail.example.com"}) {
            assertTrue(good, register.isEmail(good));
        }
        // Rejected: empty, no @, no dot in the domain, a one-letter ending, and a space.
        for (String bad : new String[]{"", "plain", "a@b", "a@b.c", "a b@example.com"}) {
            assertTrue(bad, !register.isEmail(bad));
        }
    }
}
