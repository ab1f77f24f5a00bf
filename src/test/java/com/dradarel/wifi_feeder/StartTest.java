/*
 * Starts the app the way a launcher would. It asks the package manager for the launch intent,
 * builds that activity, checks the splash's name and version line, and advances the main looper
 * three seconds. It then follows the splash to the screen it started. With no saved login that
 * screen is LoginActivity; after logIn it is HomeActivity, with the email and member id put back
 * into CommonData.
 */
package com.dradarel.wifi_feeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.dradarel.wifi_feeder.login.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, and the README's start command: the launcher of the manifest, its splash, then the screen it opens. */
public class StartTest extends AppTestCase {

    /**
     * Returns the screen the splash opened, and prints its visible texts so a run's log shows what
     * it displayed.
     */
    private Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher entry, not a fixed class, so the test
        // follows whatever activity is the launcher.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class), launcher).setup().get();
        assertEquals(app.getString(R.string.App_name) + " 1.0", text(splash, R.id.myapp));
        // Three seconds of looper time let the splash's delayed step run; the splash must then be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity screen = next(splash);
        StringBuilder shown = new StringBuilder("Screen: " + screen.getClass().getName() + "\n");
        texts(screen.getWindow().getDecorView(), shown);
        System.out.print(shown);
        return screen;
    }

    /**
     * Walks the view tree depth first, appending each shown TextView's text, or its hint in
     * brackets when the text is empty.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            out.append("  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void splashOpensLogin() throws Exception {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void splashRestoresSavedLoginAndOpensHome() throws Exception {
        // The member id that logIn returns must come back into CommonData after the launch.
        String memberId = logIn("saved@example.com", "secret1");
        assertTrue(launch() instanceof HomeActivity);
        assertEquals("saved@example.com", CommonData.email);
        assertEquals(memberId, CommonData.member_id);
    }
}
