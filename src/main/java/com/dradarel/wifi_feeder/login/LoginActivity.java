/*
 * Login screen that posts the email and hashed password to the login endpoint. On state "10001" it
 * stores the member id, email, psw and an auto-login flag in preferences and CommonData, then
 * opens the home screen. When that flag is already "1", the screen forwards straight to home
 * without showing the form. Otherwise it prefills the last saved email and raises the keyboard.
 * Links lead to password recovery and registration, and the back key needs two presses within two
 * seconds to end the process.
 */
package com.dradarel.wifi_feeder.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kwapp.net.fastdevelop.utils.FDMD5Util;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mAccount, mPwd;
    /**
     * email and psw keep the values of the last login attempt so the async listener can store
     * them; psws is the raw password text.
     */
    String email, psw,psws;
    /**
     * Back presses counted within the current two-second window; the timer started in
     * onBackPressed resets it to 0.
     */
    private int outAPP=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        initViews();
    }

    private void initViews(){
        findViewById(R.id.login_regist_by_email).setOnClickListener(this);
        mAccount = super.findViewById(R.id.login_account);
        mPwd = super.findViewById(R.id.login_pwd);

        Button mLogin = super.findViewById(R.id.login_login);
        TextView mPwdFind = super.findViewById(R.id.login_find);
        mLogin.setOnClickListener(this);
        mPwdFind.setOnClickListener(this);

        // A stored "mauto" of "1" means an earlier login succeeded, so this screen skips straight
        // to home.
        String mauto = FDSharedPreferencesUtil.get(context, Constants.SP_NAME_APP,"mauto");
        if(mauto.equals("1")){
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        }else{
            mAccount.setText(FDSharedPreferencesUtil.get(context, Constants.SP_NAME_APP,"email"));
            mPwd.setText("");
            mAccount.setFocusable(true);
            mAccount.setFocusableInTouchMode(true);
            mAccount.requestFocus();

            // Puts the cursor after the prefilled email.
            mAccount.setSelection(mAccount.getText().length());
            // Show the soft keyboard once the layout is ready
            Timer timer = new Timer();
            // Runs once after 998 ms on the Timer's own thread, then cancels the timer so that
            // thread ends.
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) mAccount.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    assert inputManager != null;
                    inputManager.showSoftInput(mAccount,0);
                    timer.cancel();
                }
            }, 998);

        }
    }

    /**
     * Reads the fields again and hashes the password with FDMD5Util.getMD5, so the server receives
     * only the digest; the field checks happen in onClick before this is called.
     */
    public void login() {
        showProgress();
        email = mAccount.getText().toString();
        psws = mPwd.getText().toString();
        psw = FDMD5Util.getMD5(psws);



        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("psw", psw);
        showProgress();
        HttpTool.doPost(context,
                "https://api.feeder.example/ServerApi/master_orange_V1/?act=user/user_login_chk.asp",
                params, new HttpListener(context) {
            @Override
            public void onResult(JSONObject response) throws Exception {
                dismissProgress();
            }

            @Override
            public void onComplete(JSONObject response) throws Exception {
                // Only "10001" and "-10001" are handled; any other state leaves the form unchanged
                // with no message.
                String status = response.optString("state");
                if (status.equals("10001")) {
                    String member_id = response.optString("member_id");
                    CommonData.member_id = member_id;
                    CommonData.email = email;
                    CommonData.psw = psw;
                    // Saving mauto="1" together with the session values is what lets
                    // ActivityLoading and initViews skip the login form next time.
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP,"mauto","1");
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP,"member_id",member_id);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP,"email",email);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP,"psw",psw);
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                } else if (status.equals("-10001")) {
                    FDToastUtil.show(context,
                            R.string.Log_Wrong_Password);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_find:
                startActivity(new Intent(context, FindPwdActivity.class));
                break;
            case R.id.login_regist_by_email:
                startActivity(new Intent(context, RegisterActivity.class));
                break;

            case R.id.login_login:
                email = mAccount.getText().toString();
                psws = mPwd.getText().toString();
                psw = FDMD5Util.getMD5(psws);
                // Checks run in order and stop at the first failure: empty email, empty password,
                // then fewer than 6 characters; e.g. "abc12" fails only the length check.
                if ("".equals(mAccount.getText().toString())) {
                    Toast.makeText(this,
                            R.string.Log_Email_is_Empty,
                            Toast.LENGTH_LONG).show();
                }else if("".equals(mPwd.getText().toString())){
                    Toast.makeText(this,
                            R.string.Log_Password_Empty,
                            Toast.LENGTH_LONG).show();
                }else if(mPwd.length()<6){
                    Toast.makeText(this,
                            R.string.Log_Enter_6_characters,
                            Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super is never called, so back does not finish this screen. The first press shows the
        // hint and starts a 2000 ms timer that resets the count. A second press before then raises
        // the count to 2 and calls System.exit(0), ending the process.
        outAPP++;
        if (outAPP > 1) {
            System.exit(0);
        }
        FDToastUtil.show(context, R.string.Log_sesytem_back);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                outAPP = 0;
                timer.cancel();
            }
        }, 2000);
    }
}
