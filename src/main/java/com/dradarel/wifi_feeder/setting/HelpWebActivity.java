/*
 * Shows a web page under an action bar title. The public no-argument constructor, which Android
 * needs to create the activity, picks the help title and url; subclasses pass their own through
 * the protected one.
 */
package com.dradarel.wifi_feeder.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.base.BaseActivity;
import com.dradarel.wifi_feeder.common.ServiceMethod;
import com.dradarel.wifi_feeder.net.HttpTool;

// The help page; NewsWebActivity shows the news page the same way
public class HelpWebActivity extends BaseActivity {
    private final int titleId;
    private final String url;

    public HelpWebActivity() {
        this(R.string.myhelp, ServiceMethod.help_url);
    }

    protected HelpWebActivity(int titleId, String url) {
        this.titleId = titleId;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_web);
        ((TextView) findViewById(R.id.actionbar_title)).setText(titleId);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.mywebview);
        // With a WebViewClient set, links on the page load in this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // serverUrl lets the feeder.server property point the page at another host.
        webView.loadUrl(HttpTool.serverUrl(url));
    }
}
