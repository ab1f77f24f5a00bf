/*
 * Hosts two tabs, a devices list and settings, in one content container with a footer of two
 * clickable tab buttons. onCreate binds the footer, builds both fragments (reusing any the
 * fragment manager restored) and shows the first one. Each footer click swaps the visible fragment
 * through loadFragment and recolours the footer. Fragments are tagged with their list index, and
 * prepareTabFragments uses that tag to find them again after recreation. A back press needs a
 * second press within two seconds before the app exits.
 */
package com.dradarel.wifi_feeder.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.device.DevicesFragment;
import com.dradarel.wifi_feeder.setting.SettingFragment;
import com.dradarel.wifi_feeder.util.ActivityManager;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Footer icon and label views, taken by position from each tab layout; setFooterBg and onClick
     * recolour them.
     */
    private ImageView mDevicesImg, mSettingImg;
    private TextView mDevicesText, mSettingText;
    /**
     * Tab fragments in footer order: index 0 is devices and index 1 is settings, and the index
     * doubles as the fragment tag.
     */
    private List<Fragment> fragmentList;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows it.
     */
    long exitTime=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);


        initView();
        prepareTabFragments();// 初始化Fragment
        loadFragment(0);// 加载首页Fragment
    }

    private void initView() {
        LinearLayout mDevices = findViewById(R.id.home_devices);
        LinearLayout mSetting = findViewById(R.id.home_setting);

        mDevices.setOnClickListener(this);
        mSetting.setOnClickListener(this);

        // Each footer layout must hold its ImageView at child 0 and its TextView at child 1, or
        // these casts throw ClassCastException.
        mDevicesText = (TextView) mDevices.getChildAt(1);
        mSettingText = (TextView) mSetting.getChildAt(1);
        mDevicesImg = (ImageView) mDevices.getChildAt(0);
        mSettingImg = (ImageView) mSetting.getChildAt(0);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels is published through the shared Constants field for other
        // screens to read.
        Constants.width = dm.widthPixels;
    }

    private void prepareTabFragments() {
        fragmentList = new ArrayList<>();
        // After a recreation, reuse the tabs that the fragment manager restored
        Fragment devices = getSupportFragmentManager().findFragmentByTag("0");
        Fragment setting = getSupportFragmentManager().findFragmentByTag("1");
        // The tags looked up here must match the String.valueOf(i) tags used in loadFragment, or
        // restored fragments are not found and fresh ones are built instead.
        fragmentList.add(devices != null ? devices : new DevicesFragment());
        fragmentList.add(setting != null ? setting : new SettingFragment());
    }


    private void loadFragment(int index) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();

        // One transaction shows the chosen fragment and hides every other added one, so fragments
        // keep their state instead of being replaced; e.g. index 1 adds settings with tag "1" on
        // first use and hides devices.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    // Added lazily, so a fragment is only placed in the container the first time
                    // its tab is selected.
                    ft.add(R.id.home_content, fragment, String.valueOf(i));
                }
                ft.show(fragment);
            } else {
                if (fragment.isAdded()) {
                    ft.hide(fragment);
                }
            }
        }

        ft.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_devices:
                loadFragment(0);
                // Both tabs are reset to the normal icon and the hometext colour before the chosen
                // one is highlighted.
                setFooterBg();
                mDevicesImg.setImageResource(R.drawable.first_selected);
                mDevicesText.setTextColor(getResources().getColor(
                        R.color.main_color));
                break;

            case R.id.home_setting:
                loadFragment(1);
                setFooterBg();
                mSettingImg.setImageResource(R.drawable.fourth_selected);
                mSettingText.setTextColor(getResources().getColor(
                        R.color.main_color));
                break;

            default:
                break;
        }
    }

    private void setFooterBg() {
        mDevicesImg.setImageResource(R.drawable.first_normal);
        mSettingImg.setImageResource(R.drawable.fourth_normal);
        mDevicesText.setTextColor(getResources().getColor(R.color.hometext));
        mSettingText.setTextColor(getResources().getColor(R.color.hometext));
    }

    // -----------------------exit-------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Double-press exit: presses at t and t+1500 ms exit, while presses at t and t+2500 ms
        // just show the hint again and restart the two-second window.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        R.string.Log_sesytem_back,
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Exit goes through ActivityManager rather than finishing only this activity.
                ActivityManager.getInstance().exit();
            }
            // Back is consumed in both branches, so the default back handling never closes this
            // screen.
            ret= true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
