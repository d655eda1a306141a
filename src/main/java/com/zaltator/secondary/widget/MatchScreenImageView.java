/*
 * Shows a drawable scaled to fill the view's width, or to reach mMinWidth when the drawable is
 * narrower than that, and centred. One finger drags it and two fingers pinch-zoom it, and both
 * clamp the move so the image keeps covering a centred mMinWidth by mMinHeight box. onSizeChanged
 * sets the starting scale, offset and scale limits. onTouchEvent sends moves to dragBitmap or
 * scaleBitmap, which change the shared mMatrix through setImageMatrix, and onDraw paints the
 * cached bitmap through that matrix with an optional outline of the box. A touch that barely moves
 * is reported to ViewClickListener, and the view's settings and matrix round-trip through a
 * Bundle.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.DisplayUtils;

/**
 * 可拖动、缩放并适配屏幕宽度的ImageView.
 */
public class MatchScreenImageView extends AppCompatImageView {

    /**
     * The one transform used both for drawing in onDraw and for every drag and scale bound check;
     * setImageMatrix copies into it.
     */
    private Matrix mMatrix;
    private Bitmap mBitmap;

    /**
     * Multiplies mInitScale to give mMaxScale, and is raised to 1 in onSizeChanged so the maximum
     * is never below the fitted scale.
     */
    private float mScaleFactor;
    /**
     * Pixel threshold used both for drag distance and for change in pinch distance before anything
     * moves.
     */
    private float mDragSlop;
    /**
     * Width of the centred box that the image must keep covering; it also feeds the starting scale
     * in onSizeChanged.
     */
    private float mMinWidth;
    private float mMinHeight;

    private float mCenterRectangleStrokeWidth;
    private int mCenterRectangleColor;
    private Paint mPaint;
    private boolean mDrawCenterRectangle;
    private float mClickStartX;
    private float mClickStartY;
    private ViewClickListener mViewClickListener;

    /**
     * Set to MODE_DRAG on the first finger and MODE_SCALE on a second finger, and kept until the
     * next ACTION_DOWN.
     */
    private int mMode;
    private static final int MODE_DRAG = 0;
    private static final int MODE_SCALE = 1;

    /**
     * Bounds on the matrix's x scale, with mMinScale equal to the fitted scale, used by
     * checkScale.
     */
    private float mMinScale;
    private float mMaxScale;
    private float mInitScale;
    private float mInitTransX;
    private float mInitTransY;
    /**
     * Intrinsic drawable size in pixels, which the bound checks multiply by the current scale.
     */
    private float mDrawWidth;
    private float mDrawHeight;
    /**
     * Anchor for drag deltas, moved only when a drag step is applied.
     */
    private float mStartX;
    private float mStartY;
    /**
     * Finger spacing at the last applied pinch step, so each step scales relative to the previous
     * one.
     */
    private float mScaleStartDistance;
    private float mDoubleClickScaleStep;
    private static final String INSTANCE_STATE = "instance_state";

    public MatchScreenImageView(Context context) {
        this(context, null);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVar(context, attrs);
        init();
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    private void initVar(Context context, AttributeSet attrs) {
        // Each setting is read by its index in the styleable, falling back to the default given
        // beside it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        mScaleFactor = typedArray.getFloat(9, 4f);
        mDragSlop = typedArray.getFloat(5, 10f);
        mDoubleClickScaleStep = typedArray.getFloat(4,1.0f);
        mMinWidth = typedArray.getDimension(8,
                DisplayUtils.dp2Px(80f));
        mMinHeight = typedArray.getDimension(7,
                DisplayUtils.dp2Px(80f));
        mDrawCenterRectangle = typedArray.getBoolean(6,
                true);
        mCenterRectangleColor = typedArray.getColor(0,
                Color.GREEN);
        mCenterRectangleStrokeWidth = typedArray.getDimension(1,
                DisplayUtils.dp2Px(1f));
        typedArray.recycle();
    }

    private void init() {
        mMatrix = new Matrix();
        // Caches the drawable as a bitmap for onDraw; setImageDrawable clears this cache so it is
        // rebuilt.
        mBitmap = draw2Bitmap(getDrawable());
        if (mDrawCenterRectangle) {
            // The paint exists only when the rectangle is enabled, and onDraw uses it under the
            // same flag.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mCenterRectangleColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCenterRectangleStrokeWidth);
        }
    }

    public void setmMinWidth(float suggestedMinimumWidth) {
        mMinWidth = suggestedMinimumWidth;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // mMatrix is still null while the superclass constructor runs, and the guard below skips
        // the refit then. Passing 0,0 as the old size makes onSizeChanged see a change, so a new
        // image is refitted and recentred at once.
        super.setImageDrawable(drawable);
        mBitmap = null;
        if (mMatrix != null && getWidth() > 0 && getHeight() > 0) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a drag, and the same point serves as drag anchor and as
                // click origin.
                mMode = MODE_DRAG;
                mStartX = event.getX();
                mStartY = event.getY();
                mClickStartX = mStartX;
                mClickStartY = mStartY;
                break;

            case MotionEvent.ACTION_UP:
                if (mViewClickListener != null) {
                    float clickDx = event.getX() - mClickStartX;
                    float clickDy = event.getY() - mClickStartY;
                    float distance = (float) Math.sqrt(clickDx * clickDx + clickDy * clickDy);
                    // A lift within 5 px of the down point counts as a click. Returning false here
                    // skips the usual true.
                    if (distance < 5f) {
                        mViewClickListener.onViewClick(this);
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stays in scale mode even after the second finger lifts; scaleBitmap then ignores
                // events with fewer than two pointers.
                mMode = MODE_SCALE;
                mScaleStartDistance = distance(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    dragBitmap(event);
                } else if (mMode == MODE_SCALE) {
                    scaleBitmap(event);
                }
                break;
        }
        // Consuming the events keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private void scaleBitmap(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float scaleEndDistance = distance(event);
            float absDelta = Math.abs(scaleEndDistance - mScaleStartDistance);
            // Only a spacing change larger than the slop is applied. For example, going from 200
            // to 260 px with slop 10 scales by 1.3, and 260 becomes the new start distance.
            if (absDelta > mDragSlop) {
                float scale = scaleEndDistance / mScaleStartDistance;
                mScaleStartDistance = scaleEndDistance;
                float cpX = getXCenterPoint(event);
                float cpY = getYCenterPoint(event);
                startScale(scale, cpX, cpY);
            }
        }
    }

    /**
     * Scales about the given point, keeping the total scale within the limits. The translation
     * correction then comes only from the bound check on the scaled values, and it replaces the
     * shift measured from postScale.
     */
    public void startScale(float realScale, float cpX, float cpY) {
        float[] values = new float[9];
        mMatrix.getValues(values);
        realScale = checkScale(realScale, values);
        float preTransX = values[Matrix.MTRANS_X];
        float preTransY = values[Matrix.MTRANS_Y];
        mMatrix.postScale(realScale, realScale, cpX, cpY);
        mMatrix.getValues(values);
        float dx = values[Matrix.MTRANS_X] - preTransX;
        float dy = values[Matrix.MTRANS_Y] - preTransY;
        dx = getTransX(values, dx);
        dy = getTransY(values, dy);
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /**
     * Same clamp as getTransX, on the vertical axis with mMinHeight.
     */
    private float getTransY(float[] values, float dy) {
        float currHeight = mDrawHeight * values[Matrix.MSCALE_Y];
        float top = getHeight() - currHeight;
        float relTransY = values[Matrix.MTRANS_Y] - top / 2;
        float yPadding = (currHeight - mMinHeight) / 2;
        float absRelTransY = Math.abs(relTransY);
        if (absRelTransY > yPadding) {
            if (relTransY > 0) {
                dy = yPadding - absRelTransY;
            } else {
                dy = absRelTransY - yPadding;
            }

        } else {
            dy = 0;
        }
        return dy;
    }

    /**
     * relTransX is how far the image centre sits from the view centre, and xPadding is how far it
     * may drift before an edge enters the box. Example: view 1000, image 2000 wide, box 240 gives
     * padding 880. A translation of -1500 gives an offset of -1000, so the result is +120, pulling
     * the offset back to -880.
     */
    private float getTransX(float[] values, float dx) {
        float currWidth = mDrawWidth * values[Matrix.MSCALE_X];
        float left = getWidth() - currWidth;
        float relTransX = values[Matrix.MTRANS_X] - left / 2;
        float xPadding = (currWidth - mMinWidth) / 2;
        float absRelTransX = Math.abs(relTransX);
        if (absRelTransX > xPadding) {
            if (relTransX > 0) {
                dx = xPadding - absRelTransX;
            } else {
                dx = absRelTransX - xPadding;
            }
        } else {
            dx = 0;
        }
        return dx;
    }

    /**
     * Clamps a drag step so that offset plus step stays within ±xPadding, choosing the side by the
     * step's sign. Example: offset 800, padding 880, step +200 gives 1000, so the step is cut to
     * 80.
     */
    private float checkDxBounds(float[] values, float dx) {
        float currWidth = mDrawWidth * values[Matrix.MSCALE_X];
        float left = getWidth() - currWidth;
        float relTransX = values[Matrix.MTRANS_X] - left / 2;
        float xPadding = (currWidth - mMinWidth) / 2;
        float absDxRelTransX = Math.abs(dx + relTransX);
        if (absDxRelTransX > xPadding) {
            if (dx > 0) {
                dx = xPadding - relTransX;
            } else {
                dx = -xPadding - relTransX;
            }
        }
        return dx;
    }

    /**
     * Mean y of all pointers, which is the pivot for pinch scaling.
     */
    private float getYCenterPoint(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float cpY = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            cpY += event.getY(i);
        }
        cpY /= pointerCount;
        return cpY;
    }

    private float getXCenterPoint(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        float cpx = 0.0f;
        for (int i = 0; i < pointerCount; i++) {
            cpx += event.getX(i);
        }
        cpx /= pointerCount;
        return cpx;
    }

    /**
     * Example: limits 2 and 8, current scale 7, pinch 1.5 would give 10.5, so the factor becomes
     * 8/7 and the total lands on 8.
     */
    private float checkScale(float scale, float[] values) {
        float currScale = values[Matrix.MSCALE_X] * scale;

        if (currScale < mMinScale) {
            scale = mMinScale / values[Matrix.MSCALE_X];
        } else if (currScale > mMaxScale) {
            scale = mMaxScale / values[Matrix.MSCALE_X];
        }
        return scale;
    }

    private void dragBitmap(MotionEvent event) {
        // The delta is measured from the last applied position, so small moves build up until they
        // pass the slop.
        float dx = event.getX() - mStartX;
        float dy = event.getY() - mStartY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        if (distance > mDragSlop) {
            float[] values = new float[9];
            mMatrix.getValues(values);
            dx = checkDxBounds(values, dx);
            dy = checkDyBounds(values, dy);
            mMatrix.postTranslate(dx, dy);
            setImageMatrix(mMatrix);
            mStartX = event.getX();
            mStartY = event.getY();
        }
    }

    private float checkDyBounds(float[] values, float dy) {
        float currHeight = mDrawHeight * values[Matrix.MSCALE_Y];
        // When the image is no taller than the box plus one pixel, vertical dragging is turned
        // off.
        if (currHeight - mMinHeight < 1) {
            //图片适应屏幕
            return 0;
        }
        float top = getHeight() - currHeight;
        float relTransY = values[Matrix.MTRANS_Y] - top / 2;
        float yPadding = (currHeight - mMinHeight) / 2;
        float absDyRelTransY = Math.abs(dy + relTransY);
        if (absDyRelTransY > yPadding) {
            if (dy > 0) {
                dy = yPadding - relTransY;
            } else {
                dy = -yPadding - relTransY;
            }
        }
        return dy;
    }

    /**
     * Spacing between pointers 0 and 1 only, so callers need at least two pointers.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        mDrawWidth = drawable.getIntrinsicWidth();
        mDrawHeight = drawable.getIntrinsicHeight();
        //控件大小发生改变时，重新调整图片
        if (w != oldw || h != oldh) {
            float drawWidth = mDrawWidth;
            float drawHeight = mDrawHeight;
            float widthScale = mMinWidth/drawWidth;
            mInitScale = 1;
            // Example: a 500 px wide drawable in a 1000 px view with a 240 px box gives 0.48, so
            // the scale becomes 1000/500 = 2. A 100 px drawable gives 2.4, which scales it up to
            // the box width instead.
            if (widthScale > 1f) {
                mInitScale = widthScale;
            } else {
                mInitScale = w / drawWidth;
            }
            drawWidth *= mInitScale;
            drawHeight *= mInitScale;
            mInitTransX = (w - drawWidth) / 2;
            mInitTransY = (h - drawHeight) / 2;

            //最大放大倍数不小于1
            if (mScaleFactor < 1) {
                mScaleFactor = 1;
            }
            mMinScale = mInitScale;
            mMaxScale = mInitScale * mScaleFactor;
            // Recentres only after the limits are set, because later bound checks read them.
            showImgOnCenter();
        }
    }

    public void showImgOnCenter() {
        // Rebuilds the matrix from the starting values alone. Only mMatrix changes, and onDraw
        // paints through it.
        mMatrix.reset();
        mMatrix.postScale(mInitScale, mInitScale);
        mMatrix.postTranslate(mInitTransX, mInitTransY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cache can be empty after setImageDrawable or when no drawable was set at
        // construction. With no drawable to convert, nothing is drawn.
        if (mBitmap == null) {
            mBitmap = draw2Bitmap(getDrawable());
            if (mBitmap == null) {
                return;
            }
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);

        if (mDrawCenterRectangle) {
            // The rectangle outlines the same centred box that the drag and scale clamps keep
            // covered.
            float rectangleLeft = (getWidth() - mMinWidth) / 2;
            float rectangleTop = (getHeight() - mMinHeight) / 2;
            canvas.drawRect(rectangleLeft, rectangleTop, rectangleLeft + mMinWidth,
                    rectangleTop + mMinHeight, mPaint);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        // Keeps mMatrix in step with the matrix that was set. Calls from this class pass mMatrix
        // itself.
        mMatrix.set(matrix);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        float matrix[] = new float[9];
        mMatrix.getValues(matrix);
        // The nine matrix values are stored as a serializable float array, and the superclass
        // state is nested under INSTANCE_STATE. These keys must match those read in
        // onRestoreInstanceState.
        bundle.putSerializable("mMatrix", matrix);
        bundle.putFloat("mMinWidth", mMinWidth);
        bundle.putFloat("mMinHeight", mMinHeight);
        bundle.putFloat("mMaxScale", mMaxScale);
        bundle.putFloat("mMinScale", mMinScale);
        bundle.putFloat("mScaleFactor", mScaleFactor);
        bundle.putFloat("mDragSlop", mDragSlop);
        bundle.putFloat("mDrawWidth", mDrawWidth);
        bundle.putFloat("mDrawHeight", mDrawHeight);
        bundle.putFloat("mDoubleClickScaleStep",mDoubleClickScaleStep);
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            float[] matrix = (float[]) bundle.getSerializable("mMatrix");
            // A fresh matrix is built from the saved values, and onDraw paints through it.
            mMatrix = new Matrix();
            mMatrix.setValues(matrix);
            mMinWidth = bundle.getFloat("mMinWidth");
            mMinHeight = bundle.getFloat("mMinHeight");
            mMaxScale = bundle.getFloat("mMaxScale");
            mMinScale = bundle.getFloat("mMinScale");
            mScaleFactor = bundle.getFloat("mScaleFactor");
            mDragSlop = bundle.getFloat("mDragSlop");
            mDrawWidth = bundle.getFloat("mDrawWidth");
            mDrawHeight = bundle.getFloat("mDrawHeight");
            mDoubleClickScaleStep = bundle.getFloat("mDoubleClickScaleStep");
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private Bitmap draw2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable hands back its own bitmap. Other drawables are drawn once into a new
        // bitmap of their intrinsic size, using RGB_565 only when the drawable reports itself
        // opaque.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            Bitmap.Config config =
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565;

            // Bitmap.createBitmap throws for a width or height of 0 or less, so a drawable without
            // an intrinsic size yields no bitmap.
            if (w <= 0 || h <= 0) {
                return null;
            }
            bitmap = Bitmap.createBitmap(w, h, config);
            //注意，下面三行代码要用到，否在在View或者surfaceview里的canvas.drawBitmap会看不到图
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Receives the view when a touch lifts within 5 px of where it went down.
     */
    public interface ViewClickListener {
        void onViewClick(View view);
    }

}
