/*
 * Shows the grading result of one composition record in a CompositionScoreDetailView, loading a
 * fixed base URL with the record's seq id appended. The seq id and whether to offer a commit
 * prompt come from the first non-null of three intent beans. Load state lives in loadError, which
 * the WebViewClient error callbacks set and the view's onFinishLoader callback reads to either
 * show the fail view or make the top bar transparent. Scrolling fades the top bar background back
 * in over the first 45dp, and a finished page may open the commit tips screen.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.work.WorkRankingAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.WorkCommitTipsAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.webview.CompositionScoreDetailView;

/**
 * 作文批改结果详情页
 */
public class CompositionScoreDetailAct extends BaseActivity {

    private String mCompositionSeqId = "";
    /**
     * Reset before every load in initView and in the retry click; once set, a later success report
     * from the view is still treated as a failure.
     */
    private boolean loadError = false;
    /**
     * The scroll distance in pixels over which the top bar goes from transparent to fully opaque.
     */
    private int mTitleHeight = DisplayUtils.dp2Px(45);
    private CompositionScoreDetailView mWebView;
    private SetMockBean mSetMockBean = null;
    private HomeworkListItemRes mHomeworkListItemRes = null;
    private WorkCombinationBean mCombinationBean;
    /**
     * Only the homework path can set this true; the other two beans always leave it false.
     */
    private boolean isShowCommitTips = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_composition_scoredeatil);
        initIntent();
        // Returning here keeps initView and initData from running with no seq id.
        if (mSetMockBean == null && mHomeworkListItemRes == null && mCombinationBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");//试卷详情页的实体类
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");//作业详情页的实体类
            mCombinationBean = (WorkCombinationBean) intent.getSerializableExtra("key_rw_combination_bean");//R卷结合作业实体类
        }
        if (mSetMockBean != null) {
            mCompositionSeqId = mSetMockBean.getScore_seq_id();
            isShowCommitTips = false;
        } else if (mHomeworkListItemRes != null) {
            mCompositionSeqId = mHomeworkListItemRes.getSeq_id();
            // True only for a homework item below 100% completion that is in the unfinished list.
            // The history screen sets completion to 100 before opening this one, so on that path
            // the first condition fails.
            isShowCommitTips = mHomeworkListItemRes.getComplete() < 100
                    && mHomeworkListItemRes.isUnFinishedList() ? true : false;
        }else if (mCombinationBean != null) {
            mCompositionSeqId = mCombinationBean.getSeq_id();
            isShowCommitTips = false;
        }

        FileLogUtils.i(LOG_TAG, "mCompositionSeqId = " + mCompositionSeqId);
    }

    public void initView() {
        loadError = false;
        initTopBarView("", "批改结果", "");
        initTopBarRankView();
        setTopBarGreenBg();
        initDuckFailView();
        mWebView = (CompositionScoreDetailView) findViewById(R.id.webview);
        mWebView.setWebViewClient(mWebViewClient);
        mLayoutDuckLoadFail.setOnClickListener(onClickListener);
        mWebView.setOnWebScrollChangeListener(onWebScrollChangeListener);
    }

    public void initData() {

        showWhiteLoadProgress();
        // The top bar stays opaque during loading and turns transparent only after a successful
        // finish.
        setBackGroundAlpah(1);
        mWebView.loadUrl(SystemConstant.COMPOSITION_SCORE_RESULT_URL + mCompositionSeqId);
    }

    /**
     * 初始化排名按钮
     */
    private void initTopBarRankView() {
        // The rank button exists only for homework beans, and only when isShowRank is true.
        if (mHomeworkListItemRes == null) {
            return;
        }

        //是否显示排名按钮
        if (mHomeworkListItemRes.isShowRank()) {
            mIvTopBarRight.setImageResource(R.mipmap.ic_topbar_rank);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String lastClickTag) {
                    Intent intent = new Intent(CompositionScoreDetailAct.this, WorkRankingAct.class);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                    startActivity(intent);
                }
            });
        }
    }


    @Override
    public void back() {
        if (mCombinationBean != null) {
            // Result code 224 goes back for the combination path and 211 for the others, set
            // before super.back() so it is in place if that call finishes the activity.
            setResult(224);
        }else {
            setResult(211);
        }

        super.back();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showPreFinshedTips();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //6.0及以上由新的回调处理
            if (Build.VERSION.SDK_INT < 23) {
                loadError = true;
                mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
                setBackGroundAlpah(1);
                hidenLoadProgress();
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Sub-resource errors keep the page; only a main-frame failure marks loadError and
            // shows the fail view.
            if (request.isForMainFrame()) {
                loadError = true;
                mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
                setBackGroundAlpah(1);
            }

            // The progress indicator is hidden for any error, including sub-resource ones that
            // keep the page.
            hidenLoadProgress();
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled during the click to block repeated taps; a retry reloads the same URL
            // through initData, which shows progress and an opaque bar again.
            mLayoutDuckLoadFail.setEnabled(false);
            if (!NetworkUtils.isNetworkConnected()) {
                UIUtils.showShortToast("网络异常，请检查！");
            } else {
                loadError = false;
                initData();
            }
            mLayoutDuckLoadFail.setEnabled(true);
        }
    };

    /**
     * 显示作业提交提示页
     */
    private void showPreFinshedTips() {
        // The tips screen opens only when the flag is set and this activity is in the foreground.
        // The bean sent along is first marked complete at 100.
        if (isShowCommitTips) {
            //显示对话框之前，判断 Activity是否在前台，如果在前台则弹出对话框。
            if (UIUtils.isActForeground(this)) {
                final Intent intent = new Intent(this, WorkCommitTipsAct.class);
                if (mHomeworkListItemRes != null) {
                    mHomeworkListItemRes.setComplete(100);
                    intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.dlg_bottom_in, R.anim.push_bottom_out);
            }
        }
    }

    private CompositionScoreDetailView.OnWebScrollChangeListener onWebScrollChangeListener = new CompositionScoreDetailView.OnWebScrollChangeListener() {

        @Override
        public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
            // Example with a title height of 90px: scrollY 45 gives alpha 0.5, scrollY 90 or more
            // gives 1, and scrollY 0 gives 0, which takes the transparent branch of
            // setBackGroundAlpah.
            if (scrollY >= mTitleHeight) {
                setBackGroundAlpah(1);
            } else {
                float alpha = (float) scrollY / mTitleHeight;
                setBackGroundAlpah(alpha);
            }
        }

        @Override
        public void onFinishLoader(final boolean isSucess) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted through runUiThread so the views are touched on the UI thread. A
                    // success report still counts as a failure when an error callback already set
                    // loadError, and then loadError is set true again so a later retry must reset
                    // it.
                    if (isSucess && !loadError) {
                        mLayoutDuckLoadFail.setVisibility(View.GONE);
                        setBackGroundAlpah(0);
                    } else {
                        loadError = true;
                        mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
                        setBackGroundAlpah(1);
                    }

                    hidenLoadProgress();
                }
            });
        }
    };

    //根据透明度设置背景
    public void setBackGroundAlpah(float mAlpah) {

        // Exactly 0 clears the background colour and keeps the bar's view alpha at 1, so its title
        // and buttons stay visible over the page. Any other value restores the colour and scales
        // the alpha of the whole bar, children included, so 0.5 also half-fades the title.
        if (mAlpah == 0) {
            //设置透明背景
            mLayoutTopBarContent.setBackgroundColor(Color.TRANSPARENT);
            mLayoutTopBarContent.setAlpha(1);

        } else {
            mLayoutTopBarContent.setBackgroundColor(ContextCompat.getColor(this, R.color.top_bar_background));
            mLayoutTopBarContent.setAlpha(mAlpah);
        }
    }

}
