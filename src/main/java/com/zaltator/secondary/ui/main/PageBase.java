package com.zaltator.secondary.ui.main;

import android.content.Context;
import android.view.View;

import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;

import java.util.List;

/**
 * One page of CourseActivity's pager: the sets of one column of the course.
 */
public abstract class PageBase {

    protected Context mContext;
    private CourseColumnBean mCourseColumnBean;
    private String mColumnName;
    private boolean isTestEcard;

    public PageBase(Context context) {
        mContext = context;
    }

    /**
     * This must be called before the data getters, which all read the bean stored here.
     */
    public void setPageInfo(CourseColumnBean courseColumnBean, String columnName, boolean testEcard, boolean expiredEcard) {
        mCourseColumnBean = courseColumnBean;
        mColumnName = columnName;
        isTestEcard = testEcard;
    }

    public abstract View getView();

    /**
     * Reloads the page's data into its grid.
     */
    public abstract void flushGridView();

    /**
     * These update hooks do nothing by default; pages that show scores or mock state override
     * them.
     */
    public void updateMockBean(SetMockBean mockBean) {
    }

    public void updateScoreData(SyncScoreFinishedEvent event) {
    }

    public void updateClearScore(SyncClearScoreEvent event) {
    }

    public boolean isTestEcard() {
        return isTestEcard;
    }

    /**
     * The column's sets grouped by unit.
     */
    public List<List<SetMockBean>> getMergeData() {
        return mCourseColumnBean.getMergeData(mColumnName);
    }

    public List<SetMockBean> getSingleData() {
        return mCourseColumnBean.getSingleData(mColumnName);
    }

    /**
     * A special course has one column, named after the date, holding all its sets.
     */
    public List<SetMockBean> getSpecialData() {
        // Unlike getSingleData above, no column name is passed: a special course has only its one
        // column.
        return mCourseColumnBean.getSingleData();
    }
}
