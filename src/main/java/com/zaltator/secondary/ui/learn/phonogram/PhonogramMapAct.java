/*
 * Shows the phonics map as a full-screen local HTML page inside a WebView, with lock and star
 * state pushed into the page. onCreate reads the course extras and closes the screen if the type
 * or column id is missing. Otherwise it loads the set list from the e-card cache and, if the
 * shared common files pass their check, loads word-map.html. Page completion, score events and
 * onRestart all post FLUSH_NAV_DATA_SHOW, which rebuilds the lock and star JSON from mMockData and
 * hides the loading view with a simulated tap. Taps on words in the page come back through the
 * listener and lead to a buy dialog, a wait dialog or a resource check.
 */
package com.zaltator.secondary.ui.learn.phonogram;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.listener.OnLoadSetListListener;
import com.zaltator.secondary.model.bean.LockBean;
import com.zaltator.secondary.model.bean.StarBean;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseDownloadAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.webview.NavBaseWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步学习自然拼读地图界面
 */
public class PhonogramMapAct extends BaseDownloadAct {

    /**
     * The single handler message; every refresh path funnels into updateNavDataShow through it.
     */
    private static final int FLUSH_NAV_DATA_SHOW = 1;

    private NavBaseWebView mNavBaseWebView;
    /**
     * Created once in initView and refilled with clear/addAll, so the handler and the listener
     * always read the same list object.
     */
    private List<SetMockBean> mMockData;

    private int mCurrentResId;
    private boolean isClick = true;
    /**
     * Both e-card flags are set only in updateNavDataShow, so they stay false until the page has
     * loaded once.
     */
    private boolean isTestEcard;
    private boolean isExpiredEcard;
    private String mCourseName = "";
    private String mCourseType = "";
    private String mCourseColumnId = "";

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            FileLogUtils.i(LOG_TAG, "onPageFinished");
            // The page's JavaScript data calls need a loaded document, so the data push is queued
            // only after the page finishes.
            mMainHandler.sendEmptyMessage(FLUSH_NAV_DATA_SHOW);
        }
    };

    private NavBaseWebView.OnWordMapItemClickListener wordMapItemClickListener = new
            NavBaseWebView.OnWordMapItemClickListener() {
        @Override
        public void onWordItemClick(String id, String isExist, String isClock) {
            if (isClick) {
                isClick = false;
                // "1" marks a locked item. The buy dialog appears only for a test or expired
                // e-card; any other locked tap does nothing.
                if ("1".equals(isClock)) {
                    if (isTestEcard || isExpiredEcard) {
                        DialogUtils.showBuyEcardDialog(PhonogramMapAct.this, isTestEcard, mCurrentResId);
                    }
                } else {
                    // "0" means the item's resources are absent and the user gets a wait dialog;
                    // "1" hands the id and the set list to checkResStatusById.
                    if ("0".equals(isExist)) {
                        DialogUtils.showPhonogramDownloadWaitDialog(PhonogramMapAct.this);
                    } else if ("1".equals(isExist)) {
                        checkResStatusById(id, mMockData);
                    }
                }
                isClick = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_phonogram_map);
        //intent数据为空，则退出界面
        initIntent();
        // Returning before initView means no view or WebView is touched when the required extras
        // are missing.
        if (StringUtils.strEmpty(mCourseType) || StringUtils.strEmpty(mCourseColumnId)) {
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mCourseName = intent.getStringExtra("course_name");
            mCourseType = intent.getStringExtra("course_type");
            mCourseColumnId = intent.getStringExtra("course_column_id");
        }
        // A missing name becomes "" so that later string use never sees null.
        if (TextUtils.isEmpty(mCourseName)) {
            mCourseName = "";
        }
        // The current resource id drives both the cache lookup and the buy dialog.
        mCurrentResId = EtsUtils.getResCurrId();
        FileLogUtils.i(LOG_TAG, "mCurrentResId = " + mCurrentResId + "," +
                "mCourseName = " + mCourseName + "," +
                "mCourseType = " + mCourseType + "," +
                "mCourseColumnId = " + mCourseColumnId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isDestroy flag keeps an already-destroyed WebView from being destroyed again.
        if (mNavBaseWebView != null && !mNavBaseWebView.isDestroy) {
            mNavBaseWebView.destroyDrawingCache();
            mNavBaseWebView.destroy();
        }
    }

    private void initView() {
        initTopBarView("", "", "");
        initDuckFailView();
        initDuckLoadView();
        setTopBarTransparentBg();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayoutTopBarContent.getLayoutParams();
        // The window is full screen and the top bar is transparent, so the bar is pushed down by
        // the status bar height to stay clear of it.
        params.setMargins(0, DisplayUtils.getSystemStatusBarHeight(this), 0, 0);
        mNavBaseWebView = (NavBaseWebView) findViewById(R.id.nbwv_content);
        mNavBaseWebView.setmOnWordMapItemClickListener(wordMapItemClickListener);
        mMockData = new ArrayList<>();
        mNavBaseWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
    }

    private void initData() {
        //自然拼读章节地图
        showDuckLoadView();
        // The listener may be called off the UI thread, so all view work is posted through
        // runUiThread.
        EcardCacheData.getInstance().getLocalPhonogramData(PhonogramMapAct.this, mCurrentResId, mCourseType,
                mCourseColumnId, new OnLoadSetListListener() {
            @Override
            public void onLoadPhonogramFinish(final List<SetMockBean> setList) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no sets, tapping the failure view retries the whole data load.
                        if (setList == null || setList.size() == 0) {
                            FileLogUtils.i(LOG_TAG, "initData showDuckLoadFailView");
                            showDuckLoadFailView();
                            hideDelayDuckLoadView(0, 0, null);
                            mLayoutDuckLoadFail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                            return;
                        }
                        FileLogUtils.i(LOG_TAG, "initData initWordMap");
                        mMockData.clear();
                        mMockData.addAll(setList);
                        initWordMap(true);
                        // Once the data has loaded, a later failure can only come from the common
                        // files, so the failure view now triggers their download instead of a data
                        // reload.
                        mLayoutDuckLoadFail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getCommonFileUrl();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 加载自然拼读地图html
     *
     * @param showDuck 是否显示小鸭子
     */
    public void initWordMap(final boolean showDuck) {
        File htmlFile = new File(EtsUtils.getCommonFilePathStr(), "word-map.html");
        boolean isHtmlExist = htmlFile.exists();
        boolean CheckFile = DownloadCommonUtils.getInstance().checkFileList();
        FileLogUtils.i(LOG_TAG, "initWordMap  htmlFile.exists()==" + isHtmlExist + "  checkFile==" + CheckFile +
                "  isShow==" + showDuck);
        // The map is loaded only when the HTML file exists and the common file list check also
        // passes; otherwise the failure view shows and loading hides at once.
        if (isHtmlExist && CheckFile) {
            if (showDuck) {
                showDuckLoadView();
            }
            mNavBaseWebView.loadHtmlFile(htmlFile);
            mNavBaseWebView.setWebViewClient(webViewClient);
            hideDuckLoadFialView();
        } else {
            showDuckLoadFailView();
            hideLoadingView(true, 0);
        }
    }

    /**
     * 检查公共文件，完成后重新加载地图
     */
    private void getCommonFileUrl() {
        FileLogUtils.i(LOG_TAG, "getCommonFileUrl");
        // With no network the method shows a toast and leaves every view as it is.
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
            return;
        }
        showDuckLoadView();
        DownloadCommonUtils.getInstance().checkCommonFile(PhonogramMapAct.this, new OnCommonDownloadListener() {
            @Override
            public void onFinish() {
                FileLogUtils.i(LOG_TAG, "getCommonFileUrl  onFinish");
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false because the duck loading view was already shown before the
                        // download began.
                        initWordMap(false);
                    }
                });
            }
        });
    }

    @Override
    protected void dispatcherMsg(final Message msg) {
        switch (msg.what) {
            case FLUSH_NAV_DATA_SHOW:
                FileLogUtils.i(LOG_TAG, "FLUSH_NAV_DATA_SHOW");
                updateNavDataShow();
                // The loading view hides after a 500 ms delay, followed by a simulated tap.
                hideLoadingView(true, 500);
                break;
            default:
                break;
        }
    }

    @Override
    public void jumpAct(SetMockBean b, int viewPosition) {
        // Navigation is skipped while the screen is not in the foreground.
        if (b == null || !UIUtils.isActForeground(PhonogramMapAct.this)) {
            return;
        }
        Intent intent = new Intent(PhonogramMapAct.this, PhonogramStudyAct.class);
        intent.putExtra("key_set_mock_bean", b);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Sends lock data for every set. A set gets a star entry only when it has a score and its
     * completion is at least 100. id holds the first set that did not qualify. Example: A
     * (complete 100), B (no score), C (complete 50) gives stars [A] and a waving star on B.
     */
    private void updateNavDataShow() {
        List<StarBean> starBeans = new ArrayList<>();
        List<LockBean> lockBeans = new ArrayList<>();
        String id = null;
        for (SetMockBean setMockBean : mMockData) {
            lockBeans.add(new LockBean(setMockBean.getId(), setMockBean.getLock()));
            if (setMockBean.isScore_hasScore()) {
                if (setMockBean.getScore_complete() >= 100) {
                    starBeans.add(new StarBean(setMockBean.getId(), StringUtils.getNotHalfStarNum(setMockBean
                            .getScore_avg_point())));
                    continue;
                }
            }
            if (id == null) {
                id = setMockBean.getId();
            }
        }
        // The e-card flags are read again on each refresh, so the click listener sees the current
        // purchase state.
        isTestEcard = EtsUtils.isTestEcardType();
        isExpiredEcard = EtsUtils.eCardWasExpaire();
        mNavBaseWebView.setLockData(JsonUtils.toJson(lockBeans));
        // Stars are sent only when at least one set qualifies, while lock data is always sent.
        if (starBeans.size() > 0) {
            mNavBaseWebView.initStarNum(JsonUtils.toJson(starBeans));
        }
        if (!TextUtils.isEmpty(id)) {
            mNavBaseWebView.initWaverStar(id);
        }
    }

    /**
     * 延迟隐藏loadingView
     */
    public void hideLoadingView(boolean isHideDuckLoad, int delayTime) {
        FileLogUtils.i(LOG_TAG, "hideLoadingView");
        // Hides the duck view after delayTime ms and then taps the WebView at (0, 0).
        hideDelayDuckLoadView(0, delayTime, new OnHideViewListener() {
            @Override
            public void hideView(int layoutShow) {
                FileLogUtils.i(LOG_TAG, "hideView");
                if (mNavBaseWebView != null) {
                    clickView(mNavBaseWebView, 0, 0);
                }
            }
        });
    }

    /**
     * 模拟点击
     *
     * @param view 目标view
     * @param x    点击坐标
     * @param y    点击坐标
     */
    public void clickView(View view, float x, float y) {
        // Builds a down/up pair 10 ms apart at (x, y), feeds both straight to onTouchEvent, and
        // then recycles them because they came from obtain.
        long downTime = SystemClock.uptimeMillis();
        final MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        downTime += 10;
        final MotionEvent upEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(downEvent);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    public void onEventMainThread(SyncScoreFinishedEvent data) {
        // The event is ignored when it has no result or carries a non-empty homework id.
        if (data == null || data.getAudioSyncMobileRes() == null || !StringUtils.strEmpty(data
                .getHomeworkId())) {
            return;
        }
        // The map is redrawn only when the helper reports that a set matching the paper id
        // changed.
        if (EtsUtils.updatePointScore(mMockData, data.getPaperId(), data.getAudioSyncMobileRes())) {
            mMainHandler.sendEmptyMessage(FLUSH_NAV_DATA_SHOW);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the map on return from another screen so new scores and locks appear.
        mMainHandler.sendEmptyMessage(FLUSH_NAV_DATA_SHOW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An add-or-buy e-card result is passed up to the caller and closes the map.
        if (EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            setResult(resultCode);
            finish();
        }
    }
}
