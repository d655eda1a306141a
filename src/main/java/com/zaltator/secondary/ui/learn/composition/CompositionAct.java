/*
 * Shows one composition (essay) task: its description in a web view, its score summary, and for
 * homework a running use-time counter, with links to the camera, history and score-detail screens.
 * The task arrives as one of three intent beans, and the first non-null one (mock bean, homework
 * item, then combination bean) supplies the title, composition id and resource id. Loading always
 * goes through checkData: cached detail data is rendered into a local HTML template and then
 * refreshed from the network. Network and refresh results come back as messages on mMainHandler,
 * and dispatchMsg routes them back into initScoreData and checkData. Homework tasks also count
 * seconds on mTimeHandler, which pauses in onStop and reports the total to the server.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnHideViewListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionInfoRequest;
import com.zaltator.secondary.request.composition.CompositionInfoRes;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.request.homework.HomeworkListV2Request;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetScoreBean;
import com.zaltator.secondary.request.resource.SetScoreRequest;
import com.zaltator.secondary.request.resource.SetScoreRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.ScoreUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.RatingbarView;
import com.zaltator.secondary.widget.webview.CompositionWebView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Needs at least one of the three beans in its launch intent, or onCreate finishes it before any
 * view is set up.
 */
public class CompositionAct extends BaseActivity {

    //作文描述相关
    public static final int COMPOSITION_LOAD_NET_FINISH = 275;
    /**
     * Posted when the common-file download started by reLoading ends; dispatchMsg then rechecks
     * the data as local (isNet false), so cached data is drawn and then refreshed from the
     * network.
     */
    public static final int COMPOSITION_DOWNLOAD_COMMON_FINISH = 276;
    /**
     * Posted by both callbacks of both requests in getLocalResData, so a failed score refresh
     * still redraws the page.
     */
    public static final int COMPOSITION_LOAD_LOCAL_RES_FINISH = 277;

    /**
     * The only message code mTimeHandler handles; each one is a one-second tick that reschedules
     * the next.
     */
    private static final int FLAG_TIME_OUT_MSG = 1;

    /**
     * Passed to hideLoadingLayout to pick what shows once the loading view hides; any other value
     * shows neither the web view nor the fail view.
     */
    public static final int SHOW_WEB_LAYOUT = 1;
    public static final int SHOW_ERROR_LAYOUT = 2;

    /**
     * Both stay empty only if no bean matches in initIntent, and in that case onCreate finishes
     * the activity.
     */
    private String mTitle = "";
    private String mCompositionId = "";

    private CompositionWebView mWebView;
    /**
     * Filled from the local cache in initData and replaced only by a non-null network reply.
     * dispatchMsg passes it back into checkData.
     */
    private CompositionInfoRes mCompositionDetailData;

    private RelativeLayout mLayoutHistory;
    private TextView mTvScore;
    private RatingbarView mRbvScoreProg;
    private LinearLayout mLayoutTakePhoto;
    private boolean isContinueExam = true;//在线作业，批改是否完成

    //地方应用模考/随堂跳转 数据bean
    private SetMockBean mSetMockBean = null;
    //在线作业 数据bean
    private HomeworkListItemRes mHomeworkListItemRes = null;
    //如果是地方应用读写跳转 数据bean
    private WorkCombinationBean mCombinationBean = null;

    /**
     * Kept as a string for every bean. For the mock bean it is built from its resource id, and
     * onActivityResult parses it back to an int.
     */
    private String mWorkResId;

    /**
     * Seconds spent on a homework task. It is saved locally on every tick and sent to the server
     * when the counter stops.
     */
    private int mCurrentUseTime;
    /**
     * Guards both start and stop, so repeated onRestart or onStop calls neither queue two tick
     * chains nor report time twice.
     */
    private boolean isStartTime;
    /**
     * Created only for homework tasks. Every method that uses it runs only when
     * mHomeworkListItemRes is non-null, and they all dereference that bean.
     */
    private Handler mTimeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_composition);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // Must run before the null check below, because it fills the three bean fields from the
        // intent.
        initIntent();
        if (mSetMockBean == null && mHomeworkListItemRes == null && mCombinationBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        // Created here on the main thread with the no-argument constructor, so it binds to the
        // main looper. Request callbacks post to it, and dispatchMsg therefore always runs on the
        // UI thread.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };
        Intent intent = getIntent();

        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            mCombinationBean = (WorkCombinationBean) intent.getSerializableExtra("key_rw_combination_bean");
        }
        // Only one bean sets the ids. If several were passed, the mock bean wins, then the
        // homework item.
        if (mSetMockBean != null) {
            mTitle = mSetMockBean.getName();
            mCompositionId = mSetMockBean.getId();
            mWorkResId = "" + mSetMockBean.getResId();
        } else if (mHomeworkListItemRes != null) {
            mTitle = mHomeworkListItemRes.getName();
            mCompositionId = mHomeworkListItemRes.getComposition_id();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        } else if (mCombinationBean != null) {
            mTitle = mCombinationBean.getName();
            mCompositionId = mCombinationBean.getId();
            mWorkResId = mCombinationBean.getmResId();
        }
    }

    public void initView() {
        initTopBarView("", mTitle, "");
        initDuckLoadView();
        initDuckFailView();

        // Sets only the history icon; initScoreData decides whether it is visible and clickable,
        // and for homework setTimeout may later swap it for the timer icon.
        mIvTopBarRight.setImageResource(R.mipmap.ic_top_history);
        mLayoutTakePhoto = findViewById(R.id.layout_take_photo);
        mWebView = findViewById(R.id.webView);
        mLayoutHistory = findViewById(R.id.layout_history);
        mTvScore = findViewById(R.id.tv_history_score);
        mRbvScoreProg = findViewById(R.id.rbv_score_prog);
        mLayoutTakePhoto.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // startActivityForResult returns without waiting, so the button is enabled again
                // right after the new screen is requested. OnViolentClickListener handles repeated
                // taps.
                mLayoutTakePhoto.setEnabled(false);
                takePhoto();
                mLayoutTakePhoto.setEnabled(true);
            }
        });
        mLayoutHistory.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                mLayoutHistory.setEnabled(false);
                toCompositionScoreDetail();
                mLayoutHistory.setEnabled(true);
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutDuckLoadFail.setEnabled(false);
                reLoading();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    }

    public void initData() {
        // Runs before the template load so the score bar is set even if the description then fails
        // to load.
        initScoreData();
        isContinueExam = true;
        // May return null when nothing is cached for this composition and resource pair; checkData
        // then shows the loading view and goes to the network.
        mCompositionDetailData = EtsUtils.getCompositionDetailData(mCompositionId, mWorkResId);
        checkData(mCompositionDetailData, false);
        // The flag is cleared before the guide screen starts, so the guide shows only once. Its
        // request code 1 is never checked, because onActivityResult looks only at resultCode.
        if (EtsUtils.getCompositionShowGuideflag()) {
            EtsUtils.setCompositionShowGuideFlag(false);
            startActivityForResult(new Intent(this, CompositionGuideAct.class), 1);
        }

        if (mHomeworkListItemRes != null) {
            // Each tick adds one second, queues the next tick 1000 ms later, saves the count and
            // redraws it. For example, a counter that starts at 30 reads 35 after five ticks, and
            // the local store holds 35.
            mTimeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case FLAG_TIME_OUT_MSG:
                            mCurrentUseTime++;
                            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                            EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, mCurrentUseTime);
                            setTimeout();
                            break;
                    }
                    return true;
                }
            });
            startTimeout();
            // A finished homework (complete == 100) has its title reshaped by setTitleWeight.
            // setTimeout then puts the history icon and the timer in two separate top-bar slots.
            if (mHomeworkListItemRes.getComplete() == 100) {
                setTitleWeight();
            }
        }
    }

    /**
     * There is no score when no bean is present, or when the chosen bean says it has none. For
     * homework, complete <= 0 counts as having no score.
     */
    public void initScoreData() {
        if ((mSetMockBean == null && mHomeworkListItemRes == null && mCombinationBean == null)
                || (mSetMockBean != null && !mSetMockBean.isScore_hasScore())
                || (mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() <= 0)
                || (mCombinationBean != null && !mCombinationBean.isHasScore())) {
            //无成绩数据
            mLayoutHistory.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the icon's slot in the top bar, and clearing the
            // listener stops a stale history click.
            mIvTopBarRight.setVisibility(View.INVISIBLE);
            mIvTopBarRight.setOnClickListener(null);
        } else {
            //有成绩数据
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String tag) {
                    mIvTopBarRight.setEnabled(false);
                    toHistory();
                    mIvTopBarRight.setEnabled(true);
                }
            });

            // Fallback values, replaced below by whichever bean is present.
            int mCurrentScore = 0;
            int mTotalScore = 100;

            if (mSetMockBean != null) {
                mCurrentScore = StringUtils.parseInt5(mSetMockBean.getScore_point());
                mTotalScore = StringUtils.parseInt5(mSetMockBean.getScore_total_point());
            } else if (mHomeworkListItemRes != null) {
                mCurrentScore = StringUtils.parseInt5(mHomeworkListItemRes.getPoint());
                mTotalScore = StringUtils.parseInt5(mHomeworkListItemRes.getTotal_point());
            } else if (mCombinationBean != null) {
                mCurrentScore = StringUtils.parseInt5(mCombinationBean.getmCurPoint());
                mTotalScore = StringUtils.parseInt5(mCombinationBean.getTotal_point());
            }
            mLayoutHistory.setVisibility(View.VISIBLE);
            mRbvScoreProg.setVisibility(View.VISIBLE);
            // setProg takes the total first, then the current score.
            mRbvScoreProg.setProg(mTotalScore, mCurrentScore);
            mTvScore.setTextColor(ScoreUtils.getCompositionScoreColor(mCurrentScore, mTotalScore));
            // For example, a point of "85" and a total of "100" show as "85/100分", with the colour
            // picked from those two numbers.
            mTvScore.setText(mCurrentScore + "/" + mTotalScore + "分");
        }
    }

    /**
     * 检测数据
     *
     * @param compositionDetailData
     * @param isNet                 判断 compositionDetailData 是 从网络获取 还是 本地数据
     */
    public void checkData(final CompositionInfoRes compositionDetailData, final boolean isNet) {
        // There are three cases. With no template file, or a network pass that brought no data,
        // the fail view shows. With no data on a local pass, the page loads from the network. With
        // data, the template is drawn and the description is injected once the page finishes. The
        // isNet flag then either starts a refresh or reveals the web view. A first open with a
        // cache runs this twice: local draw, fetch, then a network redraw that shows the page.
        File htmlFile = getCompositionHtmlFile();
        if (htmlFile == null || (isNet && compositionDetailData == null)) {
            hideLoadingLayout(SHOW_ERROR_LAYOUT, 0);
        } else if (compositionDetailData == null) {
            if (!isNet) {
                showLoadingLayout();
                getNetData();
            }
        } else {
            mWebView.loadHtmlFile(htmlFile);
            // Set on every pass, and each call replaces the earlier client, so only the latest
            // pass's isNet decides what happens when the page finishes.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The description is pushed in only after onPageFinished, because the HTML
                    // template must be loaded before setText can fill it.
                    String descriptionStr = StringUtils.replaceCompositionSpecCharacter(compositionDetailData.getDescription());
                    mWebView.setText(descriptionStr);
                    if (!isNet) {
                        getNetData();
                    } else {
                        hideLoadingLayout(SHOW_WEB_LAYOUT, 0);
                    }
                }
            });
        }
    }

    /**
     * A null reply or an error leaves mCompositionDetailData unchanged, so a cached copy still
     * draws on the network pass. Both outcomes post COMPOSITION_LOAD_NET_FINISH.
     */
    public void getNetData() {
        CompositionInfoRequest request = new CompositionInfoRequest(this);
        request.setComposition_id(mCompositionId);
        request.setUiDataListener(new UIDataListener<CompositionInfoRes>() {
            @Override
            public void onSuccess(CompositionInfoRes data) {
                if (data != null) {
                    // Stored under the same composition and resource ids that initData reads, so
                    // the next open starts from this copy.
                    EtsUtils.setCompositionDetailData(mCompositionId, data, mWorkResId);
                    mCompositionDetailData = data;
                }
                mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_NET_FINISH);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);
                mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_NET_FINISH);
            }
        });
        request.sendPostRequest();
    }

    /**
     * 获取满足要求的成绩数据
     */
    public void getLocalResData(final int resId) {
        FileLogUtils.i(LOG_TAG, "getLocalResData");
        showLoadingLayout();
        if (mSetMockBean != null) {
            SetScoreRequest request = new SetScoreRequest(this);
            request.setResource_id(resId);
            request.setFirstColumnIdStr(mSetMockBean.getType());
            request.setUiDataListener(new UIDataListener<SetScoreRes>() {
                @Override
                public void onSuccess(SetScoreRes data) {
                    if (data != null && data.getComposition_score().size() > 0) {
                        for (SetScoreBean setScoreBean : data.getComposition_score()) {
                            // Only the first entry whose composition id matches is applied; the
                            // loop stops at that entry.
                            if (StringUtils.equals2Str(mCompositionId, setScoreBean.getComposition_id())) {
                                //说明是自己的，需要用这个数据来更新数据，再发到其他页面去设置显示
                                mSetMockBean.setScore_hasScore(true);
                                mSetMockBean.setScore_complete(setScoreBean.getComplete());
                                mSetMockBean.setScore_point(setScoreBean.getPoint());
                                mSetMockBean.setScore_avg_point(setScoreBean.getAvg_point());
                                mSetMockBean.setScore_total_point(setScoreBean.getTotal_point());
                                mSetMockBean.setScore_seq_id(setScoreBean.getSeq_id());
                                mSetMockBean.setScore_update(setScoreBean.getUpdate());
                                EventBus.getDefault().post(mSetMockBean);
                                break;
                            }
                        }
                    }
                    // The finish message is sent whether or not the reply holds a non-empty
                    // composition_score list.
                    mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_LOCAL_RES_FINISH);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    hidenLoadProgress();
                    UIUtils.showShortToast(errorMessage);
                    mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_LOCAL_RES_FINISH);
                }
            });
            request.sendPostRequest();
        } else if (mHomeworkListItemRes != null) {
            HomeworkListV2Request homeworkListRequest = new HomeworkListV2Request(this);
            homeworkListRequest.setParentAccountId(EtsUtils.getResEcardParentId());
            homeworkListRequest.setGetToDoCount(0);

            homeworkListRequest.setUiDataListener(new UIDataListener<HomeworkListRes>() {
                @Override
                public void onSuccess(HomeworkListRes data) {
                    List<HomeworkListItemRes> compositionItemResList = new ArrayList<>();
                    boolean isRwComposition = false;
                    // The old item's read-write flag picks which list to search, so it must be
                    // read before the item is replaced below.
                    if (mHomeworkListItemRes.isRwComposition()) {
                        isRwComposition = true;
                        compositionItemResList.addAll(data.getRead_write_composition());
                    } else {
                        compositionItemResList.addAll(data.getComposition());
                    }
                    if (compositionItemResList.size() > 0) {
                        for (HomeworkListItemRes itemRes : compositionItemResList) {
                            if (StringUtils.equals2Str(mHomeworkListItemRes.getId(), itemRes.getId())) {
                                mHomeworkListItemRes = itemRes;
                                // Copies the flag onto the new item, so the next refresh searches
                                // the same list.
                                mHomeworkListItemRes.setRwComposition(isRwComposition);
                                break;
                            }
                        }
                    }
                    // dispatchMsg then reruns initScoreData, so the score bar reads the replaced
                    // item's complete and point values.
                    mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_LOCAL_RES_FINISH);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    //记得更新此页面的数据
                    mMainHandler.sendEmptyMessage(COMPOSITION_LOAD_LOCAL_RES_FINISH);
                }
            });
            homeworkListRequest.sendPostRequest();
        }
    }

    /**
     * COMPOSITION_LOAD_LOCAL_RES_FINISH rebuilds the score bar and then treats the data as a
     * network result. If data is present, this redraws the page and shows it without another
     * fetch.
     */
    private void dispatchMsg(Message msg) {
        int what = msg.what;
        switch (what) {
            case COMPOSITION_LOAD_NET_FINISH:
                checkData(mCompositionDetailData, true);
                break;
            case COMPOSITION_DOWNLOAD_COMMON_FINISH:
                checkData(mCompositionDetailData, false);
                break;
            case COMPOSITION_LOAD_LOCAL_RES_FINISH:
                initScoreData();
                checkData(mCompositionDetailData, true);
                break;
        }
    }

    /**
     * The template counts as available only if the HTML file is in the common directory and
     * DownloadCommonUtils' file-list check passes. Otherwise null is returned, and checkData shows
     * the fail view for it.
     */
    public File getCompositionHtmlFile() {
        File htmlFile = new File(EtsUtils.getCommonFilePathStr(), "composition_text.html");
        if (!htmlFile.exists() || !DownloadCommonUtils.getInstance().checkFileList()) {
            htmlFile = null;
        }
        return htmlFile;
    }

    /**
     * Once isContinueExam is false, a dialog shows in place of the camera. The camera gets all
     * three beans under the same keys this screen read, so the beans not in use are passed as
     * null.
     */
    public void takePhoto() {
        if (!isContinueExam) {
            DialogUtils.showWorkNoReExamDialog(this);
        } else {
            Intent intent = new Intent(CompositionAct.this, CompositionCameraAct.class);
            intent.putExtra("key_set_mock_bean", mSetMockBean);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            intent.putExtra("key_rw_combination_bean", mCombinationBean);
            startActivityForResult(intent, 0);
        }
    }


    public void toHistory() {
        Intent intent = new Intent(this, CompositionHistoryAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_rw_combination_bean", mCombinationBean);
        startActivity(intent);
    }

    public void toCompositionScoreDetail() {
        Intent intent = new Intent(this, CompositionScoreDetailAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra("key_rw_combination_bean", mCombinationBean);
        startActivity(intent);
    }


    /**
     * When offline, only a toast appears and the fail view stays. Otherwise a missing template is
     * downloaded first; if the template is present, the description is fetched directly.
     */
    public void reLoading() {
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
        } else {
            showLoadingLayout();
            //先检查本地是否有图文详情数据
            if (getCompositionHtmlFile() == null) {
                DownloadCommonUtils.getInstance().checkCommonFile(CompositionAct.this, new OnCommonDownloadListener() {
                    @Override
                    public void onFinish() {
                        mMainHandler.sendEmptyMessage(COMPOSITION_DOWNLOAD_COMMON_FINISH);
                    }
                });
            } else {
                getNetData();
            }
        }
    }

    public void showLoadingLayout() {
        showDuckLoadView();
        hideDuckLoadFialView();
        mWebView.setVisibility(View.INVISIBLE);
    }

    public void hideLoadingLayout(final int showLayout, int delay) {
        hideDelayDuckLoadView(showLayout, delay, new OnHideViewListener() {
            @Override
            public void hideView(int layoutShow) {
                // Reads the showLayout captured from the outer call, not the layoutShow argument.
                if (showLayout == SHOW_ERROR_LAYOUT) {
                    showDuckLoadFailView();
                    mWebView.setVisibility(View.INVISIBLE);
                } else if (showLayout == SHOW_WEB_LAYOUT) {
                    mWebView.setVisibility(View.VISIBLE);
                    hideDuckLoadFialView();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 211 or 212 is passed up as 211. For homework, the work tab is flagged for
        // refresh, an exam-type task (getExam() == 1) blocks retaking, and the screen closes.
        // Other tasks flag the learn tab and stay open. In both cases the score refresh below is
        // still requested.
        if (resultCode == 211 || resultCode == 212) {
            setResult(211);
            if (mHomeworkListItemRes != null) {
                //地方在线自动回退
                EtsUtils.setWorkTabFlushFlag(true);
                if (mHomeworkListItemRes.getExam() == 1) {
                    isContinueExam = false;
                }
                finish();

            } else {
                //地方继续去做题，不会关闭页面，需要刷新Fragment
                EtsUtils.setLearnTabFlushFlag(true);
            }
            getLocalResData(StringUtils.parseInt(mWorkResId));
        } else if (resultCode == 224) {
            setResult(resultCode);
            finish();
        }
    }


    @Override
    protected void onRestart() {
        // onRestart does not run on the first start, where initData starts the counter. This
        // restarts it after each onStop.
        super.onRestart();
        //在线作业，需要添加监听，防止app切换到后台作业还在计时，并且会上报服务器。
        if (mHomeworkListItemRes != null) {
            startTimeout();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        //在线作业，需要添加监听，防止app切换到后台作业还在计时，并且会上报服务器。
        if (mHomeworkListItemRes != null) {
            stopTimeout();
        }
    }

    /**
     * 设置计时显示
     */
    private void setTimeout() {
        // An unscored homework shows the timer in the main right slot. Otherwise the main slot
        // shows the history icon and the timer moves to the second slot.
        String textDownStr = DateUtils.getTimeCountFormat(mCurrentUseTime);
        if (mHomeworkListItemRes != null && mHomeworkListItemRes.getComplete() <= 0) {
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mTvTopBarRight.setVisibility(View.VISIBLE);
            mIvTopBarRight.setImageResource(R.mipmap.ic_top_timeout);
            mTvTopBarRight.setText(textDownStr);
            mTvTopBarRight.setTextSize(11);
            mTvTopBarRight.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
        } else {
            mIvTopBarRight.setImageResource(R.mipmap.ic_top_history);
            mIvTopBarRight.setVisibility(View.VISIBLE);
            mTvTopBarRight.setVisibility(View.INVISIBLE);

            mIvTopBarRightSecond.setVisibility(View.VISIBLE);
            mTvTopBarRightSecond.setVisibility(View.VISIBLE);
            mIvTopBarRightSecond.setImageResource(R.mipmap.ic_top_timeout);
            mTvTopBarRightSecond.setText(textDownStr);
            mTvTopBarRightSecond.setTextSize(11);
            mTvTopBarRightSecond.setTextColor(ContextCompat.getColor(this, R.color.color_b1));
        }
    }

    /**
     * 开始计时
     */
    private void startTimeout() {
        // Resumes from the larger of the locally saved and server-reported times. For example,
        // local 120 and server 90 resume at 120. A finished homework with no local time starts at
        // 0 even if the server reports 300.
        if (!isStartTime) {
            isStartTime = true;
            int localUseTime = EtsUtils.getWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId);
            int serverUseTime = mHomeworkListItemRes.getUse_time();
            if (mHomeworkListItemRes.getComplete() == 100 && localUseTime == 0) {
                mCurrentUseTime = 0;
            } else {
                mCurrentUseTime = localUseTime > serverUseTime ? localUseTime : serverUseTime;
            }

            setTimeout();
            // Clears any queued tick first, so only one one-second chain is ever pending.
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    /**
     * 暂停计时
     */
    private void stopTimeout() {
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            // Reports the current count with both reset and end set to 0.
            sendUseTime(0, 0);
        }
    }

    /**
     * 上报答题时间
     */
    private void sendUseTime(int reset, int end) {
        // Both callbacks are empty, so a failed report is dropped. The count also stays in the
        // local store, which was written on every tick.
        SetUseTimeRequest request = new SetUseTimeRequest(this);
        request.setHomeworkId(mHomeworkListItemRes.getId());
        request.setResourceId(mWorkResId);
        request.setReset(reset);
        request.setEnd(end);
        request.setUseTime(mCurrentUseTime);
        request.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    /**
     * A width of -2 is WRAP_CONTENT. With 46 dp margins on each side and centred gravity, the
     * title stays clear of the top-bar icons.
     */
    private void setTitleWeight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvTopBarTitle.getLayoutParams();
        layoutParams.width = -2;
        layoutParams.setMargins(DisplayUtils.dp2Px(46), 0, DisplayUtils.dp2Px(46), 0);
        mTvTopBarTitle.setGravity(Gravity.CENTER);
    }
}
