/*
 * Base callback passed to HttpTool.doPost: subclasses must implement onComplete, while onResult
 * closes the progress indicator and onFail shows a toast, each only when an activity was supplied;
 * err_code -10001 shows a fixed Net Err text, and other codes show err_str.
 */
package com.dradarel.wifi_feeder.net;

import android.widget.Toast;

import com.dradarel.wifi_feeder.base.BaseActivity;

import org.json.JSONObject;

public abstract class HttpListener {
	private BaseActivity context;

	public HttpListener() {

	}

	public HttpListener(BaseActivity context) {
		this.context = context;
	}

	public void onStart() throws Exception{
	}

	public void onResult(JSONObject jsonObject) throws Exception{
		if(context != null) {
			context.dismissProgress();
		}
	}

	public void onFail(String err_code, String err_str) throws Exception{

        if (context != null) {
            if ("-10001".equals(err_code)) {
                Toast.makeText(context, "Net Err",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, err_str,Toast.LENGTH_SHORT).show();
            }
        }
	}

	public abstract void onComplete(JSONObject jsonObject) throws Exception;
	
}
