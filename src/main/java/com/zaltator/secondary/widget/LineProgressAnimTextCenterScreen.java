/*
 * Progress bar view that keeps all of LineProgressAnim's animation and hide/show logic and
 * replaces only the three-argument text drawing, which both the live text and the target text go
 * through.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 进度显示文字居中
 *
 */
public class LineProgressAnimTextCenterScreen extends LineProgressAnim {

    public LineProgressAnimTextCenterScreen(Context context) {
        super(context);
    }

    public LineProgressAnimTextCenterScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineProgressAnimTextCenterScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Centers "(int) curr / (int) max" in the view, so 3.6 of 10 becomes "3 / 10", and records it
     * in mLastTextProg. It picks white once width * curr / max exceeds the text's right end plus 5
     * px, and a fixed color otherwise.
     */
    @Override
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
        if (posX > textProgLastPost) {
            mTextPaint.setColor(Color.WHITE);
        } else {
            mTextPaint.setColor(0xff979797);
        }
        canvas.drawText(mLastTextProg, textProgStart, mBaseLine, mTextPaint);
    }
}
