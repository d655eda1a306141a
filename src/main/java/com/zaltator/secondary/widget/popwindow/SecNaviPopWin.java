/*
 * Shows a secondary navigation grid of string items as a non-focusable popup below an anchor, with
 * staged enter and exit animations. showAsDropDown toggles between two paths. When hidden, it
 * sizes and shows the window, fades the background in, then slides the grid down. When showing, it
 * slides the grid up, fades the background out, and only then dismisses. The adapter is built once
 * over the items list, and setData replaces that list's contents in place so the adapter sees
 * them.
 */
package com.zaltator.secondary.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SecNaviAdpter;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级导航popwindow
 */

public class SecNaviPopWin extends PopupWindow {
    private SecNaviAdpter mAdpter;
    /**
     * initView hands this to the adapter during construction, so reassigning the field later does
     * not change the adapter's listener.
     */
    public SecNaviAdpter.OnItemClickListener listener;
    /**
     * The same list object the adapter was given; it is mutated in place, never replaced.
     */
    private List<String> items;
    private LinearLayout mLlSecNavi;
    public GridView mGridView;

    public SecNaviPopWin(Context context, SecNaviAdpter.OnItemClickListener listener) {
        super(context);
        this.listener = listener;
        items = new ArrayList<>();
        initView();
    }

    private void initView() {
        View mSecNaviPop = UIUtils.getView(R.layout.dlg_sec_navi_pop);
        mGridView = (GridView) mSecNaviPop.findViewById(R.id.gv_sec_navi_content);
        mLlSecNavi = (LinearLayout) mSecNaviPop.findViewById(R.id.ll_sec_navi_layout);
        mAdpter = new SecNaviAdpter(items, listener);
        mGridView.setAdapter(mAdpter);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(mSecNaviPop);
        // Neither focusable nor outside-touchable, so touches outside do not close it. The shown
        // code closes it only at the end of the hide animation.
        setFocusable(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.anim.null_anim);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (isShowing()) {
            hideViewAnimation();
        } else {

            // From API 24, the height is set to the space between the anchor's visible bottom and
            // the real display bottom, replacing MATCH_PARENT.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = DisplayUtils.getDisplayRealHeight() - rect.bottom;
                setHeight(h);
            }
            super.showAsDropDown(anchor, xoff, yoff);
            showViewAnimation();
        }
    }

    /**
     * 设置数据
     *
     * @param itemBean
     */
    public void setData(List<String> itemBean) {
        // A null list leaves the items unchanged; an empty one clears the grid.
        if (itemBean != null) {
            items.clear();
            items.addAll(itemBean);
            mAdpter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the grid from the current items without changing them.
     */
    public void notifyDataSetChange() {
        if (mAdpter != null) {
            mAdpter.notifyDataSetChanged();
        }
    }

    /**
     * About 500 ms in total: a 100 ms background fade-in, then the grid is made visible and given
     * a 400 ms slide. setDuration overrides whatever duration the XML animation declares.
     */
    private void showViewAnimation() {
        //先设置为gone, 完成透明动画之后再现实visiable动画
        mGridView.setVisibility(View.GONE);
        //底部背景渐入动画
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        // Fill-after keeps the background fully opaque once the fade ends.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //网格部分动画
                mGridView.setVisibility(View.VISIBLE);
                Animation animation1 = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.pop_top2bottom_anim);
                animation1.setDuration(400);
                animation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // setAnimation only attaches the slide; it plays when the now-visible grid next
                // draws.
                mGridView.setAnimation(animation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //渐显
        mLlSecNavi.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Reverses the show sequence: a 400 ms grid slide up, the grid hidden, a 200 ms background
     * fade-out, then dismiss. isShowing stays true until that last step, so a showAsDropDown call
     * during the sequence starts hiding again.
     */
    private void hideViewAnimation() {
        //网格向上撤屏动画
        Animation animation = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.pop_bottom2top_anim);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //渐退动画
                mGridView.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(200);
                // Fill-after holds the background transparent until dismiss removes the window.
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissed only after the fade, so the whole exit plays inside the
                        // window.
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                //渐退
                mLlSecNavi.setAnimation(alphaAnimation);
                alphaAnimation.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mGridView.setAnimation(animation);
    }

    public void setChosen(int position) {
        // Delegates to the adapter; this class keeps no chosen position of its own.
        mAdpter.setChosen(position);
    }
}
