/*
 * Shows a homework tab whose three ViewPager pages list unfinished, finished and expired work for
 * the current resource. Depending on flags read from EtsUtils, it shows nothing, an add-class
 * prompt, or the work lists. checkAndFlushView is the shared entry point for initData, onResume,
 * onHiddenChanged and updateUIData. It decides whether to fill the lists from cache, reload all
 * three statuses from the network, or only refresh the adapters. The three lists in
 * mTaskBeanAdapterList are shared with TaskVpAdapter, so they are cleared and refilled in place.
 * Each status pages forward using an end-time cursor, an id cursor and a flag that decides whether
 * the next request pins to both. TaskHelper sends pull-to-refresh and load-more from the pages
 * back into this fragment.
 */
package com.zaltator.secondary.ui.frg;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.TabTaskAdapter;
import com.zaltator.secondary.adapter.TaskVpAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.TaskVpViewHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.request.homework.HomeworkListV2Request;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.SwipePullRefreshLayout;
import com.zaltator.secondary.widget.TaskViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment作业
 */
public class TabTaskFrg extends BaseFragment {
    private LinearLayout mLayoutAddClass;
    private FrameLayout mLayoutTop;
    private TextView mTvAddClass;
    private TextView mTvTaskUnFinished;
    private TextView mTvTaskFinshed;
    private TextView mTvTaskExpired;
    private TextView mTvUnFinishedMsg;
    private View mVTaskPointer;
    private TaskViewPager mTaskViewPager;
    private TaskVpAdapter mTaskVpAdapter;
    /**
     * After initView the outer list holds three inner lists: index 0 unfinished, 1 finished, 2
     * expired. TaskVpAdapter and the list adapters keep references to these inner lists, so the
     * code mutates them in place instead of replacing them.
     */
    private List<List<HomeworkListItemRes>> mTaskBeanAdapterList = new ArrayList<>();
    /**
     * The page index is always this value minus one, both in showCurrentWork and in
     * onPageSelected.
     */
    private int mCurrentShowWorkType = 1;   //1 未完成，2 已完成，3 已过期
    /**
     * Left offset that centres the row of three titles, each mTitleWidth wide, across the screen
     * width.
     */
    private int mLeftPadding;
    private int mTitleWidth;
    private int mPointerWidth;
    /**
     * Set to the resource id captured when a successful response was sent. checkAndFlushView
     * reloads from the network when this differs from the current resource id.
     */
    private int mLoadResId = -3;   //-3 表示尚未加载
    /**
     * Unfinished work pages forward in time, so this cursor keeps the largest end value seen, in
     * seconds. Request code multiplies it by 1000 before formatting it as a date.
     */
    private long mLastUnfinishedEnd;    //完整请求没多了，以此为最低时间继续请求
    private boolean mLoadUnfinishedByEndAndId;  //使用maxid和mixid获取下一页
    /**
     * Largest numeric unfinished id seen since the end cursor last moved; it is reset to empty
     * whenever a later end value is found.
     */
    private String mLastUnfinishedId;
    /**
     * Finished and expired work page backward in time, so their cursors keep the smallest end
     * value. Zero means unset, and their ids keep the smallest numeric id seen since the end last
     * moved.
     */
    private long mLastFinishedEnd;
    private boolean mLoadFinishedByEndAndId;  //使用maxid和mixid获取下一页
    private String mLastFinishedId;
    private long mLastExpiredEnd;
    private boolean mLoadExpiredByEndAndId;  //使用maxid和mixid获取下一页
    private String mLastExpiredId;
    /**
     * Page size for every request. A response with fewer items than this is treated as a short
     * page by doNetWorkData and initTaskAdapter.
     */
    private final int WORK_LIMIT = 10;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_task);
    }

    @Override
    public void initView() {
        mTaskBeanAdapterList = new ArrayList<>();
        mTaskBeanAdapterList.add(new ArrayList<HomeworkListItemRes>());
        mTaskBeanAdapterList.add(new ArrayList<HomeworkListItemRes>());
        mTaskBeanAdapterList.add(new ArrayList<HomeworkListItemRes>());
        mCurrentShowWorkType = 1;
        mTitleWidth = DisplayUtils.dp2Px(100);
        // Example: a 1080px-wide display with 100dp equal to 300px gives three titles of 900px, so
        // mLeftPadding = (1080 - 900) / 2 = 90.
        mLeftPadding = (DisplayUtils.getDisplayWidth() - mTitleWidth * 3) / 2;
        mPointerWidth = DisplayUtils.dp2Px(20);//指示器的宽度
        initDuckLoadView();
        initDuckFailView();
        mLayoutAddClass = (LinearLayout) mRootView.findViewById(R.id.layout_tab_task_addclass);
        mLayoutTop = (FrameLayout) mRootView.findViewById(R.id.layout_tab_task_top);
        mTvAddClass = (TextView) mRootView.findViewById(R.id.tv_tab_task_addclass);
        mTvTaskUnFinished = (TextView) mRootView.findViewById(R.id.tv_tab_task_unfinshed);
        mTvTaskFinshed = (TextView) mRootView.findViewById(R.id.tv_tab_task_finshed);
        mTvTaskExpired = (TextView) mRootView.findViewById(R.id.tv_tab_task_expire);
        mTvUnFinishedMsg = (TextView) mRootView.findViewById(R.id.tv_tab_task_msg_num);
        mVTaskPointer = mRootView.findViewById(R.id.v_tab_task_pointer);
        mTaskViewPager = (TaskViewPager) mRootView.findViewById(R.id.tvp_task_content);
        // A limit of 3 keeps all three pages attached, so the loops over getChildCount in this
        // class can reach every page's ListView and refresh layout.
        mTaskViewPager.setOffscreenPageLimit(3);
        mTaskViewPager.setOnPageChangeListener(onPageChangeListener);
        // The adapter receives the same list instances that the request callbacks later fill, plus
        // a TaskHelper for refresh and load-more callbacks.
        mTaskVpAdapter = new TaskVpAdapter(mTaskBeanAdapterList, new TaskHelper(), getContext());
        mTaskViewPager.setAdapter(mTaskVpAdapter);
        // Colours the titles and places the pointer for type 1 before the first page scroll event
        // arrives.
        updateSelectTitleColor();
        mLayoutAddClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有实现点击事件，阻止事件向下传递
            }
        });
        mTvAddClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v,String eventId) {
                // The button is disabled around addClass to swallow a second tap during the call.
                // addClass only opens a dialog or starts an activity, so the button is re-enabled
                // right away.
                mTvAddClass.setEnabled(false);
                addClass();
                mTvAddClass.setEnabled(true);
            }
        });
        mTvTaskUnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentWork(1);
            }
        });
        mTvTaskFinshed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentWork(2);
            }
        });
        mTvTaskExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCurrentWork(3);
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String eventId) {
                mLayoutDuckLoadFail.setEnabled(false);
                // Retries only when UIUtils.showNetErrorToast returns false. The retry reloads
                // through the host MainTabAct, which this cast requires getContext to be.
                if (!UIUtils.showNetErrorToast()) {
                    MainTabAct context = (MainTabAct) getContext();
                    if (context != null) {
                        context.reloadLearnTab();
                    }
                }
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    }

    @Override
    public void initData() {
        checkAndFlushView(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while the fragment is visible; a hidden tab picks up changes in
        // onHiddenChanged when it is shown again.
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "onResume");
            checkAndFlushView(false, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "onHiddenChanged");
            checkAndFlushView(false, false);
        }
    }

    /**
     * Unlike the lifecycle callbacks, this passes ignoreDuckView = true, so it refreshes even
     * while the loading or failure overlay is showing.
     */
    public void updateUIData() {
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "updateUIData");
            checkAndFlushView(false, true);
        }
    }

    /**
     * isFirst selects the cache path, and ignoreDuckView skips the early return taken while an
     * overlay is visible. The add-class prompt shows when neither the teacher flag nor the
     * old-class flag is set. Otherwise the lists show, refilled from cache, reloaded from the
     * network or just redrawn.
     */
    public void checkAndFlushView(boolean isFirst, boolean ignoreDuckView) {
        boolean workTabFlushFlag = EtsUtils.getWorkTabFlushFlag();
        // The flush flag is read and cleared together, so one request for a refresh triggers at
        // most one network reload.
        EtsUtils.setWorkTabFlushFlag(false);
        int curResId = EtsUtils.getResCurrId();
        boolean isAddTeacher;
        // The teacher flag is read only for a positive resource id; with no resource, both flags
        // are irrelevant because the none view is shown.
        if (curResId > 0) {
            isAddTeacher = EtsUtils.getIsAddTeacher(EtsUtils.getResEcardParentId());
        } else {
            isAddTeacher = false;
        }
        boolean isAddOldClass = EtsUtils.getIsAddOldClass();
        FileLogUtils.i(LOG_TAG, "checkAndFlushView isAddTeacher = " + isAddTeacher + " ,"
                + "isAddOldClass = " + isAddOldClass
                + " ,ignoreDuckView = " + ignoreDuckView
                + " ,isFirst = " + isFirst
                + " ,workTabFlushFlag = " + workTabFlushFlag
                + " ,curResId = " + curResId
                + " ,mLoadResId = " + mLoadResId);
        if (curResId <= 0) {
            showNoneView();
        } else {
            // Unless told otherwise, a null or visible loading or failure overlay stops the flush.
            // The lists are not shown over those overlays, and the retry path reloads separately.
            if (!ignoreDuckView) {
                if (mLayoutDuckLoadFail == null || mLayoutDuckLoadFail.getVisibility() == View.VISIBLE) {
                    FileLogUtils.i(LOG_TAG, "mLayoutDuckLoadFail visible");
                    return;
                }
                if (mLayoutDuckLoad == null || mLayoutDuckLoad.getVisibility() == View.VISIBLE) {
                    FileLogUtils.i(LOG_TAG, "mLayoutDuckLoad visible");
                    return;
                }
            }
            if (!isAddTeacher && !isAddOldClass) {
                // Resetting to -3 makes the next pass with a bound class differ from curResId,
                // which forces a network reload.
                mLoadResId = -3;
                showAddClassView();
            } else {
                // An old class without the teacher flag is passed to the adapter as a distinct
                // display mode.
                if (!isAddTeacher && isAddOldClass) {
                    mTaskVpAdapter.setNoAddTeacherWithOldClass(true);
                } else {
                    mTaskVpAdapter.setNoAddTeacherWithOldClass(false);
                }
                showWorkList();
                if (isFirst) {
                    // Cache reading runs on the UI thread, since it refills the adapter-backed
                    // lists; initWorkDataFromCache posts its own UI update.
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 首次加载从缓存中获取数据展示
                            initWorkDataFromCache();
                        }
                    });
                } else if (workTabFlushFlag || mLoadResId != curResId) {
                    initNetData();
                } else {
                    updateVpSelectShow();
                }
                if (mTaskViewPager != null) {
                    // Redraws the list of the page currently shown, after any of the three paths
                    // above.
                    resetWorkItemListener(mTaskViewPager.getCurrentItem());
                }
            }
        }
    }

    /**
     * Stores the engine area of the first item under the resource id as a string key. A null or
     * empty response leaves the stored value untouched.
     */
    public void setEngineAreaStr(int resId, HomeworkListRes data) {
        if (data != null && data.getData().size() > 0) {
            FileLogUtils.i(LOG_TAG, "setEngineAreaStr = "
                    + data.getData().get(0).getEngine_area());
            EtsUtils.setEngineAreaStr(resId + "", data.getData().get(0).getEngine_area());
        }
    }

    /**
     * showNoneView, showAddClassView and showWorkList each set all three containers, so exactly
     * one state (nothing, the prompt, or the tabs and pager) ends up visible.
     */
    public void showNoneView() {
        mLayoutAddClass.setVisibility(View.GONE);
        mTaskViewPager.setVisibility(View.GONE);
        mLayoutTop.setVisibility(View.GONE);
    }

    public void showAddClassView() {
        mLayoutAddClass.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.GONE);
        mTaskViewPager.setVisibility(View.GONE);
    }

    public void showWorkList() {
        mTaskViewPager.setVisibility(View.VISIBLE);
        mLayoutTop.setVisibility(View.VISIBLE);
        mLayoutAddClass.setVisibility(View.GONE);
    }

    public void showUnFinishedMsgNum() {
        // The badge hides for zero or negative counts. Counts up to 99 show as digits, and larger
        // ones show an ellipsis with wider padding; for example 42 shows "42", while 150 shows
        // "…".
        int msgNum = EtsUtils.getResUnFinishedWorkNum();
        if (msgNum <= 0) {
            mTvUnFinishedMsg.setVisibility(View.GONE);
        } else {
            String text = msgNum + "";
            if (msgNum > 99) {
                text = "…";
                mTvUnFinishedMsg.setPadding(DisplayUtils.dp2Px(7), 0, DisplayUtils.dp2Px(7), 0);
            } else {
                mTvUnFinishedMsg.setPadding(DisplayUtils.dp2Px(5), 0, DisplayUtils.dp2Px(5), 0);
            }
            mTvUnFinishedMsg.setVisibility(View.VISIBLE);
            mTvUnFinishedMsg.setText(text);
        }
    }

    /**
     * Title clicks map type 1, 2, 3 to pages 0, 1, 2 and ignore a click on the type already shown.
     * setCurrentItem then triggers onPageSelected, which sets the same type again and redraws that
     * page.
     */
    public void showCurrentWork(int selectType) {
        if (mCurrentShowWorkType != selectType) {
            mCurrentShowWorkType = selectType;
            updateSelectTitleColor();
            if (mTaskBeanAdapterList != null && mTaskViewPager != null) {
                if (selectType == 1) {
                    mTaskViewPager.setCurrentItem(0);
                } else if (selectType == 2) {
                    mTaskViewPager.setCurrentItem(1);
                } else if (selectType == 3) {
                    mTaskViewPager.setCurrentItem(2);
                }
            }
        }
    }

    /**
     * Colours the selected title and moves the pointer under it. The left margin is mLeftPadding,
     * plus half the gap between title and pointer, plus one title width per earlier tab. Example
     * with 90px padding, 300px titles and a 60px pointer: type 2 gives 90 + 120 + 300 = 510.
     */
    private void updateSelectTitleColor() {
        int selectColor = 0xFF43CB75;
        int norColor = 0xFF3C3C3C;
        int padding;
        if (mCurrentShowWorkType == 3) {
            padding = mLeftPadding + ((mTitleWidth - mPointerWidth) / 2 + mTitleWidth * 2);
            mTvTaskUnFinished.setTextColor(norColor);
            mTvTaskFinshed.setTextColor(norColor);
            mTvTaskExpired.setTextColor(selectColor);
        } else if (mCurrentShowWorkType == 2) {
            padding = mLeftPadding + ((mTitleWidth - mPointerWidth) / 2 + mTitleWidth);
            mTvTaskUnFinished.setTextColor(norColor);
            mTvTaskFinshed.setTextColor(selectColor);
            mTvTaskExpired.setTextColor(norColor);
        } else {
            padding = mLeftPadding + ((mTitleWidth - mPointerWidth) / 2);
            mTvTaskUnFinished.setTextColor(selectColor);
            mTvTaskFinshed.setTextColor(norColor);
            mTvTaskExpired.setTextColor(norColor);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVTaskPointer.getLayoutParams();
        layoutParams.leftMargin = padding;
        mVTaskPointer.setLayoutParams(layoutParams);
    }

    /**
     * Notifies the list adapter of every attached page, so appended or refilled items appear. A
     * failure on any page is logged rather than thrown, and pages after it are then not notified.
     */
    private void updateVpSelectShow() {
        FileLogUtils.i(LOG_TAG, "updateVpSelectShow");
        try {
            for (int i = 0; i < mTaskViewPager.getChildCount(); i++) {
                View view = mTaskViewPager.getChildAt(i);
                ListView listView = (ListView) view.findViewById(R.id.lv_work);
                ListAdapter listAdapter = listView.getAdapter();
                if (listAdapter instanceof TabTaskAdapter) {
                    TabTaskAdapter tabTaskAdapter = (TabTaskAdapter) listAdapter;
                    tabTaskAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "update view exception", e);
        }
    }

    /**
     * Finds the attached page whose tag equals the page index, then notifies only that page's
     * adapter. This relies on each page view carrying an Integer tag.
     */
    private void resetWorkItemListener(int position) {
        FileLogUtils.i(LOG_TAG, "resetWorkItemListener");
        if (mTaskVpAdapter != null) {
            View contentView = null;
            for (int i = 0; i < mTaskViewPager.getChildCount(); i++) {
                View view = mTaskViewPager.getChildAt(i);
                int srcPosi = (int) view.getTag();
                if (srcPosi == position) {
                    contentView = view;
                    break;
                }
            }
            if (contentView != null) {
                ListView listView = (ListView) contentView.findViewById(R.id.lv_work);
                ListAdapter listAdapter = listView.getAdapter();
                if (listAdapter instanceof TabTaskAdapter) {
                    TabTaskAdapter tabTaskAdapter = (TabTaskAdapter) listAdapter;
                    tabTaskAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing without a positive resource id. A test card that may not add classes gets the
     * purchase dialog; otherwise the teacher search screen opens with the parent account id and
     * resource id as extras.
     */
    public void addClass() {
        int resId = EtsUtils.getResCurrId();
        FileLogUtils.i(LOG_TAG, "addClass resId = " + resId);
        if (resId > 0) {
            if (EtsUtils.isTestEcardType() && !EtsUtils.getResCanAddClass(resId)) {
                DialogUtils.showBuyEcardDialog(getContext(), 5, resId, null, null);
            } else {
                Intent intent = new Intent(getContext(), AddClassSearchTeacherAct.class);
                intent.putExtra("key_add_teacher_bind_parentid", EtsUtils.getResEcardParentId());
                intent.putExtra("key_add_teacher_bind_resid", resId);
                startActivityForResult(intent, 0);
            }
        }
    }

    //初始化网络数据
    private void initNetData() {
        // Shows the refresh spinner and resets all cursors, then sends one first-page request per
        // status. The lists themselves are not cleared here; each response clears and refills only
        // its own list.
        showPullRefresh();
        clearCacheFlag();
        sendInitRequest(1);
        sendInitRequest(2);
        sendInitRequest(3);
    }

    //初始化网络请求
    private void sendInitRequest(final int status) {
        // The resource id is captured when the request is sent, so mLoadResId records the resource
        // that was actually requested.
        final int currentResId = EtsUtils.getResCurrId();
        HomeworkListV2Request request = new HomeworkListV2Request(getContext());
        request.setParentAccountId(EtsUtils.getResEcardParentId());
        request.setLimit(WORK_LIMIT);
        request.setStatus(status);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                // Marks the resource as loaded, refreshes the unfinished count, caches this
                // status's response for later cache loads, and fills the matching list. It then
                // rebinds all pages, which also updates load-more availability.
                mLoadResId = currentResId;
                logHomeworkListRes(data, status);
                if (data != null) {
                    data.checkData();
                    EtsUtils.setResUnFinishedWorkNum(data.getToDoCount());
                    EtsUtils.setHomeworkListData(data, status);//缓存数据
                    setEngineAreaStr(currentResId, data);
                    if (!data.isHaveClass()) {
                        mTaskVpAdapter.setNoAddTeacherWithOldClass(true);
                    }
                    // dealHomeWorkListRes yields three lists, and initNetWorkData takes only the
                    // one for this status, so the other two pages keep their data.
                    initNetWorkData(EtsUtils.dealHomeWorkListRes(data), status);
                    initTaskAdapter();
                    hiddenPullRefresh();
                    setPullLoadEnd();
                    logHomeWorkData();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // Any failure clears the loaded marker, so the next visible flush retries the
                // network.
                mLoadResId = -3;
                if (TextUtils.equals(errorCode, "80004")) {
                    //切换地区或添加地区时，不知道是否绑定班课，如果绑定直接跳转任务页，不绑定跳转添加班级页
                    EtsUtils.setIsAddTeacher(EtsUtils.getResEcardParentId(), false);
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddClassView();
                        }
                    });
                    hiddenPullRefresh();
                    setPullLoadEnd();
                } else {
                    // Other errors show the message and fall back to cached data, which clears and
                    // refills all three lists from the stored responses.
                    UIUtils.showShortToast(errorMessage);
                    initWorkDataFromCache();
                }

            }
        });
        request.sendPostRequest();
        // The current page is marked as loading only after sending; each callback clears that mark
        // through setPullLoadEnd.
        setPullLoadStart();
    }

    /**
     * Requests the next page for one status, starting from that status's cursor. In end+id mode,
     * min and max end time are both the cursor, which pins the request to that single end time.
     * The id cursor goes as the min id for unfinished and as the max id for finished and expired.
     * In end-only mode, just the open end bound is sent.
     */
    private void loadWorkData(final int status, int limit) {
        final int currentResId = EtsUtils.getResCurrId();
        final HomeworkListV2Request request = new HomeworkListV2Request(getContext());
        request.setParentAccountId(EtsUtils.getResEcardParentId());
        request.setLimit(limit);
        request.setStatus(status);
        request.setGetToDoCount(0);
        if (status == 1) {
            // Cursor values are seconds, and multiplying by 1000 gives the milliseconds that
            // formatDate takes.
            request.setMinEndTime(DateUtils.formatDate(mLastUnfinishedEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            if (mLoadUnfinishedByEndAndId) {
                request.setMinHomeWorkId(mLastUnfinishedId);
                request.setMaxEndTime(DateUtils.formatDate(mLastUnfinishedEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            }
        } else if (status == 2) {
            request.setMaxEndTime(DateUtils.formatDate(mLastFinishedEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            if (mLoadFinishedByEndAndId) {
                request.setMaxHomeWorkId(mLastFinishedId);
                request.setMinEndTime(DateUtils.formatDate(mLastFinishedEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            }
        } else {
            request.setMaxEndTime(DateUtils.formatDate(mLastExpiredEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            if (mLoadExpiredByEndAndId) {
                request.setMaxHomeWorkId(mLastExpiredId);
                request.setMinEndTime(DateUtils.formatDate(mLastExpiredEnd * 1000, "yyyy-MM-dd HH:mm:ss"));
            }
        }
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                mLoadResId = currentResId;
                logHomeworkListRes(data, status);
                // Load-more leaves the cache and the unfinished count untouched and appends
                // through doNetWorkData instead of replacing the list.
                if (data != null) {
                    data.checkData();
                    setPullLoadEnd();
                    doNetWorkData(EtsUtils.dealHomeWorkListRes(data), status);
                    hiddenPullRefresh();
                    logHomeWorkData();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On failure the cursors are unchanged, so the next load-more repeats the same
                // request.
                UIUtils.showShortToast(errorMessage);
                hiddenPullRefresh();
                setPullLoadEnd();
            }
        });
        request.sendPostRequest();
        setPullLoadStart();
    }

    //将网络数据添加到适配器
    private void initNetWorkData(List<List<HomeworkListItemRes>> lists, int status) {
        if (status == 1) {
            mTaskBeanAdapterList.get(0).clear();
            for (HomeworkListItemRes homeworkListItemRes : lists.get(0)) {
                if (homeworkListItemRes.getEnd() > mLastUnfinishedEnd) {
                    mLastUnfinishedEnd = homeworkListItemRes.getEnd();
                    mLastUnfinishedId = "";
                }
                setmLastUnfinishedId(homeworkListItemRes.getId());
            }
            mLoadUnfinishedByEndAndId = true;
            mTaskBeanAdapterList.get(0).addAll(lists.get(0));
        } else if (status == 2) {
            mTaskBeanAdapterList.get(1).clear();
            for (HomeworkListItemRes homeworkListItemRes : lists.get(1)) {
                // Zero marks an unset finished cursor, so the first item seeds it and later
                // smaller end values replace it. This depends on clearCacheFlag having zeroed the
                // cursor before a full reload.
                if (mLastFinishedEnd == 0) {
                    mLastFinishedEnd = homeworkListItemRes.getEnd();
                } else if (homeworkListItemRes.getEnd() < mLastFinishedEnd) {
                    mLastFinishedEnd = homeworkListItemRes.getEnd();
                    mLastFinishedId = "";
                }
                setmLastFinishedId(homeworkListItemRes.getId());
            }
            mLoadFinishedByEndAndId = true;
            mTaskBeanAdapterList.get(1).addAll(lists.get(1));
        } else {
            mTaskBeanAdapterList.get(2).clear();
            for (HomeworkListItemRes homeworkListItemRes : lists.get(2)) {
                if (mLastExpiredEnd == 0) {
                    mLastExpiredEnd = homeworkListItemRes.getEnd();
                } else if (homeworkListItemRes.getEnd() < mLastExpiredEnd) {
                    mLastExpiredEnd = homeworkListItemRes.getEnd();
                    mLastExpiredId = "";
                }
                setmLastExpiredId(homeworkListItemRes.getId());
            }
            mLoadExpiredByEndAndId = true;
            mTaskBeanAdapterList.get(2).addAll(lists.get(2));
        }
    }

    //将网络数据添加到适配器
    private void doNetWorkData(List<List<HomeworkListItemRes>> lists, int status) {
        if (status == 1) {
            for (HomeworkListItemRes homeworkListItemRes : lists.get(0)) {
                if (homeworkListItemRes.getEnd() > mLastUnfinishedEnd) {
                    mLastUnfinishedEnd = homeworkListItemRes.getEnd();
                    mLastUnfinishedId = "";
                }
                setmLastUnfinishedId(homeworkListItemRes.getId());
            }
            // A short page in end-only mode: an empty one shows the no-more toast and appends
            // nothing. A non-empty one is appended and returns to end+id mode, as a full page also
            // does.
            if (lists.get(0).size() < WORK_LIMIT) {
                if (mLoadUnfinishedByEndAndId) {//使用截取作业词接口尝试获取剩余数据一般返回为空
                    // Unfinished moves forward in time, so the cursor steps up by one second;
                    // finished and expired step down instead.
                    mLastUnfinishedEnd += 1;
                    mLoadUnfinishedByEndAndId = false;
                    mLastUnfinishedId = "";
                    mTaskBeanAdapterList.get(0).addAll(lists.get(0));
                    updateVpSelectShow();
                    loadWorkData(status, WORK_LIMIT - lists.get(0).size());
                    return;
                } else if (lists.get(0).size() == 0) {//没有更多了
                    UIUtils.showShortToast("没有更多了");
                    return;
                } else {
                    mLoadUnfinishedByEndAndId = true;
                }
            } else {
                mLoadUnfinishedByEndAndId = true;
            }
            mTaskBeanAdapterList.get(0).addAll(lists.get(0));
        } else if (status == 2) {
            for (HomeworkListItemRes homeworkListItemRes : lists.get(1)) {
                if (mLastFinishedEnd == 0) {
                    mLastFinishedEnd = homeworkListItemRes.getEnd();
                } else if (homeworkListItemRes.getEnd() < mLastFinishedEnd) {
                    mLastFinishedEnd = homeworkListItemRes.getEnd();
                    mLastFinishedId = "";
                }
                setmLastFinishedId(homeworkListItemRes.getId());
            }
            if (lists.get(1).size() < WORK_LIMIT) {
                if (mLoadFinishedByEndAndId) {//使用截取作业词接口尝试获取剩余数据一般返回为空
                    mLastFinishedEnd -= 1;
                    mLoadFinishedByEndAndId = false;
                    mLastFinishedId = "";
                    mTaskBeanAdapterList.get(1).addAll(lists.get(1));
                    updateVpSelectShow();
                    loadWorkData(status, WORK_LIMIT - lists.get(1).size());
                    return;
                } else if (lists.get(1).size() == 0) {//没有更多了
                    UIUtils.showShortToast("没有更多了");
                    return;
                } else {
                    mLoadFinishedByEndAndId = true;
                }
            } else {
                mLoadFinishedByEndAndId = true;
            }

            mTaskBeanAdapterList.get(1).addAll(lists.get(1));
        } else {
            StringBuffer expiredIds = new StringBuffer();
            for (HomeworkListItemRes homeworkListItemRes : lists.get(2)) {
                expiredIds.append(homeworkListItemRes.getId()).append(",");
                if (mLastExpiredEnd == 0) {
                    mLastExpiredEnd = homeworkListItemRes.getEnd();
                } else if (homeworkListItemRes.getEnd() < mLastExpiredEnd) {
                    mLastExpiredEnd = homeworkListItemRes.getEnd();
                    mLastExpiredId = "";
                }
                setmLastExpiredId(homeworkListItemRes.getId());
            }
            if (lists.get(2).size() < WORK_LIMIT) {
                if (mLoadExpiredByEndAndId) {//使用截取作业词接口尝试获取剩余数据一般返回为空
                    mLastExpiredEnd -= 1;
                    mLoadExpiredByEndAndId = false;
                    mLastExpiredId = "";
                    mTaskBeanAdapterList.get(2).addAll(lists.get(2));
                    updateVpSelectShow();
                    loadWorkData(status, WORK_LIMIT - lists.get(2).size());
                    return;
                } else if (lists.get(2).size() == 0) {//没有更多了
                    UIUtils.showShortToast("没有更多了");
                    return;
                } else {
                    mLoadExpiredByEndAndId = true;
                }
            } else {
                mLoadExpiredByEndAndId = true;
            }
            mTaskBeanAdapterList.get(2).addAll(lists.get(2));
        }
        // The normal path redraws here; the early returns above either redrew already or had
        // nothing to add.
        updateVpSelectShow();
    }

    /**
     * Updates the badge and the pager, then binds each attached page's ListView to its list. The
     * page type comes from the tag stored under the item_task_pager key. Load-more is enabled only
     * when a list holds exactly WORK_LIMIT items: 10 unfinished enables it, 7 disables it.
     */
    private void initTaskAdapter() {
        showUnFinishedMsgNum();
        mTaskVpAdapter.notifyDataSetChanged();
        for (int i = 0; i < mTaskViewPager.getChildCount(); i++) {
            View view = mTaskViewPager.getChildAt(i);
            ListView listView = (ListView) view.findViewById(R.id.lv_work);
            int type = (int) view.getTag(R.layout.item_task_pager);
            if (type == 1) {
                mTaskVpAdapter.setWorkListAdapter(mTaskBeanAdapterList.get(0), listView, 0);
                if (mTaskBeanAdapterList.get(0).size() == WORK_LIMIT) {
                    setPullLoadEnable(0, true);
                } else {
                    setPullLoadEnable(0, false);
                }
            } else if (type == 2) {
                mTaskVpAdapter.setWorkListAdapter(mTaskBeanAdapterList.get(1), listView, 1);
                if (mTaskBeanAdapterList.get(1).size() == WORK_LIMIT) {
                    setPullLoadEnable(1, true);
                } else {
                    setPullLoadEnable(1, false);
                }
            } else {
                mTaskVpAdapter.setWorkListAdapter(mTaskBeanAdapterList.get(2), listView, 2);
                if (mTaskBeanAdapterList.get(2).size() == WORK_LIMIT) {
                    setPullLoadEnable(2, true);
                } else {
                    setPullLoadEnable(2, false);
                }
            }
        }
    }

    /**
     * Keeps the smallest numeric id. An empty cursor means unset, so the first id is taken as is;
     * setmLastFinishedId works the same way.
     */
    private void setmLastExpiredId(String id) {
        if (TextUtils.isEmpty(mLastExpiredId)) {
            mLastExpiredId = id;
        } else {
            if (StringUtils.parseInt(id) < StringUtils.parseInt(mLastExpiredId)) {
                mLastExpiredId = id;
            }
        }
    }

    private void setmLastFinishedId(String id) {
        if (TextUtils.isEmpty(mLastFinishedId)) {
            mLastFinishedId = id;
        } else {
            if (StringUtils.parseInt(id) < StringUtils.parseInt(mLastFinishedId)) {
                mLastFinishedId = id;
            }
        }
    }

    /**
     * Unfinished pages forward, so this keeps the largest numeric id instead of the smallest.
     */
    private void setmLastUnfinishedId(String id) {
        if (TextUtils.isEmpty(mLastUnfinishedId)) {
            mLastUnfinishedId = id;
        } else {
            if (StringUtils.parseInt(id) > StringUtils.parseInt(mLastUnfinishedId)) {
                mLastUnfinishedId = id;
            }
        }
    }

    //从缓存读取数据
    private void initWorkDataFromCache() {
        clearCacheData();
        HomeworkListRes unfinishedData = EtsUtils.getHomeworkListData(1);
        HomeworkListRes finishedData = EtsUtils.getHomeworkListData(2);
        HomeworkListRes expiredData = EtsUtils.getHomeworkListData(3);
        initNetWorkData(EtsUtils.dealHomeWorkListRes(unfinishedData), 1);
        initNetWorkData(EtsUtils.dealHomeWorkListRes(finishedData), 2);
        initNetWorkData(EtsUtils.dealHomeWorkListRes(expiredData), 3);
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                initTaskAdapter();
            }
        });
        hiddenPullRefresh();
    }

    /**
     * 清除缓存内容
     */
    private void clearCacheData() {
        mTaskBeanAdapterList.get(0).clear();
        mTaskBeanAdapterList.get(1).clear();
        mTaskBeanAdapterList.get(2).clear();
        clearCacheFlag();
    }

    //清除缓存中标志
    private void clearCacheFlag() {
        mLastUnfinishedEnd = 0;
        mLastFinishedEnd = 0;
        mLastExpiredEnd = 0;
        mLastUnfinishedId = "";
        mLastFinishedId = "";
        mLastExpiredId = "";
    }

    //隐藏刷新动画
    private void hiddenPullRefresh() {
        setSwipeRefreshLayoutStatus(false);
    }

    //显示刷新动画
    private void showPullRefresh() {
        setSwipeRefreshLayoutStatus(true);
    }

    /**
     * Applies the spinner state to every attached page on the UI thread. The null checks cover
     * pages or layouts that do not exist yet.
     */
    public void setSwipeRefreshLayoutStatus(final boolean isRefreshing) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTaskViewPager != null) {
                    for (int i = 0; i < mTaskViewPager.getChildCount(); i++) {
                        View view = mTaskViewPager.getChildAt(i);
                        if (view != null) {
                            SwipePullRefreshLayout swipeRefreshLayout = (SwipePullRefreshLayout) view.findViewById(R.id.pfll_refresh);
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(isRefreshing);
                            }
                        }
                    }
                }
            }
        });
    }

    //网络请求完成
    private void setPullLoadEnd() {
        setSwipeLayoutLoadStatus(mTaskViewPager.getCurrentItem(), false);
        setTaskAdapterLoading(mTaskViewPager.getCurrentItem(), false);
    }

    //开始请求网络
    private void setPullLoadStart() {
        setSwipeLayoutLoadStatus(mTaskViewPager.getCurrentItem(), true);
        setTaskAdapterLoading(mTaskViewPager.getCurrentItem(), true);
    }

    /**
     * Load-more is set on both the list adapter's footer state and the swipe layout, so they stay
     * consistent.
     */
    private void setPullLoadEnable(int position, boolean isEnable) {
        setTaskAdapterEnableLoad(position, isEnable);
        setSwipeLayoutEnableLoad(position, isEnable);
    }

    private void setSwipeLayoutEnableLoad(final int position, final boolean isEnable) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTaskViewPager != null) {
                    View view = mTaskViewPager.getChildAt(position);
                    if (view != null) {
                        SwipePullRefreshLayout swipeRefreshLayout = (SwipePullRefreshLayout) view.findViewById(R.id.pfll_refresh);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnableLoad(isEnable);
                        }
                    }
                }
            }
        });
    }

    //设置加载状态
    private void setSwipeLayoutLoadStatus(final int position, final boolean isLoading) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTaskViewPager != null) {
                    View view = mTaskViewPager.getChildAt(position);
                    if (view != null) {
                        SwipePullRefreshLayout swipeRefreshLayout = (SwipePullRefreshLayout) view.findViewById(R.id.pfll_refresh);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setIsLoading(isLoading);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null when no child exists at that index or the list's adapter is not a
     * TabTaskAdapter; callers then skip the update.
     */
    private TabTaskAdapter getTabTaskAdapter(int position) {
        TabTaskAdapter tabTaskAdapter = null;
        if (mTaskVpAdapter != null) {
            View view = mTaskViewPager.getChildAt(position);
            if (view != null) {
                ListView listView = (ListView) view.findViewById(R.id.lv_work);
                if (listView.getAdapter() instanceof TabTaskAdapter) {
                    tabTaskAdapter = (TabTaskAdapter) listView.getAdapter();
                }
            }
        }
        return tabTaskAdapter;
    }

    //设置适配器上啦能加载功能
    private void setTaskAdapterEnableLoad(int position, boolean isEnable) {
        TabTaskAdapter tabTaskAdapter = getTabTaskAdapter(position);
        if (tabTaskAdapter != null) {
            tabTaskAdapter.setEnableLoad(isEnable);
        }
    }

    //设置适配器加载状态
    private void setTaskAdapterLoading(int position, boolean isLoading) {
        TabTaskAdapter tabTaskAdapter = getTabTaskAdapter(position);
        if (tabTaskAdapter != null) {
            tabTaskAdapter.setIsLoading(isLoading);
        }
    }

    /**
     * Logs id, status and lock for every item in the four item groups of a response, or notes a
     * null response.
     */
    private void logHomeworkListRes(HomeworkListRes data, int requestStatus) {
        StringBuffer logsb = new StringBuffer();
        if (data != null) {
            logsb.append("requestStatus = " + requestStatus + ",todoCount = " + data.getToDoCount() + ",");
            for (HomeworkListItemRes homeworkListItemRes : data.getData()) {
                logsb.append(" {id = " + homeworkListItemRes.getId()
                        + ",status = " + homeworkListItemRes.getStatus()
                        + ",lock = " + homeworkListItemRes.isLock()
                        + "},");
            }
            for (HomeworkListItemRes homeworkListItemRes : data.getComposition()) {
                logsb.append(" {id = " + homeworkListItemRes.getId()
                        + ",status = " + homeworkListItemRes.getStatus()
                        + ",lock = " + homeworkListItemRes.isLock()
                        + "},");
            }
            for (HomeworkListItemRes homeworkListItemRes : data.getRead_write()) {
                logsb.append(" {id = " + homeworkListItemRes.getId()
                        + ",status = " + homeworkListItemRes.getStatus()
                        + ",lock = " + homeworkListItemRes.isLock()
                        + "},");
            }
            for (HomeworkListItemRes homeworkListItemRes : data.getRead_write_composition()) {
                logsb.append(" {id = " + homeworkListItemRes.getId()
                        + ",status = " + homeworkListItemRes.getStatus()
                        + ",lock = " + homeworkListItemRes.isLock()
                        + "},");
            }
            FileLogUtils.i(LOG_TAG, "logHomeworkListRes: " + logsb.toString());
        } else {
            FileLogUtils.i(LOG_TAG, "logHomeworkListRes: data is null");
        }

    }

    //打印任务数据
    private void logHomeWorkData() {
        StringBuffer unfinishedIds = new StringBuffer();
        StringBuffer finishedIds = new StringBuffer();
        StringBuffer expiredIds = new StringBuffer();
        for (HomeworkListItemRes homeworkListItemRes : mTaskBeanAdapterList.get(0)) {
            unfinishedIds.append(homeworkListItemRes.getId()).append(",");
        }
        for (HomeworkListItemRes homeworkListItemRes : mTaskBeanAdapterList.get(1)) {
            finishedIds.append(homeworkListItemRes.getId()).append(",");
        }
        for (HomeworkListItemRes homeworkListItemRes : mTaskBeanAdapterList.get(2)) {
            expiredIds.append(homeworkListItemRes.getId()).append(",");
        }
        FileLogUtils.i(LOG_TAG, "getHomeWorkData: "
                + "\nUnfinished homeworkId = [" + unfinishedIds.toString() + "]"
                + ",\nFinished homeworkId = [" + finishedIds.toString() + "]"
                + ",\nExpried homeworkId = [" + expiredIds.toString() + "]");
    }

    //选项切换监听
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int padding = (int) (mLeftPadding + mTitleWidth * position
                    + (mTitleWidth - mPointerWidth) / 2
                    + mTitleWidth * positionOffset + 0.5f);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mVTaskPointer.getLayoutParams();
            layoutParams.leftMargin = padding;
            mVTaskPointer.setLayoutParams(layoutParams);
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                mCurrentShowWorkType = 1;
            } else if (position == 1) {
                mCurrentShowWorkType = 2;
            } else if (position == 2) {
                mCurrentShowWorkType = 3;
            }
            updateSelectTitleColor();
            resetWorkItemListener(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 任务的上拉下拉加载监听
     */
    public class TaskHelper extends TaskVpViewHelper {
        @Override
        public void onRefresh() {
            // Refresh is ignored without a positive resource id, which matches the none view that
            // checkAndFlushView shows in that case.
            if (EtsUtils.getResCurrId() > 0) {
                initNetData();
            }
        }

        @Override
        public void onLoad() {
            // Marks the current page as loading before the request is built; setPullLoadStart then
            // sets the same state again after sending.
            setTaskAdapterLoading(mTaskViewPager.getCurrentItem(), true);
            loadWorkData(mCurrentShowWorkType, WORK_LIMIT);
        }
    }

}
