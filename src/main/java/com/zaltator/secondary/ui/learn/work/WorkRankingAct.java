/*
 * Shows a class ranking for one homework: the student's own rank row on top, followed by the
 * server's top list. initData starts up to three requests. One fetches the top list. One fetches
 * the student's own rank, but only when the item already shows a completed, non-zero score. The
 * last is a homework-detail request whose result triggers a further own-rank request with the
 * server's scores. Network callbacks post what, arg1 and obj messages through mMainHandler, which
 * dispatcherMsg handles. The list is only filled once the own-rank row is present as its first
 * entry, ahead of the top list. Failures post GET_RANK_FAIL, which shows a tappable failure view
 * that reruns initData.
 */
package com.zaltator.secondary.ui.learn.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.WorkRankingAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.PointRankListInfoBean;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkDetailRequest;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
同学排行榜
 */
public class WorkRankingAct extends BaseActivity {

    private ListView mLvRank;
    private WorkRankingAdapter mWorkRankingAdapter;
    /**
     * The homework item from the intent; every request uses its id, and its scores decide whether
     * the own rank is requested up front.
     */
    private HomeworkListItemRes mHomeworkListItemRes;

    /**
     * Message codes for mMainHandler, compared only against msg.what in dispatcherMsg.
     */
    private final int GET_MY_RANK_SUCCESS = 1;
    private final int GET_RANK_LIST_SUCCESS = 16;
    private final int GET_RANK_FAIL = 17;
    private String mCourseType;
    /**
     * Set when initData has already asked for the own rank, so a failed homework-detail request
     * does not also raise the failure view; it is declared volatile because a request callback
     * reads it.
     */
    private volatile boolean mMyRankRequested;
    /**
     * Refilled from the rank-list response inside an OkHttp callback, which runs off the main
     * thread, and read when the handler messages are processed.
     */
    private ArrayList<PointRankListInfoBean.DataBean> mTop10RankList = new ArrayList<>();
    /**
     * What the adapter shows: index 0 is the student's own row, followed by the top list.
     */
    private ArrayList<PointRankListInfoBean.DataBean> mShowRankList = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.act_work_ranking);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // A missing extra closes the screen; later code dereferences this item without further
        // null checks.
        if (mHomeworkListItemRes == null) {
            FileLogUtils.i(LOG_TAG, "mHomeworkListItemRes == null");
            finish();
            return;
        }

        FileLogUtils.i(LOG_TAG, "onCreate: homeworkId = " + mHomeworkListItemRes.getId() );

        initView();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if( intent != null)
        {
            mHomeworkListItemRes = (HomeworkListItemRes)getIntent().getSerializableExtra("key_homework_item_bean");
        }

    }

    private void initView() {
        mLvRank = findViewById(R.id.lv_rank);

        initDuckFailView();
        initDuckLoadView();
        String title = "练习排行榜";
        if (mHomeworkListItemRes.isCompetition()){
            title = "比赛排行榜";
        }
        initTopBarView("", title,"" );
        // The view is disabled while initData queues its requests so a second tap in that span
        // does nothing; the requests themselves complete later.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutDuckLoadFail.setEnabled(false);
                initData();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    }

    private void initData() {
        hideDuckLoadFialView();
        showDuckLoadView();
        //排行榜列表信息
        getRankList();
        // A retry from the failure view creates a fresh adapter and attaches it to the list view
        // again.
        mWorkRankingAdapter = new WorkRankingAdapter(this);
        mLvRank.setAdapter(mWorkRankingAdapter);


        mCourseType = mHomeworkListItemRes.getmCourseType();
        float totalScore;
        float score;
        // For these four course types the rank uses the average point on a 100 scale; other types
        // use the item's own point and total point. getHomeworkScore repeats the same rule.
        if (StringUtils.isBookSync(mCourseType) || StringUtils.isBookRepeat(mCourseType) || StringUtils.isPhonogramStudy(mCourseType) || StringUtils.isSyncPractice(mCourseType)) {
            totalScore = 100;
            score = mHomeworkListItemRes.getAvg_point();
        } else {
            totalScore = mHomeworkListItemRes.getTotal_point();
            score = mHomeworkListItemRes.getPoint();
        }
        FileLogUtils.i(LOG_TAG, "initData: score = " + score + ",totalScore = " + totalScore);
        mMyRankRequested = false;
        // The own rank is requested early only for a fully complete item (complete == 100) with
        // non-zero score and total; for example, an average of 85 on a book-sync item leads to
        // getRank("85.0"), because float concatenation keeps the decimal.
        if (score != 0 && totalScore != 0 && mHomeworkListItemRes.getComplete() == 100) {
            mMyRankRequested = true;
            mWorkRankingAdapter.setTotalScore(totalScore);
            getRank(score + "");
        }
        // Always fetched; its reply requests the rank again with the server's score, so getRank
        // can run twice, and whichever reply arrives last rebuilds mShowRankList.
        getHomeworkScore();
    }

    @Override
    protected void dispatcherMsg( Message msg ) {
        switch( msg.what )
        {
            // Rebuilds the list from scratch with the own row first; arg1 holds the rank and obj
            // the score as a boxed Float, set in getRank's callback.
            case GET_MY_RANK_SUCCESS:
                mShowRankList.clear();
                String name = EtsUtils.getStudentClassName();
                // Falls back to the login user name when EtsUtils has no stored student name.
                if (StringUtils.strEmpty(name)) {
                    name = EtsApplication.userLoginInfo.getUserName();
                }
                PointRankListInfoBean.DataBean dataBean = new PointRankListInfoBean.DataBean();
                dataBean.setRank(msg.arg1);
                dataBean.setName(name);
                dataBean.setScore((float) msg.obj);
                dataBean.setPortrait_cache(EtsApplication.userLoginInfo.getUserCoverLink());
                mShowRankList.add(dataBean);
                // If the top list has not arrived yet or came back empty, nothing is shown here;
                // GET_RANK_LIST_SUCCESS merges the list once it arrives.
                if (mTop10RankList.size() != 0) {
                    mShowRankList.addAll(mTop10RankList);
                    mWorkRankingAdapter.setListData(mShowRankList);
                    mWorkRankingAdapter.notifyDataSetChanged();
                    addBottomView();
                    hideDuckLoadView(0, null);
                    hideDuckLoadFialView();
                }
                break;
            case GET_RANK_LIST_SUCCESS:
                //排行榜信息
                if (mShowRankList.size() == 1){
                    mShowRankList.addAll(mTop10RankList);
                    mWorkRankingAdapter.setListData(mShowRankList);
                    mWorkRankingAdapter.notifyDataSetChanged();
                    addBottomView();
                    hideDuckLoadView(0, null);
                    hideDuckLoadFialView();
                }
                break;
            // Any single failing request shows the failure view; a later success that fills the
            // list hides it again.
            case GET_RANK_FAIL:
                hideDuckLoadView(0, null);
                showDuckLoadFailView();
                break;
        }
    }

    private void addBottomView() {
        //提示语,只显示前十名
        if (mShowRankList.size() >= 11 && mLvRank.getFooterViewsCount() == 0) {
            View bottomView = UIUtils.getViewByLayoutId(R.layout.layout_work_ranking_bottom, null);
            mLvRank.addFooterView(bottomView);
        }
    }

    /**
     * 加载排行信息
     */
    private void getRank(String point) {
        // This query-string URL is only logged; the request itself posts the same fields as a form
        // body.
        String url = SystemConstant.HOST_IP + "/point-service/homework/rank?homework_id=" + mHomeworkListItemRes.getId() + "&point=" + point;
        FileLogUtils.i(LOG_TAG, "getRank: " + url );

        if (StringUtils.strEmpty(point)){
            return;
        }

        FormBody body = new FormBody.Builder()
                .add("point", point)
                .add("homework_id",mHomeworkListItemRes.getId())
                .add("token",EtsApplication.userLoginInfo.getToken())
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/homework/rank")
                .post(body)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getRank IOException,"+e);
                mMainHandler.sendEmptyMessage(GET_RANK_FAIL);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so results reach the UI only through
                // mMainHandler messages.
                String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "getRank response: " + res);
                try {
                    JSONObject allObject = new JSONObject(res);
                    // A missing "data" or "rank" field throws JSONException and shows the failure
                    // view. A non-zero code also shows the failure view.
                    JSONObject data = allObject.getJSONObject("data");
                    String code = allObject.getString("code");
                    String round = data.getString("rank");
                    if (StringUtils.equals2Str(code,"0")) {
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = GET_MY_RANK_SUCCESS;
                        // Rank goes in arg1, and obj holds the score this method submitted, not a
                        // value from the server.
                        msg.arg1 = StringUtils.parseInt(round);
                        msg.obj = StringUtils.parseFloat(point);
                        msg.sendToTarget();
                    } else {
                        mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                    }
                } catch (JSONException e) {
                    FileLogUtils.i(LOG_TAG, "getRank JSONException: " + e);
                    mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                }
            }
        });

    }

    /**
     * 获取我的同学排名信息
     */
    private void getRankList() {
        String url = SystemConstant.HOST_IP + "/point-service/homework/rank/list?homework_id=" + mHomeworkListItemRes.getId();
        FileLogUtils.i(LOG_TAG, "getRankList: " + url );
        FormBody body = new FormBody.Builder()
                .add("homework_id", mHomeworkListItemRes.getId())
                .add("token", EtsApplication.userLoginInfo.getToken())
                .build();
        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/homework/rank/list")
                .post(body)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mMainHandler.sendEmptyMessage(GET_RANK_FAIL);

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "getRankList response: " + res);
                PointRankListInfoBean mPointRankListInfoBean = JsonUtils.fromJson(res, PointRankListInfoBean.class);
                // A null parse result and a non-zero code both post GET_RANK_FAIL.
                if (mPointRankListInfoBean != null && mPointRankListInfoBean.getCode() == 0){
                    //排行榜信息
                    mTop10RankList.clear();
                    mTop10RankList.addAll(mPointRankListInfoBean.getData());
                    // The message is sent only after the list has been refilled, so the handler
                    // sees the complete top list.
                    mMainHandler.sendEmptyMessage(GET_RANK_LIST_SUCCESS);
                }else {
                    mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                }
            }
        });

    }

    /**
     * 获取作业情况
     *
     */
    private void getHomeworkScore() {
        HomeworkDetailRequest request = new HomeworkDetailRequest(this);
        request.setHomeworkId(mHomeworkListItemRes.getId());
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //处理作业内容
                        if (data != null){
                            //获取作业内容
                                HomeworkListItemRes homeworkListItemRes = null;
                                // Takes the first item of the first non-empty group, checking
                                // data, composition, read_write and read_write_composition in that
                                // order; if all four are empty, nothing further happens.
                                if (data.getData().size() != 0){
                                    homeworkListItemRes = data.getData().get(0);
                                }else if (data.getComposition().size() != 0){
                                    homeworkListItemRes = data.getComposition().get(0);
                                }else if (data.getRead_write().size() != 0){
                                    homeworkListItemRes = data.getRead_write().get(0);
                                }else if (data.getRead_write_composition().size() != 0){
                                    homeworkListItemRes = data.getRead_write_composition().get(0);
                                }
                            if (homeworkListItemRes != null){
                                float totalScore;
                                float score;
                                if (StringUtils.isBookSync(mCourseType) || StringUtils.isBookRepeat(mCourseType) || StringUtils.isPhonogramStudy(mCourseType) || StringUtils.isSyncPractice(mCourseType)) {
                                    totalScore = 100;
                                    score = homeworkListItemRes.getAvg_point();
                                } else {
                                    totalScore = homeworkListItemRes.getTotal_point();
                                    score = homeworkListItemRes.getPoint();
                                }
                                FileLogUtils.i(LOG_TAG, "getHomeworkScore: score = " + score + ",totalScore = "+totalScore);
                                // Unlike initData, this path requests the rank without checking
                                // completion or zero scores, so a score of 0 is still sent as
                                // "0.0".
                                getRank(score+"");
                                mWorkRankingAdapter.setTotalScore(totalScore);
                                mWorkRankingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "getHomeworkScore: " + errorMessage );
                // When initData has already requested the own rank, a detail failure is ignored
                // because that earlier request can still fill the list; otherwise nothing else
                // would supply the own row, so the failure view is shown.
                if (!mMyRankRequested) {
                    mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                }
            }
        });
        //获取作业信息
        request.sendPostRequest();
    }
}
