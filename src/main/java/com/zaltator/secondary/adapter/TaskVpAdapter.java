/*
 * Provides one pager page per inner homework list. Each page inflates a ListView inside a
 * SwipePullRefreshLayout, tags the page view, and forwards refresh and load-more gestures to the
 * shared TaskVpViewHelper. A list adapter is then chosen from the class flag, the page position
 * and whether the page's list is empty. The placeholder height is computed once in the constructor
 * and handed to the placeholder adapters.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.TaskVpViewHelper;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;

import java.util.List;

public class TaskVpAdapter extends PagerAdapter {
    private Context mContext;
    private List<List<HomeworkListItemRes>> mData;
    private TaskVpViewHelper mTaskVpViewHelper;
    /**
     * Read only when a page's adapter is chosen, so pages that already exist keep their adapter
     * after this flag changes.
     */
    private boolean isNoAddTeacherWithOldClass;
    private Handler mHandler;
    private int mHeight;




    public TaskVpAdapter(List<List<HomeworkListItemRes>> data, TaskVpViewHelper helper, Context context){
        mData = data;
        mTaskVpViewHelper = helper;
        mContext = context;
        // Display height minus 45dp minus the status bar height; it is used only as the height
        // passed to the placeholder adapters.
        mHeight = DisplayUtils.getDisplayHeight() - UIUtils.dip2px(45) - DisplayUtils.getSystemStatusBarHeight(mContext);
        mHandler = new Handler();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = UIUtils.getViewByLayoutId(R.layout.item_task_pager);
        // Stores the position as the plain tag, and under the layout key a value of 1, 2 or 3,
        // where every position from 2 upward gets 3.
        view.setTag(position);
        if (position == 0)
            view.setTag(R.layout.item_task_pager,1);
        else if (position == 1)
            view.setTag(R.layout.item_task_pager,2);
        else
            view.setTag(R.layout.item_task_pager,3);
        container.addView(view);
        initShowView(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void initShowView(int position, View view) {
        final List<HomeworkListItemRes> dataList = mData.get(position);
        final ListView mListView = (ListView) view.findViewById(R.id.lv_work);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //swipePullRefreshLayout 作业下拉刷新控件
        final SwipePullRefreshLayout swipeRefreshLayout = (SwipePullRefreshLayout) view.findViewById(R.id.pfll_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mTaskVpViewHelper.onRefresh();
                // Refresh is disabled right after the helper is notified and turned back on after
                // 5000 ms, whether or not the refresh has finished.
                swipeRefreshLayout.setEnabled(false);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }, 5000);
            }
        });
        swipeRefreshLayout.setOnLoadListener(new SwipePullRefreshLayout.OnLoadListener(){
            @Override
            public void onLoad() {
                mTaskVpViewHelper.onLoad();
            }
        });

        setWorkListAdapter(dataList, mListView, position);
    }

    public void setWorkListAdapter(List<HomeworkListItemRes> snHsList, ListView lvWork, int position) {
        if (lvWork == null) {
            return;
        }

        // 菜单及数据显示
        if (isNoAddTeacherWithOldClass && position==0){
            AddClassTaskAdapter taskAdapter = new AddClassTaskAdapter(mContext, mHeight);
            lvWork.setAdapter(taskAdapter);
        }else{
            if (snHsList == null || snHsList.size()==0){
                if (position == 0) {
                    // 菜单+数据为空
                    EmptyTaskAdapter taskAdapter = new EmptyTaskAdapter(mHeight);
                    lvWork.setAdapter(taskAdapter);
                } else {
                    // 只有空状态
                    Empty2TaskAdapter taskAdapter = new Empty2TaskAdapter(mHeight);
                    lvWork.setAdapter(taskAdapter);
                }
            }else{
                TabTaskAdapter taskAdapter = new TabTaskAdapter(mContext, snHsList);
                lvWork.setAdapter(taskAdapter);
            }
        }
    }

    /**
     * Affects only pages created after this call.
     */
    public void setNoAddTeacherWithOldClass(boolean NoAddTeacherWithOldClass) {
        isNoAddTeacherWithOldClass = NoAddTeacherWithOldClass;
    }
}
