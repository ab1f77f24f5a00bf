/*
 * Shows the logged-in member's friends in a list that, once loaded, ends with an add-friend row,
 * and lets the user add or delete friends. Get_friend_list posts to the server and rebuilds
 * FriendsList and list_num, which MyAdapter and the click handlers read to tell the add row (index
 * list_num) from real friends. It runs on create, on resume and on pull-to-refresh. Tapping the
 * add row opens FriendAddActivity, and a long press on a friend asks for confirmation, then posts
 * a delete.
 */
package com.dradarel.wifi_feeder.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.kwapp.net.fastdevelop.utils.FDToastUtil;
import com.kwapp.net.fastdevelop.utils.FDUnitUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseApplication;
import com.dradarel.wifi_feeder.base.PullActivity;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsActivity extends PullActivity implements View.OnClickListener {

    /**
     * Rows from the server followed by one placeholder row; every row maps the same keys (uid,
     * name, beizhu, head and others), so the adapter reads any row the same way.
     */
    ArrayList<HashMap<String, Object>> FriendsList = new ArrayList<>();
    private MyAdapter adapter;

    // Number of real friends; the item at this index is the "add friend" entry
    private int list_num = 0;

    BaseApplication application;
    FDImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_list);
        application = (BaseApplication) getApplication();
        // Configured once here, before the adapter draws a row; the round value is 15 dp converted
        // to pixels for this screen's density.
        mImageLoader = FDImageLoader.getInstance(context);
        mImageLoader.setImageSubDirInSDCard(Constants.imageSubDirInSDCard_upLoad);
        mImageLoader.setImageUpperLimitPix(1000);
        mImageLoader.setBitmapShow(true);
        mImageLoader.setRound(FDUnitUtil.dp2px(context, 15));

        findViewById(R.id.actionbar_back).setOnClickListener(this);

        ListView FriendsListView = findViewById(R.id.mydoglist_listview);

        // The whole list comes from one request with no paging parameters, so load-more is turned
        // off.
        setLoadMoreEnbled(false);
        adapter = new MyAdapter();
        FriendsListView.setAdapter(adapter);
        FriendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the add row reacts to a tap, and friend rows ignore it; request code 1 is
                // what onActivityResult checks.
                if (position == list_num) {
                    startActivityForResult(new Intent(context, FriendAddActivity.class), 1);
                }

            }
        });

        FriendsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press on the add row behaves like a tap, while on a friend row it opens a
                // delete confirmation; returning true consumes the press so no tap follows.
                if (position == list_num) {
                    startActivityForResult(new Intent(context, FriendAddActivity.class), 1);
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("删除好友？");
                    builder.setTitle("");
                    builder.setPositiveButton(getResources().getString(R.string.Sure_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("member_id", CommonData.member_id(context));
                                    params.put("psw", CommonData.psw(context));
                                    // friend_id is the uid of the row at the long-pressed
                                    // position.
                                    params.put("friend_id", FriendsList.get(position).get("uid"));
                                    HttpTool.doPost(context,"https://api.feeder.example/ServerApi/master_V1/?act=friend/delete_friend.asp", params, new HttpListener(context) {

                                        @Override
                                        public void onComplete(JSONObject jsonObject) throws Exception{
                                            String state = jsonObject.optString("state");
                                            if(state.equals("10001")){
                                                FDToastUtil.show(context, R.string.OK_toast);
                                                // The local removal is followed by a full reload,
                                                // which clears and rebuilds FriendsList and list_num
                                                // and then notifies the adapter.
                                                FriendsList.remove(position);
                                                Get_friend_list();
                                            }
                                        }
                                    });

                                }
                            });
                    builder.setNegativeButton(getResources().getString(R.string.Cancel_btn),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                return true;
            }
        });
        Get_friend_list();
    }

    @Override
    public void onRefresh() {
        Get_friend_list();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate and whenever the screen comes back, for example from
        // FriendAddActivity, so the list is refreshed without waiting for a result.
        Get_friend_list();
    }


    private void Get_friend_list() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        HttpTool.doPost(context,"https://api.feeder.example/ServerApi/master_V1/?act=friend/friend_list.asp",params, new HttpListener(context) {
            @Override
            public void onComplete(JSONObject jsonObject) throws Exception{
                String state = jsonObject.optString("state");
                // The counter and list are reset before the state is checked, so a non-10001 reply
                // leaves only the add row. Example: two friends give rows 0 and 1, list_num
                // becomes 2, the add row lands at index 2, and getCount returns 3.
                list_num=0;
                FriendsList.clear();
                if(state.equals("10001")){
                    JSONArray jsonArray = jsonObject.optJSONArray("friend_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("uid", jsonArray.getJSONObject(i).optString("uid"));
                        map.put("name", jsonArray.getJSONObject(i).optString("name"));
                        map.put("beizhu", jsonArray.getJSONObject(i).optString("beizhu"));
                        map.put("email", jsonArray.getJSONObject(i).optString("email"));
                        map.put("head", jsonArray.getJSONObject(i).optString("head"));
                        map.put("gender", jsonArray.getJSONObject(i).optString("gender"));
                        map.put("address", jsonArray.getJSONObject(i).optString("address"));
                        map.put("gexing", jsonArray.getJSONObject(i).optString("gexing"));
                        map.put("phone", jsonArray.getJSONObject(i).optString("phone"));
                        FriendsList.add(map);
                        list_num++;

                    }

                }
                // Trailing "add friend" entry
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Placeholders are the number 1, which the adapter turns into strings with
                // toString; beizhu holds the add-friend label, so the adapter shows it in place of
                // the name.
                map.put("uid", 1);
                map.put("name", 1);
                map.put("beizhu", getResources().getString(R.string.ADD_friend));
                map.put("email", 1);
                map.put("head", 1);
                map.put("gender", 1);
                map.put("address", 1);
                map.put("gexing", 1);
                map.put("phone", 1);
                FriendsList.add(map);

                // The adapter is notified once, after both the friends and the add row are in
                // place.
                adapter.notifyDataSetChanged();

            }

        });
    }
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return FriendsList == null ? 0 : FriendsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled, so each field set below must also be reset for the other case.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, null);
            }

            String item_name = FriendsList.get(position).get("name").toString();
            String item_beizhu= FriendsList.get(position).get("beizhu").toString();
            String item_head = FriendsList.get(position).get("head").toString();
            // A non-empty beizhu replaces the name; for example, name Tom with beizhu Dad displays
            // Dad.
            if(item_beizhu.length() > 0)item_name=item_beizhu;

            ((TextView) convertView.findViewById(R.id.item_friend_name)).setText(item_name);


            ImageView item_friend_head = convertView.findViewById(R.id.item_friend_head);
            // Clearing the drawable stops a recycled row from keeping a previous friend's picture,
            // whether it is showing the add row or waiting for a new image to load.
            item_friend_head.setImageDrawable(null);
            if (list_num == position) {
                item_friend_head.setBackgroundResource(R.drawable.add_one);
            }

            else {
                // Background 0 removes the add icon that a recycled add row may have left.
                item_friend_head.setBackgroundResource(0);
                // Head values of 3 characters or fewer, such as the add row's 1 or an empty
                // string, load no image; longer ones get a fixed query suffix appended before
                // loading.
                if (item_head.length() > 3) {
                    String graphurl = item_head + "?imageView2/1/w/100/h/100";
                    Log.v("dradarel_net", graphurl);
                    mImageLoader.displayImage(graphurl, item_friend_head);

                }
            }



            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 1 triggers this, and FriendAddActivity sets it only for
        // state 10001.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setRefreshing(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back: {
                finish();
                break;
            }

            default:
                break;
        }

    }

}
