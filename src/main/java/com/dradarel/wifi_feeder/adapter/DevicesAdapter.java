/*
 * Binds a list of string-keyed maps to list rows, one map per row, inflating feeder_item once per
 * recycled view and caching its child views in a Holder stored as the view's tag. The constructor
 * also configures the shared FDImageLoader instance with a cache sub-directory, a 1000 pixel
 * limit, bitmap display and a 15dp rounding. Every row gets its alias and source line. Only rows
 * whose device_type is "3" also get the feed texts shown, today's weight and an online or offline
 * icon.
 */
package com.dradarel.wifi_feeder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwapp.net.fastdevelop.imagecache.FDImageLoader;
import com.kwapp.net.fastdevelop.utils.FDUnitUtil;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DevicesAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> data;
	private Activity context;

	public DevicesAdapter(Activity context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		FDImageLoader mImageLoader = FDImageLoader.getInstance(context);
		mImageLoader.setImageSubDirInSDCard(Constants.imageSubDirInSDCard_upLoad);
		mImageLoader.setImageUpperLimitPix(1000);
		mImageLoader.setBitmapShow(true);
		mImageLoader.setRound(FDUnitUtil.dp2px(context, 15.0F));
	}

	/**
	 * Only the reference is swapped, with no copy made, so later getCount and getView calls read
	 * the new list directly.
	 */
	public void setData(ArrayList<HashMap<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// This new Holder is used only when a view is inflated; for a recycled view it is replaced
		// by the one kept in the tag.
		Holder holder = new Holder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feeder_item, null);
			holder.mIcon = convertView
					.findViewById(R.id.device_list_item_ico);

			holder.mName = convertView
					.findViewById(R.id.device_list_item_title);
			holder.mFrom = convertView
					.findViewById(R.id.device_list_item_from);
			holder.mStatus = convertView
					.findViewById(R.id.device_list_item_status);

			holder.mText1 = convertView
					.findViewById(R.id.device_list_item_feedtext1);
			holder.mText2 = convertView
					.findViewById(R.id.device_list_item_feedtext2);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// The size check keeps data.get from being called on an empty list; the listed values must
		// be non-null, since toString and equals are called on them.
		if(data.size() != 0){
			Map<String,Object> map =  data.get(position);
			holder.mName.setText(map.get("device_alias").toString());
			// Builds the source line as the localized Comefrom text, a space, then the from_who
			// value.
			holder.mFrom.setText(String.format("%s %s", context.getResources().getString(R.string.Comefrom),map.get("from_who").toString()));
			// For type "3" rows, online "1" selects device_pet_icon and any other value selects
			// dog_gray.
			if(map.get("device_type").equals("3")){
				holder.mText1.setVisibility(View.VISIBLE);
				holder.mText2.setVisibility(View.VISIBLE);
				holder.mStatus.setText(String.format(" %s", map.get("todayweight").toString()));
				if(map.get("online").equals("1")){
					holder.mIcon.setImageResource(R.drawable.device_pet_icon);
				}else{
					
					holder.mIcon.setImageResource(R.drawable.dog_gray);
				}
			}
		}

		return convertView;
	}

	private class Holder {
		ImageView mIcon;
		TextView mName;
		TextView mStatus;
		TextView mFrom;
		View mText1;
		View mText2;
	}

}
