/*
 * Shows the user's feeder devices in a pull-to-refresh list, with an image carousel above it, and
 * opens a device screen when a row is tapped. onCreateView inflates the layout, wires the list,
 * builds the carousel from saved preferences and starts a device-list request. Every device-list
 * request posts credentials and, on a matching response, rebuilds the shared data list in place
 * and refreshes the adapter. The first six device-list requests each also fetch the carousel list,
 * save it to preferences and rebuild the carousel. The list is fetched again on resume, pause,
 * pull-to-refresh and on a result with request code 2.
 */
package com.dradarel.wifi_feeder.device;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.Refresh_pull.mylistview.MyListView;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.adapter.DevicesAdapter;
import com.dradarel.wifi_feeder.base.BaseApplication;
import com.dradarel.wifi_feeder.base.BaseFragment;
import com.dradarel.wifi_feeder.common.CommonData;
import com.dradarel.wifi_feeder.net.HttpListener;
import com.dradarel.wifi_feeder.net.HttpTool;
import com.dradarel.wifi_feeder.util.CycleViewPager;
import com.dradarel.wifi_feeder.util.ImageFactory;
import com.dradarel.wifi_feeder.util.ImageInfo;
import com.dradarel.wifi_feeder.util.NetManagement;
import com.dradarel.wifi_feeder.util.TranscodingTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicesFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MyListView.MyListViewListener {
    private View mForward;
    private DevicesAdapter devicesadapter;
    private Intent mIntent;//意图
    private Handler handler = new Handler();
    private MyListView mRefreshView;
    private View mLayout;
    private Dialog mDialog;
    NetManagement netManagement;
    BaseApplication application;
    /**
     * Backing list for the adapter; the adapter is built once over this exact object, so it must
     * be cleared and refilled, never reassigned.
     */
    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    long exitTime = 0;
    boolean flag=false;

    private CycleViewPager mCycleViewPager;
    private List<ImageInfo> mImageList;

    private int time = 30;
    /**
     * Counts carousel fetches; getDevicesListData requests carousel data only while this is below
     * 6.
     */
    private int times = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("DevicesFragment", "onAttach");
        // Both lookups go through getActivity(), which is available here because the fragment is
        // being attached.
        netManagement = NetManagement.getNetManagement(getActivity());
        application = (BaseApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(mLayout, savedInstanceState);
        Log.v("DevicesFragment", "onCreateView");
        // With no container, nothing is inflated or initialized and null is returned, so no view
        // or request exists for this instance.
        if (container == null)
            Log.v("container", "null");
        else {
            mLayout = LayoutInflater.from(context).inflate(R.layout.feeder_list, null);
            // Order matters: initViews sets mRefreshView (updateAdapter needs it) and initView
            // sets mCycleViewPager (parseData needs it) before the data steps run.
            initViews();
            initView();              //广告界面
            // Fills the carousel at once from saved preferences; fresh carousel data only arrives
            // later through Get_ad_json.
            parseData();
            getDevicesListData();
            return mLayout;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("DevicesFragment", "onActivityCreated");
    }

    private void initViews() {
        Log.v("DevicesFragment", "initViews");
        mForward = mLayout.findViewById(R.id.actionbar_forword);
        mForward.setOnClickListener(this);
        mRefreshView = mLayout.findViewById(R.id.devices_listview);
        // 关闭上拉加载
        mRefreshView.setPullLoadEnable(false);
        // 开启下拉刷新
        mRefreshView.setPullRefreshEnable(true);
        // 设置监听器
        mRefreshView.setMyListViewListenerAndDownloadID(this, 0);
        mRefreshView.setRefreshTime();
        // 初始化适配器
        updateAdapter();
        mRefreshView.setOnItemClickListener(this);
        //申请读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_CODE_CONTACT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_forword:
                // Opens the device type chooser from the action bar button.
                startActivity(new Intent(context, DeviceChooseActivity.class));
                break;
            default:
                break;
        }
    }

    //设备列表点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("item out");
        // When flag is set, one tap is swallowed and flag is reset instead of opening a device.
        if (!flag)
        {
            System.out.println("intent");
            // List positions are one ahead of data indexes, so position 1 opens data.get(0).
            HashMap<String, Object> map = data.get(position -1);
            mIntent = new Intent(getActivity(), DeviceActivity.class);
            // The whole row map goes to DeviceActivity as a serializable extra under "data".
            mIntent.putExtra("data",map);
            Log.i("12345677777","helloworld");
            Log.i("12345677777",map.toString());
            startActivity(mIntent);
        }
        else
        {
            flag = false;
        }
    }

    //获取设备列表
    private void getDevicesListData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        // The request is asynchronous; the lines after this call run before any response arrives.
        HttpTool.doPost(context,
                "https://api.vendor.example/ServerApi/app_V1/?act=dev/device_list.asp",
                params, new HttpListener(context) {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        switch (state) {
                            // Only this state rebuilds the list; "-10001" leaves it as is,
                            // "-10002" empties it, and any other state does nothing.
                            case "10001":
                                // Cleared before refilling so a repeated fetch does not duplicate
                                // rows.
                                data.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("dev_list");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    String type = jsonArray.getJSONObject(i).optString("device_type");
                                    // Only entries whose device_type is "3" become rows; all
                                    // others are skipped.
                                    if (type.equals("3")) {
                                        HashMap<String, Object> map = new HashMap<String, Object>();
                                        map.put("device_id", jsonArray.getJSONObject(i).optString("device_id"));
                                        map.put("device_sn", jsonArray.getJSONObject(i).optString("device_sn"));
                                        map.put("device_type", type);
                                        // The alias is Unicode-decoded first; one fixed alias
                                        // value is then swapped for the localized Feedername
                                        // string.
                                        String device_alias = TranscodingTools.decodeUnicode(jsonArray.getJSONObject(i).optString("device_alias"));
                                        if (device_alias.equals("宠物宝")) {
                                            device_alias = context.getResources().getString(R.string.Feedername);
                                        }
                                        map.put("device_alias", device_alias);
                                        String comfrom = jsonArray.getJSONObject(i).optString("from_who");
                                        // A fixed sender value is likewise replaced by the
                                        // localized Self string.
                                        if (comfrom.equals("自己")) {
                                            comfrom = context.getResources().getString(R.string.Self);
                                        }
                                        map.put("from_who", comfrom);
                                        map.put("online", jsonArray.getJSONObject(i).optString("online"));
                                        // Every row gets "del" set to "1", whatever the server
                                        // sent.
                                        map.put("del", "1");

                                        // The remaining fields are copied as strings; absent keys
                                        // become empty strings through optString.
                                        map.put("set_num", jsonArray.getJSONObject(i).optString("set_num"));
                                        map.put("head", jsonArray.getJSONObject(i).optString("head"));
                                        map.put("allweight", jsonArray.getJSONObject(i).optString("allweight"));
                                        map.put("todayweight", jsonArray.getJSONObject(i).optString("todayweight"));
                                        map.put("time1", jsonArray.getJSONObject(i).optString("time1"));
                                        map.put("timemode1", jsonArray.getJSONObject(i).optString("timemode1"));
                                        map.put("weight1", jsonArray.getJSONObject(i).optString("weight1"));
                                        map.put("time2", jsonArray.getJSONObject(i).optString("time2"));
                                        map.put("timemode2", jsonArray.getJSONObject(i).optString("timemode2"));
                                        map.put("weight2", jsonArray.getJSONObject(i).optString("weight2"));
                                        map.put("time3", jsonArray.getJSONObject(i).optString("time3"));
                                        map.put("timemode3", jsonArray.getJSONObject(i).optString("timemode3"));
                                        map.put("time4", jsonArray.getJSONObject(i).optString("time4"));
                                        map.put("timemode4", jsonArray.getJSONObject(i).optString("timemode4"));
                                        map.put("weight3", jsonArray.getJSONObject(i).optString("weight3"));
                                        map.put("weight4", jsonArray.getJSONObject(i).optString("weight4"));
                                        map.put("camid", jsonArray.getJSONObject(i).optString("camid"));

                                        data.add(map);
                                    }
                                }
                                // Notifies the existing adapter, since data is the same list
                                // object it holds.
                                updateAdapter();
                                break;
                            case "-10001":
                                break;
                            case "-10002":
                                data.clear();
                                updateAdapter();
                        }
                    }
                });

        // Caps carousel fetches at six per fragment instance, counting every list refresh,
        // including those from resume and pause.
        if (times < 6) {
            times++;
            Get_ad_json();
        }
    }

    private void initView() {
        mCycleViewPager = mLayout.findViewById(R.id.cycle_view);
    }

    /**
     * Carousel taps are ignored; the listener only satisfies setData.
     */
    private CycleViewPager.ImageCycleViewListener mCycleViewListener =
            new CycleViewPager.ImageCycleViewListener() {

                @Override
                public void onImageClick(ImageInfo info, int position, View view) {
                }
            };

    //设置广告栏
    private void parseData() {
        // Default page delay of 1000 ms, used unless the saved s_time is 1 to 9 seconds.
        int time_delay = 1000;
        mImageList = new ArrayList<>();
        //广告图片
        String[] pic_list = CommonData.getSharedPreference(context, "pic_list");
        //广告网址
        String[] url_list = CommonData.getSharedPreference(context, "url_list");
        //广告持续时间
        if (pic_list.length > 0 && pic_list.length == url_list.length && !CommonData.Get(context, "s_time").equals("")) {
            // A non-numeric saved s_time makes parseInt throw here.
            int seconds = Integer.parseInt(CommonData.Get(context, "s_time"));
            if (seconds > 0 && seconds < 10) {
                // For example, s_time "3" gives 3000 ms; "0" or "12" keeps 1000 ms.
                time_delay = seconds * 1000;
            }
            for (int i = 0; i < pic_list.length; i++) {
                mImageList.add(new ImageInfo(pic_list[i], url_list[i]));
            }
        } else {
            mImageList.add(new ImageInfo("http://cdn.vendor.example/14940748382361.png", "http://www.vendor.example"));
        }

        // Views wrap around: the last image is added first and the first image last, so images [A,
        // B, C] give views [C, A, B, C, A] for seamless cycling.
        List<ImageView> imageViews = new ArrayList<>();
        imageViews.add(ImageFactory.getImageView(context, mImageList.get(mImageList.size() - 1).getImgUrl()));
        for (int i = 0; i < mImageList.size(); i++) {
            imageViews.add(ImageFactory.getImageView(context, mImageList.get(i).getImgUrl()));
        }
        imageViews.add(ImageFactory.getImageView(context, mImageList.get(0).getImgUrl()));
        // With a single image, the indicator, cycling and auto-scrolling are all turned off; the
        // wrap views are still added.
        if (mImageList.size() == 1) {
            mCycleViewPager.hideIndicator();
            mCycleViewPager.setCycle(false);
            mCycleViewPager.setWheel(false);
        } else {
            mCycleViewPager.setCycle(true);
            mCycleViewPager.setWheel(true);
        }
        mCycleViewPager.setData(imageViews, mImageList, mCycleViewListener);
        mCycleViewPager.setDelay(time_delay);
        mCycleViewPager.setIndicatorCenter();
    }

    //广告栏的数据请求
    private void Get_ad_json() {
        Map<String, Object> params = new HashMap<>();
        params.put("member_id", CommonData.member_id(context));
        params.put("psw", CommonData.psw(context));
        HttpTool.doPost(context,
                "https://api.vendor.example/ServerApi/app_V1/?act=user/get_ad_list_partner.asp",
                params, new HttpListener(context) {
                    @Override
                    public void onComplete(JSONObject jsonObject) throws Exception {
                        String state = jsonObject.optString("state");
                        Log.i("KKKKKKK", jsonObject.toString());
                        if (state.equals("10001")) {
                            // Each array stays null if the response lacks that key.
                            String[] pic_list = null;
                            JSONArray jsonArray = jsonObject.optJSONArray("pic_list");
                            if (jsonArray != null) {
                                pic_list = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    pic_list[i] = jsonArray.get(i).toString();
                                    Log.i("pic_list" + i, pic_list[i]);
                                }
                            }
                            String[] url_list = null;
                            JSONArray url_list_Array = jsonObject.optJSONArray("url_list");
                            if (url_list_Array != null) {
                                url_list = new String[url_list_Array.length()];
                                for (int i = 0; i < url_list_Array.length(); i++) {
                                    url_list[i] = url_list_Array.get(i).toString();
                                    Log.i("url_list" + i, url_list[i]);
                                }
                            }
                            String s_time = jsonObject.optString("s_time");
                            // Saves only when both arrays exist and match in length, so parseData
                            // never pairs a picture with a missing link; s_time is saved
                            // unchecked.
                            if ((jsonArray != null) && (url_list_Array != null) && (url_list_Array.length() == jsonArray.length())) {
                                CommonData.setSharedPreference(context, "pic_list", pic_list);
                                CommonData.setSharedPreference(context, "url_list", url_list);
                                CommonData.Save(context, "s_time", s_time);
                                // Rebuilds the carousel from the newly saved preferences.
                                parseData();
                                Log.i("feederapp", "save ad pic!!!!!!");
                            }
                        }
                    }
                });
    }

    // 配置适配器显示当前的页面记录
    private void updateAdapter() {
        // 配置适配器
        if (devicesadapter == null) {
            // getActivity() must be non-null here, which holds when called from onCreateView or a
            // later response.
            devicesadapter = new DevicesAdapter(getActivity(), data);
            mRefreshView.setAdapter(devicesadapter);
        } else {
            devicesadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 2 triggers a full refresh; the list is cleared first, but the adapter is
        // not notified until the response.
        if (requestCode == 2) {
            data.clear();
            getDevicesListData();//刷新
        }
    }

    @Override
    public void onResume() {
        Log.v("DevicesFragment", "onResume");
        // Refetches on every resume, so changes made in other screens show up on return.
        getDevicesListData();
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("DevicesFragment", "onPause");
        // A request is also started when the fragment pauses; its response updates data even while
        // the fragment is not shown.
        getDevicesListData();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i("DevicesFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRefresh(int id) {
        Log.i("123", "onRefresh");
        getDevicesListData();
        // Message 0 goes to the list's handler right after the request starts, not when the
        // response arrives.
        mRefreshView.cHandler.sendEmptyMessage(0);
    }

    @Override
    public void onLoadMore(int id) {
        Log.v("123", "onLoadMore");
        getDevicesListData();
        // Sends message 1 in the same way after starting a fetch.
        mRefreshView.cHandler.sendEmptyMessage(1);
    }
}
