/*
 * Draws a five-star score bar whose filled share is current / max. setProg stores both values and
 * asks for a redraw. onDraw sizes the stars to the content area, draws each star grey, then
 * repaints its left part in the fill colour under a clip. One Path is rebuilt by buildStar for
 * each star and used by both paints.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Score shown as a row of five stars: the share current / max of the row is filled, the rest of
 * the stars stay grey. For example 80 of 100 fills four stars, 2.5 of 5 fills two and a half.
 */
public class RatingbarView extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_FILL = 0xFFFFB400;
    private static final int COLOR_EMPTY = 0xFFDDDDDD;

    private float mMaxProg = 100;
    private float mCurrProg = 0;

    private final Paint mPaint;
    private final Path mStarPath = new Path();

    public RatingbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * @param max  满分
     * @param curr 得分；不大于 0 时星星全灰，不小于满分时全亮
     */
    public void setProg(float max, float curr) {
        mMaxProg = max;
        mCurrProg = curr;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        //默认每颗星 12dp，间隔 2dp
        int starSize = (int) (12 * density + 0.5f);
        int gap = (int) (2 * density + 0.5f);
        // With density 2 each star is 24px and each gap 4px, so the wanted width is 5*24 + 4*4 =
        // 136px plus padding; resolveSize then fits it to the parent's spec.
        int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * gap + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        //星星间隔为星宽的六分之一
        float cell = contentWidth / (STAR_COUNT + (STAR_COUNT - 1) / 6f);
        // Solving 5*cell + 4*cell/6 = contentWidth gives the cell, e.g. 136px gives 24px. The star
        // shrinks to the height when that is smaller, and the row is then centred horizontally.
        float size = Math.min(cell, contentHeight);
        float gap = cell / 6f;
        float rowWidth = STAR_COUNT * size + (STAR_COUNT - 1) * gap;
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;

        // A max of 0 or less draws all stars grey instead of dividing by it.
        float ratio = mMaxProg > 0 ? mCurrProg / mMaxProg : 0;
        // Clamped to 0..1, then scaled to stars: 2.5 of 5 gives 2.5, and 120 of 100 gives 5.
        float filled = Math.max(0, Math.min(1, ratio)) * STAR_COUNT;

        for (int i = 0; i < STAR_COUNT; i++) {
            float starLeft = left + i * (size + gap);
            buildStar(starLeft + size / 2f, cy, size / 2f);
            mPaint.setColor(COLOR_EMPTY);
            canvas.drawPath(mStarPath, mPaint);
            // Share of star i to fill: with filled 2.5, stars 0 and 1 get 1, star 2 gets 0.5, and
            // stars 3 and 4 get 0.
            float part = Math.max(0, Math.min(1, filled - i));
            if (part > 0) {
                // Save and restore keep the clip to this one star, so the next grey star is not
                // cut.
                canvas.save();
                canvas.clipRect(starLeft, cy - size / 2f, starLeft + size * part, cy + size / 2f);
                mPaint.setColor(COLOR_FILL);
                canvas.drawPath(mStarPath, mPaint);
                canvas.restore();
            }
        }
    }

    /**
     * 五角星路径：外顶点半径 r，内顶点半径约 0.4r，第一个顶点朝上
     */
    private void buildStar(float cx, float cy, float r) {
        // The path is shared, so reset clears the previous star before the new points go in.
        mStarPath.reset();
        float inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting at -90 degrees so the first outer point is
            // straight up; even points lie on the outer radius, odd ones on the inner one.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }
}
