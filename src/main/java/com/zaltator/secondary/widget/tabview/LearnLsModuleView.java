/*
 * Builds a vertical card for a list of LearnModuleBean entries: a tinted spacer strip, a title row
 * from the first entry with a 更多 label when there are more than three entries, a 1px divider, and
 * a horizontally scrolling strip of up to five coloured tiles, each showing a column name and a
 * complete/total count. init clears and re-adds all children from mHomeSetData; setModuleData
 * swaps the list and calls init again. onMeasure keeps LinearLayout's width and computes the
 * height from fixed dp sizes that do not depend on the entry count, or zero with no entries. Tile
 * taps and 更多 taps go through OnLsItemClickListener, read at tap time.
 */
package com.zaltator.secondary.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ Des:   听说专题: 绘制英语听说模块
 */
public class LearnLsModuleView extends LinearLayout {

    private Context mContext;

    /**
     * Entry-count threshold: the 更多 label appears only with more than this many entries, that is
     * four or more.
     */
    private static final int SHOW_TV_MORE_COUNT = 3;
    private int mTopPartViewHeight; // 顶部标题的高度
    private int mItemPartViewHeight; // 听说横向每个item的高度
    private int mItemPartViewWidth; // 听说横向每个item的宽度
    private int mPaddingLeft;   // 左内间距
    private int mPaddingRight; // 右内间距
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mTransparentHeight; // 透明背景的高度
    /**
     * Entries to draw, held by reference; init turns null into an empty list, so later code never
     * sees null.
     */
    private ArrayList<LearnModuleBean> mHomeSetData;

    /**
     * 回调监听事件
     */
    private OnLsItemClickListener mOnLsItemClickListener;

    public LearnLsModuleView(Context context) {
        this(context,null);
    }

    public LearnLsModuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LearnLsModuleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Builds the empty layout right away so the size fields are set before the first measure
        // pass.
        init();
    }

    public void setModuleData(ArrayList<LearnModuleBean> homeSetData){
        mHomeSetData = homeSetData;
        // Rebuilds every child for the new list; null is treated as an empty list by init.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHomeSetData == null || mHomeSetData.size() == 0 ) {
            // With no entries, init still adds the divider and an empty scroll view, but this zero
            // size hides them.
            setMeasuredDimension(0,0);
        } else {
            // Example: 54dp title + 20dp + 20dp tile padding + 72dp tile + 10dp spacer, about
            // 176dp in pixels; tiles scroll sideways, so more entries do not add height.
            int threeSetAndTabHeight = mTopPartViewHeight + mPaddingTop + mPaddingBottom +
                    mItemPartViewHeight + mTransparentHeight;
            setMeasuredDimension(getMeasuredWidth(), threeSetAndTabHeight);
        }
    }

    public void init() {
        // 先清空所有子view，避免重复添加
        removeAllViews();

        // 设置各个View的大小
        mTopPartViewHeight = DisplayUtils.dp2Px(54);
        mItemPartViewHeight = DisplayUtils.dp2Px(72);
        mItemPartViewWidth = DisplayUtils.dp2Px(135);
        mPaddingLeft = DisplayUtils.dp2Px(14);
        mPaddingRight = DisplayUtils.dp2Px(14);
        mPaddingTop = DisplayUtils.dp2Px(20);
        mPaddingBottom = DisplayUtils.dp2Px(20);
        mPaddingLeft = DisplayUtils.dp2Px(14);
        mPaddingRight = DisplayUtils.dp2Px(14);
        mTransparentHeight = DisplayUtils.dp2Px(10);

        if (mHomeSetData == null) {
            mHomeSetData = new ArrayList<>();
        }

        // 添加子View
        requestLayout();
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        addTopView(mHomeSetData);  // 顶部标题
        // The divider is added even when addTopView returned early for an empty list.
        addGrayLine(); // 线条分割线
        addHorizontalScrollView(mHomeSetData); // 横向的ScrollView
    }

    public void addTopView(ArrayList<LearnModuleBean> homeSetData) {
        // Returning for an empty list keeps element 0 from being read when absent; the title row
        // is a RelativeLayout so the 更多 label can be pinned right.
        if (homeSetData == null || homeSetData.size() == 0 ) {
            return;
        }
        // 绘制透明区域
        View mTransparentView = new View(mContext);
        // Added before its params are read, because addView without params supplies LinearLayout
        // default LayoutParams; before that getLayoutParams is null and the cast would fail.
        this.addView(mTransparentView);
        mTransparentView.setBackgroundColor(0xFFF3F6FA);
        LayoutParams tLp = (LayoutParams)
                mTransparentView.getLayoutParams();
        tLp.width = LayoutParams.MATCH_PARENT;
        tLp.height = mTransparentHeight;
        mTransparentView.setLayoutParams(tLp);

        // 绘制标题头
        RelativeLayout mLayout = new RelativeLayout(mContext);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(mLayout);
        // 设置内边距和高度
        LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = mTopPartViewHeight;
        lp.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        mLayout.setLayoutParams(lp);
        int moreWidth = 0;
        // 判断何时加载更多的字样
        if (homeSetData.size() > SHOW_TV_MORE_COUNT) {
            TextView mTvMore = new TextView(mContext);
            mTvMore.setText("更多");
            mTvMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTvMore.setTextColor(0xFF43CB75);
            mLayout.addView(mTvMore);
            RelativeLayout.LayoutParams mTvMoreLp = (RelativeLayout.LayoutParams)
                    mTvMore.getLayoutParams();
            mTvMoreLp.width = LayoutParams.WRAP_CONTENT;
            mTvMoreLp.height = LayoutParams.WRAP_CONTENT;
            mTvMoreLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTvMoreLp.addRule(RelativeLayout.CENTER_VERTICAL);
            mTvMore.setLayoutParams(mTvMoreLp);
            // measure(0, 0) is an UNSPECIFIED spec, so the label reports its natural text width,
            // which is then subtracted from the title width.
            mTvMore.measure(0, 0);
            moreWidth = mTvMore.getMeasuredWidth();
            mTvMore.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    // homeSetData is the list given to addTopView, which init passes as
                    // mHomeSetData; the size check repeats the guard at the top.
                    if (null != mOnLsItemClickListener && homeSetData.size() > 0) {
                        mOnLsItemClickListener.onLsMoreClick(homeSetData);
                    }
                }
            });
        }
        // 标题TV
        TextView mTvTitle = new TextView(mContext);
        mLayout.addView(mTvTitle);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTvTitle.getPaint().setFakeBoldText(true);
        mTvTitle.setTextColor(0xFF3C3C3C);
        mTvTitle.setText(homeSetData.get(0).getModule_name());
        RelativeLayout.LayoutParams tvTitleLp = (RelativeLayout.LayoutParams)
                mTvTitle.getLayoutParams();
        // The title width is fixed from the display width, not the parent's: display width minus
        // both 14dp margins, the 更多 width (0 when absent) and 10dp of spacing.
        int tvTitleWidth = DisplayUtils.getDisplayWidth() - mPaddingLeft
                - mPaddingRight - moreWidth - DisplayUtils.dp2Px(10);
        tvTitleLp.width = tvTitleWidth;
        tvTitleLp.height = LayoutParams.WRAP_CONTENT;
        tvTitleLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);
        mTvTitle.setLayoutParams(tvTitleLp);

        // getmIconId must be a valid drawable resource id; setCompoundDrawables uses the bounds as
        // given, so they are set to a 16dp square.
        Drawable leftDraw = ContextCompat.getDrawable(mContext, homeSetData.get(0).getmIconId());
        if (leftDraw != null) {
            leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(16));
        }
        mTvTitle.setCompoundDrawables(leftDraw, null, null, null);
        mTvTitle.setCompoundDrawablePadding(UIUtils.dip2px(5));

    }

    public void addHorizontalScrollView(List<LearnModuleBean> homeSetData) {
        // The scroll view and its inner row both get tile height plus top and bottom padding, the
        // same amount onMeasure reserves for this part.
        int height = mItemPartViewHeight + mPaddingTop + mPaddingBottom;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
        this.addView(horizontalScrollView);
        LayoutParams scrollLp = (LayoutParams)
                horizontalScrollView.getLayoutParams();
        scrollLp.width = LayoutParams.MATCH_PARENT;
        scrollLp.height = height;
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setBackgroundColor(Color.TRANSPARENT);
        horizontalScrollView.setLayoutParams(scrollLp);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setBackgroundColor(Color.TRANSPARENT);
        mLayout.setPadding(0, mPaddingTop, 0, mPaddingBottom);
        horizontalScrollView.addView(mLayout);
        // HorizontalScrollView is a FrameLayout, so its child receives FrameLayout.LayoutParams,
        // hence this cast.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = height;
        mLayout.setLayoutParams(lp);

        // 循环添加，最多添加5个item
        int size = homeSetData.size();
        // Only the first five entries become tiles; the full list is passed on only through
        // onLsMoreClick.
        for (int i = 0; i < size && i < 5; i++) {
            addItemView(mLayout, homeSetData.get(i), i);
        }
    }

    /**
     * Appends one tile to content; position chooses its margins and background.
     */
    public void addItemView(LinearLayout content, LearnModuleBean learnModuleBean,
                            int position) {

        final LinearLayout mLayout = new LinearLayout(mContext);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(mLayout);
        LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
        lp.width = mItemPartViewWidth;
        lp.height = mItemPartViewHeight;
        // The first tile is inset 14dp to line up with the title margin; later tiles are spaced
        // 10dp apart.
        if (position != 0) {
            lp.leftMargin = DisplayUtils.dp2Px(10);
        } else {
            lp.leftMargin = DisplayUtils.dp2Px(14);
        }

        // The trailing 14dp margin goes on the tile whose position is the last index of
        // mHomeSetData.
        if (position == mHomeSetData.size() - 1) {
            lp.rightMargin = DisplayUtils.dp2Px(14);
        }

        // position % 5 keeps the index in 0–4, so the five backgrounds repeat in order and the
        // default branch of getItemBgId is not reached for non-negative positions.
        mLayout.setBackgroundResource(getItemBgId(position % 5));
        // 套题名称
        TextView mTvName = new TextView(mContext);
        mTvName.setText(learnModuleBean.getColumn_name());
        mTvName.setTextColor(Color.WHITE);
        mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvName.getPaint().setFakeBoldText(true);
        mTvName.setMaxLines(1);
        mTvName.setEllipsize(TextUtils.TruncateAt.END);
        mLayout.addView(mTvName);
        LayoutParams lp2 = (LayoutParams) mTvName.getLayoutParams();
        // The text width is the tile width less 12dp on each side, so a long name is cut with an
        // ellipsis inside the tile.
        lp2.width = mItemPartViewWidth - DisplayUtils.dp2Px(12) * 2;
        lp2.height = LayoutParams.WRAP_CONTENT;
        mTvName.setLayoutParams(lp2);
        // 个数进度
        TextView mTvComplete = new TextView(mContext);
        mTvComplete.setTextColor(Color.WHITE);
        mTvComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvComplete.setMaxLines(1);
        mTvComplete.setEllipsize(TextUtils.TruncateAt.END);
        mLayout.addView(mTvComplete);
        LayoutParams lp3 = (LayoutParams) mTvComplete.getLayoutParams();
        lp3.width = mItemPartViewWidth - DisplayUtils.dp2Px(12) * 2;
        lp3.height = LayoutParams.WRAP_CONTENT;
        lp3.topMargin = DisplayUtils.dp2Px(12);
        mTvComplete.setLayoutParams(lp3);
        // 斜杠后的总数使用较小字号
        String showText = learnModuleBean.getComplete() + "/" + learnModuleBean.getTotal_set_count();
        SpannableString spannableString = new SpannableString(showText);
        // Example: complete 3 and total 12 give "3/12"; startIndex is the length of "3/", which is
        // 2, so only "12" is set to 10dip (true means dip units) while "3/" keeps 16sp.
        int startIndex = (learnModuleBean.getComplete() + "/").length();
        spannableString.setSpan(new AbsoluteSizeSpan(10, true), startIndex, showText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvComplete.setText(spannableString);

        // 添加点击监听器
        mLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (null != mOnLsItemClickListener) {
                    mOnLsItemClickListener.onLsItemClick(learnModuleBean);
                }
            }
        });
    }

    private void addGrayLine() {
        View line = new View(mContext);
        line.setBackgroundColor(0xFFE6E6E6);
        this.addView(line);
        LayoutParams params = (LayoutParams) line.getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // One raw pixel, not a dp value, inset by the side paddings.
        params.height = 1;
        params.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        line.setLayoutParams(params);
    }


    /**
     * Maps 0–4 to five background images; any other value falls back to the first.
     */
    public int getItemBgId(int position) {
        int bgId;
        switch (position) {
            case 0:
                bgId = R.mipmap.ic_learn_module_special_item_1;
                break;
            case 1:
                bgId = R.mipmap.ic_learn_module_special_item_2;
                break;
            case 2:
                bgId = R.mipmap.ic_learn_module_special_item_3;
                break;
            case 3:
                bgId = R.mipmap.ic_learn_module_special_item_4;
                break;
            case 4:
                bgId = R.mipmap.ic_learn_module_special_item_5;
                break;
            default:
                bgId = R.mipmap.ic_learn_module_special_item_1;
                break;
        }
        return bgId;
    }

    /**
     * 单项item点击事件回调
     */
    public interface OnLsItemClickListener {
        void onLsItemClick(LearnModuleBean learnModuleBean);

        void onLsMoreClick(ArrayList<LearnModuleBean> learnModuleBeans);
    }

    /**
     * Can be set before or after setModuleData; null stops forwarding of tile and 更多 taps.
     */
    public void setOnLsItemClickListener(OnLsItemClickListener onLsItemClickListener) {
        this.mOnLsItemClickListener = onLsItemClickListener;
    }
}
