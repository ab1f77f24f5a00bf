/*
 * Shows one feeder from the map passed as the "data" extra and lets the user share it. onCreate
 * copies the alias, today's weight and the four time and weight values into their text views. The
 * menu button opens a dialog that loads the friend list from the server into a DeviceShareAdapter
 * and, on confirm, posts the friend ids held in the two selection maps the adapter was given. Both
 * requests go through HttpTool, so their replies arrive on the main thread.
 */
package com.dradarel.wifi_feeder.device;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.ServiceMethod;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// One feeder: its name, today's fed weight and four schedules; shares it with friends
public class DeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The feeder's fields by key, such as device_id, device_alias, camid, time1 to time4 and
     * weight1 to weight4; set once in onCreate.
     */
    private HashMap<String, Object> device;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeder_main);
        device = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.device_feed_menu).setOnClickListener(this);
        show(R.id.device_feed_title_name, "device_alias");
        show(R.id.device_today_weight, "todayweight");
        // Each row pairs a time view with a weight view, and row i reads time(i+1) and
        // weight(i+1); for example, the third row shows time3 and weight3.
        int[][] timers = {{R.id.timerA_time_text, R.id.timerA_num_text}, {R.id.timerB_time_text, R.id.timerB_num_text},
                {R.id.timerC_time_text, R.id.timerC_num_text}, {R.id.timerD_time_text, R.id.timerD_num_text}};
        for (int i = 0; i < timers.length; i++) {
            show(timers[i][0], "time" + (i + 1));
            show(timers[i][1], "weight" + (i + 1));
        }
    }

    /**
     * A key absent from the map shows as the text "null", since String.valueOf accepts a null
     * value.
     */
    private void show(int id, String key) {
        ((TextView) findViewById(id)).setText(String.valueOf(device.get(key)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.device_feed_menu:
                share();
                break;
            default:
                break;
        }
    }

    // The friends with control and view boxes; confirm shares the feeder with those ticked
    private void share() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // These two maps and the friends list are shared with the adapter. Confirm sends whatever
        // keys the maps hold when it is tapped, and the friend request adds rows to the same list
        // instance the adapter shows.
        final HashMap<String, String> selectionAc = new HashMap<>();
        final HashMap<String, String> selectionContrl = new HashMap<>();
        final ArrayList<HashMap<String, Object>> friends = new ArrayList<>();
        final DeviceShareAdapter adapter = new DeviceShareAdapter(this, FDImageLoader.getInstance(context),
                selectionAc, selectionContrl, friends);
        // Any camid other than the empty string, a missing one included, counts as a camera:
        // tx_ship is shown and the adapter gets setDispalyshiping(true).
        boolean camera = !"".equals(device.get("camid"));
        adapter.setDispalyshiping(camera);
        view.findViewById(R.id.tx_ship).setVisibility(camera ? View.VISIBLE : View.GONE);
        ((ListView) view.findViewById(R.id.pop4_lv)).setAdapter(adapter);

        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        params.put("device_id", device.get("device_id"));
        HttpTool.doPost(context, ServiceMethod.dev_api + ServiceMethod.share_friend_list, params, new HttpListener(context) {
            @Override
            public void onComplete(JSONObject jsonObject) throws Exception {
                JSONArray list = jsonObject.optJSONArray("friend_list");
                // Rows are added only when state is "10001" and friend_list is an array. Each
                // friend keeps six fields, and optString gives "" for any that is missing.
                if (jsonObject.optString("state").equals("10001") && list != null) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject friend = list.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<>();
                        for (String key : new String[]{"friend_id", "friend_name", "friend_beizhu", "friend_head",
                                "isshare_contrl", "isshare_ac"}) {
                            map.put(key, friend.optString(key));
                        }
                        friends.add(map);
                    }
                    // The adapter was built on this same list, so notifying it is enough to show
                    // the new rows.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        view.findViewById(R.id.pop4_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<>();
                params.put("member_id", CommonData.member_id(context));
                params.put("psw", CommonData.psw(context));
                params.put("device_id", device.get("device_id"));
                // Ids are joined with commas in HashMap order, so keys 7 and 9 give "7,9"; an
                // empty map sends an empty string.
                params.put("contrl_ids", TextUtils.join(",", selectionContrl.keySet()));
                params.put("ac_ids", TextUtils.join(",", selectionAc.keySet()));
                HttpTool.doPost(context, ServiceMethod.dev_api + ServiceMethod.share_device, params, new HttpListener(context) {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        // The dialog closes only on this state; on any other it stays open, so
                        // confirm can be tapped again.
                        if (jsonObject.optString("state").equals("10001")) {
                            FDToastUtil.show(context, R.string.OK_toast);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.pop4_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
