/*
 * Collects an email and password, checks them locally, registers the account with the server and,
 * if registration succeeds, logs in straight away with the same credentials. onClick validates the
 * input and calls mRegister. mRegister stores the email and the MD5 of the password in fields and
 * posts them. Its success callback calls login, which posts those same fields, saves them to
 * shared preferences and CommonData, and opens HomeActivity. login relies on mRegister having
 * filled the fields first.
 */
package com.dradarel.wifi_feeder.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kwapp.net.fastdevelop.utils.FDMD5Util;
import com.kwapp.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.base.BaseApplication;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.home.HomeActivity;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;
import com.dradarel.wifi_feeder.util.ActivityManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    private EditText  mAccount;
    private EditText mPwd;

    /**
     * Filled by mRegister and read again by login, so the login request sends exactly the values
     * that were registered.
     */
    private String mPwdMd5;
    private String mPwdText;
    private String mEmailText;

    BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        application = (BaseApplication) getApplication();
        initView();
    }
    private void initView() {
        TextView mbar= findViewById(R.id.actionbar_title);
        mbar.setText(getResources().getString(R.string.Signup));
        findViewById(R.id.actionbar_back).setOnClickListener(this);

        mAccount=findViewById(R.id.register_account);
        mPwd=findViewById(R.id.register_pwd);

        Button mSubmit=findViewById(R.id.register_submit);
        mSubmit.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:{
                finish();
                break;
            }
            case R.id.register_submit: {
                // Checks run in order and stop at the first failure: empty email, empty password,
                // fewer than 6 characters, then email format. For example, a 5-character password
                // such as abc12 shows the 6-character toast even if the email is also malformed.
                String email=mAccount.getText().toString();
                if("".equals(mAccount.getText().toString())){
                    FDToastUtil.show(context, R.string.Log_Email_is_Empty);
                }
                else if("".equals(mPwd.getText().toString())){
                    FDToastUtil.show(context, R.string.Log_Password_Empty);
                }
                else if(mPwd.length()<6){
                    FDToastUtil.show(context, R.string.Log_Enter_6_characters);
                }
                else if(!isEmail(email)){
                    FDToastUtil.show(context, R.string.Log_Wrong_Email_Format);
                }
                else {
                    mRegister();
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * 判断是否为邮箱
     */
    public boolean isEmail(String email) {
        String stremail="^([-_]?[.]?[a-zA-Z0-9]++)*@([-_]?[a-zA-Z0-9]++)+([.]([-_]?[a-zA-Z0-9]++)+)*[.][A-Za-z]{2,}$";
        Pattern p = Pattern.compile(stremail);
        Matcher m = p.matcher(email);
        return m.matches(); //是邮箱则返回true
    }
    public void mRegister(){
        mEmailText=mAccount.getText().toString();
        mPwdText= mPwd.getText().toString();
        // The request and the saved preferences carry the MD5 digest; the plain text stays only in
        // mPwdText.
        mPwdMd5= FDMD5Util.getMD5(mPwdText);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", mEmailText);
        params.put("psw", mPwdMd5);
        showProgress();
        HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_V1/?act=user/user_reg_zhongxing.asp", params, new HttpListener(context) {
            @Override
            public void onComplete(JSONObject jsonObject) throws Exception{
                dismissProgress();
                // State 10001 continues to login with the same fields, and -10001 shows the
                // email-exists message; any other state only closes the progress indicator.
                String state = jsonObject.optString("state");
                if(state.equals("10001")){
                    FDToastUtil.show(context, R.string.OK_toast);
                    login();
                }
                else if(state.equals("-10001")){
                    FDToastUtil.show(context, R.string.Log_Email_Exist);
                }
            }
        });

    }
    public void   login(){
        showProgress();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", mEmailText);
        params.put("psw", mPwdMd5);
        showProgress();
        Log.v("mmm", "https://api.feeder.example/ServerApi/master_V1/?act=user/user_login_chk.asp");
        Log.v("mmm", "https://api.feeder.example/ServerApi/master_V1/?act=user/user_login_chk.asp");
        HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_V1/?act=user/user_login_chk.asp", params, new HttpListener(context) {
            @Override
            public void onComplete(JSONObject jsonObject) throws Exception{
                dismissProgress();
                String state = jsonObject.optString("state");
                if(state.equals("10001")){
                    Log.v("mmm","login ss");
                    // Credentials are written under two key sets (muser/mpsw and email/psw) plus
                    // member_id, mauto is set to 1, and the same values are copied into
                    // CommonData's static fields.
                    String  member_id=jsonObject.optString("member_id");
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "muser", mEmailText);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "mpsw", mPwdMd5);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "mauto", "1");
                    CommonData.member_id=member_id;
                    CommonData.email=mEmailText;
                    CommonData.psw=mPwdMd5;

                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "member_id", member_id);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "email", mEmailText);
                    FDSharedPreferencesUtil.save(getApplicationContext(), Constants.SP_NAME_APP, "psw", mPwdMd5);
                    // LoginActivity is removed from ActivityManager's tracking before HomeActivity
                    // starts, and this activity then finishes itself.
                    ActivityManager.getInstance().remove(LoginActivity.class);
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();

                }else if(state.equals("-10001")){
                    Toast.makeText(context, R.string.Log_Wrong_Password, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
