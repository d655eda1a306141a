/*
 * Draws its image clipped to a circle or a rounded rectangle by painting a BitmapShader, instead
 * of letting ImageView draw the drawable. Any change of image or size goes through onSizeChanged,
 * which works out the drawing area and calls setUpShader. setUpShader turns the current drawable
 * into a cached bitmap through draw2Bitmap, scales it to fill the area and installs it on the
 * paint that onDraw uses. setImageDrawable clears the cached mSrcBitmap and updateBitmap replaces
 * it, so draw2Bitmap rebuilds it only after one of those. The shape is read from attributes at
 * construction and is not changed afterwards.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.ImageLoaderUtils;
import com.zaltator.secondary.utils.LogUtils;

/**
 * 圆圈View，目前只支持圆圈和圆角矩形效果
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Shape codes compared against mCricleType: ROUND_TYPE draws mRoundRectF with one radius or
     * four corner radii, and CIRCLE_TYPE draws a circle of mRadius.
     */
    public final static int ROUND_TYPE = 0;//圆角
    public final static int CIRCLE_TYPE = 1;//默认为圆

    //圆角半径值
    private float mBorderRadius;
    /**
     * Corner radii as x,y pairs in the order top-left, top-right, bottom-right, bottom-left, which
     * is the layout Path.addRoundRect expects for its radii array.
     */
    private float[] mRadiusArray = new float[8];
    //圆的半径
    private float mRadius;
    //圆角矩形RectF
    private RectF mRoundRectF;
    //  用于绘制圆或者圆角矩形
    private Paint mBitmapPaint;
    //  绘制圆角矩形Path
    private Path mRadiusPath;
    //  缩放矩阵
    private Matrix mMatrix;
    //  图片源对象
    private Bitmap mSrcBitmap;
    //  圆形类型。目前区分圆形和圆角矩形
    private int mCricleType = CIRCLE_TYPE;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVar(context, attrs);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int mWidth = w - getLeftPaddingOffset() - getRightPaddingOffset();
        int mHeight = h - getPaddingTop() - getPaddingBottom();

        // Circle mode passes the square side to setUpShader so the shader scale matches the drawn
        // circle, e.g. a 300x200 content area gives side 200 and radius 100; rounded mode keeps
        // the full area as a rectangle placed at 0,0.
        if (mCricleType == CIRCLE_TYPE) {
            int mViewWidth = Math.min(mWidth, mHeight);
            mRadius = mViewWidth / 2;
            mWidth = mViewWidth;
            mHeight = mViewWidth;
        } else if (mCricleType == ROUND_TYPE) {
            //初始化边界
            mRoundRectF = new RectF(0, 0, mWidth, mHeight);
        }
        // onDraw only reads the paint, so rebuilding the shader here is what makes a new image or
        // a new size show up.
        setUpShader(mWidth, mHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circle mode forces a square view of the smaller measured side, e.g. 300x200 becomes
        // 200x200 with radius 100, so the centered circle in onDraw fills it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCricleType == CIRCLE_TYPE) {
            int measureWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = measureWidth / 2f;
            setMeasuredDimension(measureWidth, measureWidth);
        }
    }

    private void initVar(Context context, AttributeSet attrs) {
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mCricleType = typeArray.getInt(5, CIRCLE_TYPE);
        mBorderRadius = typeArray.getDimension(2, 0f);
        // When the radius attribute is absent, mBorderRadius stays -1, which onDraw takes as the
        // signal to use the four per-corner radii.
        mBorderRadius = typeArray.getDimension(2, -1f);
        float mLeftTopRadius = typeArray.getDimension(1, 0f);
        float mLeftBottomRadius = typeArray.getDimension(0, 0f);
        float mRightTopRadius = typeArray.getDimension(4, 0f);
        float mRightBottomRadius = typeArray.getDimension(3, 0f);

        mRadiusArray[0] = mRadiusArray[1] = mLeftTopRadius;
        mRadiusArray[2] = mRadiusArray[3] = mRightTopRadius;
        mRadiusArray[4] = mRadiusArray[5] = mRightBottomRadius;
        mRadiusArray[6] = mRadiusArray[7] = mLeftBottomRadius;

        typeArray.recycle();
    }

    private void init() {
        //初始化画笔
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mMatrix = new Matrix();
        mRadiusPath = new Path();
    }

    /**
     * 设置头像
     *
     * @param avatarUrl 头像地址
     */
    public void setAvatarUrl(String avatarUrl, int defImageId) {
        // Only a non-empty URL goes to the image loader, together with this view and the fallback
        // resource; null or empty only logs.
        if (null != avatarUrl && avatarUrl.length() > 0) {
            try {
                ImageLoaderUtils.getInstance().loadImage(avatarUrl, this, defImageId);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e("CircleImageView", "setAvatarUrl:[" + avatarUrl + "]");
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // bm becomes the cached shader source, so draw2Bitmap returns it directly instead of
        // converting the drawable.
        updateBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the cache makes draw2Bitmap rebuild the bitmap from the new drawable the next
        // time setUpShader runs.
        mSrcBitmap = null;
        // Called from the super constructor before init() has created the matrix.
        if (null != mMatrix) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    /**
     * 更新头像
     *
     * @param bmp 头像
     */
    public void updateBitmap(Bitmap bmp) {
        // Rebuilds the shader at the current size before asking for a redraw; a null bmp clears
        // the cache so the drawable is converted instead.
        mSrcBitmap = bmp;
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        postInvalidate();
    }

    /**
     * 建立Bitmap的着色器BitmapShader,即确定显示图片中的部分矩形区域
     */
    private void setUpShader(int mWidth, int mHeight) {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            // With no drawable, the previous shader stays on the paint.
            return;
        }
        Bitmap bmp = draw2Bitmap(drawable);
        // CLAMP repeats edge pixels wherever the scaled bitmap is smaller than the shape, and the
        // matrix only scales, so the image stays anchored at its top-left corner.
        BitmapShader mBitmapShader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = 1f;//缩放
        int bitmapWidth = bmp.getWidth();
        int bitmapHeight = bmp.getHeight();
        if (mCricleType == CIRCLE_TYPE) {
            bitmapWidth = Math.min(bitmapHeight, bitmapWidth);
            // The bitmap's shorter side is scaled to the circle's side, e.g. a 400x300 bitmap in a
            // 200 side gives 200/300 ≈ 0.67, and without padding the left 200x200 of the scaled
            // 267x200 image shows.
            scale = mWidth * 1f / bitmapWidth;
        } else if (mCricleType == ROUND_TYPE) {
            if (bitmapWidth != mWidth || bitmapHeight != mHeight) {
                //按比例缩放，使图片铺满整个区域
                scale = Math.max(mWidth * 1f / bitmapWidth, mHeight * 1f / bitmapHeight);
            }
        }
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(mBitmapShader);
    }

    /**
     * 绘制图片
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // ImageView's own drawing is not called, so only the shader-filled shape appears.
        if (mCricleType == CIRCLE_TYPE) {
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;
            canvas.drawCircle(centerX, centerY, mRadius, mBitmapPaint);
        } else if (mCricleType == ROUND_TYPE) {
            if (mBorderRadius == -1) {//表示独立控制4个角圆角值
                // Resetting the path on each draw keeps corners from earlier frames from piling
                // up.
                mRadiusPath.reset();
                mRadiusPath.addRoundRect(mRoundRectF, mRadiusArray, Path.Direction.CW);
                canvas.drawPath(mRadiusPath, mBitmapPaint);
            } else {
                // A single radius is used for both axes of every corner.
                canvas.drawRoundRect(mRoundRectF, mBorderRadius, mBorderRadius, mBitmapPaint);
            }
        }
    }

    /**
     * 将图片源对象统一保存为Bitmap
     *
     * @param srcDraw 图片源对象
     * @return Bitmap
     */
    public Bitmap draw2Bitmap(Drawable srcDraw) {
        // Once cached, the bitmap is reused until updateBitmap or a new drawable replaces it.
        if (null != mSrcBitmap) {
            return mSrcBitmap;
        }
        if (srcDraw instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) srcDraw;
            // The drawable's own bitmap is used as is, without copying, and all scaling happens in
            // the shader matrix.
            mSrcBitmap = bitmapDrawable.getBitmap();
        } else {
            int drawWidth = srcDraw.getIntrinsicWidth();
            int drawHeight = srcDraw.getIntrinsicHeight();
            // Uses the intrinsic size, falling back to the view size for drawables without one,
            // such as a ColorDrawable.
            if (drawWidth <= 0 || drawHeight <= 0) {
                drawWidth = Math.max(getWidth(), 1);
                drawHeight = Math.max(getHeight(), 1);
            }
            mSrcBitmap = Bitmap.createBitmap(drawWidth, drawHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mSrcBitmap);
            // Rendering here also changes the drawable's own bounds to the bitmap size.
            srcDraw.setBounds(0, 0, drawWidth, drawHeight);
            srcDraw.draw(canvas);
        }
        return mSrcBitmap;
    }
}
