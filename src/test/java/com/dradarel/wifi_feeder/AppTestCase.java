/*
 * Base for Robolectric tests that run the app against a local FeederService, started before each
 * test and stopped after it. startService points HttpTool.serverUrl at it through the
 * feeder.server property, so the app's own requests go there, while call, signUp and bindFeeder
 * reach it directly to set up accounts and feeders. Replies are delivered from worker threads onto
 * the main looper, so tests drive screens with start, next, type and tap, then poll with waitFor
 * until the result shows.
 */
package com.dradarel.wifi_feeder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradarel.wifi_feeder.common.CommonData;
import com.kwapp.net.fastdevelop.utils.FDMD5Util;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;

import feeder.FeederService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in service of stubs/ on loopback for each test and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected FeederService service;
    protected final ByteArrayOutputStream serviceOut = new ByteArrayOutputStream();

    @Before
    public void startService() throws Exception {
        // The service's log goes into serviceOut, and devicePort lets a subclass fix the feeder
        // port.
        service = FeederService.start(0, devicePort(), new PrintStream(serviceOut, true, "UTF-8"));
        System.setProperty("feeder.server", serviceUrl(""));
        // The login fields are static and outlive a test, so each test starts with them empty and
        // CommonData falls back on saved preferences.
        CommonData.email = CommonData.psw = CommonData.member_id = "";
    }

    /** The feeder's TCP port: any free one, unless a test adds a feeder through the app (2003). */
    protected int devicePort() {
        return 0;
    }

    @After
    public void stopService() {
        service.stop();
        // Clearing the property sends later HttpTool requests to their own urls again.
        System.clearProperty("feeder.server");
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including replies HttpTool has posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, while replies come in from other threads. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 15 seconds. Each round runs the queued main-thread tasks and then sleeps
        // 5 ms so the worker threads can answer.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle();
            Thread.sleep(5);
        }
    }

    protected static void waitForToast(int resId) throws InterruptedException {
        waitFor(() -> string(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Opens the screen that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        // Takes the next intent the screen started and builds that activity with it, so extras
        // such as DeviceActivity's data map reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    protected static void tap(View parent, int id) {
        // performClick returns true only when a click listener ran, so a view without one fails
        // the test.
        assertTrue(parent.findViewById(id).performClick());
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The address of that path on the stand-in service. */
    protected String serviceUrl(String path) {
        return "http://127.0.0.1:" + service.httpPort() + path;
    }

    /** Posts straight to the service, e.g. to set up an account. */
    protected JSONObject call(String act, String... params) throws Exception {
        // params alternate name and value; names are used as given and values are url-encoded, so
        // ("email", "a@b") becomes email=a%40b. An odd count throws on the missing value.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(serviceUrl("/ServerApi/master_V1/?act=" + act + ".asp")).openConnection();
        // setDoOutput makes HttpURLConnection send the request as a POST.
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs up an account and returns its member_id. */
    protected String signUp(String email, String password) throws Exception {
        // The password is sent as its MD5, the same form logIn saves for the app.
        String psw = FDMD5Util.getMD5(password);
        call("user/user_reg_zhongxing", "email", email, "psw", psw);
        return call("user/user_login_chk", "email", email, "psw", psw).getString("member_id");
    }

    /** Plays the feeder's side of the handshake: it binds a new feeder to that account. */
    protected void bindFeeder(String email) throws Exception {
        try (Socket device = new Socket("127.0.0.1", service.devicePort())) {
            device.getOutputStream().write(("::" + email + "::\n").getBytes(StandardCharsets.UTF_8));
            // readLine returns null if the service closes without answering, so this asserts that
            // it replied before the socket closes.
            assertNotNull(new BufferedReader(new InputStreamReader(device.getInputStream())).readLine());
        }
    }

    /** Saves a login as LoginActivity does, so that the app starts logged in. */
    protected String logIn(String email, String password) throws Exception {
        String memberId = signUp(email, password);
        Context app = RuntimeEnvironment.getApplication();
        // These four values go into the LinkFeeder preferences file, with mauto set to 1 beside
        // the email, the hashed password and member_id.
        FDSharedPreferencesUtil.save(app, "LinkFeeder", "mauto", "1");
        FDSharedPreferencesUtil.save(app, "LinkFeeder", "email", email);
        FDSharedPreferencesUtil.save(app, "LinkFeeder", "psw", FDMD5Util.getMD5(password));
        FDSharedPreferencesUtil.save(app, "LinkFeeder", "member_id", memberId);
        return memberId;
    }
}
