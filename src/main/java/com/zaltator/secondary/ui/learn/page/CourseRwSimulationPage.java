/*
 * Shows simulation items in a grid, with one SetMockBean per cell. getView installs an empty
 * adapter and the tap handler. initData loads the items from getSingleData on a worker thread and
 * rebuilds the adapter on the UI thread. updateMockBean merges a changed bean back into the cached
 * list. A tap logs the click and opens either the purchase dialog or RwSimulationDetailAct.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseRwSimulationAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.readwrite.RwSimulationDetailAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseRwSimulationPage extends PageBase {
    private GridView mGridView;
    private CourseRwSimulationAdapter mAdapter;
    /**
     * Reassigned along with mAdapter on every load, so tap positions index the data that adapter
     * was built from.
     */
    private List<SetMockBean> mMockData;

    CourseRwSimulationPage(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);
        mGridView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the end are dropped, which also covers taps while the initial
                // empty list is shown.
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
        mAdapter = new CourseRwSimulationAdapter(mContext, mMockData);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * The adapter replacement is posted to the UI thread because it touches mGridView, which
     * getView must already have set.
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
        // The click is recorded before the lock check, so locked items are logged as well.
        setMockBean.clickLog();
        if (setMockBean.isLock()) {
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), setMockBean.getResId());
        } else {
            Intent intent = new Intent(mContext, RwSimulationDetailAct.class);
            // The bean travels as a single extra; mContext must be an Activity for the cast that
            // follows, and SINGLE_TOP reuses the activity if it is already on top.
            intent.putExtra("key_set_mock_bean", setMockBean);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }

    @Override
    public void updateMockBean(SetMockBean mockBean) {
        // Refreshes only when EtsUtils.updateMockData reports a change; mAdapter is set together
        // with mMockData, so it is non-null here.
        if (mockBean != null && mMockData != null
                && EtsUtils.updateMockData(mMockData, mockBean)) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
