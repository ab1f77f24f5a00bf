/*
 * Lists friends a device can be shared with, one row per map, each row with a control checkbox and
 * a view (ac) checkbox. The caller passes in two maps, keyed and valued by friend_id, that collect
 * the selected friends for each permission. Binding a row adds friends already flagged "1". The
 * checkbox listeners add or remove entries and also write "1" or "0" back into the row's map, so a
 * redrawn row shows the same ticks. setDispalyshiping controls whether the ac checkbox is visible.
 * Every getView call inflates a new row and ignores convertView.
 */
package com.dradarel.wifi_feeder.device;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceShareAdapter extends BaseAdapter {


	private FDImageLoader mImageLoader;
	private Activity mContext;
	private HashMap<String, String> mSelectionac;
	private HashMap<String, String> mSelectioncontrl;
	private ArrayList<HashMap<String, Object>> mData;
	private boolean dispalyshiping = true;

	/**
	 * The selection maps and data list are stored by reference, so every put and remove here is
	 * visible to whoever passed them in.
	 */
	DeviceShareAdapter(Activity context, FDImageLoader mImageLoader,
			HashMap<String, String> mSelectionac,
			HashMap<String, String> mSelectioncontrl,
			ArrayList<HashMap<String, Object>> data) {
		mContext = context;
		this.mImageLoader = mImageLoader;
		this.mSelectionac = mSelectionac;
		this.mSelectioncontrl = mSelectioncontrl;
		this.mData = data;

	}

	/**
	 * Takes effect only for rows bound afterwards; rows already on screen keep their visibility
	 * until the list redraws them.
	 */
	void setDispalyshiping(boolean dispalyshiping) {
		this.dispalyshiping = dispalyshiping;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// The size check keeps mData.get from being called on an empty list; the keys read below
		// must be present, since equals and toString are called on their values.
		if (mData.size() != 0) {
			final Map<String, Object> map = mData.get(position);

			view = LayoutInflater.from(mContext).inflate(
					R.layout.feeder_main_share_item, null);
			final CircularImage pop4_lv_lay_img = view
					.findViewById(R.id.pop4_lv_lay_img);
			final TextView pop4_lv_lay_tv = view
					.findViewById(R.id.pop4_lv_lay_tv);
			final CheckBox pop4_lv_lay_contrl = view
					.findViewById(R.id.pop4_lv_lay_contrl);
			final CheckBox pop4_lv_lay_ac = view
					.findViewById(R.id.pop4_lv_lay_ac);
			// A non-empty friend_beizhu is shown in place of friend_name.
			if (map.get("friend_beizhu").equals("")) {
				pop4_lv_lay_tv.setText(map.get("friend_name").toString());
			} else {
				pop4_lv_lay_tv.setText(map.get("friend_beizhu").toString());
			}

			// ①选中了控制权限，显示选中状态，加入到控制队列
			if (map.get("isshare_contrl").equals("1")) {
				pop4_lv_lay_contrl.setChecked(true);
				// A friend flagged "1" enters the selection as soon as the row is bound, even if
				// the box is never touched.
				mSelectioncontrl.put(map.get("friend_id").toString(), map.get(
						"friend_id").toString());
			} else {
				pop4_lv_lay_contrl.setChecked(false);
			}
			// ②按dispalyshiping显示或隐藏查看权限
			if (dispalyshiping) {
				pop4_lv_lay_ac.setVisibility(View.VISIBLE);
			} else {
				pop4_lv_lay_ac.setVisibility(View.GONE);
			}
			// ③选中了查看权限，显示选中状态，加入到查看队列
			if (map.get("isshare_ac").equals("1")) {
				pop4_lv_lay_ac.setChecked(true);
				mSelectionac.put(map.get("friend_id").toString(), map.get(
						"friend_id").toString());
			} else {
				pop4_lv_lay_ac.setChecked(false);
			}
			// The head image is loaded through the loader handed in by the caller.
			mImageLoader.displayImage(map.get("friend_head").toString(),
					pop4_lv_lay_img);
			// ④查看权限的状态判断
			CompoundButton.OnCheckedChangeListener acListener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking adds friend_id and marks isshare_ac "1", so a later rebind of this
					// position restores the tick and re-adds the friend.
					if (pop4_lv_lay_ac.isChecked()) {
						mSelectionac.put("" + map.get("friend_id"), ""
								+ map.get("friend_id"));
						mData.get(position).put("isshare_ac", "1");

					} else {
						mData.get(position).put("isshare_ac", "0");
						if (mSelectionac.size() > 0) {
							// The same key is looked up on every pass, so at most one removal
							// happens. Example: three entries including "7"; i=0 removes "7" and
							// size drops to 2; i=1 finds null; the loop ends at i=2.
							for (int i = 0; i < mSelectionac.size(); i++) {
								if (mSelectionac.get("" + map.get("friend_id")) != null) {
									if (mSelectionac.get("" + map.get("friend_id")).equals(
											"" + map.get("friend_id"))) {
										mSelectionac.remove(""+ map.get("friend_id"));
									}
								}
							}
						}

					}
				}
			};
			// ⑤控制权限的状态判断
			CompoundButton.OnCheckedChangeListener contrlListener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Mirrors the ac listener for control: it updates mSelectioncontrl and
					// isshare_contrl in the same way.
					if (pop4_lv_lay_contrl.isChecked()) {
						mSelectioncontrl.put("" + map.get("friend_id"),
								"" + map.get("friend_id"));
						// 数据源添加显示状态
						mData.get(position).put("isshare_contrl", "1");
					} else {
						mData.get(position).put("isshare_contrl", "0");
						if (mSelectioncontrl.size() > 0) {
							for (int i = 0; i < mSelectioncontrl.size(); i++) {
								if (mSelectioncontrl.get(""+ map.get("friend_id")) != null) {
									if (mSelectioncontrl.get("" + map.get("friend_id")).equals(
													 "" + map.get("friend_id"))) {
										mSelectioncontrl.remove(""+ map.get("friend_id"));
									}
								}
							}
						}

					}
				}
			};
			//⑥checkbox绑定方法
			pop4_lv_lay_ac.setOnCheckedChangeListener(acListener);
			// The listeners are attached only after the setChecked calls above, so binding does
			// not fire them. Each row is freshly inflated, so there is no earlier listener to
			// clear.
			pop4_lv_lay_contrl.setOnCheckedChangeListener(contrlListener);
		}
		return view;
	}

}
