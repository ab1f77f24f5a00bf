/*
 * Shows a step before adding a device: two looping LED GIFs with slow and fast captions, plus an
 * add button, a back button and a hidden-SSID checkbox. The add button opens EsptouchActivity and
 * closes this screen, and back simply closes it. The checkbox toggles the next layout, which
 * starts hidden.
 */
package com.dradarel.wifi_feeder.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;

public class DeviceChooseActivity extends BaseActivity implements View.OnClickListener{

	private CheckBox mCheckboxIsSsidHidden;
	private LinearLayout mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_ensure_led_no_vedio);
		findViewById(R.id.add_device).setOnClickListener(this);
		mCheckboxIsSsidHidden = this
				.findViewById(R.id.switchIsSsidHidden);
		mNext =this.findViewById(R.id.next);

		mCheckboxIsSsidHidden.setOnClickListener(this);
		LinearLayout mBack = this.findViewById(R.id.actionbar_back);
		mBack.setOnClickListener(this);
		// Hidden from the start; only the checkbox click handler makes it visible again.
		mNext.setVisibility(View.GONE);

		TextView mLED_slow = findViewById(R.id.slow_text);
		TextView mLED_Fast = findViewById(R.id.LED_Fast);
		mLED_slow.setText(getResources().getString(R.string.LED_slow));
		mLED_Fast.setText(getResources().getString(R.string.LED_Fast));
		GifView gf1 = findViewById(R.id.gif1);
		gf1.setGifImage(R.drawable.led_kuai);
		gf1.showAnimation();
		GifView gf2 = findViewById(R.id.gif2);

		gf2.setGifImage(R.drawable.led_man);
		gf2.showAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
		break;
		case R.id.add_device:
			Log.v("feeder_dev", "click_find");
			// Calling finish right after startActivity drops this screen from the back stack, so
			// going back from the next screen skips it.
			startActivity(new Intent(context, EsptouchActivity.class));
			finish();
			break;
		case R.id.switchIsSsidHidden:

			// The state is read after the click has toggled it, so a checked box shows next and an
			// unchecked one hides it.
			if (mCheckboxIsSsidHidden.isChecked()) {

				mNext.setVisibility(View.VISIBLE);
			} else {
				mNext.setVisibility(View.GONE);
			}
			break;
		}

	}
}
