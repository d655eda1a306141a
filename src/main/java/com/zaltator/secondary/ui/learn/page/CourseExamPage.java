/*
 * Shows exam items in a grid through CourseDownloadAdapter and sets no item click handler of its
 * own. getView installs an empty adapter. initData loads the list from getSingleData on a worker
 * thread and rebuilds the adapter on the UI thread. An inner CourseExamViewHelper is passed to
 * each adapter and lets it find the holder of a visible cell by its SetMockBean id and request a
 * full redraw. Score-sync and score-clear events update mMockData and redraw only when EtsUtils
 * reports a change.
 */
package com.zaltator.secondary.ui.learn.page;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.listener.CourseDownloadViewHelper;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseExamPage extends PageBase {
    private GridView mGridView;
    private CourseDownloadAdapter mAdapter;
    private List<SetMockBean> mMockData;

    CourseExamPage(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);

        // The empty list keeps mAdapter non-null before data arrives, so score events and the
        // helper's null check behave from the start.
        setCourseAdapter(new ArrayList<SetMockBean>());
        return mRootView;
    }

    private void setCourseAdapter (List<SetMockBean> courseData) {
        mMockData = courseData;
        // Each load builds a new adapter, so the helper and setTestEcard are applied again every
        // time.
        mAdapter = new CourseDownloadAdapter(mContext, new CourseExamViewHelper(),
                mMockData);
        mAdapter.setTestEcard(isTestEcard());
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Loading runs off the UI thread and only the adapter replacement is posted back; getView must
     * already have set mGridView.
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

    @Override
    public void updateScoreData(SyncScoreFinishedEvent event) {
        // Redraws only when EtsUtils.updatePointScore returns true for the event's paper id and
        // result.
        if (mAdapter != null
                && EtsUtils.updatePointScore(mMockData, event.getPaperId(), event.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateClearScore(SyncClearScoreEvent event) {
        // Redraws only when EtsUtils.updateClearScore returns true for this paper id.
        if (mAdapter != null
                && EtsUtils.updateClearScore(mMockData, event.getPaperId())) {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Links the adapter to this page's grid: lookups go through getHolder, and refreshes target
     * whichever adapter is current at the moment they run.
     */
    public class CourseExamViewHelper extends CourseDownloadViewHelper {
        @Override
        public CourseDownloadAdapter.CourseDownloadHolder getHolderOnView(String setMockId) {
            return getHolder(setMockId);
        }

        @Override
        public void updateView() {
            // The refresh is posted to the UI thread, so it may be called from any thread; the
            // null check covers a call before any adapter exists.
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    /**
     * Searches only the child views currently attached to the grid, comparing the id stored as a
     * tag under R.layout.item_course_grid_download and returning that view's default tag as the
     * holder. Returns null if there is no grid or no attached cell matches, for example when the
     * cell for that id has scrolled off screen.
     */
    private CourseDownloadAdapter.CourseDownloadHolder getHolder(String setMockId) {
        CourseDownloadAdapter.CourseDownloadHolder holder = null;
        if (mGridView != null) {
            for (int i = 0; i < mGridView.getChildCount(); i++) {
                String tagRes = (String) mGridView.getChildAt(i).getTag(
                        R.layout.item_course_grid_download);
                if (StringUtils.equals2Str(tagRes, setMockId)) {
                    holder = (CourseDownloadAdapter.CourseDownloadHolder) mGridView.getChildAt(i).getTag();
                    break;
                }
            }
        }
        return holder;
    }
}
