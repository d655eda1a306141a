package com.zaltator.secondary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The number of a question in the book-sync question list, on a round mark that tells its state:
 * grey not answered, green right, red wrong.
 */
public class ResultImage extends ImageView {

    private static final int COLOR_NONE = 0xFFDDDDDD;
    private static final int COLOR_RIGHT = 0xFF3AD56F;
    private static final int COLOR_WRONG = 0xFFFF6268;
    private static final int COLOR_TEXT_DARK = 0xFF333333;
    private static final int COLOR_TEXT_LIGHT = 0xFFFFFFFF;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mNumber = "";

    public ResultImage(Context context) {
        this(context, null);
    }

    public ResultImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 16sp, scaled with the user's font size setting.
        mTextPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * @param number the number shown
     * @param mode   0 not answered, 1 right, 2 wrong
     */
    public void setMode(int number, int mode) {
        mNumber = String.valueOf(number);
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        // Any mode other than 1 or 2 shows as not answered.
        mark.setColor(mode == 1 ? COLOR_RIGHT : mode == 2 ? COLOR_WRONG : COLOR_NONE);
        setImageDrawable(mark);
        // Light text on the coloured marks, dark text on the grey one.
        mTextPaint.setColor(mode == 1 || mode == 2 ? COLOR_TEXT_LIGHT : COLOR_TEXT_DARK);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ascent is negative, so this puts the middle of the glyphs on the view's centre line.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // Drawn after super, so the number sits on top of the mark.
        canvas.drawText(mNumber, getWidth() / 2f, baseline, mTextPaint);
    }
}
