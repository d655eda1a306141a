/*
 * A composite view that inflates a layout holding a status image over a CircleProgressView and
 * forwards progress calls to that child. Construction reads the attributes first and inflates
 * afterwards, so initView can push the image, stroke widths, colors and image size onto the
 * children. After that, the getters and setters here only delegate, and the progress values live
 * in the child view. Saved state wraps the parent's state in a Bundle together with the image
 * size.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.DisplayUtils;

/**
 * 圆形进度条，中间显示状态图片
 */
public class CircleProgressCenterStatuImg extends RelativeLayout {

    private static final String INSTANCE_STATE = "instance_state";

    private ImageView mIvStatu;
    private CircleProgressView mCPVProgress;
    //图片尺寸
    private float mStatuImgWidth;
    private float mStatuImgHeight;
    //进度条尺寸
    private float mProgWidth, mUnProgWidth;
    private int mProgColor, mUnProgColor;
    private Drawable mDefStatuImgDraw;
    private int mCenterResId;

    public CircleProgressCenterStatuImg(Context context) {
        this(context, null);
    }

    public CircleProgressCenterStatuImg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressCenterStatuImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVar(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //初始化布局
        View.inflate(context, R.layout.item_circle_prog_center_img, this);
        mIvStatu = (ImageView) findViewById(R.id.iv_play_statu);
        mCPVProgress = (CircleProgressView) findViewById(R.id.cpv_timer_progress);

        //设置默认状态图片
        if (null != mDefStatuImgDraw) {
            mIvStatu.setImageDrawable(mDefStatuImgDraw);
        }
        //设置进度条信息
        mCPVProgress.setmProgColor(mProgColor);
        mCPVProgress.setmProgWidth(mProgWidth);
        mCPVProgress.setmUnProgColor(mUnProgColor);
        mCPVProgress.setmUnProgWidth(mUnProgWidth);
        // The child's setters only store values, so a redraw is requested for them to show.
        mCPVProgress.postInvalidate();

        //设置图片尺寸大小
        RelativeLayout.LayoutParams statuImgParams = (LayoutParams) mIvStatu.getLayoutParams();
        // Sizes are rounded to the nearest pixel, e.g. 52.6f becomes 53, by changing the existing
        // params object in place.
        statuImgParams.width = (int) (mStatuImgWidth + 0.5f);
        statuImgParams.height = (int) (mStatuImgHeight + 0.5f);
    }

    private void initVar(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressCenterStatuImg);
        // The second argument of each getter is the fallback used when the attribute is absent.
        mProgWidth = typedArray.getDimension(2, DisplayUtils.dp2Px(15f));
        mUnProgWidth = typedArray.getDimension(6, DisplayUtils.dp2Px(20f));
        mStatuImgWidth = typedArray.getDimension(4, DisplayUtils.dp2Px(20f));
        mStatuImgHeight = typedArray.getDimension(3, DisplayUtils.dp2Px(20f));
        mProgColor = typedArray.getColor(1, Color.BLUE);
        mUnProgColor = typedArray.getColor(5, 0xFF00FF0F);
        //图片资源
        mDefStatuImgDraw = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public void setCenterBg(int imageResId) {
        // The last id is remembered so the same image is not reloaded; because it starts at 0,
        // passing 0 before any other id does nothing.
        if (imageResId != mCenterResId) {
            mIvStatu.setImageResource(imageResId);
            mCenterResId = imageResId;
        }
    }

    public int getmCenterResId() {
        return mCenterResId;
    }

    public void setMaxProg(float maxProg) {
        mCPVProgress.setmMaxProg(maxProg);
    }

    public void setCurrProg(float currProg) {
        mCPVProgress.setmCurrProg(currProg);
    }

    public void setProg(float maxProg, float currProg) {
        mCPVProgress.setProg(maxProg, currProg);
    }

    public float getCurrProg() {
        // The child has already capped this value at its maximum.
        return mCPVProgress.getmCurrProg();
    }

    /**
     * 进度是否已完成
     */
    public boolean wasFinsh() {
        return mCPVProgress.wasFinsh();
    }

    /**
     * 更改进度条的显示状态
     *
     * @param isHiden 是否隐藏
     */
    public void changProgressStatu(boolean isHiden) {
        if (isHiden) {
            // INVISIBLE keeps the ring's layout space, so the center image does not move when the
            // ring is hidden.
            mCPVProgress.setVisibility(INVISIBLE);
        } else {
            mCPVProgress.setVisibility(VISIBLE);
        }
    }

    /**
     * 更改进度条的颜色
     */
    public void setmProgColor(int progColor) {
        this.mProgColor = progColor;
        if (null != mCPVProgress) {
            // The child stores the color without invalidating, so the new color appears at its
            // next redraw.
            mCPVProgress.setmProgColor(mProgColor);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested under INSTANCE_STATE so that onRestoreInstanceState can
        // hand it back unchanged.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        //这里保存数据
        bundle.putFloat("mStatuImgWidth", mStatuImgWidth);
        bundle.putFloat("mStatuImgHeight", mStatuImgHeight);

        return bundle;
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            //这里恢复数据
            mStatuImgWidth = bundle.getFloat("mStatuImgWidth");
            mStatuImgHeight = bundle.getFloat("mStatuImgHeight");

            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
        } else super.onRestoreInstanceState(state);
    }
}
