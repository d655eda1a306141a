/*
 * Shows a bitmap fitted to the view, lets the user drag the edges of a crop rectangle, and then
 * cuts that region out of the bitmap. The crop rectangle is kept in bitmap pixel coordinates.
 * cropOnView maps it through the image matrix and padding for drawing and hit-testing, and move
 * events map the finger back with the inverse matrix. Setting or rotating the image resets the
 * crop to the whole bitmap.
 */
package com.zaltator.secondary.widget.cropwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 作文图片裁剪：显示图片与裁剪框，拖动裁剪框的边调整范围，可旋转图片
 */
public class CompositionCropView extends ImageView {

    public enum Guidelines {
        ON
    }

    private static final float MIN_CROP = 32;

    private Bitmap mBitmap;
    private final RectF mCrop = new RectF();   // 图片坐标下的裁剪框
    private Guidelines mGuidelines;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * Bit mask of the edges grabbed on ACTION_DOWN. A finger near a corner sets two bits, e.g.
     * left and top give 3, so both edges follow the finger.
     */
    private int mDragEdges = 0; // 1 左 2 上 4 右 8 下

    public CompositionCropView(Context context) {
        this(context, null);
    }

    public CompositionCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(3);
        mFramePaint.setColor(Color.WHITE);
        mShadePaint.setColor(0x88000000);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        resetCropRect();
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    /**
     * 裁剪框恢复为整张图片
     */
    public void resetCropRect() {
        if (mBitmap != null) {
            mCrop.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            mCrop.setEmpty();
        }
        invalidate();
    }

    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Goes through setImageBitmap, so the crop resets to the rotated bitmap: a 400x300 image
        // turned 90 degrees becomes 300x400 with a full crop.
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /**
     * @return 裁剪框内的图片，无图片时为 null
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        // Rounds and clamps to the bitmap bounds: on a 100x80 bitmap, a crop starting at 10.4 with
        // width 95.6 gives left 10 and width min(90, 96) = 90.
        int left = Math.max(0, Math.round(mCrop.left));
        int top = Math.max(0, Math.round(mCrop.top));
        int width = Math.min(mBitmap.getWidth() - left, Math.round(mCrop.width()));
        int height = Math.min(mBitmap.getHeight() - top, Math.round(mCrop.height()));
        // An empty crop returns the bitmap itself rather than a copy.
        if (width <= 0 || height <= 0) {
            return mBitmap;
        }
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    private RectF cropOnView() {
        RectF rect = new RectF(mCrop);
        getImageMatrix().mapRect(rect);
        // ImageView draws its matrix after translating by the padding, so the same offset is added
        // here to get view coordinates.
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF r = cropOnView();
        // Four shade rectangles surround the crop: top and bottom span the full width, left and
        // right cover only the crop's height, so none of them overlap.
        canvas.drawRect(0, 0, getWidth(), r.top, mShadePaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mShadePaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShadePaint);
        canvas.drawRect(r, mFramePaint);
        if (mGuidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                // Lines sit at one and two thirds; a crop 300 wide starting at x 0 gets lines at
                // 100 and 200.
                float x = r.left + r.width() * i / 3;
                float y = r.top + r.height() * i / 3;
                canvas.drawLine(x, r.top, x, r.bottom, mFramePaint);
                canvas.drawLine(r.left, y, r.right, y, mFramePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // Touch tolerance of 24 dp, e.g. 48 pixels at density 2.
        float slop = 24 * getResources().getDisplayMetrics().density;
        RectF r = cropOnView();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragEdges = 0;
                float x = event.getX();
                float y = event.getY();
                if (Math.abs(x - r.left) < slop) mDragEdges |= 1;
                if (Math.abs(y - r.top) < slop) mDragEdges |= 2;
                if (Math.abs(x - r.right) < slop) mDragEdges |= 4;
                if (Math.abs(y - r.bottom) < slop) mDragEdges |= 8;
                // Returning false when no edge is near lets the gesture go elsewhere, and no
                // further events of it arrive here.
                return mDragEdges != 0;
            case MotionEvent.ACTION_MOVE:
                if (mDragEdges == 0) {
                    return false;
                }
                Matrix inverse = new Matrix();
                getImageMatrix().invert(inverse);
                float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                inverse.mapPoints(p);
                float px = Math.max(0, Math.min(mBitmap.getWidth(), p[0]));
                float py = Math.max(0, Math.min(mBitmap.getHeight(), p[1]));
                // Each edge keeps at least MIN_CROP bitmap pixels from the opposite edge: with
                // right at 200, dragging left to 190 stops it at 168.
                if ((mDragEdges & 1) != 0) mCrop.left = Math.min(px, mCrop.right - MIN_CROP);
                if ((mDragEdges & 2) != 0) mCrop.top = Math.min(py, mCrop.bottom - MIN_CROP);
                if ((mDragEdges & 4) != 0) mCrop.right = Math.max(px, mCrop.left + MIN_CROP);
                if ((mDragEdges & 8) != 0) mCrop.bottom = Math.max(py, mCrop.top + MIN_CROP);
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                mDragEdges = 0;
                return true;
        }
    }
}
