/*
 * Shows courseware study items as a grid in which each cell holds a group of SetMockBean items.
 * getView sets up an empty adapter and the tap handler. initData fetches grouped data from
 * getMergeData on a worker thread and replaces the adapter on the UI thread. Score-sync events
 * update the cached groups and refresh the grid. A tap on an unlocked group starts
 * BookSyncSelectUnitAct with the group, and a tap on a locked group shows the purchase dialog.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseBookSyncAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.booksync.BookSyncSelectUnitAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课件学习页面
 */
public class CourseBookSyncPage extends PageBase {
    private GridView mGridView;
    private CourseBookSyncAdapter mAdapter;
	/**
	 * Replaced together with mAdapter on each load, so click positions are resolved against the
	 * data the current adapter was built from.
	 */
	private List<List<SetMockBean>> mMockData;
    
    CourseBookSyncPage(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);
        mGridView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Out-of-range positions are ignored, including any tap while only the placeholder
                // empty list is present.
                if (mMockData == null || position >= mMockData.size()) {
                    return;
                }
                clickItem(mMockData.get(position));
            }
        });
        // Starting with an empty list means mAdapter exists before data loads, so updateScoreData
        // and the click handler work from the start.
        setCourseAdapter(new ArrayList<List<SetMockBean>>());
        return mRootView;
    }

    private void setCourseAdapter (List<List<SetMockBean>> courseData) {
        mMockData = courseData;
        mAdapter = new CourseBookSyncAdapter(mContext, mMockData);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * The fetch runs on a worker thread and only the adapter swap is posted to the UI thread;
     * mGridView must already have been set by getView.
     */
    public void initData() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
				final List<List<SetMockBean>> courseData = getMergeData();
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
        // The grid is refreshed only when EtsUtils.updataPointScore reports a change for this
        // paper id.
        if (mAdapter != null
                && EtsUtils.updataPointScore(mMockData, event.getPaperId(), event.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clickItem(List<SetMockBean> mockBeanList) {
        // Null or empty groups return early because the lock check below reads element 0.
        if (mockBeanList == null || mockBeanList.size() == 0) {
            return;
        }
        if (mockBeanList.get(0).isLock()) {  //锁定状态取自第一个item
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), mockBeanList.get(0).getResId());
        } else {
            Intent intent = new Intent(mContext, BookSyncSelectUnitAct.class);
            // The list is cast to Serializable, which throws ClassCastException if the runtime
            // list does not implement it; mContext must be an Activity for startActivityForResult,
            // and SINGLE_TOP avoids stacking a second copy already on top.
            intent.putExtra("key_set_mock_bean_list", (Serializable) mockBeanList);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }
}
