// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written for this app's HomeActivity: a paging
// banner with page dots and auto-turning.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of pages made by a CBViewHolderCreator, one indicator dot per page along the bottom.
 * When looping, the pager holds many copies of the pages so both directions wrap.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    /** Copies of the page list the pager holds when looping. */
    private static final int LOOP_COPIES = 300;

    private final BannerPager mPager;
    private final LinearLayout mIndicator;
    private final BannerAdapter mAdapter = new BannerAdapter();
    private final List<ImageView> mDots = new ArrayList<>();

    private CBViewHolderCreator<? extends Holder<T>> mCreator;
    private List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private int[] mIndicatorIds;
    private boolean mCanLoop = true;
    private long mTurningTime;
    private boolean mTurning;

    /**
     * Turning here continues while the user is touching or swiping the pager. ConvenientBanner
     * itself stops turning when a touch goes down and starts it again when the touch ends.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            if (!mTurning) {
                return;
            }
            int next = mPager.getCurrentItem() + 1;
            if (next < mAdapter.getCount()) {
                mPager.setCurrentItem(next, true);
            } else if (mCanLoop && !mData.isEmpty()) {
                mPager.setCurrentItem(firstItem(), false);
            }
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new BannerPager(context);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(mIndicator, params);
    }

    /**
     * Replaces the pages and shows the first one.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> datas) {
        mCreator = holderCreator;
        mData = datas;
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(firstItem(), false);
        if (mIndicatorIds != null) {
            setPageIndicator(mIndicatorIds);
        }
        return this;
    }

    /**
     * Draws one dot per page: ids[0] for the others, ids[1] for the current page.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        mIndicatorIds = ids;
        mIndicator.removeAllViews();
        mDots.clear();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mData.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            mIndicator.addView(dot, params);
            mDots.add(dot);
        }
        updateDots();
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        mIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Whether the pages wrap around, both when turning and when swiped.
     */
    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        if (canLoop != mCanLoop) {
            int page = realPosition(mPager.getCurrentItem());
            mCanLoop = canLoop;
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(firstItem() + page, false);
        }
        return this;
    }

    /**
     * Whether the user may swipe between pages.
     */
    public ConvenientBanner<T> setManualPageable(boolean manualPageable) {
        mPager.mPageable = manualPageable;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Moves to the next page every turningTime ms until stopTurning.
     */
    public ConvenientBanner<T> startTurning(long turningTime) {
        removeCallbacks(mTurn);
        mTurningTime = turningTime;
        mTurning = true;
        postDelayed(mTurn, turningTime);
        return this;
    }

    public void stopTurning() {
        mTurning = false;
        removeCallbacks(mTurn);
    }

    /**
     * Shows the page at index in the data list.
     */
    public void setcurrentitem(int index) {
        mPager.setCurrentItem(firstItem() + index, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurn);
            postDelayed(mTurn, mTurningTime);
        }
    }

    private boolean looping() {
        return mCanLoop && mData.size() > 1;
    }

    /** Pager position of the first page: the middle copy when looping. */
    private int firstItem() {
        return looping() ? mData.size() * (LOOP_COPIES / 2) : 0;
    }

    private int realPosition(int item) {
        return mData.isEmpty() ? 0 : item % mData.size();
    }

    private void updateDots() {
        int current = realPosition(mPager.getCurrentItem());
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(mIndicatorIds[i == current ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return looping() ? mData.size() * LOOP_COPIES : mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int page = realPosition(position);
            Holder<T> holder = mCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), page, mData.get(page));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(page);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /** Pages are rebuilt after every data change. */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * ViewPager that ignores swipes while manual paging is off.
     */
    private static class BannerPager extends ViewPager {

        boolean mPageable = true;

        BannerPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return mPageable && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return mPageable && super.onTouchEvent(ev);
        }
    }
}
