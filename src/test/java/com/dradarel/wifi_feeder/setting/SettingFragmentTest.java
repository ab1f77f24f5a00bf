/*
 * Opens the Setting tab inside the home screen and checks it end to end. It covers the shown
 * email, and picking a time zone that must both update the labels and reach the server. It also
 * covers the four screens the tab starts. For the help and news pages, it checks that the web view
 * loaded the service's URL and that this URL answers HTTP 200.
 */
package com.dradarel.wifi_feeder.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Setting tab: email, time zone, and the screens it opens. */
public class SettingFragmentTest extends AppTestCase {

    /** The address of a page of the stand-in service, once it has answered it. */
    private String served(String path) throws Exception {
        String url = serviceUrl(path);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        return url;
    }

    @Test
    public void choosesATimeZoneAndOpensTheOtherScreens() throws Exception {
        String me = logIn("jan@example.com", "secret1");
        HomeActivity home = start(HomeActivity.class);
        tap(home, R.id.home_setting);
        idle();
        assertEquals("jan@example.com", text(home, R.id.setting_email));

        // The list of zones comes with the tab; a tap before it has come asks for it again
        waitFor(() -> {
            // The dialog is looked for before each tap, so a tap is repeated only while no zone
            // dialog has appeared yet.
            if (ShadowAlertDialog.getLatestAlertDialog() == null) {
                tap(home, R.id.setting_mytimezone);
            }
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        AlertDialog zones = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the zone list is expected to be United Kingdom at GMT+00:00.
        shadowOf(zones).clickOnItem(1);
        assertEquals("United Kingdom", text(home, R.id.setting_rlay14));
        assertEquals("GMT+00:00", text(home, R.id.setting_rlay15));
        // The choice is checked on the server too, by polling until get_my_time_zone returns a
        // my_timezone field.
        waitFor(() -> {
            try {
                return call("user/get_my_time_zone", "member_id", me, "psw", FDMD5Util.getMD5("secret1"))
                        .has("my_timezone");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Help and news both use the mywebview id, but each must show its own title and load its
        // own page.
        tap(home, R.id.setting_myhelp);
        HelpWebActivity help = next(home);
        assertEquals(string(R.string.myhelp), text(help, R.id.actionbar_title));
        assertEquals(served("/help.html"), shadowOf((WebView) help.findViewById(R.id.mywebview)).getLastLoadedUrl());
        tap(home, R.id.setting_mymsm);
        NewsWebActivity news = next(home);
        assertEquals(string(R.string.mymsm), text(news, R.id.actionbar_title));
        assertEquals(served("/news.html"), shadowOf((WebView) news.findViewById(R.id.mywebview)).getLastLoadedUrl());
        // My info and friends are checked only by the type of screen that starts.
        tap(home, R.id.setting_myinfo);
        assertTrue(next(home) instanceof MyInfoActivity);
        tap(home, R.id.setting_myfriend);
        assertTrue(next(home) instanceof FriendsActivity);
    }
}
