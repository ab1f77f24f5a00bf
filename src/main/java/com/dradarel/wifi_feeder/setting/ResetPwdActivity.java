/*
 * Lets a member change their password using three fields: old, new and confirmation. The input is
 * validated, both passwords are MD5-hashed and posted with member_id. On state "10001" the new
 * hash replaces psw in CommonData, in the app preferences, and under "psws" in the "config"
 * preferences, and the screen closes; on "-10001" a wrong-old-password toast is shown.
 */
package com.dradarel.wifi_feeder.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText change_psw_et1;
    private EditText change_psw_et2;
    private EditText change_psw_et3;
    private String newpwd;
    String oldpwd_md5;
    SharedPreferences sp;
    String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.Reset_Password));
        // 返回
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                ResetPwdActivity.this.finish();
            }
        });

        // Opened once here; only the success path of loadData writes to it.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        change_psw_et1 = findViewById(R.id.change_psw_et1);
        change_psw_et2 = findViewById(R.id.change_psw_et2);
        change_psw_et3 = findViewById(R.id.change_psw_et3);

        Button change_psw_btn = findViewById(R.id.change_psw_btn);
        change_psw_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 修改密码
            case R.id.change_psw_btn:
                loadData();
                break;
        }
    }

    /**
     * 拿到要修改的密码先判断是否必填 再判断是否相同 相同开始修改 页面关闭
     */
    private void loadData() {
        // If any field is blank after trimming, an empty-password toast is shown and no request is
        // sent.
        if ((change_psw_et1.getText().toString().trim().equals("")) || (change_psw_et2.getText().toString().trim().equals("")) || (change_psw_et3.getText().toString().trim().equals(""))) {
            Toast.makeText(this, R.string.Log_Password_Empty, Toast.LENGTH_LONG).show();
        } else {
            // The comparison uses the untrimmed text, while the stored value is trimmed. So "abc "
            // and "abc" count as different, but "abc " entered twice sends the hash of "abc".
            if (change_psw_et2.getText().toString().equals(change_psw_et3.getText().toString())) {
                newpwd = change_psw_et2.getText().toString().trim();
                String oldpwd = change_psw_et1.getText().toString().trim();

                // Both hashes are taken from the trimmed strings; the old hash goes in "psw" and
                // the new one in "new_psw".
                oldpwd_md5 = FDMD5Util.getMD5(oldpwd);
                pwd = FDMD5Util.getMD5(newpwd);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("member_id", CommonData.member_id(context));
                params.put("psw", oldpwd_md5);
                params.put("new_psw", pwd);

                // This progress indicator is dismissed in the listener's onResult.
                showProgress();
                HttpTool.doPost(context, "https://api.feeder.example/ServerApi/master_feeder_V1/?act=user/change_pwd.asp", params, new HttpListener(context) {
                    @Override
                    public void onResult(JSONObject jsonObject) throws Exception {
                        ResetPwdActivity.this.dismissProgress();
                    }

                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        if (state.equals("10001")) {
                            FDToastUtil.show(ResetPwdActivity.this.context, R.string.OK_toast);
                            // The new hash is stored in three places, so later requests that read
                            // CommonData or preferences send the new credential.
                            CommonData.psw = pwd;
                            FDSharedPreferencesUtil.save(ResetPwdActivity.this, Constants.SP_NAME_APP, "psw", pwd);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("psws", pwd);
                            editor.apply();
                            ResetPwdActivity.this.finish();
                        } else if (state.equals("-10001")) {
                            Toast.makeText(ResetPwdActivity.this, R.string.Log_Wrong_old_password, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                Toast.makeText(this, R.string.Log_Passwords_differ, Toast.LENGTH_LONG).show();
            }
        }

    }
}
