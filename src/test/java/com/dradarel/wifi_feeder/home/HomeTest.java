/*
 * Checks HomeActivity's two tabs, kept as fragments in its support fragment manager. Tapping the
 * settings tab hides DevicesFragment, shows SettingFragment, and swaps both tabs' icons and text
 * colors. A first back press shows a toast and keeps Home open; a second press finishes Home and
 * another open activity. Rebuilding the activity after a switch must still give exactly two
 * fragments.
 */
package com.dradarel.wifi_feeder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradarel.wifi_feeder.AppTestCase;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.device.DeviceChooseActivity;
import com.dradarel.wifi_feeder.device.DevicesFragment;
import com.dradarel.wifi_feeder.setting.SettingFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two tabs of Home, and leaving with back twice. */
public class HomeTest extends AppTestCase {

    @Test
    public void switchesTabsAndBackTwiceClosesEveryScreen() throws Exception {
        logIn("cat@example.com", "secret1");
        HomeActivity home = start(HomeActivity.class);
        // Fragment order is fixed: index 0 is DevicesFragment and index 1 is SettingFragment.
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof DevicesFragment && tabs.get(0).isVisible());
        tap(home, R.id.home_setting);
        // The fragments are read only after idle(), so the tab switch has already been applied.
        idle();
        tabs = home.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0).isHidden());
        assertTrue(tabs.get(1) instanceof SettingFragment && tabs.get(1).isVisible());
        LinearLayout settingTab = home.findViewById(R.id.home_setting);
        LinearLayout devicesTab = home.findViewById(R.id.home_devices);
        // Each tab is a LinearLayout with its icon at child 0 and its label at child 1.
        assertEquals(R.drawable.fourth_selected, shadowOf(((ImageView) settingTab.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.first_normal, shadowOf(((ImageView) devicesTab.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(home.getResources().getColor(R.color.main_color), ((TextView) settingTab.getChildAt(1)).getCurrentTextColor());
        assertEquals(home.getResources().getColor(R.color.hometext), ((TextView) devicesTab.getChildAt(1)).getCurrentTextColor());

        // A second screen is opened so the test can show that back closes more than Home.
        DeviceChooseActivity other = start(DeviceChooseActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means Home handled the first back press itself.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(string(R.string.Log_sesytem_back), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing() && other.isFinishing());
    }

    @Test
    public void keepsItsTwoTabsWhenRecreated() throws Exception {
        logIn("cat@example.com", "secret1");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        tap(screen.get(), R.id.home_setting);
        idle();
        // After recreate, the devices tab is visible and settings hidden, even though settings was
        // the selected tab.
        List<Fragment> tabs = screen.recreate().get().getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        assertTrue(tabs.get(0).isVisible() && tabs.get(1).isHidden());
    }
}
