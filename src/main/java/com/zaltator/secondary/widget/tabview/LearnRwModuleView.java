/*
 * Builds a white vertical list of modules in code. The list has a 10dp tinted spacer and a header
 * row taken from the first module. Each module then gets a gray divider and a 58dp clickable row.
 * The row shows the column name on the left and a completion count with an arrow on the right.
 * setModuleData stores the list and calls init, which removes and rebuilds every child. onMeasure
 * sizes the view from the fixed row heights and the item count. A tap on a row passes that row's
 * bean to the registered OnRwItemClickListener.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;

/**
 * Titled list of learning modules, one clickable row per module.
 */

public class LearnRwModuleView extends LinearLayout {

    private Context mContext;
    /**
     * Held by reference. A null value becomes an empty list in init, which then shows nothing.
     */
    private ArrayList<LearnModuleBean> mHomeSetData;
    private int mTopPartViewHeight;
    private int mItemPartViewHeight;
    private int mPaddingRight;
    private int mPaddingLeft;
    private int mTransparentHeight;
    private OnRwItemClickListener mRwItemClickListener;

    public LearnRwModuleView(Context context) {
        this(context, null);
    }

    public LearnRwModuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnRwModuleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Rebuilds all rows from the new list.
     */
    public void setModuleData(ArrayList<LearnModuleBean> mHomeSetData) {
        this.mHomeSetData = mHomeSetData;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured height comes from the fixed part heights, not the children. An empty list
        // gives a 0x0 size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHomeSetData == null || mHomeSetData.size() == 0) {
            setMeasuredDimension(0, 0);
        } else {
            // For 3 items: 54 + 3*58 + 10 = 238dp. The 1px dividers are not counted.
            int height = mTopPartViewHeight + (mHomeSetData.size() * mItemPartViewHeight) + mTransparentHeight;
            setMeasuredDimension(getMeasuredWidth(), height);
        }

    }

    /**
     * Sizes must be set before the add methods read them. removeAllViews first keeps repeated
     * calls from stacking rows.
     */
    public void init() {
        removeAllViews();
        mTopPartViewHeight = DisplayUtils.dp2Px(54);
        mItemPartViewHeight = DisplayUtils.dp2Px(58);
        mPaddingLeft = mPaddingRight = DisplayUtils.dp2Px(14);
        mTransparentHeight = DisplayUtils.dp2Px(10);

        if (mHomeSetData == null) {
            mHomeSetData = new ArrayList<>();
        }
        requestLayout();
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        addTopView(mHomeSetData);
        final int size = mHomeSetData.size();
        // Each row is preceded by its divider, so every row, including the first, has a line above
        // it.
        for (int i = 0; i < size; i++) {
            addGrayLine();
            addItemView(mHomeSetData, i);
        }
    }

    /**
     * The header shows the first module's name and icon, so that module also appears as a normal
     * row below. Nothing is added for an empty list.
     */
    private void addTopView(ArrayList<LearnModuleBean> homeSetData) {
        if (homeSetData == null || homeSetData.size() == 0) {
            return;
        }
        View mTransparentView = new View(mContext);
        addView(mTransparentView);
        mTransparentView.setBackgroundColor(0xfff3f6fa);
        // Params are cast after addView, when the parent has supplied LinearLayout params. The
        // same order is used for every child here.
        LinearLayout.LayoutParams tLp = (LayoutParams) mTransparentView.getLayoutParams();
        tLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tLp.height = mTransparentHeight;
        mTransparentView.setLayoutParams(tLp);

        LinearLayout mLinearLayout = new LinearLayout(mContext);
        addView(mLinearLayout);
        mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = (android.widget.LinearLayout.LayoutParams) mLinearLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = mTopPartViewHeight;
        lp.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        mLinearLayout.setLayoutParams(lp);


        TextView textView = new TextView(mContext);
        mLinearLayout.addView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(0xff3c3c3c);
        textView.setText(homeSetData.get(0).getModule_name());
        Drawable leftDraw = ContextCompat.getDrawable(mContext, homeSetData.get(0).getmIconId());
        // A null drawable is passed through, leaving the header without an icon.
        if (leftDraw != null) {
            leftDraw.setBounds(0, 0, DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(16));
        }
        textView.setCompoundDrawables(leftDraw, null, null, null);
        textView.setCompoundDrawablePadding(UIUtils.dip2px(5));

    }

    /**
     * position must be a valid index or get throws. The bean is captured final for the click
     * handler.
     */
    public void addItemView(final ArrayList<LearnModuleBean> homeSetData, int position) {
        if (homeSetData == null || homeSetData.size() == 0) {
            return;
        }
        final LearnModuleBean learnModuleBean = homeSetData.get(position);
        RelativeLayout mLayout = new RelativeLayout(mContext);
        mLayout.setBackgroundResource(R.drawable.shape_white_press_gray);
        mLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLayout);
        LayoutParams lp = (LayoutParams) mLayout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = mItemPartViewHeight;
        mLayout.setLayoutParams(lp);
        TextView tvComplete = new TextView(mContext);
        // Produces text like "完成  3/10" from the bean's complete and total counts.
        String tip = "完成" + "  " + learnModuleBean.getComplete() + "/" + learnModuleBean.getTotal_set_count();
        tvComplete.setText(tip);
        tvComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvComplete.setTextColor(0xff979797);
        mLayout.addView(tvComplete);
        RelativeLayout.LayoutParams tvCompleteLp = (RelativeLayout.LayoutParams) tvComplete.getLayoutParams();
        tvCompleteLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tvCompleteLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tvCompleteLp.rightMargin = mPaddingRight;
        // The count label is pinned to the right edge. The title has no rule and starts at the
        // left, and the layout's vertical centering applies to both.
        tvCompleteLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvComplete.setLayoutParams(tvCompleteLp);

        Drawable rightDraw = ContextCompat.getDrawable(mContext, R.mipmap.ic_arrow_black_right);
        if (rightDraw != null) {
            rightDraw.setBounds(0, 0, DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(16));
        }
        tvComplete.setCompoundDrawables(null, null, rightDraw, null);
        tvComplete.setCompoundDrawablePadding(UIUtils.dip2px(10));
        tvComplete.measure(0, 0);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(learnModuleBean.getColumn_name());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitle.setTextColor(0xff3c3c3c);
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        mLayout.addView(tvTitle);
        RelativeLayout.LayoutParams tvTitleLp = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
        tvTitleLp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tvTitleLp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        tvTitleLp.leftMargin = mPaddingLeft;
        tvTitle.setLayoutParams(tvTitleLp);

        // The click forwards the row's bean only when a listener is set.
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
        line.setBackgroundColor(0xffe6e6e6);
        addView(line);
        LayoutParams params = (LayoutParams) line.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The divider is 1 raw pixel, not dp, and inset by the same 14dp side margins as the
        // header.
        params.height = 1;
        params.setMargins(mPaddingLeft, 0, mPaddingRight, 0);
        line.setLayoutParams(params);
    }

    public void setOnRwItemClickListener(OnRwItemClickListener mRwItemClickListener) {
        this.mRwItemClickListener = mRwItemClickListener;
    }

    public interface OnRwItemClickListener {
        void onRwItemClick(LearnModuleBean learnModuleBean);
    }

}
