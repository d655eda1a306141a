/*
 * Shows special-topic items in a grid through CourseDownloadAdapter, with no item click handler of
 * its own. getView installs an empty adapter. initData loads the list from getSpecialData on a
 * worker thread and rebuilds the adapter on the UI thread. The inner CourseSepcialViewHelper is
 * handed to every adapter so that it can find the holder of a visible cell by id and ask for a
 * redraw. Score-sync events update mMockData and refresh the grid only when EtsUtils reports a
 * change.
 */
package com.zaltator.secondary.ui.learn.page;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseDownloadAdapter;
import com.zaltator.secondary.listener.CourseDownloadViewHelper;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseSpecialPage extends PageBase {
    private GridView mGridView;
    private CourseDownloadAdapter mAdapter;
    private List<SetMockBean> mMockData;

    CourseSpecialPage(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_grid);
        mGridView = (GridView) mRootView.findViewById(R.id.gridview_course);

        // Installing an empty list first keeps mAdapter non-null, so score events and helper
        // refreshes work before data is loaded.
        setCourseAdapter(new ArrayList<SetMockBean>());
        return mRootView;
    }

    private void setCourseAdapter (List<SetMockBean> courseData) {
        mMockData = courseData;
        // A new adapter is created on every load, so the helper and setTestEcard are supplied
        // again each time.
        mAdapter = new CourseDownloadAdapter(mContext, new CourseSepcialViewHelper(),
                mMockData);
        mAdapter.setTestEcard(isTestEcard());
        mGridView.setAdapter(mAdapter);
    }

    /**
     * The fetch runs on a worker thread and only the adapter swap is posted to the UI thread;
     * getView must already have set mGridView.
     */
    public void initData() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<SetMockBean> courseData = getSpecialData();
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

    /**
     * Bridges the adapter and this page: holder lookups use getHolder, and redraws reach whichever
     * adapter is current when they run.
     */
    public class CourseSepcialViewHelper extends CourseDownloadViewHelper {
        @Override
        public CourseDownloadAdapter.CourseDownloadHolder getHolderOnView(String setMockId) {
            return getHolder(setMockId);
        }

        @Override
        public void updateView() {
            // Posting to the UI thread lets this be called from any thread; the null check covers
            // a call made before any adapter exists.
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
     * Only the child views currently attached to the grid are scanned: each view's tag under
     * R.layout.item_course_grid_download is compared with the id, and the first match's default
     * tag is returned as the holder. If no grid exists or the item's cell is off screen, the
     * result is null.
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
