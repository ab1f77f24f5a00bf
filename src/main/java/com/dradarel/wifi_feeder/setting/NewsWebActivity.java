/*
 * The same web screen as HelpWebActivity, with the news title and the news url.
 */
package com.dradarel.wifi_feeder.setting;

import com.dradarel.wifi_feeder.R;
import com.dradarel.wifi_feeder.common.ServiceMethod;

public class NewsWebActivity extends HelpWebActivity {

    public NewsWebActivity() {
        super(R.string.mymsm, ServiceMethod.news_url);
    }
}
