/*
 * Builds a vertical white card from a list of LearnModuleBean entries: a tinted spacer strip and a
 * bold title row taken from the first entry, then, for each entry, a 1px divider followed by a
 * clickable row with the column name on the left and a "完成 complete/total" counter with an arrow
 * on the right. init clears and rebuilds every child from mHomeSetData, and setModuleData replaces
 * the list and calls init again, so views never pile up. onMeasure keeps the width measured by
 * LinearLayout but sets the height from fixed row sizes times the entry count, or collapses to
 * zero with no entries. Row taps go to whatever OnRwItemClickListener is set when the tap happens.
 */
package com.zaltator.secondary.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;

public class LearnHsModuleView extends LinearLayout {

    private Context mContext;
    /**
     * Pixel sizes filled in by init from dp values; onMeasure reads them, so init must run before
     * the first measure pass, which the constructors ensure.
     */
    private int mTopPartViewHeight;
    private int mItemPartViewHeight;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mTransparentHeight;
    /**
     * Entries to draw, held by reference; after init it is never null, at worst an empty list.
     */
    private ArrayList<LearnModuleBean> mHomeSetData;

    /**
     * 回调监听事件
     */
    private OnRwItemClickListener mRwItemClickListener;

    public LearnHsModuleView(Context context) {
        this(context,null);
    }

    public LearnHsModuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LearnHsModuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Builds the empty layout at once so the size fields are set before any measure pass.
        init();
    }

    public void setModuleData(ArrayList<LearnModuleBean> homeSetData) {
        mHomeSetData = homeSetData;
        // Rebuilds all children for the new list; a null argument becomes an empty list in init,
        // which makes the card measure to zero.
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An empty list collapses the card to 0×0 even though the superclass has already measured
        // the children.
        if (mHomeSetData == null || mHomeSetData.size() == 0 ) {
            setMeasuredDimension(0,0);
        } else {
            // Example: three entries give the pixel values of 54dp title + 3×58dp rows + 10dp
            // spacer.
            int threeSetAndTabHeight = mTopPartViewHeight + mHomeSetData.size() * mItemPartViewHeight +
                    mTransparentHeight;
            // The width measured by the superclass is kept; only the height is replaced.
            setMeasuredDimension(getMeasuredWidth(), threeSetAndTabHeight);
        }
    }

    public void init() {
        // 先清空所有子view，避免重复添加
        removeAllViews();

        // 设置各个View的大小
        mTopPartViewHeight = DisplayUtils.dp2Px(54);
        mItemPartViewHeight = DisplayUtils.dp2Px(58);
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
        addTopView(mHomeSetData);

        int size = mHomeSetData.size();
        // The order of addView calls is the vertical order, so each row sits directly under its
        // own divider.
        for (int i = 0; i < size; i++) {
            addGrayLine();
            addItemView(mHomeSetData, i);
        }
    }

    private void addTopView(ArrayList<LearnModuleBean> homeSetData) {
        // Returning for an empty list keeps element 0 from being read when it does not exist.
        if (homeSetData == null || homeSetData.size() == 0) {
            return;
        }
        // 绘制透明区域
        View mTransparentView = new View(mContext);
        // The view is added before its params are read: addView without params attaches
        // LinearLayout's default LayoutParams, which the cast relies on; read earlier they would
        // be null.
        this.addView(mTransparentView);
        mTransparentView.setBackgroundColor(0xFFF3F6FA);
        LayoutParams tLp = (LayoutParams) mTransparentView
                .getLayoutParams();
        tLp.width = LayoutParams.MATCH_PARENT;
        tLp.height = mTransparentHeight;
        mTransparentView.setLayoutParams(tLp);
        // 绘制标题头
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        this.addView(mLinearLayout);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // 设置内边距和高度
        LayoutParams lp = (LayoutParams) mLinearLayout
                .getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = mTopPartViewHeight;
        lp.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        mLinearLayout.setLayoutParams(lp);
        // 添加标题TV
        TextView textView = new TextView(mContext);
        mLinearLayout.addView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(0xFF3C3C3C);
        textView.setText(homeSetData.get(0).getModule_name());
        // getmIconId must be a valid drawable resource id; setCompoundDrawables draws with the
        // bounds as given, so they are set here to a 16dp square.
        Drawable leftDraw = ContextCompat.getDrawable(mContext, homeSetData.get(0).getmIconId());
        if (leftDraw != null) {
            leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(16));
        }
        textView.setCompoundDrawables(leftDraw, null, null, null);
        textView.setCompoundDrawablePadding(UIUtils.dip2px(5));
    }

    /**
     * Expects position to be a valid index into homeSetData; init calls it once per index, right
     * after adding that row's divider.
     */
    public void addItemView(ArrayList<LearnModuleBean> homeSetData, int position) {
        if (homeSetData == null || homeSetData.size() == 0) {
            return;
        }

        LearnModuleBean learnModuleBean = homeSetData.get(position);

        final RelativeLayout mLayout = new RelativeLayout(mContext);
        mLayout.setBackgroundResource(R.drawable.shape_white_press_gray);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(mLayout);
        LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = mItemPartViewHeight;
        mLayout.setLayoutParams(lp);
        // 完成数
        TextView tvComplete = new TextView(mContext);
        // For complete 3 and total 12 the label reads "完成  3/12".
        String tip = "完成  " + learnModuleBean.getComplete() + "/" + learnModuleBean.getTotal_set_count();
        tvComplete.setText(tip);
        tvComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvComplete.setTextColor(0xFF979797);
        mLayout.addView(tvComplete);
        RelativeLayout.LayoutParams tvCompleteLp = (RelativeLayout.LayoutParams) tvComplete.getLayoutParams();
        tvCompleteLp.width = LayoutParams.WRAP_CONTENT;
        tvCompleteLp.height = LayoutParams.WRAP_CONTENT;
        tvCompleteLp.rightMargin = mPaddingRight;
        // The counter is pinned to the right edge, while the title has no alignment rule and sits
        // at the left with its margin.
        tvCompleteLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvComplete.setLayoutParams(tvCompleteLp);

        Drawable rightDraw = ContextCompat.getDrawable(mContext, R.mipmap.ic_arrow_black_right);
        if (rightDraw != null) {
            rightDraw.setBounds(0, 0, DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(16));
        }
        tvComplete.setCompoundDrawables(null, null, rightDraw, null);
        tvComplete.setCompoundDrawablePadding(UIUtils.dip2px(10));

        tvComplete.measure(0, 0);
        // 套题名称
        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(learnModuleBean.getColumn_name());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTextColor(0xFF3C3C3C);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        mLayout.addView(tvTitle);
        RelativeLayout.LayoutParams tvTitleLp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        tvTitleLp.width = LayoutParams.WRAP_CONTENT;
        tvTitleLp.height = LayoutParams.WRAP_CONTENT;
        tvTitleLp.leftMargin = mPaddingLeft;
        tvTitle.setLayoutParams(tvTitleLp);

        // 添加点击监听器
        mLayout.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mRwItemClickListener != null) {
                    mRwItemClickListener.onRwItemClick(learnModuleBean);
                }
            }
        });
    }

    private void addGrayLine() {
        View line = new View(mContext);
        line.setBackgroundColor(0xFFE6E6E6);
        this.addView(line);
        LayoutParams params = (LayoutParams) line
                .getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        // One raw pixel, not a dp value, inset by the side paddings.
        params.height = 1;
        params.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        line.setLayoutParams(params);
    }

    /**
     * 单项item点击事件回调
     */
    public interface OnRwItemClickListener {
        void onRwItemClick(LearnModuleBean learnModuleBean);
    }

    /**
     * Can be called before or after setModuleData; passing null stops click forwarding.
     */
    public void setOnRwItemClickListener(OnRwItemClickListener mRwItemClickListener) {
        this.mRwItemClickListener = mRwItemClickListener;
    }
}
