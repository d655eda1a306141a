/*
 * Drives an exam tab that shows a forecast-score header with a radar chart, a strip of five
 * ranking avatars with a highlighted tip line, and a list of recommended columns. Lifecycle
 * callbacks and updateUIData all go through checkAndFlushView. That method compares the current
 * resource id and class id from EtsUtils, and a shared flush flag, against the last successfully
 * loaded pair. When any of them differs, it clears the cached forecast data and starts two
 * independent requests: forecast and rank data through ForecastUtils, and column data through
 * SetColumnRequest. Each callback posts its view work through UIUtils.runUiThread, and
 * flushForecastView then renders the header, the radar and the rank strip. initView must have run
 * before any flush, because every render method dereferences the view fields.
 */
package com.zaltator.secondary.ui.frg;

import android.content.Intent;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnLoadForecastListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.ForecastDataBean;
import com.zaltator.secondary.model.bean.ForecastExtBean;
import com.zaltator.secondary.model.bean.ForecastRankDataBean;
import com.zaltator.secondary.model.bean.ForecastRankExtBean;
import com.zaltator.secondary.model.bean.ForecastRankInfoBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.SetColumnRequest;
import com.zaltator.secondary.request.resource.SetColumnRes;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learnatlas.ForecastDetailAct;
import com.zaltator.secondary.ui.learnatlas.LearnAtlasAct;
import com.zaltator.secondary.ui.learnatlas.RankAct;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.ForecastUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.tabview.ExamRadarView;
import com.zaltator.secondary.widget.tabview.ExamRecommendView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab导航-考试
 */

public class TabExamFrg extends BaseFragment {

    private LinearLayout mLayoutForeast;//公告（预测分）
    private TextView mTvForecastType;//预测分类型标题
    private TextView mTvForecastStatus;
    private ImageView mIvForecastArrow;
    private ExamRadarView mRadarView;//头部雷达图或公告等内容

    private TextView mTvRankingTips;//排名提示（x区排名，我第x名）
    private LinearLayout mLayoutRankContent;
    private CircleImageView mCivRank1;
    private CircleImageView mCivRank2;
    private CircleImageView mCivRank3;
    private CircleImageView mCivRank4;
    private CircleImageView mCivRank5;

    private ExamRecommendView mRecommendView;

    /**
     * Last column response, replaced only inside the getSetColumnData callbacks on the UI thread.
     * It is set to null on error, so columns from an earlier resource are not left on screen.
     */
    private SetColumnRes mSetColumnRes;//接口获取到的模块数据

    /**
     * -3 never equals a real resource id, because checkAndFlushView only proceeds when the id is
     * above 0. It is the starting value and the value restored after a load error, so a later
     * non-first check always fetches again.
     */
    private int mLoadResId = -3;//上次加载的预测信息的资源Id
    /**
     * Paired with mLoadResId: both are written together on success and reset together on error.
     */
    private String mLoadClassId = "-3";

    @Override
    public View getFrgView() {
        // Every id looked up in initView must exist in this layout, or findViewById returns null
        // and the later render calls fail.
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_exam);
    }

    @Override
    public void initView() {
        //初始化加载及加载失败界面
        initDuckLoadView();
        initDuckFailView();

        //初始化UI
        mLayoutForeast = (LinearLayout) mRootView.findViewById(R.id.layout_tab_exam_forecast);
        mTvForecastType = (TextView) mRootView.findViewById(R.id.tv_tab_exam_forecast_type);
        mTvForecastStatus = (TextView) mRootView.findViewById(R.id.tv_tab_exam_forecast_status);
        mIvForecastArrow = (ImageView) mRootView.findViewById(R.id.iv_tab_exam_forecast_arrow);
        mRadarView = (ExamRadarView) mRootView.findViewById(R.id.rv_tab_exam_atlas);

        mTvRankingTips = (TextView) mRootView.findViewById(R.id.tv_tab_exam_ranking_tip);
        mLayoutRankContent = (LinearLayout) mRootView.findViewById(R.id.layout_rank_content);
        mCivRank1 = (CircleImageView) mRootView.findViewById(R.id.civ_rank_1);
        mCivRank2 = (CircleImageView) mRootView.findViewById(R.id.civ_rank_2);
        mCivRank3 = (CircleImageView) mRootView.findViewById(R.id.civ_rank_3);
        mCivRank4 = (CircleImageView) mRootView.findViewById(R.id.civ_rank_4);
        mCivRank5 = (CircleImageView) mRootView.findViewById(R.id.civ_rank_5);

        mRecommendView = (ExamRecommendView) mRootView.findViewById(R.id.v_recommend);

        //失败界面添加点击事件
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String noWiseTag) {
                mLayoutDuckLoadFail.setEnabled(false);
                if (!UIUtils.showNetErrorToast()) {
                    //有网络时，通知主页重新加载学习Tab
                    MainTabAct mainTabAct = (MainTabAct) getContext();
                    if (mainTabAct != null) {
                        mainTabAct.reloadLearnTab();
                    }
                }
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
        mRecommendView.setmRecommendListener(new ExamRecommendView.ExamRecommendListener() {
            @Override
            public void onItemClick(SetColumnRes.FirstColumnBean columnBean) {
                //跳转课程页面
                Intent schooltIntent = new Intent(getContext(), CourseActivity.class);
                // course_type and course_column_id both receive the column id; only the name
                // differs between the three extras.
                schooltIntent.putExtra("course_type", columnBean.getId());
                schooltIntent.putExtra("course_name", columnBean.getName());
                schooltIntent.putExtra("course_column_id", columnBean.getId());
                startActivity(schooltIntent);
            }
        });
    }

    /**
     * The first load passes isFirst=true, so only the empty forecast state is drawn and no request
     * is sent. mLoadResId stays -3, so the next onResume or onHiddenChanged call performs the real
     * fetch.
     */
    @Override
    public void initData() {
        //初始化数据
        checkAndFlushView(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh here, and onHiddenChanged covers it when the tab
        // becomes visible. So whichever path brings the tab to the screen triggers one check.
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "onResume");
            checkAndFlushView(false, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() reflects the new state after super, so this tests the same condition as the
        // hidden parameter.
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "onHiddenChanged");
            checkAndFlushView(false, false);
        }
    }

    /**
     * 设置添加学生信息后UI需要更新各种数据（预测信息、排行数据等UI体现）
     */
    public void updateUIData() {
        // ignoreDuckView=true lets the refresh run even while the load or fail overlay is visible,
        // which the lifecycle paths would otherwise stop on.
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "updateUIData");
            checkAndFlushView(false, true);
        }
    }

    /**
     * 检测是否刷新或加载数据
     *
     * @param isFirst        是否是第一次加载
     * @param ignoreDuckView 是否忽略检测动画显示或隐藏
     */
    public void checkAndFlushView(boolean isFirst, boolean ignoreDuckView) {
        // The exam-tab flush flag is shared state in EtsUtils. It is consumed and cleared below
        // once a refetch starts.
        int curResId = EtsUtils.getResCurrId();
        String ecardId = EtsUtils.getResEcardId();
        String classId = EtsUtils.getResClassId();
        boolean workTabFlushFlag = EtsUtils.getExamTabFlushFlag();

        FileLogUtils.i(LOG_TAG, "checkAndFlushView  isFirst = " + isFirst + " ,ignoreDuckView = " + ignoreDuckView
                + " ,workTabFlushFlag = " + workTabFlushFlag
                + " ,curResId = " + curResId + " ,mLoadResId = " + mLoadResId
                + " ,classId = " + classId + " ,mLoadClassId = " + mLoadClassId
                + " ,ecardId = " + ecardId);


        //资源Id需大于0
        if (curResId > 0) {
            // A null or visible load/fail overlay aborts the whole method, including the module
            // refresh, so nothing on the tab changes while it shows.
            if (!ignoreDuckView) {
                //加载或加载失败界面显示时，不再往下进行
                if (mLayoutDuckLoadFail == null || mLayoutDuckLoadFail.getVisibility() == View.VISIBLE) {
                    FileLogUtils.i(LOG_TAG, "mLayoutDuckLoadFail visible");
                    return;
                } else if (mLayoutDuckLoad == null || mLayoutDuckLoad.getVisibility() == View.VISIBLE) {
                    FileLogUtils.i(LOG_TAG, "mLayoutDuckLoad visible");
                    return;
                }
            }


            //模块刷新
            flushModuleBean();

            // This draws the no-data state with null beans and leaves mLoadResId untouched, so the
            // next non-first call still fetches.
            if (isFirst) {
                //第一次不取数据，直接刷新UI
                flushForecastView(null, null, true);

            } else {
                //需要刷新、资源Id或班级Id改变时，需要重新获取信息数据
                if (workTabFlushFlag
                        || curResId != mLoadResId
                        || !TextUtils.equals(classId, mLoadClassId)) {
                    //清空当前资源的预测信息及排行数据
                    EtsUtils.setForecastInfoData(null, curResId);
                    EtsUtils.setForecastRankData(null, curResId);
                    // The flag is cleared before the request returns. If the request fails, the
                    // flag is not restored, but loadError resets mLoadResId to -3, which forces
                    // the next check to refetch anyway.
                    EtsUtils.setExamTabFlushFlag(false);

                    // Example: last loaded res 5 with class "a", now res 7 → 7 != 5 → both caches
                    // are cleared and both requests start. mLoadResId stays 5 until success, so a
                    // repeat check during the request starts another fetch.
                    getForecastNetData(curResId, ecardId, classId);

                    // Column data is requested with the same resource id but independently of the
                    // forecast result, so either request can fail alone.
                    getSetColumnData(curResId);
                }
            }
        }

    }


    /**
     * 获取预测信息数据（预测分及排行数据）
     */
    public void getForecastNetData(final int resId, String ecardId, final String classId) {
        FileLogUtils.i(LOG_TAG, "getForecastNetData  resId = " + resId + " ,ecardId = " + ecardId
                + " ,classId = " + classId);

        // The loading state removes the header and radar click listeners and hides the rank strip
        // until the result arrives.
        showForecastLoadingView();

        // The resource id is passed as a string built by concatenation, e.g. 7 → "7".
        ForecastUtils.getInstance().getForecastData(resId + "", ecardId, classId, new OnLoadForecastListener() {
            @Override
            public void loadFinished(final ForecastAccountTrailBean trailBeam,
                                     final ForecastRankInfoBean rankInfoBean) {
                FileLogUtils.i(LOG_TAG, "getForecastNetData  loadFinished");

                //加载成功，记录本次加载的资源Id
                mLoadResId = resId;
                mLoadClassId = classId;
                // The cache and the loaded ids are written directly in the callback, and only the
                // view update is posted to the UI thread through runUiThread.
                EtsUtils.setForecastInfoData(trailBeam, resId);
                EtsUtils.setForecastRankData(rankInfoBean, resId);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flushForecastView(trailBeam, rankInfoBean, true);
                    }
                });
            }

            @Override
            public void loadError(String errorCode, String error) {
                FileLogUtils.i(LOG_TAG, "getForecastNetData errorCode = " + errorCode + ", " + error);

                //加载失败，重置上次加载的资源Id
                mLoadResId = -3;
                mLoadClassId = "-3";
                UIUtils.showShortToast(error);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error view wires the radar to a retry. The retry refetches because
                        // mLoadResId was just reset.
                        showForecastLoadErrorView();
                    }
                });
            }
        });
    }


    /**
     * 刷新预测信息视图
     *
     * @param trailBeam    账户预测信息数据
     * @param rankInfoBean 排行数据
     * @param isAnimal     是否开启动画
     */
    public void flushForecastView(final ForecastAccountTrailBean trailBeam, final ForecastRankInfoBean rankInfoBean,
                                  boolean isAnimal) {

        FileLogUtils.i(LOG_TAG, trailBeam == null ? "trailBeam == null" : trailBeam.toString());
        FileLogUtils.i(LOG_TAG, rankInfoBean == null ? "rankInfoBean == null" : rankInfoBean.toString());

        // There are three render cases: missing bean, missing ext or code "30001" draws the empty
        // state; an empty data list draws the practice-too-little state; otherwise the full score
        // and radar are drawn.
        if (trailBeam == null || trailBeam.getExt() == null
                || StringUtils.equals2Str(trailBeam.getCode(), "30001")) {
            //无账号（无账号信息或账号过期等）
            mTvForecastType.setText("英语预测分： 暂无");
            mTvForecastStatus.setText("");
            mIvForecastArrow.setVisibility(View.GONE);
            mLayoutForeast.setOnClickListener(null);

            mRadarView.setTypeNoOpen();
            mRadarView.setOnClickListener(null);

            //排名图片
            showRankImageView(null, null, 0);

        } else {
            // getData() is dereferenced without a null check, so a non-null ext with null data
            // would throw here.
            if (trailBeam.getData().size() == 0) {
                //没有预测分(无练习数据，不显示)
                mTvForecastType.setText("英语预测分: ");
                mTvForecastStatus.setText("暂无");
                mTvForecastStatus.setTextColor(-12829636);
                mIvForecastArrow.setVisibility(View.GONE);
                mLayoutForeast.setOnClickListener(null);

                //直接置练习次数不足图标
                mRadarView.setTypePracticeLess(trailBeam.getOpenType());
                mRadarView.setOnClickListener(null);

                //排名图片
                showRankImageView(trailBeam, rankInfoBean, -40344);

            } else {
                //获取到的默认为一级数据
                final ForecastDataBean forecastDataBean = trailBeam.getData().get(0);
                ForecastExtBean extBean = trailBeam.getExt();

                //预测分类型
                String forecastType = "英语预测分: ";
                if (extBean.getType() == 1) {
                    forecastType = "听说预测分: ";
                }
                mTvForecastType.setText(forecastType);


                //设置预测分数
                float forecastValue = forecastDataBean.getPredict_score();//分数
                // total_point is divided by 100 here and in showRankImageView, so both places
                // compare predict_score against the same total.
                float totalValue = (extBean.getTotal_point()) / 100f;//总分

                //根据得分率判断预测分颜色及评级
                int solidColor = -40344;
                int degree = 1;//预测分评级
                // Example with total_point 15000 → total 150: a score of 126 gives rate 0.84 →
                // degree 2 and the first color; 100 gives 0.667 → degree 3; 80 gives 0.53 → the
                // defaults. A zero or negative total skips rating and keeps degree 1.
                if (totalValue > 0) {
                    float rate = forecastValue / totalValue;
                    if (rate >= 0.8) {
                        solidColor = -12334219;
                        degree = 2;
                    } else if (rate >= 0.6) {
                        solidColor = -23040;
                        degree = 3;
                    }
                }
                // The cast truncates, so 89.7 displays as 89.
                mTvForecastStatus.setText((int) forecastValue + "分");
                mTvForecastStatus.setTextColor(solidColor);
                mIvForecastArrow.setVisibility(View.VISIBLE);

                //准备数据
                List<String> mTextStrData = new ArrayList<>();
                List<Integer> mTextInData = new ArrayList<>();
                // The floor of 10 keeps very small rates from collapsing to the centre of the
                // radar; labels still show the real percentage.
                int minVaule = 10;//小数据默认绘图间距

                // Axes are added in a fixed order (listen, read, view, write, speak), and only the
                // open ones are added. Labels and values are appended in pairs, so their indexes
                // stay aligned.
                dealForecastScoreData(mTextStrData, mTextInData, extBean.isOpenListen(),
                        forecastDataBean.getListen_rate(), "听", minVaule);
                dealForecastScoreData(mTextStrData, mTextInData, extBean.isOpenRead(),
                        forecastDataBean.getRead_rate(), "读", minVaule);
                dealForecastScoreData(mTextStrData, mTextInData, extBean.isOpenView(),
                        forecastDataBean.getView_rate(), "看", minVaule);
                dealForecastScoreData(mTextStrData, mTextInData, extBean.isOpenWrite(),
                        forecastDataBean.getWrite_rate(), "写", minVaule);
                dealForecastScoreData(mTextStrData, mTextInData, extBean.isOpenSpeak(),
                        forecastDataBean.getSpeak_rate(), "说", minVaule);

                // With fewer than three open axes, the lists are replaced by three placeholder
                // axes at 0.1, which gives 10 → label shows 10% and value 10, equal to the floor.
                if (mTextStrData.size() < 3) {
                    //少于三项时，显示默认的三项数据
                    mTextStrData.clear();
                    mTextInData.clear();

                    minVaule = 10;
                    dealForecastScoreData(mTextStrData, mTextInData, true, 0.1f, "听", minVaule);
                    dealForecastScoreData(mTextStrData, mTextInData, true, 0.1f, "读", minVaule);
                    dealForecastScoreData(mTextStrData, mTextInData, true, 0.1f, "看", minVaule);

                }

                // degree comes from the score-rate rating above, and isAnimal is passed through
                // unchanged.
                mRadarView.setTypeOpen(mTextStrData, mTextInData, degree, isAnimal);

                //排名图片
                showRankImageView(trailBeam, rankInfoBean, solidColor);


                //点击事件
                mLayoutForeast.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String noWiseTag) {
                        mLayoutForeast.setEnabled(false);
                        jumpForecastAct(forecastDataBean);
                        mLayoutForeast.setEnabled(true);
                    }
                });
                mRadarView.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View view, String noWiseTag) {
                        mRadarView.setEnabled(false);
                        jumpLearnAtalsAct();
                        mRadarView.setEnabled(true);
                    }
                });
            }


        }
    }


    /**
     * 模块推荐刷新
     */
    public void flushModuleBean() {
        List<SetColumnRes.FirstColumnBean> listData = null;
        if (mSetColumnRes != null) {
            listData = mSetColumnRes.getExamCloumn();
        }
        // A null response, or a response with a null column list, passes null to the recommend
        // view.
        mRecommendView.setColumnData(listData);

    }

    /**
     * 预测分加载报错视图
     */
    public void showForecastLoadErrorView() {
        // This mirrors the loading view except for the radar state and the retry listener attached
        // below.
        mTvForecastType.setText("英语预测分: ");
        mTvForecastStatus.setText("预测中");
        mTvForecastStatus.setTextColor(-4473925);
        mIvForecastArrow.setVisibility(View.GONE);
        mLayoutForeast.setOnClickListener(null);

        mRadarView.setTypeLoadError();
        showRankImageView(null, null, 0);
        mRadarView.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String noWiseTag) {
                mRadarView.setEnabled(false);
                // A retry happens only when showNetErrorToast reports a connection.
                // checkAndFlushView then refetches because mLoadResId is -3, unless a duck overlay
                // is visible.
                boolean isNetConnection = UIUtils.showNetErrorToast();
                if (!isNetConnection) {
                    //有网络时，重新检测并加载数据
                    checkAndFlushView(false, false);
                }
                mRadarView.setEnabled(true);
            }
        });
    }

    /**
     * 预测分加载数据中视图
     */
    public void showForecastLoadingView() {
        mTvForecastType.setText("英语预测分: ");
        mTvForecastStatus.setText("预测中");
        mTvForecastStatus.setTextColor(-4473925);
        mIvForecastArrow.setVisibility(View.GONE);
        mLayoutForeast.setOnClickListener(null);

        mRadarView.setTypeLoading();
        mRadarView.setOnClickListener(null);

        //排名图片
        showRankImageView(null, null, 0);
    }


    /**
     * 展示排行头像及排名提示
     */
    public void showRankImageView(final ForecastAccountTrailBean trailBean, final ForecastRankInfoBean rankInfoBean,
                                  int forecastStatusColor) {
        //无排行数据或排行数据不足时，不显示Rank
        if (rankInfoBean == null || rankInfoBean.getData().size() < 5 || rankInfoBean.getExt() == null) {
            // Five entries are required because the five avatars below read indices 0 to 4
            // unconditionally. getData() is dereferenced without a null check.
            mLayoutRankContent.setVisibility(View.GONE);
            mTvRankingTips.setVisibility(View.GONE);

        } else {
            mLayoutRankContent.setVisibility(View.VISIBLE);
            mTvRankingTips.setVisibility(View.VISIBLE);
            final ForecastRankExtBean rankBeanExt = rankInfoBean.getExt();


            boolean isShowRank = false;//是否展示具体排名数
            ForecastDataBean forecastDataBean = null;

            //判断用户预测分是否大于等于排名设定阈值
            if (trailBean != null && trailBean.getExt() != null
                    && trailBean.getData().size() > 0) {

                // forecastDataBean is assigned only inside this block, and isShowRank can only
                // become true here. So the rank branches below can dereference it.
                ForecastExtBean forecastExtBean = trailBean.getExt();
                forecastDataBean = trailBean.getData().get(0);

                float forecastValue = forecastDataBean.getPredict_score();//分数
                float forecastTotalValue = (forecastExtBean.getTotal_point()) / 100f;//总分
                float forecastScoreThreshold = forecastExtBean.getRank_threshold();//排名阈值

                // rank_type 0 shows the rank without a threshold. Other types need 100*score >=
                // threshold*total. Example: total 150, threshold 60 → 9000 >= 9000 at a score of
                // 90, so 90 passes and 89 does not.
                if (rankBeanExt.getRank_type() == 0) {
                    //班级排名，直接显示
                    isShowRank = true;

                } else if (100 * forecastValue >= forecastScoreThreshold * forecastTotalValue) {
                    //地区排名，判断预测分是否达到预设值
                    isShowRank = true;

                }
            }


            String resCityName;//地区名（城市为空时取省份）
            // When the city is empty, the province name is used instead in the regional tip text.
            if (StringUtils.strEmpty(rankBeanExt.getCity())) {
                resCityName = rankBeanExt.getProvince();
            } else {
                resCityName = rankBeanExt.getCity();
            }


            CharSequence rankTipsStr;
            if (isShowRank) {

                if (rankBeanExt.getRank_type() == 0) {
                    // A class rank of 0 or below counts as unranked, and gets the plain tip with
                    // color 0 and no highlighted part.
                    if (forecastDataBean.getClass_rank() <= 0) {
                        rankTipsStr = getHighLightText("预测分全班排行,我暂未进入排名",
                                "", "", 0);

                    } else {
                        rankTipsStr = getHighLightText("预测分全班排行,我排第",
                                forecastDataBean.getClass_rank() + "", "名", forecastStatusColor);
                    }

                } else {
                    //地区排名需显示区域名
                    rankTipsStr = getHighLightText("预测分" + resCityName + "排行,我排第",
                            forecastDataBean.getResource_rank() + "", "名", forecastStatusColor);
                }

            } else {
                if (rankBeanExt.getRank_type() == 0) {
                    rankTipsStr = getHighLightText("预测分全班排行,我暂未进入排名",
                            "", "", 0);

                } else {
                    //地区排名需显示区域名
                    rankTipsStr = getHighLightText(String.format("预测分%s排行,我暂未进入排名", resCityName),
                            "", "", 0);
                }
            }

            // The tip is a SpannableString, so only the rank number carries the highlight color.
            mTvRankingTips.setText(rankTipsStr);

            final List<ForecastRankDataBean> listRankData = rankInfoBean.getData();
            //图像
            mCivRank1.setAvatarUrl(listRankData.get(0).getPortrait_cache(), R.mipmap.ic_ranking_defalut);
            mCivRank2.setAvatarUrl(listRankData.get(1).getPortrait_cache(), R.mipmap.ic_ranking_defalut);
            mCivRank3.setAvatarUrl(listRankData.get(2).getPortrait_cache(), R.mipmap.ic_ranking_defalut);
            mCivRank4.setAvatarUrl(listRankData.get(3).getPortrait_cache(), R.mipmap.ic_ranking_defalut);
            mCivRank5.setAvatarUrl(listRankData.get(4).getPortrait_cache(), R.mipmap.ic_ranking_defalut);

            // The click captures trailBean and rankBeanExt from this call; each render replaces
            // the listener.
            mLayoutRankContent.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View view, String noWiseTag) {
                    //跳转到排行榜
                    mLayoutRankContent.setEnabled(false);
                    jumpRankAct(trailBean, rankBeanExt);
                    mLayoutRankContent.setEnabled(true);
                }
            });

        }
    }


    /**
     * 获取高亮文本
     *
     * @param startStr：开始文字
     * @param centerStr：中间文字
     * @param endStr：结束文字
     * @param hightColor：高亮色调
     */
    public CharSequence getHighLightText(String startStr, String centerStr, String endStr, int hightColor) {

        // Null or empty parts become "", so concatenation never yields "null" and the length()
        // calls below cannot throw.
        if (TextUtils.isEmpty(startStr)) {
            startStr = "";
        }

        if (TextUtils.isEmpty(centerStr)) {
            centerStr = "";
        }

        if (TextUtils.isEmpty(endStr)) {
            endStr = "";
        }

        String content = startStr + centerStr + endStr;

        //高亮颜色处理
        SpannableString sp = new SpannableString(content);
        // The span covers only centerStr. Example: a start of length 10 and center "12" → color
        // applied to [10,12). An empty center gives a zero-length span.
        int typefaceStart = startStr.length();
        int typefaceEnd = typefaceStart + centerStr.length();
        sp.setSpan(new ForegroundColorSpan(hightColor), typefaceStart, typefaceEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }


    /**
     * 处理服务器预测分数据
     *
     * @param mTextStrData 分类集合
     * @param mTextInData  数据集合
     * @param isOpen       是否开启
     * @param typeValue    分数
     * @param typeStr      显示标题
     * @param mMinValue    最小显示值
     */
    public void dealForecastScoreData(List<String> mTextStrData, List<Integer> mTextInData, boolean isOpen,
                                      float typeValue, String typeStr, int mMinValue) {
        if (isOpen) {
            // The rate is converted to a truncated percentage: 0.456 → 45. Below the floor, the
            // label keeps the real value while the plotted value is raised, e.g. 0.05 → label 5%,
            // value 10.
            int tempValue = (int) (100 * typeValue);

            mTextStrData.add(typeStr + "(" + tempValue + "%)");
            if (tempValue < mMinValue) {
                mTextInData.add(mMinValue);
            } else {
                mTextInData.add(tempValue);
            }

        }
    }


    /**
     * 跳转预测分Act
     */
    public void jumpForecastAct(ForecastDataBean forecastDataBean) {
        // Navigation is skipped whenever showNetErrorToast reports no network, which it also
        // announces with a toast; the same gate is used by the other two jump methods.
        if (!UIUtils.showNetErrorToast()) {
            //无网络直接不跳转
            Intent intent = new Intent(getContext(), ForecastDetailAct.class);
            intent.putExtra("key_forecast_data_bean", forecastDataBean);
            startActivity(intent);
        }
    }

    /**
     * 跳转排行Act
     */
    public void jumpRankAct(ForecastAccountTrailBean trailBean, ForecastRankExtBean forecastRankExtBean) {
        if (!UIUtils.showNetErrorToast()) {
            //无网络直接不跳转
            Intent intent = new Intent(getContext(), RankAct.class);
            intent.putExtra("key_forecast_account_trail_bean", trailBean);
            intent.putExtra("key_forecast_rank_ext_bean", forecastRankExtBean);
            startActivity(intent);
        }

    }

    /**
     * 跳转图谱Act
     */
    public void jumpLearnAtalsAct() {
        if (!UIUtils.showNetErrorToast()) {
            //无网络直接不跳转
            Intent intent = new Intent(getContext(), LearnAtlasAct.class);
            startActivity(intent);
        }
    }

    /**
     * 获取后台配置的模块数据
     */
    public void getSetColumnData(final int resId) {

        // The request is tied to the exam module and the given resource before the listener is
        // attached and it is sent.
        SetColumnRequest setColumnRequest = new SetColumnRequest(getContext());
        setColumnRequest.setModuleExam();
        setColumnRequest.setResourceId(resId);
        setColumnRequest.setUiDataListener(new UIDataListener<SetColumnRes>() {
            @Override
            public void onSuccess(final SetColumnRes data) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mSetColumnRes is written only on the UI thread, and flushModuleBean
                        // immediately re-renders from it.
                        mSetColumnRes = data;
                        flushModuleBean();
                    }
                });

            }

            @Override
            public void onError(String errorCode, String error) {
                UIUtils.showShortToast(error);

                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error, mSetColumnRes is cleared, so the recommend view is emptied
                        // rather than left showing another resource's columns.
                        mSetColumnRes = null;
                        flushModuleBean();
                    }
                });


            }
        });

        // The request is sent asynchronously; results reach the fragment only through the listener
        // above.
        setColumnRequest.sendPostRequest();
    }


}
