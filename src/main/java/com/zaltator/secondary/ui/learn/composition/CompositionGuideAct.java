/*
 * Shows a full-screen composition guide as swipeable pages in a ViewPagerWithPoint with a dot
 * indicator below them. onCreate sets the fullscreen window flag before inflating the layout, then
 * initView wires the adapter and adjusts the pager and indicator layout. The adapter is given an
 * inner helper whose methods show or hide the indicator container or finish the activity.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CompositionGuideAdapter;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.widget.ViewPagerWithPoint;

/**
 * 作文引导页
 */
public class CompositionGuideAct extends BaseActivity {

    private ViewPagerWithPoint mViewpagerPoint;
    private CompositionGuideAdapter mAdapter;
    private ViewPager mViewPager;
    private FrameLayout mFlPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is laid out without the status bar from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.act_composition_guide);


        initView();
        initData();
    }

    public void initView() {

        mViewpagerPoint = (ViewPagerWithPoint) findViewById(R.id.viewpager);
        // The helper is an inner class, so it reaches mFlPoint and this activity; its methods must
        // only run after initView has assigned mFlPoint below.
        mAdapter = new CompositionGuideAdapter(new CompositionGuideHelper());
        mViewpagerPoint.setAdapter(mAdapter);
        mViewPager = mViewpagerPoint.getViewPager();
        mFlPoint = mViewpagerPoint.getmLlPoint();

        // Removing padding and page gap makes each page span the full pager width with no
        // neighbour peeking in.
        mViewPager.setPadding(0, 0, 0, 0);
        mViewPager.setPageMargin(0);

        FrameLayout.LayoutParams viewPagerLp = (FrameLayout.LayoutParams) mViewPager.getLayoutParams();
        viewPagerLp.bottomMargin = 0;

        FrameLayout.LayoutParams pointLp = (FrameLayout.LayoutParams)mFlPoint.getLayoutParams();
        // The pager's bottom margin is zeroed so pages reach the screen bottom, while the
        // indicator is lifted 30dp, converted to pixels, above it.
        pointLp.bottomMargin = DisplayUtils.dp2Px(30);
    }

    public void initData() {

    }


    public class CompositionGuideHelper {
        public void showFlPoint() {
            mFlPoint.setVisibility(View.VISIBLE);
        }

        public void hideFlPoint() {
            // INVISIBLE keeps the container's layout space, so showing it again does not shift the
            // pages.
            mFlPoint.setVisibility(View.INVISIBLE);
        }

        public void finishAct() {
            CompositionGuideAct.this.finish();
        }
    }
}
