/*
 * Builds a vertical list of dialogue rows from DialoguePaperItemBean data, with a title TextView
 * as child 0 and one inflated item_dialogue row per bean after it. setDialogueText rebuilds the
 * rows, measures their heights after layout and clears the highlight. setHightText recolors the
 * rows and, when forced or when the view is idle, calls scrollToIndex, which uses the measured
 * heights to centre the chosen row. Touch events and a Handler polling loop keep a status field,
 * so automatic scrolling waits while the user touches or flings and for two seconds after
 * scrolling stops. onScrollChanged shows or hides optional gradient views at the top and bottom
 * edges.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.DialogueHolder;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：对话的滚动
 */
public class TextDialogueScorllView extends ScrollView {

    /**
     * Values stored in mCurrStatu. Only ON_IDAL lets a non-forced setHightText call scroll.
     */
    public static int SCROLLVIEW_ON_IDAL = 1;
    public static int SCROLLVIEW_ON_MOVE = 3;
    public static int SCROLLVIEW_ON_DOWN = 4;
    public static int SCROLLVIEW_ON_FLING = 5;

    private Context mContext;

    private LinearLayout mLlItemList;

    private List<DialoguePaperItemBean> mData;

    /**
     * Scroll offset sampled at touch down, at lift-off and by each fling poll. An unchanged sample
     * means the scroll has stopped moving.
     */
    private int mLastScroller;

    private int mCurrStatu;
    private TextView mTvTitle;
    /**
     * 滚动高度数组
     */
    private int[] mHeights;
    /**
     * Running total of row heights, added in initView's posted pass. scrollToIndex uses it as the
     * upper clamp.
     */
    private int mMaxHeight;
    /**
     * Handler message codes: FLING polls the scroll offset, and IDAl puts the status back to idle.
     */
    private final int SCROLLVIEW_FLING_WHAT = 6;
    private final int SCROLLVIEW_IDAl_WHAT = 7;
    private Handler mHandler;

    public TextDialogueScorllView(Context context) {
        this(context, null);
    }

    public TextDialogueScorllView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextDialogueScorllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initVar();
    }

    private void initVar() {
        mCurrStatu = SCROLLVIEW_ON_IDAL;
        // Overriding dispatchMessage sends every message, delayed ones included, to dispatchMsg.
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
    }

    /**
     * A null list becomes an empty one, so initView builds only the title. Earlier rows are
     * discarded because initView removes all views.
     */
    public void setDialogueText(List<DialoguePaperItemBean> dialoguePassageData) {
        this.mData = dialoguePassageData;
        if (mData == null) {
            this.mData = new ArrayList<>();
        }
        initView();
    }


    /**
     * Child 0 is the title, so the row for bean i is child i + 1. The height pass, setHightText
     * and setColorText all rely on this offset.
     */
    public void initView() {
        removeAllViews();
        mLlItemList = new LinearLayout(mContext);
        mLlItemList.setOrientation(LinearLayout.VERTICAL);
        mLlItemList.setBackgroundColor(Color.TRANSPARENT);
        addView(mLlItemList, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mTvTitle = new TextView(mContext);
        mTvTitle.setTextSize(14f);
        mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1));
        mLlItemList.addView(mTvTitle, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        //角色list
        List<String> roleData = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            DialoguePaperItemBean dialoguePaperItemBean = mData.get(i);
            // setHightText and setColorText later read this row's tag as a DialogueHolder and skip
            // rows that have none.
            View childView = View.inflate(mContext, R.layout.item_dialogue, null);
            DialogueHolder dialogueHolder = new DialogueHolder(childView);
            // With an empty role, the icon shows the row's position (for example "0" for the first
            // bean) and the role label is hidden. Otherwise the icon shows the role's first
            // character (for example "H" for "Host") and the label shows the full role.
            if (StringUtils.strEmpty(dialoguePaperItemBean.getmRole())) {
                dialogueHolder.mIvRoleIcon.setText(i + "");
                dialogueHolder.mTvRoleText.setVisibility(View.GONE);
            } else {
                dialogueHolder.mIvRoleIcon.setText(dialoguePaperItemBean.getmRole().substring(0, 1) + "");
                dialogueHolder.mTvRoleText.setText(dialoguePaperItemBean.getmRole() + "");
                dialogueHolder.mTvRoleText.setVisibility(View.VISIBLE);
            }
            dialogueHolder.mTvSententce.setText(dialoguePaperItemBean.getmTextContent());
            //设置当前距离开始的角色索引
            if (!roleData.contains(dialoguePaperItemBean.getmRole())) {
                roleData.add(dialoguePaperItemBean.getmRole());
            }
            dialoguePaperItemBean.setmRoleIndex(roleData.indexOf(dialoguePaperItemBean.getmRole()));
            dialogueHolder.mRootView.setPadding(0, 0, 0, UIUtils.dip2px(30));
            mLlItemList.addView(childView);
        }
        // Heights are unknown until layout, so they are read in a posted runnable. A scrollToIndex
        // call before it runs adds up zeros.
        mHeights = new int[mData.size()];
        post(new Runnable() {
            @Override
            public void run() {
                // Starts at 1 to skip the title, so mHeights[i - 1] lines up with mData index i -
                // 1.
                for (int i = 1; i < mLlItemList.getChildCount(); i++) {
                    View child = mLlItemList.getChildAt(i);
                    mHeights[i - 1] = child.getHeight();
                    mMaxHeight += child.getHeight();
                }
            }
        });
        // -1 matches no row (item + 1 is 0, and rows start at child 1), so every row is dimmed
        // and, if idle, the view scrolls to the top.
        setHightText(-1);
    }

    /**
     * Padding, background and margins are applied only for a non-empty title. Otherwise the title
     * view stays empty.
     */
    public void setTitle(String title) {
        if (!StringUtils.strEmpty(title)) {
            mTvTitle.setPadding(DisplayUtils.dp2Px(16), DisplayUtils.dp2Px(12), DisplayUtils.dp2Px(16),
                    DisplayUtils.dp2Px(12));
            mTvTitle.setBackgroundResource(R.drawable.shape_solid_f5fdf8_2dp);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvTitle
                    .getLayoutParams();

            layoutParams.topMargin = DisplayUtils.dp2Px(12);
            layoutParams.bottomMargin = DisplayUtils.dp2Px(12);
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置高亮位置
     */
    public void setHightText(int item) {
        setHightText(item, false);
    }

    /**
     * 设置高亮位置
     */
    public void setHightText(int item, boolean immediately) {
        // With no rows or no data, nothing is recolored and nothing scrolls.
        if (mLlItemList != null && mData != null && mData.size() > 0) {
            for (int i = 1; i < mLlItemList.getChildCount(); i++) {
                View child = mLlItemList.getChildAt(i);
                if (child != null) {
                    DialogueHolder dialogueHolder = (DialogueHolder) child.getTag();
                    if (dialogueHolder != null) {
                        DialoguePaperItemBean dialoguePaperItemBean = mData.get(i - 1);
                        // The icon background comes from EtsUtils, given this bean's role index,
                        // the highlighted child position and this row's child position.
                        int resByRoleIndex = EtsUtils.getRoleResByRoleIndex(dialoguePaperItemBean
                                .getmRoleIndex(), item + 1, i);
                        dialogueHolder.mIvRoleIcon.setBackgroundResource(resByRoleIndex);
                        // item + 1 turns a data index into a child index: item 2 highlights child
                        // 3.
                        if (i == item + 1) {
                            dialogueHolder.mTvSententce.setTextColor(0xff3c3c3c);
                            dialogueHolder.mTvRoleText.setTextColor(0xff3c3c3c);
                        } else {
                            dialogueHolder.mTvRoleText.setTextColor(0xffbbbbbb);
                            dialogueHolder.mTvSententce.setTextColor(0xffbbbbbb);
                        }
                    }
                }
            }
            // A non-forced call scrolls only when idle, so a touch, drag or fling in progress is
            // not taken over.
            if (immediately || mCurrStatu == SCROLLVIEW_ON_IDAL) {
                scrollToIndex(item);
            }
        }
    }

    /**
     * 设置颜色
     */
    public void setColorText(int item, final String text) {
        // Uses the same +1 child offset. The HTML is set in a Runnable posted to the sentence
        // view, so it runs after work already queued there.
        if (mLlItemList != null) {
            View child = mLlItemList.getChildAt(item + 1);
            if (child != null) {
                final DialogueHolder dialogueHolder = (DialogueHolder) child.getTag();
                if (dialogueHolder != null) {
                    dialogueHolder.mTvSententce.post(new Runnable() {
                        @Override
                        public void run() {
                            dialogueHolder.mTvSententce.setHtml(text);
                        }
                    });
                }
            }
        }
    }

    public void scrollToIndex(int item) {
        if (item >= 0 && mData != null && item < mData.size()) {
            // Starts at minus half the viewport plus the title height, then adds the heights of
            // the earlier rows, so the row's top lands mid-view. Example: viewport 800, title 40,
            // rows 100 and 120, item 2 gives -400 + 40 + 220 = -140, which the check below clamps
            // to 0.
            int top = -getHeight() / 2 + mTvTitle.getHeight();
            for (int i = 0; i < item; i++) {
                top += mHeights[i];
            }
            if (top > 0 && top < mMaxHeight) {
                smoothScrollTo(0, top);
            } else if (top <= 0) {
                smoothScrollTo(0, 0);
            } else {
                smoothScrollTo(0, mMaxHeight);
            }
        } else {
            // A negative or out-of-range index returns to the top.
            smoothScrollTo(0, 0);
        }
    }

    /**
     * Polls every 5 ms after lift-off. While the offset keeps changing the status is FLING. Once
     * two samples match, polling stops and the status becomes idle 2000 ms later.
     */
    public void dispatchMsg(Message msg) {
        switch (msg.what) {
            case SCROLLVIEW_FLING_WHAT:
                if (getScrollY() == mLastScroller) {
                    mHandler.removeMessages(SCROLLVIEW_FLING_WHAT);
                    mHandler.sendEmptyMessageDelayed(SCROLLVIEW_IDAl_WHAT, 2000);
                } else {
                    mCurrStatu = SCROLLVIEW_ON_FLING;
                    mLastScroller = getScrollY();
                    mHandler.sendEmptyMessageDelayed(SCROLLVIEW_FLING_WHAT, 5);
                }
                break;
            case SCROLLVIEW_IDAl_WHAT:
                mCurrStatu = SCROLLVIEW_ON_IDAL;
                break;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At offset 0 only the bottom gradient shows. When the last child's bottom meets the
        // viewport bottom only the top gradient shows. Otherwise both show.
        if (getChildCount() > 0) {
            View view = getChildAt(getChildCount() - 1);
            if (getScrollY() == 0) {
                showTopAndBottom(false, true);
            } else if (view.getBottom() == getHeight() + getScrollY()) {
                showTopAndBottom(true, false);
            } else {
                showTopAndBottom(true, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrStatu = SCROLLVIEW_ON_DOWN;
                mLastScroller = getScrollY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastScroller = getScrollY();
                // Starting the poll at lift-off is what finds the end of a fling. Without it the
                // status would never return to idle.
                mHandler.sendEmptyMessageDelayed(SCROLLVIEW_FLING_WHAT, 5);
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrStatu = SCROLLVIEW_ON_MOVE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private View mGradientTop;
    private View mGradientBottom;

    /**
     * Either view may be null. showTopAndBottom skips null views.
     */
    public void setGradientView(View gradientTop, View gradientBottom) {
        this.mGradientTop = gradientTop;
        this.mGradientBottom = gradientBottom;
    }

    /**
     * INVISIBLE hides a gradient but keeps its layout space.
     */
    public void showTopAndBottom(boolean top, boolean bottom) {
        if (mGradientTop != null) {
            if (top) {
                mGradientTop.setVisibility(View.VISIBLE);
            } else {
                mGradientTop.setVisibility(View.INVISIBLE);
            }
        }
        if (mGradientBottom != null) {
            if (bottom) {
                mGradientBottom.setVisibility(View.VISIBLE);
            } else {
                mGradientBottom.setVisibility(View.INVISIBLE);
            }
        }
    }

}
