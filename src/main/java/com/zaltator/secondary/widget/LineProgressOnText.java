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
import com.zaltator.secondary.utils.DisplayUtils;

/**
 * 水平直线进度条
 * 显示 3 / 10
 * 显示在矩形中心空间
 */
public class LineProgressOnText extends View {

    /**
     * Rounded bar with a centred "curr / max" label drawn over the fill.
     */
    protected float mCurrProgs;
    protected float mMaxProgres;
    protected Paint mProgPaint;
    protected float mTextSize;
    protected int mTextColor;
    protected Paint mTextPaint;
    protected float mBaseLine;// 进度文字的基线坐标
    protected float mBorderWidth;
    protected Paint mBorderPaint;
    protected int mProgColor;
    protected int mUnProgColor;
    protected int mBorderColor;
    /**
     * Checked in onDraw; subclasses switch it at run time to show or hide the live label.
     */
    protected boolean isHiddenTextProg;// 是否隐藏文字进度显示

    public LineProgressOnText(Context context) {
        this(context, null);
    }

    public LineProgressOnText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressOnText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化成员变量，同时从xml中获取数值
        initVar(context, attrs);
        // 初始化画笔
        initData();
    }

    protected void initData() {
        // 设置进度条的画笔
        // flags设置为1表示打开抗锯齿
        mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The style to use for shapes. Setting the style to FILL will cause all geometries (e.g., rectangles, points, paths) drawn with this paint to be filled with the color specified by the paint.
        mProgPaint.setStyle(Paint.Style.FILL);

        // 设置文字画笔
        // The Style specifies if the primitive being drawn is filled, stroked, or both
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);// 目前是填充矩形内部
        mTextPaint.setColor(mTextColor);
        // The text size for text blobs, in pixels.
        mTextPaint.setTextSize(mTextSize);

        // Width defaults to -1, so no border paint is made; onDraw checks the same condition
        // before using it.
        if (mBorderWidth > 0) {
            // 设置边框画笔
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void initVar(Context context, AttributeSet attrs) {
        // 从主题中获取样式属性，用完后需调用 TypedArray.recycle()
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineProgressOnText);

        // The indices are positional and must follow the attribute order in
        // R.styleable.LineProgressOnText.
        mProgColor = typedArray.getColor(3, Color.RED);
        mUnProgColor = typedArray.getColor(6, Color.MAGENTA);
        mTextColor = typedArray.getColor(4, 0xffff8c00);
        // Text size falls back to 18 dp converted to pixels.
        mTextSize = typedArray.getDimension(5, DisplayUtils.dp2Px(18));

        // 如果borderWidth <= 0，则不创建边框画笔，也不绘制进度条边框
        mBorderWidth = typedArray.getDimension(1, -1);
        mBorderColor = typedArray.getColor(0, 0xff7cfc00);
        isHiddenTextProg = typedArray.getBoolean(2, false);

        // 回收资源
        typedArray.recycle();
    }

    /**
     * 设置最大值
     */
    public void setMaxProgress(float newMaxProg) {
        this.mMaxProgres = newMaxProg;
    }

    /**
     * 更新(当前)进度
     */
    public void updateProgress(float newCurrProg) {
        // 新进度值不能超过最大值
        if (newCurrProg > this.mMaxProgres) {
            // Values above the max are ignored, so the max must be set before a larger progress
            // value.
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
        // Returns 0 when max <= 0, which guards the division in onDraw.
        return mMaxProgres > 0 ? this.mCurrProgs / this.mMaxProgres : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先绘制不进度的部分
        mProgPaint.setColor(mUnProgColor);
        // 1. 进度条进度(比例)
        float progVal = getProg();

        // 2. 绘制进度条
        // 半径
        float radius = this.getHeight() * 0.5f;
        float progRight = this.getWidth() * progVal;

        RectF roundRect = new RectF();
        // 这个是左上角和右下角的两个点的坐标
        if (progVal > 0) {
            // With fill, the background starts one bar-height before the fill's right end, so the
            // two overlap there. For example, height 20 and right 100 gives left 80; near the
            // start this is clamped at 0.
            roundRect.left = progRight - 2 * radius;
            // 针对于动画的开始，只有半个圆角
            if (roundRect.left < 0) {
                roundRect.left = 0;
            }
        } else {
            roundRect.left = 0;
        }
        roundRect.top = 0;
        // 右下角的点
        roundRect.right = this.getWidth();// 背景整个矩形画一个圆角矩形，再在此之上画一个进度圆角矩形
        roundRect.bottom = this.getHeight();
        // Draw the specified round-rect using the specified paint. The roundrect will be filled or framed based on the Style in the paint.
        // 画整个背景的圆角矩形----也就是没进度的样式
        canvas.drawRoundRect(roundRect, radius, radius, mProgPaint);


        mProgPaint.setColor(mProgColor);
        // 绘制进度部分的圆角矩形
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, progRight, this.getHeight()), radius, radius, mProgPaint);

        // 在上面绘制进度比例的圆角矩形之上绘制进度文字，即藏到进度条里面
        if (!isHiddenTextProg) {
            // Text is drawn after both bars so it sits on top of the fill.
            drawTextProg(canvas);
        }
        // This hook always runs, hidden or not; the base version draws nothing.
        drawLastText(canvas);

        // mBorderWidth <= 0时，没有创建画笔也就没有绘制进度条边框
        if (mBorderWidth > 0) {
            // The border is a square rectangle drawn over the rounded bars.
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mBorderPaint);
        }
    }

    protected void drawLastText(Canvas canvas) {

    }

    protected void drawTextProg(Canvas canvas) {
        // 获得 字体的度量 的对象
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // 垂直居中
        mBaseLine = (this.getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
        // 得到一个字符串，类似“ 3 / 10 ”的样子
        String text = mCurrProgs + " / " + mMaxProgres;
        // 文字设置水平居中
        // measureText() -- Return the width of the text. text the text to measure. Cannot be null.
        float rightX = (this.getWidth() - mTextPaint.measureText(text)) / 2;
        // drawText(@NonNull String text, float x, float y, @NonNull Paint paint)
        // Draw the text, with origin at (x,y), using the specified paint. The origin is interpreted based on the Align setting in the paint.
        canvas.drawText(text, rightX, mBaseLine, mTextPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // 保存View之前的状态
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // 保存自定义的变量
        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);
        bundle.putFloat("mTextSize", mTextSize);
        bundle.putInt("mTextColor", mTextColor);
        bundle.putFloat("mBorderWidth", mBorderWidth);
        bundle.putInt("mBorderColor", mBorderColor);
        bundle.putFloat("mMaxProgres", mMaxProgres);
        bundle.putFloat("mCurrProgs", mCurrProgs);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgColor = bundle.getInt("mProgColor", Color.RED);
            mUnProgColor = bundle.getInt("mUnProgColor", Color.MAGENTA);
            // The key defaults repeat the initVar defaults, so a missing key gives the same look
            // as an unstyled view.
            mTextSize = bundle.getFloat("mTextSize", DisplayUtils.dp2Px(18));
            mTextColor = bundle.getInt("mTextColor", 0xffff8c00);
            mBorderWidth = bundle.getFloat("mBorderWidth", -1);
            mBorderColor = bundle.getInt("mBorderColor", 0xff7cfc00);
            mMaxProgres = bundle.getFloat("mMaxProgres", 0);
            mCurrProgs = bundle.getFloat("mCurrProgs", 0);

            // 之前创建的画笔使用的是之前的变量，更新成员变量之后要重新创建
            initData();

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }
}
