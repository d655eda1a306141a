/*
 * Animated variant of the text progress bar: setProg records a target max and value, then a
 * ValueAnimator eases mCurrProgs from its present value to the target over one second, feeding
 * each frame to updateProgress. While the live count is hidden, drawLastText paints the recorded
 * target count instead. When the animation ends, drawColorTextProg unhides the text so the
 * inherited onDraw paints the live count. The text turns white once the filled part of the bar has
 * passed it.
 */
package com.zaltator.secondary.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zaltator.secondary.utils.StringUtils;

public class LineProgressAnim extends LineProgressOnText {

    /**
     * Holds the running animator so a later setProg can cancel it before starting a new one.
     */
    private ValueAnimator mValueAnimator;

    /**
     * Target max and value from the latest setProg; drawLastText paints these while the live text
     * is hidden.
     */
    private float mPreMaxProg;
    private float mPreCurrProg;

    protected String mLastTextProg;

    public LineProgressAnim(Context context) {
        this(context, null);
    }

    public LineProgressAnim(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressAnim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVar(context, attrs);
    }

    @Override
    protected void initVar(Context context, AttributeSet attrs) {
        super.initVar(context, attrs);
        // Starts hidden whatever the XML attribute says, so no live count is drawn until an
        // animation ends.
        isHiddenTextProg = true;
    }

    /**
     * 动画过程中不显示此刻的文字进度，动画播放完，在显示最终的文字进度
     */
    public void setProg(float newMaxProg, float newCurrProg) {
        isHiddenTextProg = true;

        // 计算前后两个进度的差值
        float progDiff = newCurrProg - mCurrProgs;
        // 记录上一个
        mPreMaxProg = newMaxProg;// 是分母
        mPreCurrProg = newCurrProg;// 是分子

        // Compared against the live mCurrProgs, so repeating the current value starts no
        // animation. When both are 0, only a redraw is posted so the target text still appears:
        // setProg(10, 0) on a fresh view draws "0 / 10" through drawLastText.
        if (progDiff == 0) {
            // 特殊情况：进度为0
            if (mCurrProgs == 0) {
                mLastTextProg = "0/" + newMaxProg;
                // Clearing the flag lets drawLastText paint the recorded target on the next draw.
                wasDrawCurrTextProg = false;
                postInvalidate();
            }
            return;
        }
        // 设置最大值
        super.setMaxProgress(newMaxProg);

        // The max is already updated here, which matters because updateProgress drops any value
        // above mMaxProgres; any earlier animator is stopped so only one drives mCurrProgs.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        /**
         * ValueAnimator 只对值进行一系列的变化，但本身不作用于任何对象
         */
        // A method to create an instance of ValueAnimator. The values property of the animator
        // is initialized to the float arguments passed in.
        mValueAnimator = ValueAnimator.ofFloat(mCurrProgs, newCurrProg);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Eases from the live value to the target in 1000 ms; from 3 to 8 with max 10, each frame
        // passes an interpolated value such as 5.5 to updateProgress.
        mValueAnimator.setDuration(1000);
        // Adds a listener that is sent update events through the life of the animation.
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animateProg = (float) valueAnimator.getAnimatedValue();
                updateProgress(animateProg);
            }
        });
        // Starts this animation. If the animation has a nonzero startDelay, the animation will start running after that delay elapses.
        mValueAnimator.start();


        // On end the text is unhidden, so the next onDraw paints the live count instead of the
        // target.
        mValueAnimator.addListener(new Animator.AnimatorListener() {
            /**
             * Sent when the animation starts.
             */
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // 动画播放完
            @Override
            public void onAnimationEnd(Animator animator) {
                // 绘制显示文字进度
                drawColorTextProg();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


    }

    /**
     * 绘制显示文字进度
     */
    public void drawColorTextProg() {
        isHiddenTextProg = false;
        // 其实就是触发调用onDraw
        postInvalidate();
    }

    /**
     * Set when the live count was painted in the current onDraw pass; drawLastText reads it and
     * then clears it.
     */
    private boolean wasDrawCurrTextProg = false;

    @Override
    protected void drawTextProg(Canvas canvas) {
        // Flagged before drawing so that drawLastText, which the base onDraw calls right after,
        // skips the target text.
        wasDrawCurrTextProg = true;
        // 注意这里是子类显示最好进度的文字
        drawTextProg(canvas, mMaxProgres, mCurrProgs);
    }

    @Override
    protected void drawLastText(Canvas canvas) {
        // mLastTextProg stays null until some text has been drawn or the zero case has set it, so
        // during the very first animation no count is shown.
        if (!StringUtils.strEmpty(mLastTextProg) && !wasDrawCurrTextProg) {
            drawTextProg(canvas, mPreMaxProg, mPreCurrProg);
        }

        // Reset on every pass so the next onDraw decides afresh.
        wasDrawCurrTextProg = false;
    }

    /**
     * Centers "(int) curr / (int) max" both ways and stores it in mLastTextProg; fractions are
     * truncated, so 7.9 of 10 shows "7 / 10".
     */
    protected void drawTextProg(Canvas canvas, float maxProg, float currProg) {
        // 获得 字体的度量 的对象
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // 垂直居中
        mBaseLine = (this.getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
        // 准备显示进度文字的数据
        // 得到一个字符串，类似“ 3 / 10 ”的样子
        mLastTextProg = (int) currProg + " / " + (int) maxProg;
        // 文字设置水平居中
        float textProgStart = (getWidth() - mTextPaint.measureText(mLastTextProg)) / 2;
        // 进度条已绘制部分的宽度
        float posX = this.getWidth() * (currProg / maxProg);
        // 文字末端再加 5 像素余量；进度超过该位置时文字改为白色
        float textProgLastPost = textProgStart + mTextPaint.measureText(mLastTextProg) + 5.0f;
        // White once the filled width passes the text's right end plus 5 px: a width of 300 and a
        // text width of 60 give start 120 and threshold 185, and at 0.7 the fill reaches 210, so
        // the text is white.
        if (posX > textProgLastPost) {
            mTextPaint.setColor(Color.WHITE);
        } else {
            // The color is set on every call, so the shared mTextPaint no longer holds the XML
            // text color after the first draw.
            mTextPaint.setColor(0xff979797);
        }
        canvas.drawText(mLastTextProg, textProgStart, mBaseLine, mTextPaint);
    }

}
