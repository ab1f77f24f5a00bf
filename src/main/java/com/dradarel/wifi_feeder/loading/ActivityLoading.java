/*
 * Splash screen that shows the app name with the installed version name, then after three seconds
 * routes to the home screen or the login screen. The choice rests on the stored "mauto"
 * preference, which LoginActivity sets to "1" after a successful login. When it is "1", the saved
 * email, psw and member id are first loaded into CommonData so the home screens can use them. Any
 * other value sends the user to the login form.
 */
package com.dradarel.wifi_feeder.loading;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.dradarel.wifi_feeder.login.LoginActivity;

public class ActivityLoading extends BaseActivity {
    /** Splash screen delay in milliseconds (3 seconds). */
    private static final long SPLASH_DELAY_MILLIS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading);
        try {
            // If the package lookup fails, the stack trace is printed and the label keeps its
            // layout text; the redirect below still runs.
            PackageInfo pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String curVersion = pi.versionName;
            TextView textView = findViewById(R.id.myapp);
            textView.setText(String.format("%s %s",
                    getResources().getString(R.string.App_name),
                    curVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Transition to main screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String mauto = FDSharedPreferencesUtil.get(getApplication(), Constants.SP_NAME_APP,"mauto");
                if(mauto.equals("1")){
                    CommonData.email = FDSharedPreferencesUtil.get(getApplicationContext(), Constants.SP_NAME_APP,"email");
                    CommonData.psw = FDSharedPreferencesUtil.get(getApplicationContext(), Constants.SP_NAME_APP,"psw");
                    CommonData.member_id = FDSharedPreferencesUtil.get(getApplicationContext(), Constants.SP_NAME_APP,"member_id");

                    startActivity(new Intent(context, HomeActivity.class));
                    finish();

                }else{
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_DELAY_MILLIS);
    }
}
