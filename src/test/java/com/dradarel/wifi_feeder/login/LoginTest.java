/*
 * Exercises LoginActivity. Field checks run in this order: empty email, empty password, fewer than
 * six characters, and each is shown as a toast. A wrong password is refused by the service. The
 * right one finishes the screen, opens Home, and saves the login under the LinkFeeder preferences.
 * The second test starts from a saved email and checks the filled field, the sign-up and recovery
 * links, and a first back press that only shows a toast.
 */
package com.dradarel.wifi_feeder.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in. */
public class LoginTest extends AppTestCase {

    @Test
    public void checksTheFieldsThenLogsInAndSavesTheLogin() throws Exception {
        String memberId = signUp("ann@example.com", "secret1");
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_login);
        assertEquals(string(R.string.Log_Email_is_Empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_account, "ann@example.com");
        tap(login, R.id.login_login);
        assertEquals(string(R.string.Log_Password_Empty), ShadowToast.getTextOfLatestToast());
        // "short" has five characters, one under the six-character minimum.
        type(login, R.id.login_pwd, "short");
        tap(login, R.id.login_login);
        assertEquals(string(R.string.Log_Enter_6_characters), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "wrong12");
        tap(login, R.id.login_login);
        // waitForToast is needed because this refusal comes back from the service, not from a
        // local check.
        waitForToast(R.string.Log_Wrong_Password);
        assertFalse(login.isFinishing());

        type(login, R.id.login_pwd, "secret1");
        tap(login, R.id.login_login);
        waitFor(login::isFinishing);
        assertTrue(next(login) instanceof HomeActivity);
        assertEquals(memberId, CommonData.member_id);
        // A successful login stores mauto as "1" and the member id in LinkFeeder.
        assertEquals("1", FDSharedPreferencesUtil.get(login, "LinkFeeder", "mauto"));
        assertEquals(memberId, FDSharedPreferencesUtil.get(login, "LinkFeeder", "member_id"));
    }

    @Test
    public void fillsTheSavedEmailLinksOnAndAsksBeforeLeaving() throws Exception {
        // Only the email is saved, with no member id.
        FDSharedPreferencesUtil.save(org.robolectric.RuntimeEnvironment.getApplication(),
                "LinkFeeder", "email", "ann@example.com");
        LoginActivity login = start(LoginActivity.class);
        assertEquals("ann@example.com", text(login, R.id.login_account));
        tap(login, R.id.login_regist_by_email);
        assertTrue(next(login) instanceof RegisterActivity);
        tap(login, R.id.login_find);
        assertTrue(next(login) instanceof FindPwdActivity);
        login.onBackPressed();
        assertEquals(string(R.string.Log_sesytem_back), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
