/*
 * Lets the user type a friend's email and sends an add-friend request for the logged-in member.
 * initViews focuses the input and opens the keyboard after a delay. The button runs Addfriend,
 * whose callback finishes the screen on success and reports RESULT_OK to the caller, which
 * FriendsActivity uses to trigger a refresh.
 */
package com.dradarel.wifi_feeder.setting;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.base.BaseApplication;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FriendAddActivity extends BaseActivity implements View.OnClickListener   {

    private EditText add_friend_et;

    BaseApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_add);
        application = (BaseApplication) getApplication();

        initViews();

    }

    private void initViews() {
        add_friend_et=findViewById(R.id.add_friend_et);
        // Focus must be allowed in touch mode for requestFocus to take effect on a touch device
        // before the keyboard is shown.
        add_friend_et.setFocusable(true);
        add_friend_et.setFocusableInTouchMode(true);
        add_friend_et.requestFocus();

        // Show the soft keyboard once the view is ready
        Timer timer = new Timer();
        // The task fires once after 500 ms on the Timer's background thread, then cancels the
        // timer so its thread ends.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =  (InputMethodManager)add_friend_et.getContext().getSystemService(INPUT_METHOD_SERVICE);
                assert inputManager != null;
                inputManager.showSoftInput(add_friend_et,0);
                timer.cancel();
            }
        }, 500);


        Button add_friend_btn=findViewById(R.id.add_friend_btn);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        add_friend_btn.setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_back: {
                finish();
                break;
            }

            case R.id.add_friend_btn: {
                Addfriend();
                break;
            }

            default: break;
        }
    }

    private void Addfriend() {

        // Input is trimmed, so blank or space-only text sends nothing and shows no message.
        String account=add_friend_et.getText().toString().trim();
        if(!account.equals("")){
            Map<String, Object> params = new HashMap<String, Object>();
            // Identifies the requester by CommonData's member_id and psw, and the friend by the
            // typed email.
            params.put("member_id", CommonData.member_id(context));
            params.put("psw", CommonData.psw(context));
            params.put("friend_email", account);
            HttpTool.doPost(context,"https://api.feeder.example/ServerApi/master_V1/?act=friend/add_friend.asp",params, new HttpListener(context) {
                @Override
                public void onComplete(JSONObject jsonObject) throws Exception{
                    String state = jsonObject.optString("state");
                    // Only 10001 sets RESULT_OK. -10003 also shows the OK toast and closes, but
                    // the caller gets the default canceled result and relies on its own reload.
                    // -10002 and -10004 keep the screen open with a message, and other states do
                    // nothing.
                    switch (state){
                        case "10001":
                        FDToastUtil.show(context,R.string.OK_toast);
                        setResult(RESULT_OK);
                        finish();
                        break;
                        case "-10002":

                            FDToastUtil.show(context,R.string.Log_email_valid_signup);
                            break;


                        case "-10003":
                            FDToastUtil.show(context,R.string.OK_toast);
                            finish();
                            break;

                        case "-10004":
                            FDToastUtil.show(context,R.string.friend_can_not_add_you_self);
                            break;

                        default:

                        break;
                    }

                }
            });

        }
    }
}
