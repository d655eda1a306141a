/*
 * Shows the user's notification list, first from the locally cached response and then from the
 * server, whose answer replaces both the view and the cache. Reading the cache runs on a worker
 * thread and list updates are posted to the UI thread; pull-to-refresh repeats the server request.
 * mData backs the adapter and mRes holds the last response, and read marks are written into both
 * so the cache stays in step with the screen. After each load or read mark, newMsgNum is cached as
 * the unread count and a CenterMsgChangedEvent is posted. Tapping a message hands its action and
 * account id back to the caller and closes the screen.
 */
package com.zaltator.secondary.ui.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.Empty2TaskAdapter;
import com.zaltator.secondary.adapter.MessageCenterAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.NotifyDetailBean;
import com.zaltator.secondary.model.event.CenterMsgChangedEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.msg.NotifyListBean;
import com.zaltator.secondary.request.msg.NotifyListRequest;
import com.zaltator.secondary.request.msg.NotifyListRes;
import com.zaltator.secondary.request.msg.NotifyReadRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心界面
 */
public class MessageCenterAct extends BaseActivity {
    private ListView mLvMsgCenter;
    private List<NotifyListBean> mData;
    private MessageCenterAdapter mAdapter;
    /**
     * Last list response, whether cached or from the server. readMsgShow edits its items and saves
     * it back to the cache, and setEmptyView reads it to choose the adapter.
     */
    private NotifyListRes mRes;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Pixel height given to the empty-state adapter: display height minus 45 dp and minus the
     * status bar height, computed in initData.
     */
    private int mHeight;
    /**
     * Unread count. It is loaded from a response, set to 0 by mark-all, reduced by one per single
     * read, and never left below 0 by readMsgPost.
     */
    private int newMsgNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_center);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // initView must run first, because the callbacks started by initData use mData, mAdapter
        // and mSwipeRefreshLayout, which are created there.
        initView();
        initData();
    }

    /**
     * UI组件初始化与事件绑定
     */
    public void initView() {
        initTopBarView("", getString(R.string.str_msg_center), getString(R.string.str_msg_all_read));

        // The left area gets a fixed width of 80 dp and the full bar height.
        mLayoutTopBarLeft.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.dp2Px(80), ViewGroup.LayoutParams.MATCH_PARENT));
        // The right area's existing layout params are edited in place: aligned to the parent's
        // right edge, 80 dp wide and full height.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayoutTopBarRight.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.width = DisplayUtils.dp2Px(80);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mTvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String lastClickTime) {
                mTvTopBarRight.setEnabled(false);
                // Mark-all is sent only while unread messages remain, so a tap when the count is 0
                // does nothing.
                if (newMsgNum > 0) {
                    readMsgPost(-1);
                }
                mTvTopBarRight.setEnabled(true);
            }
        });
        mLvMsgCenter = (ListView) findViewById(R.id.lv_msg_center);
        mData = new ArrayList<>();
        mAdapter = new MessageCenterAdapter(this, mData);
        mLvMsgCenter.setAdapter(mAdapter);
        mLvMsgCenter.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // When the empty-state adapter is showing, mData is empty, so a tap on its row
                    // stops here.
                    if (null == mData || mData.size() == 0 || position >= mData.size()) {
                        FileLogUtils.i(LOG_TAG, "mData is null or position >= mData.size()");
                        return;
                    }
                    NotifyListBean notifyListBean = mData.get(position);
                    FileLogUtils.i(LOG_TAG, "onItemClick: " + notifyListBean.toString());
                    //只发送一次请求标记已读
                    if (!mData.get(position).isRead()) {
                        readMsgPost(position);
                    }
                    // The detail field holds JSON. The screen returns to the caller only if the
                    // JSON parses into a NotifyDetailBean; otherwise it stays open, although any
                    // read mark above has already been sent.
                    NotifyDetailBean bean = JsonUtils.fromJson(notifyListBean.getDetail(), NotifyDetailBean.class);
                    if (null != bean) {
                        Intent intent = new Intent(MessageCenterAct.this, MainTabAct.class);
                        intent.putExtra("key_notify_action", notifyListBean.getAction());
                        intent.putExtra("key_notify_ecard_id", bean.getAccountId());
                        FileLogUtils.i(LOG_TAG, "action = " + notifyListBean.getAction() + ",accountId = " + bean.getAccountId());
                        // Result code 223 passes the action and account id to the calling
                        // activity's onActivityResult.
                        MessageCenterAct.this.setResult(223, intent);
                        finish();
                    } else {
                        FileLogUtils.i(LOG_TAG, "NotifyDetailBean == null");
                    }
                } catch (Exception e) {
                    // Any exception from parsing or the list is logged and swallowed, so the
                    // screen stays open.
                    FileLogUtils.i(LOG_TAG, "Exception" + e.getMessage());
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from the server, and both server callbacks stop the spinner.
                getNetData();
            }
        });
    }

    /**
     * 数据初始化
     */
    public void initData() {
        // This gives mRes a value until the worker thread replaces it with the cached response,
        // which may be null.
        mRes = new NotifyListRes();

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                mRes = EtsUtils.getNotifyListData();
                if (mRes != null) {
                    newMsgNum = mRes.getNewCount();
                }
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // flushVIew accepts a null response and simply clears the list.
                        flushVIew(mRes);
                        //缓存有数据也要和服务器同步,一切以服务器为准
                        getNetData();
                    }
                });

            }
        });
        //空列表视图的高度
        mHeight = DisplayUtils.getDisplayHeight() - UIUtils.dip2px(45) - DisplayUtils.getSystemStatusBarHeight(this);
    }

    /**
     * 获取服务器数据
     */
    public void getNetData() {
        showLoadProgress();
        NotifyListRequest notifyListRequest = new NotifyListRequest(this);
        // Only page 0 is requested, with up to 100 messages and status 0; no later page is fetched
        // here.
        notifyListRequest.setPageIndex(0);
        notifyListRequest.setPageSize(100);
        notifyListRequest.setStatus(0);
        notifyListRequest.setUiDataListener(new UIDataListener<NotifyListRes>() {
            @Override
            public void onSuccess(NotifyListRes notifyListRes) {
                // View changes are posted to the UI thread, while the cache writes and the event
                // below run on the callback's own thread.
                mRes = notifyListRes;
                hidenLoadProgress(false);
                newMsgNum = notifyListRes.getNewCount();
                //将消息列表缓存
                EtsUtils.setNotifyListData(notifyListRes);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flushVIew(mRes);
                        setEmptyView(mRes);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
                //将未读数缓存
                EtsUtils.setCenterMsgNum(newMsgNum);

                //发送消息更新事件
                EventBus.getDefault().post(new CenterMsgChangedEvent());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);
                hidenLoadProgress(false);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure mRes keeps whatever the cache load left in it, so a cached
                        // list stays on screen instead of the empty view.
                        setEmptyView(mRes);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        notifyListRequest.sendPostRequest();
    }

    /**
     * 刷新界面，根据消息列表刷新ListView显示
     *
     * @param listRes 消息列表Res
     */
    public void flushVIew(NotifyListRes listRes) {
        // mData is cleared and refilled in place rather than reassigned, because the adapter was
        // built with this same list object.
        if (null != listRes && listRes.getList().size() > 0) {
            mData.clear();
            mData.addAll(listRes.getList());
            mAdapter.notifyDataSetChanged();
        } else {
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 标记消息已读——Post发送给服务器
     *
     * @param position 消息位置，小于0表示全部已读
     */
    public void readMsgPost(final int position) {

        NotifyReadRequest notifyRequestRequest = new NotifyReadRequest(this);
        if (position < 0) {
            //-1,全部已读
            notifyRequestRequest.setId("0");
            newMsgNum = 0;
        } else {
            // Single reads send the message's own id; the count can go below zero here and is
            // pulled back to 0 after the send.
            notifyRequestRequest.setId(mData.get(position).getId());
            --newMsgNum;
        }
        // The reply is ignored. The screen and cache are updated at once by readMsgShow, before
        // any reply arrives.
        notifyRequestRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone baseRespone) {

            } //服务器设置消息已读状态，返回成功不影响UI显示

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        notifyRequestRequest.sendPostRequest();
        if (newMsgNum < 0) {
            newMsgNum = 0;
        }
        readMsgShow(position);

    }

    /**
     * 标记消息已读——更新界面显示，更新EventBus未标记数
     *
     * @param position 消息位置，小于0表示全部已读
     */
    public void readMsgShow(int position) {
        if (position < 0) {
            //-1,全部已读
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                // Status 1 is the value written for a read message, both on screen and in the
                // cached copy below.
                mData.get(i).setStatus(1);
            }
        } else {
            mData.get(position).setStatus(1);
        }
        mAdapter.notifyDataSetChanged();
        //消息列表缓存 status已读
        if (mRes != null) {
            if (position < 0) {
                //-1,全部已读
                for (NotifyListBean item : mRes.getList()) {
                    item.setStatus(1);
                }
            } else {
                // The same position is used in mRes's list, because mData was filled from that
                // list in the same order.
                mRes.getList().get(position).setStatus(1);
            }
            // Saving the lowered count inside the cached response keeps the unread number correct
            // the next time the cache is loaded.
            mRes.setNewCount(newMsgNum);
            EtsUtils.setNotifyListData(mRes);
        }
        //将未读数缓存
        EtsUtils.setCenterMsgNum(newMsgNum);
        //事件总线提示页跟新显示
        EventBus.getDefault().post(new CenterMsgChangedEvent());
    }


    /**
     * Swaps adapters. An empty or missing list shows Empty2TaskAdapter sized to mHeight, and a
     * non-empty one restores mAdapter.
     */
    private void setEmptyView(NotifyListRes res) {
        //根据res显示listview
        if (null == res || res.getList().size() <= 0) {
            //数据为空
            mLvMsgCenter.setAdapter(new Empty2TaskAdapter(mHeight));
        } else {
            mLvMsgCenter.setAdapter(mAdapter);
        }
    }
}
