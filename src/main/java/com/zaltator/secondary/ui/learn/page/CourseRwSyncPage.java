/*
 * Shows sync practice items in a grid, with one SetMockBean per cell. getView sets up an empty
 * adapter and the tap handler. initData fetches the items from getSingleData on a worker thread
 * and replaces the adapter on the UI thread. updateMockBean folds an updated bean into the cached
 * list. A tap logs the click and shows either the purchase dialog for a locked item or
 * RwSyncDetailAct for an open one.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseRwSyncAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.readwrite.RwSyncDetailAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseRwSyncPage extends PageBase {
    private GridView mGridView;
    private CourseRwSyncAdapter mAdapter;
    /**
     * Replaced together with mAdapter on each load, so click positions match the data the current
     * adapter was given.
     */
    private List<SetMockBean> mMockData;

    CourseRwSyncPage(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);
        mGridView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores out-of-range positions, such as any tap while only the placeholder empty
                // list is installed.
                if (mMockData == null || position >= mMockData.size()) {
                    return;
                }
                clickItem(mMockData.get(position));
            }
        });
        setCourseAdapter(new ArrayList<SetMockBean>());
        return mRootView;
    }

    private void setCourseAdapter (List<SetMockBean> courseData) {
        mMockData = courseData;
        mAdapter = new CourseRwSyncAdapter(mContext, mMockData);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Only the adapter swap is posted to the UI thread; the fetch stays on the worker, and
     * mGridView must exist from getView.
     */
    public void initData() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
               final List<SetMockBean> courseData = getSingleData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCourseAdapter(courseData);
                    }
                });
            }
        });
    }

    @Override
    public void flushGridView() {
        initData();
    }

    private void clickItem(SetMockBean setMockBean) {
        // Logging happens ahead of the lock check, so taps on locked items are also recorded.
        setMockBean.clickLog();
        if (setMockBean.isLock()) {
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), setMockBean.getResId());
        } else {
            Intent intent = new Intent(mContext, RwSyncDetailAct.class);
            // The bean goes into the intent as one extra; mContext must be an Activity for
            // startActivityForResult, and SINGLE_TOP avoids a second copy already on top.
            intent.putExtra("key_set_mock_bean", setMockBean);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }

    @Override
    public void updateMockBean(SetMockBean mockBean) {
        // The grid is redrawn only when EtsUtils.updateMockData returns true; mAdapter is always
        // assigned alongside mMockData.
        if (mockBean != null && mMockData != null
                && EtsUtils.updateMockData(mMockData, mockBean)) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
