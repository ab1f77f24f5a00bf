/*
 * Pages a row of image views in a ViewPager with a matching row of dots. It wraps from either end
 * when cycling is on and turns pages on a timer when wheeling is on. setData fills the dots and
 * the adapter, and the page listener maps the copy pages back to real ones while keeping the dots
 * in step. mWheelRunnable reposts itself on this view's message queue.
 */
package com.dradarel.wifi_feeder.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradarel.wifi_feeder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that pages the given image views, with a dot for each picture.
 * The views are [last, items..., first], so that it can wrap around from either end.
 */
public class CycleViewPager extends FrameLayout {
    private final ViewPager mViewPager;
    private final LinearLayout mIndicatorLayout;
    /**
     * Must hold two more views than mInfos has entries: the copy of the last picture, the pictures
     * in order, then the copy of the first.
     */
    private List<ImageView> mViews = new ArrayList<>();
    private List<ImageInfo> mInfos = new ArrayList<>();
    private ImageCycleViewListener mListener;
    private boolean isCycle;
    private boolean isWheel;
    private int delay = 4000;

    public interface ImageCycleViewListener {
        void onImageClick(ImageInfo info, int position, View imageView);
    }

    /**
     * Moves one page on and schedules itself again; it stops rescheduling once wheeling is off or
     * there is at most one picture.
     */
    private final Runnable mWheelRunnable = new Runnable() {
        @Override
        public void run() {
            if (isWheel && mInfos.size() > 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                postDelayed(this, delay);
            }
        }
    };

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_cycle_view, this, true);
        mViewPager = findViewById(R.id.cycle_view_pager);
        mIndicatorLayout = findViewById(R.id.cycle_indicator);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With n pictures, mViews has n + 2 entries and last is n, the index of the last
                // real page. For 3 pictures, landing on 4 (the copy of the first) jumps to 1 when
                // cycling, else back to 3; landing on 0 jumps to 3 when cycling, else to 1.
                int last = mViews.size() - 2;
                if (position == 0) {
                    mViewPager.setCurrentItem(isCycle ? last : 1, false);
                } else if (position == last + 1) {
                    mViewPager.setCurrentItem(isCycle ? 1 : last, false);
                } else {
                    // Real page p lights dot p - 1. The jumps above select a real page in turn,
                    // which sets its dot.
                    setIndicator(position - 1);
                }
            }
        });
    }

    public void setData(List<ImageView> views, List<ImageInfo> list, ImageCycleViewListener listener) {
        mViews = views;
        mInfos = list;
        mListener = listener;
        mIndicatorLayout.removeAllViews();
        // A single picture gets no visible dots.
        mIndicatorLayout.setVisibility(list.size() > 1 ? VISIBLE : GONE);
        for (int i = 0; i < list.size(); i++) {
            mIndicatorLayout.addView(new ImageView(getContext()));
        }
        for (int i = 0; i < views.size(); i++) {
            // Maps view i back to picture (i - 1 + n) % n, so with n = 3, views 0 to 4 give
            // pictures 2, 0, 1, 2, 0. n must be above zero here, or the modulo throws.
            final int position = (i - 1 + list.size()) % list.size();
            views.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onImageClick(mInfos.get(position), position, v);
                }
            });
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViews.get(position));
                return mViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Starts on index 1, the first real picture, and re-arms the timer for the new pages.
        mViewPager.setCurrentItem(1, false);
        setIndicator(0);
        setWheel(isWheel);
    }

    private void setIndicator(int selected) {
        for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
            ((ImageView) mIndicatorLayout.getChildAt(i)).setImageResource(
                    i == selected ? R.mipmap.ad_point_sel : R.mipmap.ad_point_nor);
        }
    }

    public void setCycle(boolean cycle) {
        isCycle = cycle;
    }

    // Turns the pages by itself every delay
    public void setWheel(boolean wheel) {
        isWheel = wheel;
        // Removing first keeps at most one tick pending, so repeated calls don't speed the paging
        // up.
        removeCallbacks(mWheelRunnable);
        if (wheel) {
            postDelayed(mWheelRunnable, delay);
        }
    }

    public void setDelay(int delay) {
        this.delay = delay;
        setWheel(isWheel);
    }

    public void hideIndicator() {
        mIndicatorLayout.setVisibility(GONE);
    }

    public void setIndicatorCenter() {
        ((LayoutParams) mIndicatorLayout.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mIndicatorLayout.requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the view stops paging once detached.
        removeCallbacks(mWheelRunnable);
        super.onDetachedFromWindow();
    }
}
