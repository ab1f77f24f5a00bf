/*
 * Drives adding a feeder from start to end. onWifi makes the shadow ConnectivityManager and
 * WifiManager report a connected Wi-Fi with a given SSID. openAddDevice goes from Home's "+"
 * through DeviceChooseActivity to EsptouchActivity. handshake types the Wi-Fi password, confirms,
 * and watches the progress dialog until its message leaves the configuring text. One test expects
 * success: the service's output shows the bind to the logged-in email, and a new Home lists one
 * feeder. The other test starts with no Wi-Fi, stops the service, and expects the failure message.
 */
package com.dradarel.wifi_feeder.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a feeder; the stand-in feeder answers the handshake on port 2003. */
public class AddFeederTest extends AppTestCase {

    @Override
    protected int devicePort() {
        return 2003;
    }

    /**
     * Sets both shadows: a connected TYPE_WIFI NetworkInfo, and a WifiInfo with the given SSID and
     * a fixed BSSID.
     */
    private static void onWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Home's "+", the LED screen, then the Wi-Fi screen. */
    private EsptouchActivity openAddDevice(HomeActivity home) throws Exception {
        tap(home, R.id.actionbar_forword);
        DeviceChooseActivity choose = next(home);
        // The next button stays hidden until switchIsSsidHidden is tapped.
        assertEquals(View.GONE, choose.findViewById(R.id.next).getVisibility());
        tap(choose, R.id.switchIsSsidHidden);
        assertEquals(View.VISIBLE, choose.findViewById(R.id.next).getVisibility());
        tap(choose, R.id.add_device);
        // The choose screen finishes itself as it opens the Wi-Fi screen.
        assertTrue(choose.isFinishing());
        return next(choose);
    }

    private static String handshake(EsptouchActivity add) throws Exception {
        type(add, R.id.edtApPassword, "wifi-password");
        tap(add, R.id.btnConfirm);
        // The latest dialog is cast to ProgressDialog, so any other kind of dialog fails the test
        // here.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String configuring = string(R.string.Feeder_no_configing);
        // The positive button showing the Sure text marks the dialog as ready; the message must
        // still read configuring, because the feeder's answer has not come yet.
        waitFor(() -> string(R.string.Sure_btn).equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
        assertEquals("the screen waits for the feeder's answer", configuring, shadowOf(dialog).getMessage().toString());
        // Then it waits for the message to change; the changed message is the result.
        waitFor(() -> !configuring.equals(shadowOf(dialog).getMessage().toString()));
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void addsAFeederThatThenShowsInTheList() throws Exception {
        logIn("gil@example.com", "secret1");
        onWifi("HomeWifi");
        HomeActivity home = start(HomeActivity.class);
        EsptouchActivity add = openAddDevice(home);
        // The label is the route text followed directly by the SSID that onWifi set.
        assertEquals(string(R.string.Feeder_config_route) + "HomeWifi", text(add, R.id.tvApSssidConnected));
        assertEquals(string(R.string.Feeder_config_no_success), handshake(add));
        // serviceOut holds the service's output; the bind line shows the handshake carried the
        // logged-in account's email.
        assertTrue(serviceOut.toString("UTF-8").contains("bound to gil@example.com"));

        // A fresh Home must fetch the new feeder from the service; waitFor polls until the list
        // holds exactly one.
        HomeActivity back = start(HomeActivity.class);
        waitFor(() -> DevicesFragmentTest.feeders(back) == 1);
    }

    @Test
    public void asksForWifiAndFailsWithNoFeederListening() throws Exception {
        // Built with no login and no onWifi, so the screen starts without Wi-Fi and with confirm
        // disabled.
        ActivityController<EsptouchActivity> screen = Robolectric.buildActivity(EsptouchActivity.class).setup();
        EsptouchActivity add = screen.get();
        assertEquals(string(R.string.Feeder_config_phone_need_wifi), text(add, R.id.tvApSssidConnected));
        assertFalse(add.findViewById(R.id.btnConfirm).isEnabled());

        // With the service stopped, no feeder answers the handshake.
        service.stop();
        onWifi("HomeWifi");
        // Pause and resume make the screen read the Wi-Fi state again; only then is confirm
        // enabled.
        screen.pause().resume();
        assertTrue(add.findViewById(R.id.btnConfirm).isEnabled());
        assertEquals(string(R.string.Feeder_config_no_fail), handshake(add));
    }
}
