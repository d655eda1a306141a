/*
 * A vertical picker wheel. mScrollY is the single scroll state: row p sits in the middle when
 * mScrollY equals p times the item height, and onDraw places every visible row relative to it.
 * Drags change mScrollY directly through scrollToY. On release a fling or a short settle runs on
 * the Scroller, computeScroll feeds its positions back through scrollToY, and onScrollFinished
 * snaps to the nearest row and reports a changed selection. The item height comes from the text
 * paint's font metrics, so setters that change the font recompute mScrollY for the current
 * selection.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical scrolling picker: the selected item sits in the middle row, between two dividers,
 * with offset rows shown above and below it. Dragging or flinging scrolls the items, the wheel
 * then settles on the nearest one and reports it through OnItemSelectListener.
 */
public class WheelView extends View {

    /**
     * Filled by setItems after clearing, so later structural changes to the caller's list are not
     * seen here.
     */
    private final List<WheelItem> mItems = new ArrayList<>();
    /**
     * Changed only by setItems and onScrollFinished; in cycle mode it is the row folded into
     * 0..count-1.
     */
    private int mSelectedIndex = 0;
    //滚动距离，单位px，0 表示第一项处于中间行
    private float mScrollY = 0;

    /**
     * Rows shown on each side of the selected one; the view measures 2*offset+1 rows tall.
     */
    private int mOffset = 1;
    private float mLineSpaceMultiplier = 2f;
    private int mTextPadding = -1;
    /**
     * Base size in px; onDraw may shrink the paint for a long item, but always sets it back to
     * this.
     */
    private float mTextSize;
    private int mTextColorNormal = Color.GRAY;
    private int mTextColorFocus = Color.BLACK;
    private boolean mCycleDisable = true;
    private boolean mUseWeight = false;
    private boolean mTextSizeAutoFit = true;
    private DividerConfig mDividerConfig = new DividerConfig();

    private final Paint mTextPaint;
    private final Paint mDividerPaint;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    private OnItemSelectListener mOnItemSelectListener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setTextSize(16);
    }

    /**
     * 设置数据，并选中 index 项；index 越界时选中第一项
     */
    public void setItems(List<? extends WheelItem> items, int index) {
        // Stops any running fling or settle so it cannot later overwrite the new scroll position.
        mScroller.forceFinished(true);
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // Also covers a null or empty list, where index and mScrollY both become 0.
        if (index < 0 || index >= mItems.size()) {
            index = 0;
        }
        mSelectedIndex = index;
        mScrollY = index * getItemHeight();
        requestLayout();
        invalidate();
        // Unlike a scroll, setting items reports the selection even when the index is unchanged;
        // nothing is reported for an empty list.
        if (!mItems.isEmpty() && mOnItemSelectListener != null) {
            mOnItemSelectListener.onSelected(mSelectedIndex);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    /**
     * 行高为字高乘以该倍数
     */
    public void setLineSpaceMultiplier(float multiplier) {
        // Values below 1 are raised to 1 so rows never overlap; mScrollY is recomputed because the
        // row height changed.
        mLineSpaceMultiplier = multiplier < 1f ? 1f : multiplier;
        mScrollY = mSelectedIndex * getItemHeight();
        requestLayout();
        invalidate();
    }

    /**
     * 文字左右留白，单位px；负数表示不留白
     */
    public void setTextPadding(int textPadding) {
        mTextPadding = textPadding;
        requestLayout();
        invalidate();
    }

    /**
     * @param size 字号，单位sp
     */
    public void setTextSize(float size) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mTextSize);
        // The row height follows the font metrics, so the scroll position is rebuilt to keep the
        // same item centred.
        mScrollY = mSelectedIndex * getItemHeight();
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        mScrollY = mSelectedIndex * getItemHeight();
        requestLayout();
        invalidate();
    }

    public void setTextColor(int colorNormal, int colorFocus) {
        mTextColorNormal = colorNormal;
        mTextColorFocus = colorFocus;
        invalidate();
    }

    /**
     * 选中项上下各显示的项数
     */
    public void setOffset(int offset) {
        mOffset = offset < 1 ? 1 : offset;
        requestLayout();
        invalidate();
    }

    /**
     * true 时到两端即停止，false 时首尾相接循环滚动
     */
    public void setCycleDisable(boolean cycleDisable) {
        mCycleDisable = cycleDisable;
        invalidate();
    }

    /**
     * true 时宽度取父布局给定的宽度（如 layout_weight 分配），不按文字宽度收缩
     */
    public void setUseWeight(boolean useWeight) {
        mUseWeight = useWeight;
        requestLayout();
    }

    /**
     * true 时过长的文字缩小字号以放下
     */
    public void setTextSizeAutoFit(boolean textSizeAutoFit) {
        mTextSizeAutoFit = textSizeAutoFit;
        invalidate();
    }

    public void setDividerConfig(DividerConfig config) {
        mDividerConfig = config == null ? new DividerConfig() : config;
        invalidate();
    }

    private float getItemHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // E.g. ascent -15 and descent 4 with multiplier 2 give a 38px row.
        return (fm.descent - fm.ascent) * mLineSpaceMultiplier;
    }

    private int getHorizontalTextPadding() {
        return mTextPadding < 0 ? 0 : mTextPadding;
    }

    private String getItemText(int index) {
        String name = mItems.get(index).getName();
        return name == null ? "" : name;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        // With weight or an exact spec the given width is used as is; otherwise the widest item
        // text plus both paddings, capped by an AT_MOST size.
        if (mUseWeight || widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            float textWidth = 0;
            for (int i = 0; i < mItems.size(); i++) {
                textWidth = Math.max(textWidth, mTextPaint.measureText(getItemText(i)));
            }
            width = (int) Math.ceil(textWidth) + 2 * getHorizontalTextPadding()
                    + getPaddingLeft() + getPaddingRight();
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // E.g. a 38px row with offset 1 gives ceil(38*3) = 114px plus padding.
        int height = (int) Math.ceil(getItemHeight() * (2 * mOffset + 1))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // top and bottom bound the middle row; the shadow and divider lines are drawn there before
        // the text.
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;

        DividerConfig config = mDividerConfig;
        if (config.shadowVisible) {
            mDividerPaint.setColor(config.shadowColor);
            mDividerPaint.setAlpha(config.shadowAlpha);
            canvas.drawRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom, mDividerPaint);
        }
        if (config.visible) {
            // Each end is inset by half the ratio of the width: 300px with 0.1 gives 15px, so the
            // line runs from 15 to 285.
            float inset = getWidth() * config.ratio / 2f;
            mDividerPaint.setColor(config.color);
            mDividerPaint.setAlpha(config.alpha);
            mDividerPaint.setStrokeWidth(config.thick);
            canvas.drawLine(inset, top, getWidth() - inset, top, mDividerPaint);
            canvas.drawLine(inset, bottom, getWidth() - inset, bottom, mDividerPaint);
        }

        int count = mItems.size();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * getHorizontalTextPadding();
        // first is the row at or just above the middle; one extra row beyond the offset on each
        // side covers rows partly visible while scrolling.
        int first = (int) Math.floor(mScrollY / itemHeight);
        for (int pos = first - mOffset - 1; pos <= first + mOffset + 1; pos++) {
            int index = pos;
            if (mCycleDisable) {
                if (pos < 0 || pos >= count) {
                    continue;
                }
            } else {
                // Folds any row into range: with 5 items, row -1 becomes 4 and row 7 becomes 2.
                index = ((pos % count) + count) % count;
            }
            float itemCenterY = centerY + pos * itemHeight - mScrollY;
            float distance = Math.abs(itemCenterY - centerY);
            // Rows more than half a row outside the offset band are skipped, which keeps text
            // within the 2*offset+1 rows the view measures for.
            if (distance > (mOffset + 0.5f) * itemHeight) {
                continue;
            }
            String text = getItemText(index);
            float textSize = mTextSize;
            if (mTextSizeAutoFit && availableWidth > 0) {
                // The base size is set first so every item is measured at the same size; a text
                // that is too wide is scaled in proportion, e.g. 300px of text at 48px in 200px
                // becomes 32px.
                mTextPaint.setTextSize(mTextSize);
                float textWidth = mTextPaint.measureText(text);
                if (textWidth > availableWidth) {
                    textSize = mTextSize * availableWidth / textWidth;
                }
            }
            mTextPaint.setTextSize(textSize);
            // Only the row whose centre is within half a row of the middle gets the focus colour.
            mTextPaint.setColor(distance < itemHeight / 2f ? mTextColorFocus : mTextColorNormal);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Centres the glyphs vertically on the row centre, using the metrics of the size just
            // set.
            float baseline = itemCenterY - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, centerX, baseline, mTextPaint);
        }
        // getItemHeight reads this paint, so leaving a shrunk size would change row heights and
        // measurement.
        mTextPaint.setTextSize(mTextSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownY = mLastY = event.getY();
                mDragging = false;
                if (getParent() != null) {
                    // Keeps a parent scroll container from taking the drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Movement within the touch slop counts as a tap, not a drag.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger up lowers y and raises mScrollY, which brings later items
                    // to the middle.
                    scrollToY(mScrollY + mLastY - y);
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Units of 1000 give pixels per second, capped at the system maximum fling
                    // speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // In cycle mode the bounds are half the int range, so the Scroller has
                        // room in both directions without overflowing.
                        int min = mCycleDisable ? 0 : Integer.MIN_VALUE / 2;
                        int max = mCycleDisable ? (int) ((mItems.size() - 1) * getItemHeight()) : Integer.MAX_VALUE / 2;
                        // The velocity is negated because a downward finger speed must lower
                        // mScrollY.
                        mScroller.fling(0, Math.round(mScrollY), 0, -velocity, 0, 0, min, max);
                        invalidate();
                    } else {
                        settle(Math.round(mScrollY / getItemHeight()));
                    }
                } else {
                    //点击上下的项，滚动到该项
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Rows from the middle to the tap: a tap 1.2 rows below gives 1, so the next
                    // item is settled into the middle.
                    int rows = Math.round((event.getY() - centerY) / getItemHeight());
                    settle(Math.round(mScrollY / getItemHeight()) + rows);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                settle(Math.round(mScrollY / getItemHeight()));
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void scrollToY(float y) {
        if (mCycleDisable) {
            float max = (mItems.size() - 1) * getItemHeight();
            // Without cycling, the position is held between the first and the last item.
            y = Math.max(0, Math.min(max, y));
        }
        mScrollY = y;
        invalidate();
    }

    /**
     * 平滑滚动到第 position 行（循环时可超出数据范围）
     */
    private void settle(int position) {
        if (mCycleDisable) {
            // Clamped only without cycling; in cycle mode the row may be any integer and is folded
            // when the scroll ends.
            position = Math.max(0, Math.min(mItems.size() - 1, position));
        }
        int target = Math.round(position * getItemHeight());
        int start = Math.round(mScrollY);
        mScroller.startScroll(0, start, 0, target - start, 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // With no items there is nothing to scroll, and onScrollFinished is never reached with a
        // zero count.
        if (mItems.isEmpty()) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            // Goes through scrollToY so fling positions are clamped the same way as drags.
            scrollToY(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                onScrollFinished();
            }
            invalidate();
        }
    }

    private void onScrollFinished() {
        float itemHeight = getItemHeight();
        int position = Math.round(mScrollY / itemHeight);
        // A fling can stop between rows; then one more settle is started, and this method runs
        // again when it ends.
        if (Math.abs(position * itemHeight - mScrollY) > 0.5f) {
            settle(position);
            return;
        }
        int count = mItems.size();
        // In cycle mode the row is folded into the item range, e.g. row 12 of 5 items is index 2.
        int index = mCycleDisable ? position : ((position % count) + count) % count;
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onSelected(index);
            }
        }
    }

    /**
     * 可显示在滚轮上的数据项
     */
    public interface WheelItem {
        String getName();
    }

    public interface OnItemSelectListener {
        /**
         * 滚动停止后选中项变化时回调
         *
         * @param index 选中项索引
         */
        void onSelected(int index);
    }

    /**
     * 选中行上下分隔线的样式
     */
    public static class DividerConfig {
        private boolean visible = true;
        private boolean shadowVisible = false;
        private int color = 0xFF83CDE6;
        /**
         * onDraw sets this after the colour, so it replaces the colour's own alpha.
         */
        private int alpha = 220;
        private int shadowColor = 0xFFBBBBBB;
        private int shadowAlpha = 100;
        //分隔线两端留空占总宽度的比例，0 为满宽
        private float ratio = 0.1f;
        private float thick = 2f;

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setShadowVisible(boolean shadowVisible) {
            this.shadowVisible = shadowVisible;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setThick(float thick) {
            this.thick = thick;
        }
    }
}
