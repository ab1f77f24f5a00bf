/*
 * Password recovery screen with two server calls. The code button posts the entered email to the
 * auth-code endpoint, and the server mails a code. The submit button posts the email, that code
 * and the hashed new password to the reset endpoint. Each call shows a progress indicator, hides
 * it in the listener's onResult and turns the reply's "state" field into a toast in onComplete. A
 * successful reset clears the form and closes the screen.
 */
package com.dradarel.wifi_feeder.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.utils.FDMD5Util;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText mAccount, mCode, mNewPwd;
    /**
     * Holds the FDMD5Util.getMD5 digest of the last submitted new password, which is the value
     * sent to the server as new_psw.
     */
    String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_find_psd);
        TextView tv_actionbar_title = findViewById(R.id.actionbar_title);
        tv_actionbar_title.setText(getResources().getString(R.string.Find_Password));
        // The action bar back arrow shares onClick and simply finishes the screen.
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        initView();
    }

    private void initView() {
        mAccount = findViewById(R.id.pwd_account);
        mCode = findViewById(R.id.pwd_checkcode_text);
        mNewPwd = findViewById(R.id.pwd_new);
        Button mGetCode = findViewById(R.id.pwd_checkcode_btn);
        Button mSubmit = findViewById(R.id.pwd_submit);
        mGetCode.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch, but only the code-request branch uses it.
        final String account = mAccount.getText().toString();
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.pwd_checkcode_btn:
                if (!"".equals(mAccount.getText().toString())) {
                    // isEmail checks the untrimmed text, so an address with leading or trailing
                    // spaces is rejected with the format toast, while the request itself sends the
                    // trimmed value.
                    if (isEmail(account)) {
                        String email = mAccount.getText().toString().trim();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("email", email);
                        showProgress();
                        HttpTool.doPost(context,
                                "https://api.feeder.example/ServerApi/master_orange_V1/?act=user/find_pwd_auth_code_zhongxing.asp",
                                params, new HttpListener(context) {
                            @Override
                            public void onResult(JSONObject response) throws Exception {
                                dismissProgress();
                            }

                            @Override
                            public void onComplete(JSONObject response) throws Exception {
                                String status = response.optString("state");
                                switch (status) {
                                    case "10001": //发送成功
                                        FDToastUtil.show(context, R.string.Log_Sented_to_this_email);
                                        break;
                                    // -10001 shows the sign-up prompt string and -10002 the
                                    // send-failure string; any other state shows nothing, and the
                                    // user can press the button again to retry.
                                    case "-10001":
                                        FDToastUtil.show(context, R.string.Log_email_valid_signup);
                                        break;
                                    case "-10002":
                                        FDToastUtil.show(context, R.string.Log_send_code_fail);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                    } else {
                        FDToastUtil.show(context,
                                R.string.Log_Wrong_Email_Format);
                    }
                } else {
                    FDToastUtil.show(context, R.string.Log_Email_is_Empty);
                }
                break;
            case R.id.pwd_submit:
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Validates in order: all three fields filled, then the trimmed new password at least 6
     * characters, then the email format. The first failure shows its toast and nothing is sent.
     * For example "  abc  " passes the empty check but trims to 3 characters and is refused.
     */
    private void loadData() {
        String account = mAccount.getText().toString();
        if (mAccount.getText().toString().equals("") || mCode.getText().toString().equals("") || mNewPwd.getText().toString().equals("")) {
            FDToastUtil.show(context, R.string.Log_Please_fill_out);
        } else if (mNewPwd.getText().toString().trim().length() < 6) {
            FDToastUtil.show(context, R.string.Log_Password_Empty);
        } else {
            if (isEmail(account)) {
                String newpwd = mNewPwd.getText().toString();
                // The digest is taken from the untrimmed new password, so any spaces around it are
                // part of what gets hashed.
                pwd = FDMD5Util.getMD5(newpwd);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("email", mAccount.getText().toString());
                params.put("auth_code", mCode.getText().toString());
                params.put("new_psw", pwd);
                showProgress();
                HttpTool.doPost(context,
                        "https://api.feeder.example/ServerApi/master_orange_V1/?act=user/find_pwd.asp",
                        params, new HttpListener(context) {
                    @Override
                    public void onResult(JSONObject response) throws Exception {
                        dismissProgress();
                    }

                    @Override
                    public void onComplete(JSONObject response) throws Exception {
                        String status = response.optString("state");
                        // -10002 and -10003 share one message, -10004 shows the raw code, and
                        // unknown codes are ignored, leaving the form as it was.
                        switch (status) {
                            case "10001":
                                FDToastUtil.show(context, R.string.OK_toast);
                                // On success the form is emptied and the screen closed.
                                mAccount.setText("");
                                mCode.setText("");
                                mNewPwd.setText("");
                                finish();
                                break;
                            case "-10001":
                                FDToastUtil.show(context, R.string.Log_psw_toast6);
                                break;
                            case "-10002":
                                FDToastUtil.show(context, R.string.Log_psw_toast7);
                                break;
                            case "-10003":
                                FDToastUtil.show(context, R.string.Log_psw_toast7);
                                break;
                            case "-10004":
                                FDToastUtil.show(context, "ERROR:" + status);
                                break;
                            default:
                                break;

                        }
                    }
                });
            } else {
                FDToastUtil.show(context,
                        R.string.Log_Wrong_Email_Format);
            }
        }

    }


    // 验证邮箱地址是否正确
    public boolean isEmail(String email) {
        String stremail = "^([-_]?[.]?[a-zA-Z0-9]++)*@([-_]?[a-zA-Z0-9]++)+([.]([-_]?[a-zA-Z0-9]++)+)*[.][A-Za-z]{2,}$";
        Pattern p = Pattern.compile(stremail);
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
