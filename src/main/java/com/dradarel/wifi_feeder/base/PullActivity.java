/*
 * Wraps each screen's layout in pull_layout so that a downward pull on the content starts a
 * refresh, and adds a load-more view that subclasses show or hide. setContentView must run before
 * setRefreshing, setLoadMoreEnbled or dismissProgress, because it is what finds the refresh layout
 * and that view. Subclasses override the empty onRefresh to do the loading and end it through
 * dismissProgress.
 */
package com.dradarel.wifi_feeder.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.dradarel.wifi_feeder.R;

// A screen whose content sits in refresh_widget: pulling it down calls onRefresh()
public class PullActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private View loadMore;

    @Override
    public void setContentView(int layoutResID) {
        View pullLayout = getLayoutInflater().inflate(R.layout.pull_layout, null);
        refreshLayout = pullLayout.findViewById(R.id.refresh_widget);
        loadMore = pullLayout.findViewById(R.id.pull_layout_more);
        // The inflate call passes refreshLayout only to resolve the content's layout params, with
        // attach false, and the content is then added filling the refresh layout.
        refreshLayout.addView(getLayoutInflater().inflate(layoutResID, refreshLayout, false),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(this);
        // The content holds the list: pulling refreshes only once the list is scrolled to its top
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return canScrollUp(child);
            }
        });
        super.setContentView(pullLayout);
    }

    /**
     * True when the view, or any view below it searched depth first, can still scroll toward its
     * top (direction -1). For example, a ListView scrolled down inside a LinearLayout yields true,
     * so the pull scrolls the list instead of refreshing.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (canScrollUp(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
        // SwipeRefreshLayout.setRefreshing does not call its listener, so a refresh begun in code
        // calls onRefresh itself.
        if (refreshing) {
            onRefresh();
        }
    }

    public void setLoadMoreEnbled(boolean enabled) {
        loadMore.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // The refresh ends with the request that it started
    @Override
    public void dismissProgress() {
        super.dismissProgress();
        refreshLayout.setRefreshing(false);
    }
}
