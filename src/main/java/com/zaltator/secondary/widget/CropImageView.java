/*
 * Shows one image under a movable transform and lets the user pinch-zoom, drag and double-tap it
 * behind a fixed frame centred in the view, then cut out the framed area. onSizeChanged (also
 * forced by initImg) computes a fitted scale and offset, and showImgOnCenter turns them into
 * mMatrix. onDraw paints mBitmap through that matrix and draws the frame on top. onTouchEvent
 * routes input to dragBitmap or scaleBitmap. Those post changes onto mMatrix after clamping, so
 * the frame stays covered by the image and the scale stays between mMinScale and mMaxScale.
 * cropBitmap renders the whole view and slices out the inside of the frame.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.BitmapUtils;
import com.zaltator.secondary.utils.DisplayUtils;

import java.io.File;

/**
 * 图片裁剪
 * 1、缩放
 * 2、拖拽
 */

public class CropImageView extends AppCompatImageView {

    /**
     * Working image transform: every gesture posts onto it, onDraw paints mBitmap through it, and
     * setImageMatrix copies any matrix passed in back into it.
     */
    private Matrix mMatrix;
    private static final int MODE_DRAG = 0;
    private static final int MODE_SCALE = 1;
    //是否绘制中心框
    private boolean mDrawCenterRectangle;
    //中心框的宽高
    private float mMinWidth;
    private float mMinHeight;

    //图片最大放大倍数
    private float mMaxScale;
    //图片初始缩放倍数
    private float mInitScale;
    /**
     * Lower bound enforced by checkScale; onSizeChanged sets it equal to mInitScale, so the image
     * can never shrink below its fitted size.
     */
    private float mMinScale;

    //放大倍数因子，用于设置mMaxScale
    private float mScaleFactor;

    //图片画在画布上的x偏移量
    private float mInitTransX;
    //图片画在画布上的y偏移量
    private float mInitTransY;

    /**
     * Pixel threshold shared by dragging (finger travel) and pinching (change in finger spacing);
     * smaller moves are ignored.
     */
    private float mDragSlop;
    /**
     * MODE_DRAG after the first finger goes down, MODE_SCALE once a second finger joins;
     * ACTION_MOVE dispatches on it.
     */
    private int mMode;

    // 存储图片宽度
    private float mDrawWidth;
    /**
     * mDrawWidth and mDrawHeight hold the drawable's unscaled intrinsic size; multiplied by the
     * matrix scale they give the on-screen size used by every bounds check.
     */
    private float mDrawHeight;

    /**
     * Last applied touch point; dragBitmap measures from it and moves it forward after each
     * applied step, so each step is incremental.
     */
    private float mStartX;
    private float mStartY;

    //中心矩形框线条颜色
    private int mCenterRectangleColor;
    //中心矩形框线条宽度
    private float mCenterRectangleStrokeWidth;
    private Paint mPaint;
    //双击每次缩放倍数
    private float mDoubleClickScaleStep;

    //用于双点缩放的起始两点间距离
    private float mScaleStartDistance;

    private GestureDetector mGestureDetector;

    /**
     * Bitmap actually painted in onDraw: taken from the drawable at construction, replaced by
     * initImg, or rebuilt lazily in onDraw when null.
     */
    private Bitmap mBitmap;
    private static final String INSTANCE_STATE = "instance_state";

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVar(context, attrs);
        init();
    }

    private void initVar(Context context, AttributeSet attrs) {
        // Attributes are read by index into the CropImageView styleable. When one is absent its
        // default applies: max-zoom factor 4, slop 10, double-tap step 1, an 80dp square frame and
        // a 1dp stroke.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        //图片最大放大倍数因子，最大放大倍数由和初始化缩放倍数相乘得到
        mScaleFactor = typedArray.getFloat(9, 4F);

        //触摸滑动距离阈值
        mDragSlop = typedArray.getFloat(5, 10);

        //双击缩放倍数
        mDoubleClickScaleStep = typedArray.getFloat(4, 1F);

        //中心框宽高
        mMinWidth = typedArray.getDimension(8, DisplayUtils.dp2Px(80));
        mMinHeight = typedArray.getDimension(7, DisplayUtils.dp2Px(80));

        //是否设置中心矩形框
        mDrawCenterRectangle = typedArray.getBoolean(6, true);
        //中心矩形框线条颜色
        mCenterRectangleColor = typedArray.getColor(0, 0xff00ff00);
        //中心矩形框线条宽度
        mCenterRectangleStrokeWidth = typedArray.getDimension(1, DisplayUtils.dp2Px(1));
        typedArray.recycle();
    }

    private void init() {
        mMatrix = new Matrix();

        //将要显示图片绘制到bitmap中
        mBitmap = draw2Bitmap(getDrawable());

        // The detector only receives events forwarded from onTouchEvent and is used here just for
        // double taps.
        mGestureDetector = new GestureDetector(getContext(), new MyOnGestureListener());

        //若设置显示中心矩形框
        if (mDrawCenterRectangle) {
            // The paint exists only when the frame is drawn; onDraw reads it under the same flag.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(mCenterRectangleColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCenterRectangleStrokeWidth);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsumed = true;
        // ACTION_DOWN has no break and falls into default, so the down event itself (distance 0)
        // also reaches the gesture detector. ACTION_UP and other unlisted actions land in default
        // too.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_DRAG;
                mStartX = event.getX();
                mStartY = event.getY();
            default:
                float endX = event.getX();
                float endY = event.getY();

                float moveDistance = (float) Math.sqrt((endX - mStartX) * (endX - mStartX)
                        + (endY - mStartY) * (endY - mStartY));
                // The detector only sees events within 5 px of mStartX/mStartY, so taps and double
                // taps are recognised while a drag is not; isConsumed stays true otherwise.
                if (moveDistance < 5) {
                    isConsumed = mGestureDetector.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                /*
                 * {@link MotionEvent#ACTION_POINTER_DOWN}
                 * 第二只手指(多指)按下屏幕
                 */
                mMode = MODE_SCALE;
                // Baseline finger spacing for the pinch; scaleBitmap replaces it after every
                // applied step.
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
        return isConsumed;
    }

    /**
     * 缩放图片
     */
    private void scaleBitmap(MotionEvent event) {
        // Spacing needs two pointers, so a MOVE with only one finger left after a pinch is
        // ignored.
        if (event.getPointerCount() < 2) {
            return;
        }
        // 当前两指距离与上一次两指距离的比例，为缩放倍数
        float mScaleEndDistance = distance(event);

        float moveDistance = Math.abs(mScaleEndDistance - mScaleStartDistance);
        // Ratios are incremental. With a baseline of 200 px, a new spacing of 260 px and slop 10,
        // scale is 1.3. 260 then becomes the baseline, so the next step compares against it.
        if (moveDistance > mDragSlop) {
            float scale = mScaleEndDistance / mScaleStartDistance;
            mScaleStartDistance = mScaleEndDistance;

            // 缩放的中心点
            float cpx = getXCenterPoint(event);
            float cpy = getYCenterPoint(event);
            startScale(scale, cpx, cpy);
        }
    }

    /**
     * 缩放图片，中心点scalePointX，scalePointY
     */
    public void startScale(float scale, float scalePointX, float scalePointY) {
        // The requested factor is first clamped by checkScale against the current MSCALE_X. The
        // matrix is then scaled about the given view point and shifted back so the frame stays
        // covered.
        float[] floats = new float[9];
        mMatrix.getValues(floats);

        scale = checkScale(scale, floats);

        //获取旧的图片索绘制值
        float oldTransX = floats[2];
        float oldTransY = floats[5];

        mMatrix.postScale(scale, scale, scalePointX, scalePointY);

        mMatrix.getValues(floats);
        //新的图片索绘制值与旧的绘制值计算差值，这个差值是在postScale过程中带来的
        float dx = floats[2] - oldTransX;
        float dy = floats[5] - oldTransY;

        //缩放后将图片偏移限制在中心框范围内
        float finalDx = getTransX(floats, dx);
        float finalDy = getTransY(floats, dy);

        // Applies the correction from getTransX/getTransY, which moves the image back only as far
        // as needed for the image edge to meet the frame edge.
        mMatrix.postTranslate(finalDx, finalDy);

        setImageMatrix(mMatrix);
    }

    /**
     * y is the image's offset from a centred position, and h is the largest offset that keeps the
     * frame covered vertically. When |y| exceeds h, the returned shift pulls y back to exactly ±h;
     * otherwise it returns 0.
     */
    private float getTransY(float[] floats, float dy) {
        float scaleHeight = mDrawHeight * floats[4];
        //当前竖直方向除去放大后的图片占去的空间还剩多少
        float remainH = getHeight() - scaleHeight;

        //半数div去矩形框高度后剩余的留白空间
        float h = (scaleHeight - mMinHeight) / 2;
        //若图片最终y偏移量大于h，则重置Y偏移量
        float y = floats[5] - remainH / 2;
        float absY = Math.abs(y);
        if (absY > h) {
            if (y > 0) {
                dy = h - absY;
            } else {
                dy = absY - h;
            }
        } else {
            dy = 0;
        }
        return dy;
    }

    /**
     * Same rule horizontally. Example: view 1000 px wide, image 500 px at scale 2 (1000 px,
     * remainW 0), frame 240, so w = 380. With MTRANS_X = -500, x = -500 and |x| > 380 with x < 0.
     * The result is +120, leaving the image's right edge at 620, exactly the frame's right edge.
     */
    private float getTransX(float[] floats, float dx) {
        float scaleWidth = mDrawWidth * floats[Matrix.MSCALE_X];

        //当前水平方向除去放大后的图片占去的空间还剩多少
        float remainW = getWidth() - scaleWidth;
        //半数div去矩形框宽度后剩余的留白空间
        float w = (scaleWidth - mMinWidth) / 2;
        float x = floats[Matrix.MTRANS_X] - remainW / 2;
        //若图片最终x偏移量大于w，则重置X偏移量
        float absX = Math.abs(x);
        if (absX > w) {
            if (x > 0) {
                dx = w - absX;
            } else {
                dx = absX - w;
            }
        } else {
            dx = 0;
        }
        return dx;
    }

    /**
     * Averages the Y of every pointer in the event; with two fingers this is their midpoint, used
     * with getXCenterPoint as the pinch pivot.
     */
    private float getYCenterPoint(MotionEvent event) {
        float cpy = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            cpy += event.getY(i);
        }
        cpy = cpy / pointerCount;
        return cpy;
    }

    private float getXCenterPoint(MotionEvent event) {
        float cpx = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            cpx += event.getX(i);
        }
        cpx = cpx / pointerCount;
        return cpx;
    }

    /**
     * Shrinks the requested factor so the resulting scale lands inside [mMinScale, mMaxScale].
     * Example: current 0.6, request 0.5, min 0.5; 0.3 is too small, so the factor becomes 0.5 /
     * 0.6 ≈ 0.833.
     */
    private float checkScale(float scale, float[] floats) {
        float currScale = floats[Matrix.MSCALE_X] * scale;
        if (currScale < mMinScale) {
            scale = mMinScale / floats[Matrix.MSCALE_X];
        } else if (currScale > mMaxScale) {
            scale = mMaxScale / floats[Matrix.MSCALE_X];
        }
        return scale;
    }

    /**
     * 拖动图片
     */
    private void dragBitmap(MotionEvent event) {
        float endX = event.getX();
        float endY = event.getY();

        float moveDistance = (float) Math.sqrt((endX - mStartX) * (endX - mStartX)
                + (endY - mStartY) * (endY - mStartY));

        // The slop is measured from the last applied point, so small jitters never move the image,
        // and every step must again exceed mDragSlop.
        if (moveDistance > mDragSlop) {
            float[] floats = new float[9];
            mMatrix.getValues(floats);

            float dx = event.getX() - mStartX;
            float dy = event.getY() - mStartY;

            // Clamping happens before postTranslate, so the frame is not left uncovered even for a
            // single frame.
            dx = checkDxBounds(floats, dx);
            dy = checkDyBounds(floats, dy);

            mMatrix.postTranslate(dx, dy);
            setImageMatrix(mMatrix);

            mStartX = event.getX();
            mStartY = event.getY();
        }

    }

    /**
     * Clamps a vertical drag so the new offset y + dy stays within ±h; the pushed direction
     * follows the sign of dy, as in the worked example in checkDxBounds.
     */
    private float checkDyBounds(float[] floats, float dy) {

        float scaleHeight = mDrawHeight * floats[4];
        //当前竖直方向除去放大后的图片占去的空间还剩多少
        float remainH = getHeight() - scaleHeight;
        //半数div去矩形框高度后剩余的留白空间
        float h = (scaleHeight - mMinHeight) / 2;
        float y = floats[Matrix.MTRANS_Y] - remainH / 2;

        float moveY = Math.abs(y + dy);
        if (moveY > h) {
            if (dy > 0) {
                dy = h - y;
            } else {
                dy = -h - y;
            }
        }
        return dy;
    }

    /**
     * Example: w = 380, current x = 300, dx = 100. 400 exceeds 380 and dx > 0, so dx becomes 80
     * and the new offset is exactly w. An in-range move is returned unchanged.
     */
    private float checkDxBounds(float[] floats, float dx) {

        float scaleWidth = mDrawWidth * floats[Matrix.MSCALE_X];
        //当前水平方向除去放大后的图片占去的空间还剩多少
        float remainW = getWidth() - scaleWidth;
        //半数div去矩形框宽度后剩余的留白空间
        float w = (scaleWidth - mMinWidth) / 2;
        float x = floats[Matrix.MTRANS_X] - remainW / 2;
        float moveX = Math.abs(x + dx);
        if (moveX > w) {
            if (dx > 0) {
                dx = w - x;
            } else {
                dx = -w - x;
            }
        }
        return dx;
    }

    /**
     * Uses pointer 0 and pointer 1 only; both callers run only when at least two pointers are
     * down.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit is recomputed only when the size differs from the old one; initImg passes an old
        // size of 0x0 to force it.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            //获得当前图片宽高
            mDrawWidth = drawable.getIntrinsicWidth();
            mDrawHeight = drawable.getIntrinsicHeight();
            if (w != oldw || h != oldh) {
                //目的是将图片缩放到可以放下外框矩形,或居中显示且不超过imageview区域
                // 1、中心框比图片大，则放大到图片能覆盖中心框
                // 2、中心框比图片小，但图片比imageview小，则保持原大小
                // 3、中心框比图片小，图片比imageview也大，则缩小到完整显示图片
                float deltaWidth = mDrawWidth;
                float deltaHeight = mDrawHeight;

                // 获得最终x,y方向上的缩放倍数
                float scaleW = mMinWidth / deltaWidth;
                float scaleH = mMinHeight / deltaHeight;

                //初始化为1
                mInitScale = 1;
                // Example: a 100x100 image with a 240x240 frame gives scaleW 2.4, so the image is
                // enlarged to cover the frame. A 2000x1000 image in a 1000x800 view gives 0.12 and
                // 0.24, then 0.5 and 0.8, both under 1, so the scale is 0.5. The offsets become 0
                // and 150, and with factor 4 mMaxScale is 2.
                if (scaleW > 1 || scaleH > 1) {
                    mInitScale = Math.max(scaleW, scaleH);
                } else {
                    scaleW = (float) w / deltaWidth;
                    scaleH = (float) h / deltaHeight;
                    //图片宽高都比屏幕大，进行相应的缩小放到能完全显示
                    if (scaleW < 1 && scaleH < 1) {
                        mInitScale = Math.min(scaleW, scaleH);
                    }
                }
                deltaWidth *= mInitScale;
                deltaHeight *= mInitScale;

                //获得图片相对imageview需要移动的距离
                mInitTransX = (w - deltaWidth) / 2;
                mInitTransY = (h - deltaHeight) / 2;

                // A factor below 1 would put mMaxScale under mMinScale, so it is raised to 1.
                if (mScaleFactor < 1) {
                    mScaleFactor = 1;
                }

                mMinScale = mInitScale;
                //最大缩放倍数根据当前实际图片显示大小来决定，mScaleFactor为放大系数
                //最大放大图片倍数为初次放置到合适大小后放大mScaleFactor倍
                mMaxScale = mInitScale * mScaleFactor;

                // This only updates mMatrix; onDraw shows the new transform the next time it runs.
                showImgOnCenter();

            }
        }
    }

    /**
     * 将图片设置到合适位置
     */
    public void showImgOnCenter() {
        // Reset first, so the fitted scale and offset replace any earlier gestures instead of
        // composing with them.
        mMatrix.reset();
        // 缩放到合适大小
        mMatrix.postScale(mInitScale, mInitScale);
        // 移动到中心位置
        mMatrix.postTranslate(mInitTransX, mInitTransY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //需要在bitmap为空的地方对bitmap进行赋值
        if (mBitmap == null) {
            // Lazy fallback when no bitmap was prepared; with no drawable at all nothing is drawn,
            // not even the frame.
            mBitmap = draw2Bitmap(getDrawable());
            if (mBitmap == null) {
                return;
            }
        }
        // Paints mBitmap through mMatrix itself instead of the superclass drawing, so mMatrix
        // alone decides what appears.
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mDrawCenterRectangle) {
            //画中心框矩形
            float left = (getWidth() - mMinWidth) / 2;
            float top = (getHeight() - mMinHeight) / 2;
            canvas.drawRect(left, top, left + mMinWidth, top + mMinHeight, mPaint);
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Copying the matrix into mMatrix keeps the superclass matrix and the working matrix in
        // step when callers pass another matrix.
        super.setImageMatrix(matrix);
        //同步保存到mMatrix
        mMatrix.set(matrix);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Superclass state is nested under INSTANCE_STATE; onRestoreInstanceState reads the same
        // keys and unwraps it.
        Bundle bundle = new Bundle();
        float[] mMatrixFloats = new float[9];
        mMatrix.getValues(mMatrixFloats);
        bundle.putSerializable("mMatrix", mMatrixFloats);
        bundle.putFloat("mMinWidth", mMinWidth);
        bundle.putFloat("mMinHeight", mMinHeight);
        bundle.putFloat("mMaxScale", mMaxScale);
        bundle.putFloat("mMinScale", mMinScale);
        bundle.putFloat("mScaleFactor", mScaleFactor);
        bundle.putFloat("mDragSlop", mDragSlop);

        bundle.putFloat("mDrawWidth", mDrawWidth);
        bundle.putFloat("mDrawHeight", mDrawHeight);

        bundle.putFloat("mDoubleClickScaleStep", mDoubleClickScaleStep);
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            float[] mMatrixFloats = (float[]) bundle.getSerializable("mMatrix");
            // The matrix is rebuilt from the nine saved values.
            mMatrix = new Matrix();
            mMatrix.setValues(mMatrixFloats);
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

    /**
     * 将drawable转为bitmap
     */
    private Bitmap draw2Bitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable's bitmap is returned as is. Other drawables are rendered into a new
        // bitmap at intrinsic size, ARGB_8888 when not opaque and RGB_565 when opaque.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep tracking the sequence so
            // onDoubleTap can fire.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            doubleClickScale(e);
            return true;
        }

        /**
         * 双击缩放
         */
        private void doubleClickScale(MotionEvent event) {
            float[] floats = new float[9];
            mMatrix.getValues(floats);

            // Adds mDoubleClickScaleStep to the current X scale. When that would pass mMaxScale,
            // it reads the view's own matrix scale instead. The value goes to startScale as a
            // factor pivoting on the view centre, where checkScale bounds it.
            float currScale = (float) floats[0];
            if (currScale + mDoubleClickScaleStep > mMaxScale) {
                getImageMatrix().getValues(floats);
                currScale = floats[Matrix.MSCALE_X];
            } else {
                currScale += mDoubleClickScaleStep;
            }
            startScale(currScale, getWidth() / 2, getHeight() / 2);
        }

    }

    /**
     * Loads an image file downsampled for the screen, shows it and refits it; a null path, a
     * missing file or an unreadable header leaves the view unchanged.
     */
    public void initImg(String mImgPath) {
        if (mImgPath == null) {
            return;
        }
        File imgFile = new File(mImgPath);
        if (!imgFile.exists()) {
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        //给options赋值
        BitmapFactory.decodeFile(mImgPath, opts);

        //检查图片文件的正确性
        boolean isValid = !opts.mCancel && opts.outWidth != -1 && opts.outHeight != -1;
        // The first decode only fills outWidth/outHeight; -1 means the header could not be read.
        if (!isValid) {
            return;
        }

        Display display = DisplayUtils.getDefDisplay();

        //尺寸计算,不应超过屏幕较小边正方形
        int width = display.getWidth();
        int height = display.getHeight();
        //取出宽高中较小的
        int min = Math.min(width, height);

        // The pixel budget is a square of the screen's shorter side: 1080x1920 gives 1080 * 1080 =
        // 1,166,400 pixels, which computeSampleSize uses to choose inSampleSize.
        int maxNumOfPixels = min * min;

        //计算采样率
        opts.inSampleSize = BitmapUtils.computeSampleSize(opts, -1, maxNumOfPixels);

        opts.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(mImgPath, opts);

        setImageBitmap(src);
        mBitmap = src;
        // Old size 0x0 forces onSizeChanged to recompute the fit for the new bitmap, provided the
        // view already has a non-zero size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Renders the whole view, frame lines included, into an ARGB bitmap and returns the part
     * inside the frame, inset by the stroke width on every side to leave the lines out. Example:
     * view 1000x800, frame 240x240, stroke 3 gives x 383, y 283 and size 234x234. The view needs a
     * non-zero size, or createBitmap rejects it.
     */
    public Bitmap cropBitmap() {
        float[] values = new float[9];
        mMatrix.getValues(values);

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);

        int newX = (int) ((getWidth() - mMinWidth) / 2 + mCenterRectangleStrokeWidth);
        int newY = (int) ((getHeight() - mMinHeight) / 2 + mCenterRectangleStrokeWidth);
        int newW = (int) (mMinWidth - mCenterRectangleStrokeWidth * 2);
        int newH = (int) (mMinHeight - mCenterRectangleStrokeWidth * 2);

        return Bitmap.createBitmap(bitmap, newX, newY, newW, newH);
    }


}
