/*
 * onCreateView calls getFrgView, initView and initData in that order and returns mRootView. The
 * inflater and container go unused, so getFrgView must build its own view, and initView can find
 * views in mRootView before initData runs. mActivity is taken in onCreate. The loading and
 * load-failed views are bound by their init methods. The three public show and hide methods set
 * both views' visibility together through UIUtils.runUiThread.
 */
package com.zaltator.secondary.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.UIUtils;

/**
 * Base of the tab and mistake fragments: the view comes from getFrgView, then initView and
 * initData run; the duck loading and load-failed views are looked up in it.
 */
public abstract class BaseFragment extends Fragment {

    protected final String LOG_TAG = getClass().getSimpleName();

    protected Activity mActivity;
    protected View mRootView;
    protected View mLayoutDuckLoad;
    protected View mLayoutDuckLoadFail;

    public abstract View getFrgView();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = getFrgView();
        initView();
        initData();
        return mRootView;
    }

    public void initDuckLoadView() {
        mLayoutDuckLoad = mRootView.findViewById(R.id.layout_duck_loading);
    }

    public void initDuckFailView() {
        mLayoutDuckLoadFail = mRootView.findViewById(R.id.layout_duck_load_fail);
    }

    public void showAllLoadDuckView() {
        setDuckViews(View.VISIBLE, View.GONE);
    }

    public void showAllFailDuckView() {
        setDuckViews(View.GONE, View.VISIBLE);
    }

    public void hideAllDuckView() {
        setDuckViews(View.GONE, View.GONE);
    }

    /**
     * Both fields are used without null checks, so initDuckLoadView and initDuckFailView must both
     * run before any of the three callers.
     */
    private void setDuckViews(final int load, final int fail) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mLayoutDuckLoad.setVisibility(load);
                mLayoutDuckLoadFail.setVisibility(fail);
            }
        });
    }
}
