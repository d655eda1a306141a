/*
 * Shows a list of modules as a swipeable white grid, eight cells per page, with a row of page dots
 * near the bottom. setModuleData stores the list and calls init, which rebuilds every child. init
 * splits the list into pages with getVpData and hands them to a ViewPager. It sizes the view with
 * getViewHeight and builds the dots with initPointView. Page changes redraw the dots. A tap on a
 * cell passes that cell's bean to the registered OnModuleClickListenenr.
 */
package com.zaltator.secondary.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged grid of learning modules with a dot indicator for the pages.
 */

public class LearnRecommendView extends FrameLayout {

    /**
     * Each page is 2 rows by 4 columns, so mPageCount becomes 8. Both the height math and the grid
     * column count read these values.
     */
    private int mPageMaxRowNum = 2;
    private int mPageMaxColumnNum = 4;
    private ArrayList<LearnModuleBean> mData;
    private Context mContext;
    /**
     * Set by getViewHeight during init and forced as the height in onMeasure.
     */
    private int mViewHeight;
    private int mPageCount;
    private int mPaddingBottom;
    private int mPaddingTop;
    private int mVerticalSpacingHeight;
    private int mItemViewHeight;
    private OnModuleClickListenenr mModuleClickListenenr;
    private LinearLayout mLinearLayout;

    public LearnRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public LearnRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Rebuilds all child views from the new list. A null list is replaced by an empty one in init.
     */
    public void setModuleData(ArrayList<LearnModuleBean> data) {
        this.mData = data;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec from the parent is ignored and mViewHeight is used. With no data the
        // view measures 0 tall.
        setMeasuredDimension(getMeasuredWidth(), mViewHeight);
    }

    /**
     * Safe to call repeatedly, because it first clears the old children. Spacing values must be
     * set before getViewHeight reads them.
     */
    public void init() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        setBackgroundColor(Color.WHITE);
        // Top padding, bottom padding and the gap between rows all share one 24dp value.
        mPaddingBottom = mVerticalSpacingHeight =
                mPaddingTop = DisplayUtils.dp2Px(24);
        // Cell height is the 32dp icon plus the 10dp label margin plus the 14dp label height.
        // These match the sizes GridAdapter.getView uses.
        mItemViewHeight = DisplayUtils.dp2Px(32) + DisplayUtils.dp2Px(10) + DisplayUtils.dp2Px(14);
        // getViewHeight reads mPageCount, which is only assigned below, so it sees the value left
        // by an earlier init call. The constructor's call sees 0 and gets height 0; a later
        // setModuleData call sees 8.
        mViewHeight = getViewHeight();

        removeAllViews();
        mPageCount = mPageMaxRowNum * mPageMaxColumnNum;
        requestLayout();

        ViewPager mViewPager = new ViewPager(mContext);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mViewPager.setAdapter(new LearnModuleAdapter(mContext, getVpData(mData, mPageCount)));
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mViewHeight));
        mLinearLayout = new LinearLayout(mContext);
        // Added after the pager, so the dot row draws on top of it.
        addView(mLinearLayout);

        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER);

        // The cast works only because addView above gave the child FrameLayout params. Keep this
        // after addView.
        FrameLayout.LayoutParams lp = (LayoutParams) mLinearLayout.getLayoutParams();
        lp.setMargins(0, 0, 0, DisplayUtils.dp2Px(10));
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = DisplayUtils.dp2Px(4);
        lp.gravity = Gravity.BOTTOM;
        mLinearLayout.setLayoutParams(lp);

        // Dots start with the first page selected.
        initPointView(0);
    }


    /**
     * Builds one GridView per page from the pre-split page lists. The grid view itself is returned
     * as the page key.
     */
    private class LearnModuleAdapter extends PagerAdapter {

        private Context mVpContex;
        private ArrayList<ArrayList<LearnModuleBean>> mVpData;

        LearnModuleAdapter(Context mVpContex, ArrayList<ArrayList<LearnModuleBean>> mVpData) {
            this.mVpContex = mVpContex;
            this.mVpData = mVpData;
        }

        @Override
        public int getCount() {
            return mVpData == null ? 0 : mVpData.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view as its key, so an identity check is enough here.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            GridView gridView = new GridView(mContext);
            gridView.setNumColumns(mPageMaxColumnNum);

            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setVerticalSpacing(mVerticalSpacingHeight);
            gridView.setPadding(0, mPaddingTop, 0, mPaddingBottom);
            gridView.setClipToPadding(false);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

            // Even a position with no data gets an empty grid added, so the returned key is always
            // in the container.
            if (mVpData != null && position < mVpData.size()) {
                gridView.setAdapter(new GridAdapter(mVpContex, mVpData.get(position)));
                gridView.setOnItemClickListener(new OnViolentItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int i) {
                        if (mVpData != null && position < mVpData.size()) {
                            List<LearnModuleBean> learnModuleBeans = mVpData.get(position);
                            if (i < learnModuleBeans.size()) {
                                if (mModuleClickListenenr != null) {
                                    mModuleClickListenenr.itemClick(learnModuleBeans.get(i));
                                }
                            }
                        }
                    }
                });
                container.addView(gridView);
            } else {
                container.addView(gridView);
            }
            return gridView;
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the grid view added in instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }

    /**
     * Supplies the cells of one page, each from one module bean.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<LearnModuleBean> mGridData;
        private Context mGridContext;

        GridAdapter(Context mGridContext, ArrayList<LearnModuleBean> mGridData) {
            this.mGridContext = mGridContext;
            this.mGridData = mGridData;
        }

        @Override
        public int getCount() {
            return mGridData == null ? 0 : mGridData.size();
        }

        @Override
        public Object getItem(int position) {
            return mGridData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new cell is built on every call. It is a vertical, centered stack of an icon and a
            // one-line label that ends in an ellipsis if too long.
            LinearLayout mLayout = new LinearLayout(mGridContext);
            mLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemViewHeight));
            mLayout.setGravity(Gravity.CENTER);
            mLayout.setOrientation(LinearLayout.VERTICAL);
            if (mGridData != null && position < mGridData.size()) {
                LearnModuleBean learnModuleBean = mGridData.get(position);

                ImageView mIv = new ImageView(mGridContext);
                mIv.setImageResource(learnModuleBean.getmIconId());
                LinearLayout.LayoutParams mIvLp = new LinearLayout.LayoutParams(DisplayUtils.dp2Px(32),
                        (DisplayUtils.dp2Px(32)));
                mIv.setLayoutParams(mIvLp);
                mLayout.addView(mIv);

                TextView mTv = new TextView(mGridContext);
                mTv.setTextColor(0xff979797);
                mTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mTv.setMaxLines(1);
                mTv.setEllipsize(TextUtils.TruncateAt.END);
                mTv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mTvLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mTvLp.topMargin = DisplayUtils.dp2Px(10);
                mTvLp.height = DisplayUtils.dp2Px(14);
                mTvLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mTv.setLayoutParams(mTvLp);
                mTv.setText(learnModuleBean.getModule_name());

                mLayout.addView(mTv);
            }
            return mLayout;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            initPointView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Clears and redraws the page dots. mLinearLayout must already exist, so this runs only after
     * init has created it.
     */
    public void initPointView(int selectPosition) {
        mLinearLayout.removeAllViews();
        if (mData == null || mData.size() == 0 || mPageCount == 0) {
            return;
        }
        int itemSize = mData.size();
        // Ceiling division: 9 items with 8 per page gives 1 full page plus a remainder of 1, so 2
        // pages.
        int countPage = itemSize / mPageCount;
        int mRestPageCount = itemSize % mPageCount;
        if (mRestPageCount > 0) {
            countPage++;
        }
        // With a single page no dots are drawn.
        if (countPage > 1) {
            for (int i = 0; i < countPage; i++) {
                TextView textView = new TextView(mContext);
                // The selected page shows a 12x4dp pill and the others show 4x4dp dots.
                if (i == selectPosition) {
                    textView.setWidth(DisplayUtils.dp2Px(12));
                    textView.setHeight(DisplayUtils.dp2Px(4));
                    textView.setBackgroundResource(R.drawable.shape_learn_module_point_select_bg);
                } else {
                    textView.setHeight(DisplayUtils.dp2Px(4));
                    textView.setWidth(DisplayUtils.dp2Px(4));
                    textView.setBackgroundResource(R.drawable.shape_learn_module_point_nor_bg);
                }
                mLinearLayout.addView(textView);
                // Params are read after addView so they are LinearLayout params. Every dot except
                // the first gets a 4dp left gap.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
                if (i != 0) {
                    lp.setMargins(DisplayUtils.dp2Px(4), 0, 0, 0);
                }
            }
        }
    }


    /**
     * Returns the pixel height the grid needs, or 0 when there is no data or no page size. With
     * 24dp spacing and 56dp cells, two full rows give 24+24+56*2+24 = 184dp.
     */
    public int getViewHeight() {
        int height = 0;
        if (mData == null || mData.size() == 0 || mPageCount == 0) {
            return height;
        }
        int itemSize = mData.size();
        int countPage = itemSize / mPageCount;
        int mRestPageCount = itemSize % mPageCount;
        if (mRestPageCount > 0) {
            countPage++;
        }
        if (countPage > 1) {
            // With several pages the height is always that of two full rows, so paging never
            // changes the height.
            height = mPaddingTop + mPaddingBottom + mItemViewHeight * mPageMaxRowNum + mVerticalSpacingHeight * (mPageMaxRowNum - 1);

        } else {
            // A single page uses only the rows it needs: 3 items give 1 row (104dp), 5 items give
            // 2 rows (184dp).
            int rowCount = itemSize / mPageMaxColumnNum;
            int mRestRowSize = itemSize % mPageMaxColumnNum;

            if (mRestRowSize > 0) {
                rowCount++;
            }
            height = mPaddingTop + mPaddingBottom
                    + mItemViewHeight * rowCount
                    + mVerticalSpacingHeight * (rowCount - 1);
        }
        return height;
    }


    /**
     * Splits the list into consecutive chunks of pageCount, which must be positive since it is a
     * divisor. Example: 10 items with pageCount 8 give pages of 8 and 2. A null or empty list
     * gives no pages.
     */
    public ArrayList<ArrayList<LearnModuleBean>> getVpData(ArrayList<LearnModuleBean> mList, int pageCount) {
        ArrayList<ArrayList<LearnModuleBean>> mTempData = new ArrayList<>();
        if (mList == null || mList.size() == 0) {
            return mTempData;
        }
        int size = mList.size();
        int count = size / pageCount;
        if (size % pageCount > 0) {
            count++;
        }
        for (int i = 0; i < count; i++) {
            mTempData.add(new ArrayList<LearnModuleBean>());
        }

        for (int i = 0; i < mList.size(); i++) {
            // i / pageCount selects the page, so item 9 goes to page 1.
            mTempData.get(i / pageCount).add(mList.get(i));
        }


        return mTempData;
    }


    /**
     * Receives the bean of the tapped cell. If none is set, taps do nothing.
     */
    public void setOnModuleClickListenenr(OnModuleClickListenenr mModuleClickListenenr) {
        this.mModuleClickListenenr = mModuleClickListenenr;
    }

    public interface OnModuleClickListenenr {
        void itemClick(LearnModuleBean learnModuleBean);
    }
}
