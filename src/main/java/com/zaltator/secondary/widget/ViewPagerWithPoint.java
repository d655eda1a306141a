/*
 * Shows a ViewPager of caller-supplied pages above a row of indicator dots, with one more dot that
 * slides over the row as the pager scrolls. The constructors read size and drawable attributes,
 * inflate the layout and set the children's layout params. setAdapter stores the caller's
 * IViewPagerAdapter and calls flushView, which sets the page count, wraps the adapter in the inner
 * PagerAdapter and rebuilds the dots. Scroll offsets move the sliding dot, and page selections are
 * passed back to the caller's adapter.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

public class ViewPagerWithPoint extends LinearLayout {

    private int mPageCount = 0;
    private IViewPagerAdapter mIViewPagerAdapter;
    private ViewPager mViewPager;
    private FrameLayout mFlPoint;
    private LinearLayout mLlPoint;
    private View mMovePointView;
    private float mPointWidth;
    private float mPointPadding;
    private int mInitMovePointPosi;
    private int mPointNotSelectDrawId;


    public ViewPagerWithPoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVar(context, attrs);
    }

    public ViewPagerWithPoint(Context context) {
        this(context, null);
    }

    public ViewPagerWithPoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initVar(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerWithPoint);
        // Attributes are read by raw index into the styleable array, so the order of its entries
        // decides which value each read gets. Each default is a dp value already converted to
        // pixels by dip2px.
        mPointWidth = typedArray.getDimension(3, dip2px(5, context));
        mPointPadding = typedArray.getDimension(2, dip2px(12, context));
        float mPointLayoutHeight = typedArray.getDimension(1, dip2px(10, context));
        int mPointSelectedDrawId = typedArray.getResourceId(4, R.drawable.shape_green_point_selected);
        mPointNotSelectDrawId = typedArray.getResourceId(0, R.drawable.shape_green_point_not_selected);
        typedArray.recycle();

        // The lookups below assume this inflated layout contains vp_content, fl_point, ll_point
        // and v_move_point.
        View mRootView = UIUtils.getViewByLayoutId(R.layout.item_viewpager_point);
        addView(mRootView);

        mViewPager = (ViewPager) mRootView.findViewById(R.id.vp_content);
        mFlPoint = (FrameLayout) mRootView.findViewById(R.id.fl_point);
        mLlPoint = (LinearLayout) mRootView.findViewById(R.id.ll_point);
        mMovePointView = mRootView.findViewById(R.id.v_move_point);

        mViewPager.setPadding(DisplayUtils.dp2Px(7.0F), 0, DisplayUtils.dp2Px(7.0F), 0);
        mViewPager.setPageMargin(DisplayUtils.dp2Px(14.0F));
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        // The cast needs the pager's parent in the layout to be a FrameLayout. A bottom margin
        // equal to the dot strip's height keeps the pages clear of the dots.
        FrameLayout.LayoutParams vpLayoutParams = (FrameLayout.LayoutParams) layoutParams;
        vpLayoutParams.bottomMargin = (int) mPointLayoutHeight;
        mViewPager.setLayoutParams(vpLayoutParams);

        mMovePointView.setBackgroundResource(mPointSelectedDrawId);
        ViewGroup.LayoutParams movePointParams = mMovePointView.getLayoutParams();
        FrameLayout.LayoutParams moveLayoutParams = (FrameLayout.LayoutParams) movePointParams;
        moveLayoutParams.width = (int) mPointWidth;
        moveLayoutParams.height = (int) mPointWidth;
        // LEFT gravity makes leftMargin an absolute offset from the frame's left edge, which the
        // scroll listener relies on.
        moveLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        mMovePointView.setLayoutParams(moveLayoutParams);

        ViewGroup.LayoutParams flParams = mFlPoint.getLayoutParams();
        FrameLayout.LayoutParams flLayout = (FrameLayout.LayoutParams) flParams;
        flLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
        flLayout.height = (int) mPointLayoutHeight;
        // The dot strip fills the width and sits along the bottom, exactly as tall as the margin
        // left under the pager.
        flLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        mFlPoint.setLayoutParams(flLayout);
    }

    public void setAdapter(final IViewPagerAdapter iViewPagerAdapter) {
        this.mIViewPagerAdapter = iViewPagerAdapter;
        flushView();
    }

    /**
     * Rereads the item count and installs a fresh wrapper each time. A null adapter or zero items
     * clears the pager and hides the dots.
     */
    public void flushView() {
        if (mIViewPagerAdapter != null && mIViewPagerAdapter.getItemCount() > 0) {
            mPageCount = mIViewPagerAdapter.getItemCount();
            mViewPager.setAdapter(new MyViewPagerAdapter());
        } else {
            mPageCount = 0;
            mViewPager.setAdapter(null);
        }
        initPoint();
    }


    private void initPoint() {
        // With one page or none, the strip is hidden and no scroll listener is set.
        if (mPageCount > 1) {
            initMovePointPosi();
            mFlPoint.setVisibility(View.VISIBLE);
            initNotSelectPoint();
            initSelectPoint();
        } else {
            mFlPoint.setVisibility(View.GONE);
        }
    }

    public void initMovePointPosi() {
        if (mMovePointView != null) {
            ViewGroup.LayoutParams movePointParams = mMovePointView.getLayoutParams();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) movePointParams;
            // Example: 3 pages, 5px dots and 12px gaps give 3*5 + 2*12 = 39px. On a 1080px display
            // the start offset is (1080 - 39) / 2 = 520. The offset comes from the display width,
            // not this view's width.
            int pointsWidth = (int) (mPageCount * mPointWidth + (mPageCount - 1) * mPointPadding);
            mInitMovePointPosi = (DisplayUtils.getDisplayWidth() - pointsWidth) / 2;
            layoutParams.leftMargin = mInitMovePointPosi;
        }
    }


    /**
     * 监听viewpager滚动，给移动点设置layoutParams
     */
    private void initSelectPoint() {

        // This setter keeps a single listener, so repeated flushView calls replace the listener
        // rather than stacking them.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each page step moves the dot one dot width plus one gap. Example: position 1,
                // offset 0.5, start 520, step 17 gives 545.5, which rounds to 546.
                float leftMargin = mInitMovePointPosi + (position + positionOffset) * (mPointWidth + mPointPadding);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMovePointView.getLayoutParams();
                layoutParams.leftMargin = (int) (leftMargin + .5f);
                mMovePointView.setLayoutParams(layoutParams);

            }

            @Override
            public void onPageSelected(int position) {
                if (mIViewPagerAdapter != null) {
                    mIViewPagerAdapter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void initNotSelectPoint() {
        // Old dots are cleared so that a refresh does not duplicate them.
        mLlPoint.removeAllViews();
        for (int i = 0; i < mPageCount; i++) {
            LayoutParams pointLayoutParams = new LayoutParams((int) mPointWidth, (int) mPointWidth);
            View view = new View(getContext());
            // The last dot gets no right margin, so the row's width matches the pointsWidth
            // formula used for centering.
            if (i < mPageCount - 1) {
                pointLayoutParams.rightMargin = (int) mPointPadding;
            }
            view.setLayoutParams(pointLayoutParams);
            view.setBackgroundResource(mPointNotSelectDrawId);
            mLlPoint.addView(view);
        }
    }

    /**
     * Page count comes from mPageCount, and page views come from the caller's adapter.
     * instantiateItem returns the view itself, so isViewFromObject compares by identity.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is requested every time a page is instantiated. It must not already have
            // a parent, or addView throws.
            View view = mIViewPagerAdapter.getItemView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Rounds half up. Example: 5dp at density 3.0 gives 15.5, which truncates to 15.
     */
    public int dip2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * getItemCount sets how many pages and dots appear, getItemView builds each page, and
     * onPageSelected receives the pager's selection events.
     */
    public interface IViewPagerAdapter {
        View getItemView(int position);

        int getItemCount();

        void onPageSelected(int position);
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Returns the whole indicator frame, sliding dot included, rather than the inner dot row.
     */
    public FrameLayout getmLlPoint() {
        return mFlPoint;
    }
}
