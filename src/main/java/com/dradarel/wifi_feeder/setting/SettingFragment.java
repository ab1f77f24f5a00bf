/*
 * Shows the account settings screen: it loads the user's email and head image, the saved timezone
 * and the full timezone list through POST requests, and each request sends the stored member_id
 * and psw. Callbacks write results into views of the inflated layout held in mLayout, so that
 * layout must exist before any request is sent. The timezone list is cached in timezoneList and
 * later fed to a single-choice dialog. Picking an entry updates both timezone labels and posts the
 * chosen timezone_id. Menu rows open other activities or the dialog through one shared click
 * handler.
 */
package com.dradarel.wifi_feeder.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.kwapp.net.fastdevelop.utils.FDUnitUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseFragment;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.common.Constants;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private View mLayout;
    FDImageLoader mImageLoader;
    /**
     * Head image address from the last getHead response with state 10001; it is only read inside
     * that callback.
     */
    private String pic;
    /**
     * Null until getTimezoneList gets state 10001, then replaced as a whole on each such response.
     * Each map holds Country, timezone and timezone_id strings.
     */
    private ArrayList<HashMap<String, Object>> timezoneList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; this view becomes the fragment's root, and every later
        // callback looks up its views in it.
        mLayout = LayoutInflater.from(context).inflate(R.layout.setting, null);
        mImageLoader = FDImageLoader.getInstance(context);
        mImageLoader.setImageSubDirInSDCard(Constants.imageSubDirInSDCard_upLoad);
        // Loaded images are capped at 1000 pixels and drawn with corners rounded by 15dp,
        // converted to pixels for this display.
        mImageLoader.setImageUpperLimitPix(1000);
        mImageLoader.setBitmapShow(true);
        mImageLoader.setRound(FDUnitUtil.dp2px(context, 15.0F));
        // Listeners are attached before any request starts.
        initView();
        // Prefetches the list so the timezone dialog can open without waiting for it.
        getTimezoneList();
        ((TextView) mLayout.findViewById(R.id.setting_email)).setText(CommonData.email(context));
        // The email just filled from stored data is overwritten by the server's value if this
        // request returns state 10001.
        getHead();
        return mLayout;
    }

    /**
     * Fetches the user record; on state 10001 it shows the returned email and loads the head image
     * into my_head_view. Other states leave the views unchanged, and any exception while reading
     * the record is printed and dropped.
     */
    private void getHead() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        HttpTool.doPost(context, "https://api.petfeeder.example/ServerApi/master_app_V1/?act=user/get_user.asp",
                params, new HttpListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        if (state.equals("10001")) {
                            try {
                                JSONObject json = jsonObject.optJSONObject("user");
                                pic = json.optString("head");
                                ((TextView) mLayout.findViewById(R.id.setting_email)).setText(json.optString("email"));
                                Log.v("wifi_feeder", pic);
                                mImageLoader.displayImage(pic, mLayout.findViewById(R.id.my_head_view));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Shows the saved timezone's Country and timezone in the two labels; nothing changes unless
     * state is 10001 and my_timezone is present.
     */
    private void GetMyZone() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        HttpTool.doPost(context, "https://api.petfeeder.example/ServerApi/master_app_V1/?act=user/get_my_time_zone.asp",
                params, new HttpListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        JSONObject timezone = jsonObject.optJSONObject("my_timezone");
                        if (state.equals("10001") && timezone != null) {
                            ((TextView) mLayout.findViewById(R.id.setting_rlay14)).setText(timezone.optString("Country"));
                            ((TextView) mLayout.findViewById(R.id.setting_rlay15)).setText(timezone.optString("timezone"));
                        }
                    }
                });
    }

    /**
     * Rebuilds timezoneList from timezone_list and copies only the three fields that the dialog
     * and the update request read. A response with another state keeps the previous list, or null
     * if none was loaded.
     */
    private void getTimezoneList() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        HttpTool.doPost(context, "https://api.petfeeder.example/ServerApi/master_app_V1/?act=user/get_timezone_list.asp",
                params, new HttpListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        if (state.equals("10001")) {
                            timezoneList = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.optJSONArray("timezone_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.optJSONObject(i);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("Country", json.optString("Country"));
                                map.put("timezone", json.optString("timezone"));
                                map.put("timezone_id", json.optString("timezone_id"));
                                timezoneList.add(map);
                            }
                        }
                    }
                });
    }

    /**
     * Routes the five menu rows to onClick.
     */
    private void initView() {
        mLayout.findViewById(R.id.setting_myinfo).setOnClickListener(this);
        mLayout.findViewById(R.id.setting_myfriend).setOnClickListener(this);
        mLayout.findViewById(R.id.setting_myhelp).setOnClickListener(this);
        mLayout.findViewById(R.id.setting_mymsm).setOnClickListener(this);
        mLayout.findViewById(R.id.setting_mytimezone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Info and friends set intent, which is started after the switch. Help and messages start
        // their activity directly, and timezone opens the dialog. An unmatched id leaves intent
        // null, so nothing starts.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_myinfo:
                intent = new Intent(getActivity(), MyInfoActivity.class);
                break;
            case R.id.setting_myfriend:
                intent = new Intent(getActivity(), FriendsActivity.class);
                break;
            case R.id.setting_myhelp:
                startActivity(new Intent(getActivity(), HelpWebActivity.class));
                break;
            case R.id.setting_mymsm:
                startActivity(new Intent(getActivity(), NewsWebActivity.class));
                break;
            case R.id.setting_mytimezone:
                ChooseZonelist();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows the cached list with Country in text1 and timezone in text2, and no row preselected
     * (-1). If the list is null or empty, it only requests the list again, so the user has to tap
     * a second time once that reload has finished.
     */
    private void ChooseZonelist() {
        if (timezoneList != null && !timezoneList.isEmpty()) {
            SimpleAdapter simpleAdapter = new SimpleAdapter(context, timezoneList,
                    R.layout.timezone_item, new String[]{"Country", "timezone"}, new int[]{R.id.text1, R.id.text2});
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.Set_timezone));
            builder.setSingleChoiceItems(simpleAdapter, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row index, used directly as an index into timezoneList.
                    // The labels are set locally without waiting for the server, and the response
                    // to the update is not read.
                    dialog.dismiss();
                    ((TextView) mLayout.findViewById(R.id.setting_rlay14)).setText((CharSequence) timezoneList.get(which).get("Country"));
                    ((TextView) mLayout.findViewById(R.id.setting_rlay15)).setText((CharSequence) timezoneList.get(which).get("timezone"));
                    Map<String, Object> params = new HashMap<>();
                    params.put("member_id", CommonData.member_id(context));
                    params.put("psw", CommonData.psw(context));
                    params.put("timezone_id", timezoneList.get(which).get("timezone_id"));
                    HttpTool.doPost(context, "https://api.petfeeder.example/ServerApi/master_app_V1/?act=user/set_time_zone.asp",
                            params, new HttpListener() {
                                @Override
                                public void onComplete(JSONObject jsonObject) throws Exception {
                                }
                            });
                }
            });
            // The positive button only closes the dialog; its label is the cancel string.
            builder.setPositiveButton(getResources().getString(R.string.Cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // List not loaded yet; request it again
            getTimezoneList();
        }
    }

    /**
     * Refreshes user info and the saved timezone each time the fragment returns to the foreground.
     * On first display, getHead therefore runs both from onCreateView and here.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHead();
        GetMyZone();
    }
}
