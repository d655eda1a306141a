/*
 * Lists composition items in a ListView, with one SetMockBean per row. getView installs an empty
 * adapter and the tap handler. initData fetches the rows from getSingleData on a worker thread and
 * rebuilds the adapter on the UI thread. updateMockBean merges a changed bean into the cached
 * list. Tapping a row records the click, then opens the purchase dialog for a locked item or
 * CompositionAct with that bean.
 */
package com.zaltator.secondary.ui.learn.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.CourseCompositionAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.composition.CompositionAct;
import com.zaltator.secondary.ui.main.PageBase;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseCompositionPage extends PageBase {
    private ListView mListView;
    private CourseCompositionAdapter mAdapter;
    private List<SetMockBean> mMockData;

    CourseCompositionPage(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View mRootView = UIUtils.getViewByLayoutId(R.layout.layout_course_composition_item);
        mListView = (ListView) mRootView.findViewById(R.id.lv_course_composition);
        mListView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                itemClickEvent(position);
            }
        });

        // An empty list keeps mMockData and mAdapter non-null, so early taps are rejected by the
        // bounds check in itemClickEvent.
        setCourseAdapter(new ArrayList<SetMockBean>());
        return mRootView;
    }

    private void setCourseAdapter(List<SetMockBean> courseData) {
        mMockData = courseData;
        mAdapter = new CourseCompositionAdapter(mContext, mMockData);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The adapter swap is posted to the UI thread because it touches the ListView; mListView must
     * already exist from getView.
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

    private void itemClickEvent(int position) {
        if (mMockData == null || position >= mMockData.size()) {
            return;
        }
        SetMockBean setMockBean = mMockData.get(position);
        // The click is logged before the lock check, so taps on locked items are counted too.
        setMockBean.clickLog();

        if (setMockBean.isLock()) {
            DialogUtils.showBuyEcardDialog(mContext, isTestEcard(), setMockBean.getResId());
        } else {
            Intent intent = new Intent(mContext, CompositionAct.class);
            // The bean is sent as a single extra; the cast below requires mContext to be an
            // Activity, and SINGLE_TOP reuses the activity if it is already on top.
            intent.putExtra("key_set_mock_bean", setMockBean);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ((Activity) mContext).startActivityForResult(intent, 0);
        }
    }

    @Override
    public void updateMockBean(SetMockBean mockBean) {
        // Refreshes only when EtsUtils.updateMockData reports that the list changed; mAdapter is
        // assigned whenever mMockData is, so it is non-null here.
        if (mockBean != null && mMockData != null
                && EtsUtils.updateMockData(mMockData, mockBean)) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
