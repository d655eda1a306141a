/*
 * Shows an essay as one HtmlTextView under a title, joining the sentence texts of
 * DialoguePaperItemBean items wrapped in TextEssayBean. refreshText records where each sentence
 * starts and ends in the joined text. A global-layout listener then turns those offsets into line
 * top and bottom pixels through the text Layout. setHightText rebuilds the whole text as HTML with
 * a color for each sentence, then scrollToIndex animates a scroll that brings the current
 * sentence's line near the vertical middle. Touch handling and a Handler poll block automatic
 * scrolls during a drag and for two seconds after it settles, and scrollToIndex allows at most one
 * scroll every two seconds.
 */
package com.zaltator.secondary.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.TextEssayBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：短文的滚动
 */
public class TextEssayScrollView extends ScrollView {

    /**
     * Message code for the 100 ms poll that checks whether a drag-started scroll has stopped.
     */
    private static final int SCORLL_MOVING = 273;
    private HtmlTextView mTv;
    /**
     * Index of the last highlight. A non-forced setHightText scrolls only when the index differs
     * from this.
     */
    private int mIndex = 0;
    private String mContent = "";
    /**
     * Half the view height, refreshed on every global layout. scrollToIndex subtracts it to centre
     * a line.
     */
    private int mHalfHeight;
    private List<TextEssayBean> mData;
    private int mScrollViewHeight;
    private int lastY = 0;
    /**
     * True from the first ACTION_MOVE until the poll sees a stable offset. scrollToIndex does
     * nothing while it is set.
     */
    private boolean isTouchMoving;
    /**
     * When false, onTouchEvent consumes every touch without scrolling.
     */
    private boolean isScrollEnable = true;
    /**
     * Time of the last automatic scroll or of a drag settling. scrollToIndex ignores calls made
     * within 2000 ms of it.
     */
    private long mStopScrollTime = 0;

    private TextView mTvTitle;

    private Context mContext;

    public TextEssayScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initVar(attrs);
    }

    public TextEssayScrollView(Context context) {
        this(context, null);
    }


    public TextEssayScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initVar(AttributeSet attrs) {
        // Styled values are read by position in the styleable array, with the given defaults when
        // an attribute is absent. The array is recycled afterwards.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.TextEssayScrollView);
        float mTextSize = typedArray.getDimension(3, 18);
        float mTitleTextSize = typedArray.getDimension(4, 22);
        int mTextDefaultColor = typedArray.getColor(0, 0xffbbbbbb);
        float mTextLineSpacingExtra = typedArray.getColor(2, 24);
        typedArray.recycle();

        // The ScrollView holds a single vertical LinearLayout, with the title first and the essay
        // text second.
        removeAllViews();
        LinearLayout mLinearLayout = new LinearLayout(mContext);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mTvTitle = new TextView(mContext);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1));
        mTvTitle.setLineSpacing(mTextLineSpacingExtra, 1f);
        mTvTitle.setMinHeight(DisplayUtils.dp2Px(30));

        mTv = new HtmlTextView(mContext);
        mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTv.setTextColor(mTextDefaultColor);
        mTv.setLineSpacing(mTextLineSpacingExtra, 1f);
        mLinearLayout.addView(mTvTitle, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLinearLayout.addView(mTv, new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The height is 0 before layout, so it is captured on every global layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScrollViewHeight = getHeight();
                mHalfHeight = mScrollViewHeight / 2;
            }
        });
        // The text view's layout changes with each setText or setHtml, so sentence positions are
        // measured again after each one.
        mTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                measureTextPoint();
            }
        });
        isScrollEnable = true;
        // Starting the timer now means scrollToIndex ignores calls made in the first two seconds.
        mStopScrollTime = System.currentTimeMillis();
    }

    /**
     * For each sentence, finds the line holding the character one past its start and stores that
     * line's top and bottom, measured in the text view's own pixels. An exception stops measuring
     * the remaining sentences.
     */
    public void measureTextPoint() {
        if (mData == null || mData.size() == 0) {
            return;
        }
        Layout mLayout = mTv.getLayout();
        if (mLayout == null) {
            return;
        }
        try {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                TextEssayBean textBean = mData.get(i);
                Rect mBound =  new Rect();
                // Example: a sentence starting at offset 40 looks up the line of offset 41. An
                // empty sentence (start 0) looks up offset 1.
                textBean.setmLine((mLayout.getLineForOffset(textBean.getmTextStartIndex() + 1)));
                mLayout.getLineBounds(textBean.getmLine(), mBound);
                textBean.setmTop(mBound.top);
                textBean.setmBottom(mBound.bottom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setTitle(String title){
        if (!StringUtils.strEmpty(title)){
            mTvTitle.setPadding(DisplayUtils.dp2Px(16),DisplayUtils.dp2Px(12),DisplayUtils.dp2Px(16),
                    DisplayUtils.dp2Px(12));
            mTvTitle.setBackgroundResource(R.drawable.shape_solid_f5fdf8_2dp);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mTvTitle.getLayoutParams();

            layoutParams.topMargin = DisplayUtils.dp2Px(12);
            layoutParams.bottomMargin = DisplayUtils.dp2Px(12);
            mTvTitle.setText(title);
        }
    }

    /**
     * 设置短文贴文
     */
    public void setEasayText(List<DialoguePaperItemBean> txt) {
        // Replaces any earlier sentences. Null items are skipped, and a null list leaves the text
        // empty.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.clear();
        if (txt != null) {
            for (DialoguePaperItemBean dialoguePaperItemBean : txt) {
                if (dialoguePaperItemBean != null) {
                    mData.add(new TextEssayBean(dialoguePaperItemBean));
                }
            }
        }
        refreshText();
    }

    /**
     * 拼接文本并记录每句的起止索引
     */
    public void refreshText() {
        // Resetting to 0 means a later non-forced setHightText(0) will not scroll.
        mIndex = 0;
        StringBuffer txtTemp = new StringBuffer("");
        if (mData == null || mData.size() == 0) {
            mTv.setText("");
        } else {
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                TextEssayBean textBean = mData.get(i);
                String mText = textBean.getDialoguePaperItemBean().getmTextContent();

                // Empty sentences get start 0 and end -1. scrollToIndex uses the negative end to
                // skip them.
                if (TextUtils.isEmpty(mText)) {
                    textBean.setmTextStartIndex(0);
                    textBean.setmTextEndIndex(-1);
                } else {
                    // End offsets are inclusive. Example: "Hi." then "Yes." gives 0 to 2 and 3 to
                    // 6.
                    int start = txtTemp.length();
                    txtTemp.append(mText);
                    int end = txtTemp.length() - 1;
                    textBean.setmTextStartIndex(start);
                    textBean.setmTextEndIndex(end);
                }
            }
            // mContent keeps the plain joined text, and setHightText returns early while it is
            // empty.
            mContent = txtTemp.toString();
            mTv.setText(mContent);
        }
    }

    /**
     * 设置高亮位置
     */
    public void setHightText(int index) {
        setHightText(index, false);
    }

    /**
     * 设置高亮位置
     *
     * @param index    文本中索引顺序
     * @param scrForce true 强制滚动
     */
    public void setHightText(int index, boolean scrForce) {
        // An index past the end is ignored. A negative index dims every sentence and animates back
        // to the top.
        if (TextUtils.isEmpty(mContent)) {
            return;
        }
        if (mData == null || index >= mData.size()) {
            return;
        }
        //根据index刷新带色彩的文本内容
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mData.size(); i++) {
            stringBuffer.append(getColorText(i, index));
        }
        // The whole text is replaced by HTML on each call, which triggers a new layout and
        // measureTextPoint.
        mTv.setHtml(stringBuffer.toString());
        if (index < 0) {
            mIndex = index;
            startScorllAnimator(getScrollY(), 0);
        } else {
            // Forcing skips only the unchanged-index check. scrollToIndex still applies its drag
            // and two-second checks.
            if (scrForce) {//强制滚动
                mIndex = index;
                scrollToIndex(index);
            } else {
                if (mIndex != index) {
                    mIndex = index;
                    scrollToIndex(index);
                }
            }
        }
    }

    /**
     * Builds the HTML for sentence index, given the current position. A plain sentence is dimmed
     * unless it is the current one. A sentence with color content uses its alternate-color version
     * before the current one, its own content when current, and the dimmed color after. An
     * out-of-range index gives "".
     */
    public String getColorText(int index, int position) {
        String colorText = "";
        if (index < mData.size()) {
            TextEssayBean textEssayBean = mData.get(index);
            String colorTextContent = textEssayBean.getmTextColorContent();
            String textContent = textEssayBean.getDialoguePaperItemBean().getmTextContent();
            if (TextUtils.isEmpty(colorTextContent)) {
                if (index < position) {//前面的文字为灰色
                    colorText = "<span style='color:#bbbbbb'>" + textContent + "</span>";
                } else if (index == position) {//当前读的句子为黑色,其余为灰色
                    colorText = "<span style='color:#3c3c3c'>" + textContent + "</span>";
                } else {
                    colorText = "<span style='color:#bbbbbb'>" + textContent + "</span>";
                }
            } else {
                if (index < position) {//前面的文字为红绿灯颜色
                    colorText = textEssayBean.getmTextAlphaColorContent();
                } else if (index == position) {//当前读的句子为本身颜色
                    colorText = colorTextContent;
                } else {
                    colorText = "<span style='color:#bbbbbb'>" + textContent + "</span>";
                }
            }
            // Runs of four spaces become four non-breaking spaces and newlines become <br>, so
            // HTML rendering keeps the spacing and line breaks.
            colorText = colorText.replaceAll("    ", "&nbsp;&nbsp;&nbsp;&nbsp;").replaceAll
                    ("\n", "<br>");
        }
        return colorText;
    }

    /**
     * 清空所有颜色数据
     */
    public void clearAllColorText() {
        // Only clears the stored markup. The display changes on the next setHightText.
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setmTextColorContent("");
            }
        }
    }

    /**
     * 添加颜色
     */
    public void setColorText(int index, String txt) {
        if (mData == null || index >= mData.size()) {
            return;
        }
        // The alternate-color copy is stored only for non-empty markup. The sentence is then
        // highlighted without forcing a scroll.
        if (!TextUtils.isEmpty(txt)) {
            mData.get(index).setmTextAlphaColorContent(getAlphaColorContent(txt));
        }
        mData.get(index).setmTextColorContent(txt);
        setHightText(index);
    }

    /**
     * Swaps each of the three listed color codes for its paired code and leaves the rest of the
     * markup unchanged.
     */
    public String getAlphaColorContent(String txt) {
        return TextUtils.isEmpty(txt) ? "" :
                txt.replaceAll("color:#FF6268", "color:#FFC0C3")
                        .replaceAll("color:#FEA600", "color:#FFDB99")
                        .replaceAll("color:#43CB75", "color:#B4EAC8");
    }

    /**
     * 滚动到指定位置
     */
    public void scrollToIndex(int index) {
        // Skipped while a drag is active, when there is no text, or when the index is past the
        // end.
        if (!isTouchMoving && !TextUtils.isEmpty(mContent) && mData != null && index < mData.size()) {
            long cur = System.currentTimeMillis();
            if (cur - mStopScrollTime < 2000) {
                return;
            }
            mStopScrollTime = cur;
            TextEssayBean textBean = mData.get(index);
            if (textBean.getmTextEndIndex() >= 0) {
                int start = getScrollY();
                // Target is the line top plus the title height minus half the view height, floored
                // at 0. Example: top 900, title 60, height 1000 gives 460. Top 300 gives 360 -
                // 500, which becomes 0.
                int end = textBean.getmTop() + mTvTitle.getHeight();
                if (end > mHalfHeight) {
                    end = end - mHalfHeight;
                } else {
                    end = 0;
                }
                startScorllAnimator(start, end);
            }
        }
    }

    ValueAnimator valueAnimator;

    /**
     * Cancels any running animation so only one drives the scroll. Over 500 ms, each frame calls
     * smoothScrollTo with the interpolated offset.
     */
    public void startScorllAnimator(int statr, int end) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofInt(statr, end);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                smoothScrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // At offset 0 only the bottom gradient shows. When the child's bottom meets the viewport
        // bottom only the top gradient shows. Otherwise both show.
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
        if (!isScrollEnable) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                lastY = getScrollY();
                if (isTouchMoving) {
                    // Polling starts only when a drag took place, so a plain tap leaves
                    // mStopScrollTime unchanged.
                    mHandler.sendEmptyMessageDelayed(SCORLL_MOVING, 100);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouchMoving) {
                    isTouchMoving = true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            mHandler.removeMessages(SCORLL_MOVING);
            int what = msg.what;
            switch (what) {
                case SCORLL_MOVING:
                    if (lastY == getScrollY()) {
                        isTouchMoving = false;
                        mStopScrollTime = System.currentTimeMillis();
                    } else {
                        mHandler.sendEmptyMessageDelayed(SCORLL_MOVING, 100);
                        lastY = getScrollY();
                    }
                    break;
            }
        }
    };

    private View mGradientTop;
    private View mGradientBottom;

    /**
     * Either view may be null. showTopAndBottom skips null views.
     */
    public void setGradientView(View gradientTop, View gradientBottom){
        this.mGradientTop = gradientTop;
        this.mGradientBottom = gradientBottom;
    }
    /**
     * INVISIBLE hides a gradient but keeps its layout space.
     */
    public void showTopAndBottom(boolean top, boolean bottom ){
        if(mGradientTop != null){
            if (top) {
                mGradientTop.setVisibility(View.VISIBLE);
            }else {
                mGradientTop.setVisibility(View.INVISIBLE);
            }
        }
        if(mGradientBottom != null){
            if (bottom) {
                mGradientBottom.setVisibility(View.VISIBLE);
            }else {
                mGradientBottom.setVisibility(View.INVISIBLE);
            }
        }
    }

}
