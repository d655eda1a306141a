/*
 * Shows a full-width explanation bubble for a word or sentence below an anchor. It has a triangle
 * pointer whose left offset the caller sets. Callers set the text and pointer position, then call
 * showAsDropDown. That call toggles: a second call while showing dismisses instead of reshowing.
 * Tapping the background view also closes it.
 */
package com.zaltator.secondary.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 单词或例句解释弹出框
 */

public class DescriptionPop extends PopupWindow {

    private ImageView mIvTriangle;
    private TextView mTvDescription;

    public DescriptionPop(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        View mPopView = UIUtils.getViewByLayoutId(R.layout.dlg_description_pop);
        mTvDescription = (TextView) mPopView.findViewById(R.id.tv_description);
        mIvTriangle = (ImageView) mPopView.findViewById(R.id.iv_triangle);
        TextView mTvBg = (TextView) mPopView.findViewById(R.id.tv_bg);
        setContentView(mPopView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Returns true for every event on the root, consuming it; ACTION_OUTSIDE additionally
        // dismisses.
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    DescriptionPop.this.dismiss();
                }
                return true;
            }
        });

        mTvBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DescriptionPop.this.dismiss();
            }
        });
    }

    /**
     * 设置解释内容
     *
     * @param content
     */
    public void setDescriptionContent(String content) {
        mTvDescription.setText(content);
    }

    /**
     * 三角图标左距
     *
     * @param mX
     */
    public void setDescriptionIconX(int mX) {
        // Adds half a dp to the caller's x; on a 2x-density screen, x=100 px gives roughly 101 px.
        // The cast assumes the triangle's parent is a LinearLayout.
        int iconLeftMargin = mX + DisplayUtils.dp2Px(0.5f);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIvTriangle.getLayoutParams();
        layoutParams.leftMargin = iconLeftMargin;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (isShowing()) {
            dismiss();
        } else {
            // From API 24, the height becomes the distance from the anchor's visible bottom to the
            // bottom of the real display. For example, a 1920 px display and an anchor ending at
            // 400 give 1520.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = DisplayUtils.getDisplayRealHeight() - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
