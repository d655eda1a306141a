/*
 * Plain rectangular horizontal progress bar. initVar reads the colors and border width from XML
 * attributes, and initData builds the paints from those fields. Callers set a max and a current
 * value, and onDraw fills the whole view with the background color, then paints a left-aligned
 * rectangle whose width is the current/max ratio. The same fields are written to and read back
 * from a Bundle so the bar survives state restoration.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltator.secondary.R;

/**
 * 直角---直线
 * 水平直线进度条
 */
public class LineProgressOnRect extends View {

    /**
     * Current value and maximum; getProg turns them into the fraction of the width that is filled.
     */
    protected float mCurrProgs;
    protected float mMaxProgres;
    protected Paint mProgPaint;
    protected float mBorderWidth;
    protected Paint mBorderPaint;
    protected int mProgColor;
    protected int mUnProgColor;
    protected int mBorderColor;

    public LineProgressOnRect(Context context) {
        this(context, null);
    }

    public LineProgressOnRect(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initVar must run before initData, because the paint setup reads mBorderWidth and
     * mBorderColor.
     */
    public LineProgressOnRect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化成员变量，同时从xml中获取数值
        initVar(context, attrs);

        initData();
    }

    /**
     * Can be run again: onRestoreInstanceState calls it to rebuild the paints from the restored
     * fields.
     */
    protected void initData() {
        // 设置进度条的画笔
        // flags设置为1表示打开抗锯齿
        mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The style to use for shapes. Setting the style to FILL will cause all geometries (e.g., rectangles, points, paths) drawn with this paint to be filled with the color specified by the paint.
        mProgPaint.setStyle(Paint.Style.FILL);

        // The border paint is created only for a positive width; with the -1 default, mBorderPaint
        // stays null.
        if (mBorderWidth > 0) {
            // 设置边框画笔
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
        }
    }

    /**
     * Only delegates; the drawing reads getWidth and getHeight directly on each pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Reads the styleable values by index, and the default given in each call applies when that
     * attribute is not set.
     */
    protected void initVar(Context context, AttributeSet attrs) {
        // 从主题中获取样式属性，用完后需调用 TypedArray.recycle()
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineProgressOnRect);

        mProgColor = typedArray.getColor(2, Color.RED);
        mUnProgColor = typedArray.getColor(3, Color.MAGENTA);

        // 如果borderWidth <= 0，则不创建边框画笔
        mBorderWidth = typedArray.getDimension(1, -1);
        mBorderColor = typedArray.getColor(0, 0xff7cfc00);

        // 回收资源
        typedArray.recycle();
    }

    /**
     * 设置最大值
     */
    public void setMaxProgress(float newMaxProg) {
        // Does not touch mCurrProgs or request a redraw, so the new max shows at the next draw.
        this.mMaxProgres = newMaxProg;
    }

    /**
     * 更新(当前)进度
     */
    public void updateProgress(float newCurrProg) {
        // 新进度值不能超过最大值
        if (newCurrProg > this.mMaxProgres) {
            // Values above the max are dropped and the previous value is kept; equal values pass.
            // With max 10, 10 is accepted and 10.5 is ignored, which is why initProgress sets the
            // max first.
            return;
        }
        // 更新进度
        this.mCurrProgs = newCurrProg;
        // 请求重绘
        postInvalidate();
    }

    /**
     * 初始化设置
     */
    public void initProgress(float maxProg, float currProg) {
        // 最大值
        setMaxProgress(maxProg);
        // （当前）进度值
        updateProgress(currProg);
    }

    /**
     * 根据current 和 max 值，求出进度
     */
    public float getProg() {
        // The ratio, for example 3 / 10 = 0.3; it is 0 when the max is 0 or negative, so there is
        // no division by zero.
        return mMaxProgres > 0 ? this.mCurrProgs / this.mMaxProgres : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 先绘制不进度的部分
        RectF unProgRect = new RectF();
        // The background rectangle covers the whole view before the progress rectangle is drawn
        // over it.
        mProgPaint.setColor(mUnProgColor);// 画笔颜色
        unProgRect.left = 0;
        unProgRect.top = 0;
        unProgRect.bottom = this.getHeight();
        unProgRect.right = this.getWidth();
        // Draw the specified rectangle using the specified paint. The rectangle will be filled or framed based on the Style in the paint.
        canvas.drawRect(unProgRect, mProgPaint);

        // 再绘制进度部分
        float progVal = getProg();
        mProgPaint.setColor(mProgColor);
        RectF progRect = new RectF();
        progRect.left = 0;
        progRect.top = 0;
        progRect.bottom = this.getHeight();
        // The fill width is the view width times the ratio: 400 px at 0.3 gives a right edge at
        // 120.
        progRect.right = this.getWidth() * progVal;

        canvas.drawRect(progRect, mProgPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state goes under "instanceState" next to the fields; the keys must match
        // those read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        // 保存View之前的状态
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // 保存自定义的变量
        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);
        bundle.putFloat("mBorderWidth", mBorderWidth);
        bundle.putInt("mBorderColor", mBorderColor);
        bundle.putFloat("mMaxProgres", mMaxProgres);
        bundle.putFloat("mCurrProgs", mCurrProgs);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not a Bundle did not come from this class's save, so it is passed to
        // the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgColor = bundle.getInt("mProgColor", Color.RED);
            mUnProgColor = bundle.getInt("mUnProgColor", Color.MAGENTA);
            mBorderWidth = bundle.getFloat("mBorderWidth", -1);
            mBorderColor = bundle.getInt("mBorderColor", 0xff7cfc00);
            // The fallback values match the defaults in initVar, and progress falls back to 0.
            mMaxProgres = bundle.getFloat("mMaxProgres", 0);
            mCurrProgs = bundle.getFloat("mCurrProgs", 0);

            // 之前创建的画笔使用的是之前的变量，更新成员变量之后要重新创建
            initData();

            // The parent gets its own nested state, not the whole Bundle.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
