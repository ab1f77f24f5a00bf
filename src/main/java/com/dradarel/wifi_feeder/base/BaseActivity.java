/*
 * Base screen for the app: each instance registers itself with ActivityManager from onCreate until
 * onDestroy. It keeps a self reference for use inside anonymous listeners and owns one lazily
 * built progress dialog that showProgress and dismissProgress turn on and off.
 */
package com.dradarel.wifi_feeder.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.dradarel.wifi_feeder.util.ActivityManager;

public class BaseActivity extends FragmentActivity {
    protected BaseActivity context;
    protected Handler handler = new Handler();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass code and its anonymous listeners read context, so it is set right after
        // super.onCreate and before anything a subclass does next.
        context = this;
        ActivityManager.getInstance().add(this);
    }

    // One progress dialog, however often it is asked for
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so ActivityManager.exit no longer finishes this
        // instance.
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }
}
