// Stand-in for the Refresh_pull MyListView library: a ListView with a pull-down-to-refresh header
// (so adapter items start at position 1) and an optional "Load more" footer.
package com.Refresh_pull.mylistview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyListView extends ListView {

    public interface MyListViewListener {
        void onRefresh(int id);
        void onLoadMore(int id);
    }

    private static final String HINT_PULL = "Pull to refresh";
    private static final String HINT_RELEASE = "Release to refresh";
    private static final String HINT_REFRESHING = "Refreshing\u2026";
    private static final String FOOTER_IDLE = "Load more";
    private static final String FOOTER_LOADING = "Loading\u2026";

    private LinearLayout header;
    private TextView hintView;
    private TextView timeView;
    private TextView footerView;
    private int naturalHeight;
    private float lastY = -1;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loading;
    private boolean pulled;
    private MyListViewListener listener;
    private int downloadId;

    /** Message 0 ends the refresh, message 1 ends loading more. */
    public Handler cHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshing = false;
                hintView.setText(HINT_PULL);
                setRefreshTime();
                setHeaderHeight(0);
            } else if (msg.what == 1) {
                loading = false;
                footerView.setText(FOOTER_IDLE);
            }
        }
    };

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        naturalHeight = Math.round(60 * density);

        // ListView measures a 0-high header as wrap_content, so the pulled height goes on an inner layout.
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        hintView = centeredText(context, HINT_PULL);
        timeView = centeredText(context, "Last refresh: -");
        header.addView(hintView);
        header.addView(timeView);
        LinearLayout headerWrapper = new LinearLayout(context);
        headerWrapper.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerWrapper, null, false);
        setHeaderDividersEnabled(false);

        LinearLayout footer = new LinearLayout(context);
        footerView = centeredText(context, FOOTER_IDLE);
        footerView.setMinHeight(Math.round(48 * density));
        footerView.setVisibility(View.GONE);
        footerView.setOnClickListener(v -> {
            if (pullLoadEnabled && !loading) {
                loading = true;
                footerView.setText(FOOTER_LOADING);
                if (listener != null) {
                    listener.onLoadMore(downloadId);
                }
            }
        });
        footer.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setMyListViewListenerAndDownloadID(MyListViewListener listener, int id) {
        this.listener = listener;
        this.downloadId = id;
    }

    public void setRefreshTime() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        timeView.setText("Last refresh: " + now);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = header.getLayoutParams().height;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
                    setHeaderHeight(visible + Math.round(dy / 2));
                    hintView.setText(header.getLayoutParams().height > naturalHeight ? HINT_RELEASE : HINT_PULL);
                    setSelection(0);
                    pulled = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                boolean wasPulled = pulled;
                pulled = false;
                if (!refreshing) {
                    if (pullRefreshEnabled && header.getLayoutParams().height > naturalHeight) {
                        refreshing = true;
                        hintView.setText(HINT_REFRESHING);
                        setHeaderHeight(naturalHeight);
                        if (listener != null) {
                            listener.onRefresh(downloadId);
                        }
                    } else {
                        hintView.setText(HINT_PULL);
                        setHeaderHeight(0);
                    }
                }
                if (wasPulled) {
                    // The list saw no moves, so it must not take this release for a tap on a row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private static TextView centeredText(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp.height != Math.max(height, 0)) {
            lp.height = Math.max(height, 0);
            header.setLayoutParams(lp);
        }
    }
}
