/*
 * Pages through a list of views the caller built: each page adds its view to the container when
 * instantiated and removes it when destroyed, and the view itself serves as the page key.
 */
package com.zaltator.secondary.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made views, one page per view in the list.
 */
public class PagerViewAdapter extends PagerAdapter {
    private List<View> mViewData;

    public PagerViewAdapter(List<View> viewData) {
        mViewData = viewData;
    }

    @Override
    public int getCount() {
        return mViewData == null ? 0 : mViewData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewData.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
