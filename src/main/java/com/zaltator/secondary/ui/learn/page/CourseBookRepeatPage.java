/*
 * Shows follow-along reading courses as a grid in which each cell stands for a group of
 * SetMockBean items. getView installs an empty adapter and the tap handler. initData loads grouped
 * data from getMergeData on a worker thread and swaps in a new adapter on the UI thread.
 * Score-sync events patch the cached groups and redraw the grid. Tapping a cell opens either a
 * purchase dialog or BookRepeatSelectUnitAct with the whole group.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseBookRepeatAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.bookrepeat.BookRepeatSelectUnitAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟读界面
 */
public class CourseBookRepeatPage extends PageBase {
    private GridView mGridView;
    private CourseBookRepeatAdapter mAdapter;
    /**
     * Reassigned together with mAdapter on every load, so a tapped position is checked and looked
     * up against the data the current adapter was given.
     */
    private List<List<SetMockBean>> mMockData;

    CourseBookRepeatPage(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);
        mGridView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
				// Drops positions past the end, which also covers taps while only the initial
				// empty list is installed.
				if (mMockData == null || position >= mMockData.size()) {
                    return;
                }
                clickItem(mMockData.get(position));
            }
        });
        // An empty list first keeps mAdapter and mMockData non-null, so taps and score events have
        // a valid state before real data arrives.
        setCourseAdapter(new ArrayList<List<SetMockBean>>());
        return mRootView;
    }

    private void setCourseAdapter (List<List<SetMockBean>> courseData) {
        mMockData = courseData;
        mAdapter = new CourseBookRepeatAdapter(mContext, mMockData);
        mGridView.setAdapter(mAdapter);
    }

    public void initData() {
        // Loading runs off the UI thread and the adapter swap is posted back, since views may only
        // be touched on the UI thread; getView must already have set mGridView.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<List<SetMockBean>>  courseData = getMergeData();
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

    @Override
    public void updateScoreData(SyncScoreFinishedEvent event) {
        // Redraws only when EtsUtils.updataPointScore returns true for the event's paper id and
        // result, so unrelated events cost nothing.
        if (mAdapter != null
                && EtsUtils.updataPointScore(mMockData, event.getPaperId(), event.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clickItem(List<SetMockBean> mockBeanList) {
        // An empty group has no first item to read the lock state from, so it is ignored.
        if (mockBeanList == null || mockBeanList.size() == 0) {
            return;
        }
        if (mockBeanList.get(0).isLock()) {  //锁定状态取自第一个item
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), mockBeanList.get(0).getResId());
        } else {
            Intent intent = new Intent(mContext, BookRepeatSelectUnitAct.class);
            // The cast requires the list object to implement Serializable or it throws
            // ClassCastException; SINGLE_TOP reuses the activity if it is already on top, and
            // mContext must be an Activity for the cast below.
            intent.putExtra("key_set_mock_bean_list", (Serializable) mockBeanList);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }
}
