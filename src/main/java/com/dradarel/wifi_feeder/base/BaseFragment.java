/*
 * Fragment base that keeps its host as a BaseActivity; the cast in onAttach throws
 * ClassCastException for any other host.
 */
package com.dradarel.wifi_feeder.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    protected BaseActivity context;

    @Override
    public void onAttach(Context context) {
        this.context = (BaseActivity) context;
        super.onAttach(context);
    }
}
