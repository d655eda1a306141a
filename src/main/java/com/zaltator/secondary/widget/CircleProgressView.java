/*
 * Draws a ring-shaped progress indicator: a full background circle, then a clockwise arc from 12
 * o'clock whose sweep is the current progress divided by the maximum. onSizeChanged derives the
 * center, radius and arc rectangle from the view size, and onDraw reuses one stroke paint for both
 * passes. setmCurrProg clamps the value and requests a redraw, but the width and color setters
 * only store values, so callers must invalidate themselves. A width change affects the radius only
 * after the next size change. State saving keeps widths, colors, progress and geometry in a
 * Bundle.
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
import com.zaltator.secondary.utils.DisplayUtils;

public class CircleProgressView extends View {

    private static final String INSTANCE_STATE = "instance_state";
    //绘制进度条的宽度，默认为5dp
    private float mProgWidth;
    //绘制背景框的宽度，默认为10dp
    private float mUnProgWidth;
    //  总进度
    private float mMaxProg;
    //  当前进度
    private float mCurrProg;
    //  中心点x坐标
    private float mCenterX;
    //  中心点y坐标
    private float mCenterY;
    //  圆环的半径
    private float mRadius;
    //画笔
    private Paint mPaint;

    //进度条颜色
    private int mProgColor;
    //背景框颜色
    private int mUnProgColor;
    //进度圆弧所在矩形
    private RectF mUnProgRectF;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVar(context, attrs);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //1、计算中心位置
        mCenterX = w / 2;
        mCenterY = h / 2;
        //2、计算半径
        int mViewWidth = Math.min(w, h);
        float oldRadius = mViewWidth / 2;
        // The radius is reduced by half the thicker stroke so that stroke stays inside the view,
        // e.g. a 200x200 view with strokes 15 and 20 gives 100 - 10 = 90.
        if (mProgWidth > mUnProgWidth) {
            mRadius = oldRadius - mProgWidth / 2f;
        } else {
            mRadius = oldRadius - mUnProgWidth / 2f;
        }
        //3、初始化内层圆Rect
        float left = w / 2 - mRadius;
        float top = h / 2 - mRadius;
        mUnProgRectF = new RectF();
        mUnProgRectF.left = left;
        mUnProgRectF.top = top;
        mUnProgRectF.right = left + 2 * mRadius;
        mUnProgRectF.bottom = top + 2 * mRadius;
    }

    //  初始化界面
    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // STROKE draws outlines only, so both the circle and the arc are rings as wide as the
        // current stroke width.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    //  初始化相关变量值
    private void initVar(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
        mProgWidth = typedArray.getDimension(3, DisplayUtils.dp2Px(5f));
        mUnProgWidth = typedArray.getDimension(5, DisplayUtils.dp2Px(10f));

        mProgColor = typedArray.getColor(2, Color.RED);
        mUnProgColor = typedArray.getColor(4, Color.GREEN);

        // The defaults are a maximum of 10 and a current value of 0, and the attribute value is
        // not clamped here, unlike in setmCurrProg.
        mMaxProg = typedArray.getFloat(1, 10);
        mCurrProg = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //1、画外面的背景圆
        mPaint.setColor(mUnProgColor);
        mPaint.setStrokeWidth(mUnProgWidth);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        //2、画内层的进度圆
        mPaint.setColor(mProgColor);
        mPaint.setStrokeWidth(mProgWidth);
        // The sweep is the progress fraction times 360, e.g. 3 of 10 gives 108 degrees; a zero
        // maximum gives an infinite or NaN angle instead of an exception.
        float sweepAngle = mCurrProg * 1f / mMaxProg * 360;//旋转的角度
        // The rectangle only exists after onSizeChanged, so before the first layout only the
        // background circle is drawn.
        if (null != mUnProgRectF) {
            // On an Android canvas, angle 0 points to 3 o'clock and positive sweeps run clockwise,
            // so 270 starts the arc at 12 o'clock; useCenter false draws a bare arc.
            canvas.drawArc(mUnProgRectF, 270, sweepAngle, false, mPaint);
        }
    }

    /**
     * 设置进度条和外层圆弧交界处样式
     *
     * @param cap
     */
    public void setStrokeCap(Paint.Cap cap) {
        // The cap shapes the arc's two ends, and because the paint is shared, it stays in effect
        // for every later draw.
        this.mPaint.setStrokeCap(cap);
    }

    public void setmProgWidth(float mProgWidth) {
        this.mProgWidth = mProgWidth;
    }

    public void setmUnProgWidth(float mUnProgWidth) {
        this.mUnProgWidth = mUnProgWidth;
    }

    public void setmProgColor(int mProgColor) {
        this.mProgColor = mProgColor;
    }

    public void setmUnProgColor(int mUnProgColor) {
        this.mUnProgColor = mUnProgColor;
    }

    public void setmMaxProg(float mMaxProg) {
        this.mMaxProg = mMaxProg;
    }

    public float getmCurrProg() {
        return mCurrProg;
    }

    public void setmCurrProg(float mCurrProg) {
        // Values above the maximum are capped, e.g. 12 with a maximum of 10 stores 10; negative
        // values pass through unchanged.
        if (mCurrProg > mMaxProg) {
            this.mCurrProg = mMaxProg;
        } else {
            this.mCurrProg = mCurrProg;
        }
        //刷新界面
        postInvalidate();
    }

    public void setProg(float maxProg, float currProg) {
        // The maximum is set first so the clamp in setmCurrProg uses the new maximum, e.g.
        // setProg(5, 8) stores 5.
        setmMaxProg(maxProg);
        setmCurrProg(currProg);
    }

    public boolean wasFinsh() {
        // Since setmCurrProg caps the value, a finished state normally shows as equality with the
        // maximum.
        return mCurrProg >= mMaxProg;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under INSTANCE_STATE; mUnProgRectF is not saved because
        // onSizeChanged rebuilds it.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        //这里保存数据
        bundle.putFloat("mProgWidth", mProgWidth);
        bundle.putFloat("mUnProgWidth", mUnProgWidth);

        bundle.putFloat("mMaxProg", mMaxProg);
        bundle.putFloat("mCurrProg", mCurrProg);

        bundle.putFloat("mCenterX", mCenterX);
        bundle.putFloat("mCenterY", mCenterY);
        bundle.putFloat("mRadius", mRadius);

        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);

        return bundle;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            //这里恢复数据
            mProgWidth = bundle.getFloat("mProgWidth");
            mUnProgWidth = bundle.getFloat("mUnProgWidth");

            mMaxProg = bundle.getFloat("mMaxProg");
            mCurrProg = bundle.getFloat("mCurrProg");

            mCenterX = bundle.getFloat("mCenterX");
            mCenterY = bundle.getFloat("mCenterY");
            mRadius = bundle.getFloat("mRadius");

            mProgColor = bundle.getInt("mProgColor");
            mUnProgColor = bundle.getInt("mUnProgColor");

            // The nested state goes back to the superclass, and a state that is not a Bundle skips
            // this view's own fields.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else super.onRestoreInstanceState(state);
    }
}
