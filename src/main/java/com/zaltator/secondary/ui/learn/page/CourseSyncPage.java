/*
 * Shows the synchronized courses as a grid of cells, one per course group, each group being a list
 * of sets. getView builds the grid with an empty adapter. initData then loads the merged data on a
 * worker thread and installs it on the UI thread through setCourseAdapter. getView must run first,
 * because setCourseAdapter writes to mGridView. Tapping a cell either offers the e-card purchase
 * dialog or opens the unit selection screen with the whole group. Score events update the held
 * lists in place and redraw the grid.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseSyncAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.syncpractice.SyncPracticeSelectUnitAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步课程Page
 */
public class CourseSyncPage extends PageBase{
    private CourseSyncAdapter mAdapter;
    /**
     * Each outer entry backs one grid cell; the lock flag of its first inner set decides what a
     * tap does.
     */
    private List<List<SetMockBean>> mMockData;
    private GridView mGridView;

    CourseSyncPage(Context context) {
        super(context);
    }

    @Override
    public View getView(){
        //加载XML布局文件
        View rootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) rootView.findViewById(R.id.gridview_course);
        mGridView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // The data can be replaced by initData at any time, so a position past the current
                // size is ignored.
                if(mMockData==null || i>=mMockData.size()){
                    return;
                }
                List<SetMockBean> mockBeanList = mMockData.get(i);
                clickItem(mockBeanList);
            }
        });

        // Installs an empty list so that clicks and score updates see a non-null list before
        // loading finishes.
        setCourseAdapter(new ArrayList<List<SetMockBean>>());
        return rootView;
    }

    /**
     * Swaps both the list reference and the adapter instead of mutating the old list, so it must
     * run on the UI thread.
     */
    private void setCourseAdapter(List<List<SetMockBean>> mockBeanList) {
        mMockData = mockBeanList;
        mAdapter = new CourseSyncAdapter(mContext, mMockData);
        mGridView.setAdapter(mAdapter);
    }

    public void initData() {
        // getMergeData runs off the main thread; only the adapter swap is posted back to the UI
        // thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<List<SetMockBean>> mockBeanList = getMergeData();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCourseAdapter(mockBeanList);
                    }
                });
            }
        });
    }

    /**
     * 点击进入下一界面
     * @param mockBeanList 所点击课程的数据列表
     */
    private void clickItem(List<SetMockBean> mockBeanList) {
        // An empty course group has no first set to read, so the tap does nothing.
        if (mockBeanList == null || mockBeanList.size() == 0) {
            return;
        }
        SetMockBean bean = mockBeanList.get(0);

        //未购买
        if (bean.isLock()) {
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), bean.getResId());
            return;
        }

        Intent intent = new Intent(mContext, SyncPracticeSelectUnitAct.class);
        // The whole group goes to the next screen under this key; the cast needs the runtime list
        // to be Serializable.
        intent.putExtra("key_set_mock_bean_list", (Serializable) mockBeanList);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    /**
     * 重新加载课程数据
     */
    @Override
    public void flushGridView() {
        initData();
    }

    @Override
    public void updateScoreData(SyncScoreFinishedEvent data) {
        if (mAdapter==null) {
            return;
        }
        //刷新数据
        if (EtsUtils.updataPointScore(mMockData, data.getPaperId(), data.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
