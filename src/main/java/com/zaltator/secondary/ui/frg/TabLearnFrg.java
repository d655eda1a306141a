/*
 * Renders the learning tab: a header with the resource title, predicted score, unread message
 * badge and mistake-book entry, a resource status banner, and module lists for the current
 * resource. Content is drawn from cached resource data in flushView. loadHomeData fetches fresh
 * data first and then calls flushView. Tab switches and resumes go through checkAndFlushView,
 * which uses stored flags to choose between a full reload and a redraw from cache. Module clicks
 * pass through checkCommon, which may wait for a common-file download before jumpMudule starts the
 * target screen.
 */
package com.zaltator.secondary.ui.frg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnLoadEcardListener;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.HomeAdvertisementBean;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeSummaryRequest;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.ui.banner.BannerAct;
import com.zaltator.secondary.ui.ecard.EcardListAct;
import com.zaltator.secondary.ui.ecard.EcardRecommendAct;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.learn.phonogram.PhonogramMapAct;
import com.zaltator.secondary.ui.learn.specialtraining.SpecialColumnAct;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.ui.mistake.MistakeBookAct;
import com.zaltator.secondary.ui.msg.MessageCenterAct;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.DrawableUtils;
import com.zaltator.secondary.utils.EcardChangeUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.tabview.LearnBannerView;
import com.zaltator.secondary.widget.tabview.LearnHsModuleView;
import com.zaltator.secondary.widget.tabview.LearnLsModuleView;
import com.zaltator.secondary.widget.tabview.LearnRecommendView;
import com.zaltator.secondary.widget.tabview.LearnRwModuleView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class TabLearnFrg extends BaseFragment {
    private FrameLayout mLayoutCenterMsg;
    private TextView mTvEcardTitle;
    private TextView mTvForecastScore;
    private TextView mTvMsgNum;
    private LearnBannerView mLearnBannerView;
    private LearnRecommendView mLearnRecommendView;
    private LearnLsModuleView mLearnLsModuleView;
    private LearnRwModuleView mLearnRwModuleView;
    private LearnHsModuleView mLearnHsModuleView;

    /**
     * Banner type values compared in dealBannerItemClick; any other type shows a toast.
     */
    private static final String BANNER_WEB = "1";
    private static final String BANNER_POCKET = "2";
    /**
     * Day count until the resource expires, as text. It is refreshed in flushView and
     * checkAndFlushView. An empty value means no expiry notice is shown, and showEcardStatusDialog
     * then opens no dialog.
     */
    private String mEcardExpiredDayNum = "";

    private FrameLayout mLayoutEcardStatus;
    private ImageView mIvEcardStatus;
    private TextView mTvEcardStatus;

    private TextView mTvEcardTitleDefault;

    /**
     * Starts false in onCreate and becomes true only in flushView, so onResume and onHiddenChanged
     * skip refreshing until one draw has completed.
     */
    private boolean isResumed = false;

    private FrameLayout mLayoutMistake;
    private ImageView mIvMistakeGuide;
    private boolean isFromMsgCenter = false; //是否是从消息中心返回的


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResumed(false);
    }

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_learn);
    }

    @Override
    public void initView() {
        // The loading and failure overlays are created before initListener runs, because
        // initListener attaches a retry listener to mLayoutDuckLoadFail.
        initDuckLoadView();
        initDuckFailView();
        mTvEcardTitle = (TextView) mRootView.findViewById(R.id.tv_tab_learn_ecard_title);
        mTvEcardTitleDefault = (TextView) mRootView.findViewById(R.id.tv_tab_learn_ecard_title_default);
        mTvForecastScore = (TextView) mRootView.findViewById(R.id.tv_tab_learn_forecast_score);
        mTvMsgNum = (TextView) mRootView.findViewById(R.id.iv_tab_learn_msg_num);
        mLayoutCenterMsg = (FrameLayout) mRootView.findViewById(R.id.layout_tab_learn_top_msg);
        mLayoutMistake = (FrameLayout) mRootView.findViewById(R.id.layout_mistake);
        mLearnBannerView = (LearnBannerView) mRootView.findViewById(R.id.lbv_banner);
        mLearnRecommendView = (LearnRecommendView) mRootView.findViewById(R.id.lrv_module);
        mLearnRwModuleView = (LearnRwModuleView) mRootView.findViewById(R.id.lrm_module);
        mLearnLsModuleView = (LearnLsModuleView) mRootView.findViewById(R.id.llm_module);
        mLearnHsModuleView = (LearnHsModuleView) mRootView.findViewById(R.id.lhm_module);

        mLayoutEcardStatus = (FrameLayout) mRootView.findViewById(R.id.layout_tab_learn_ecard_status);
        mIvEcardStatus = (ImageView) mRootView.findViewById(R.id.iv_tab_learn_ecard_status);
        mTvEcardStatus = (TextView) mRootView.findViewById(R.id.tv_tab_learn_ecard_status);
        mIvMistakeGuide = (ImageView) mRootView.findViewById(R.id.iv_mistake_guide);

        // Listeners are wired last because they use the views looked up above.
        initListener();
    }

    private void initListener() {
        mTvEcardTitle.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v , String byClickFastMess) {
                // The title is disabled only while the activity start runs synchronously inside
                // this handler, then enabled again before the handler returns.
                mTvEcardTitle.setEnabled(false);
                jumpEcardListAct();
                mTvEcardTitle.setEnabled(true);
            }
        });

        mTvForecastScore.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v , String byClickFastMess) {
                mTvForecastScore.setEnabled(false);
                goTabExam();
                mTvForecastScore.setEnabled(true);
            }
        });

        mLayoutCenterMsg.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v , String byClickFastMess) {
                mLayoutCenterMsg.setEnabled(false);
                jumpMsgCenterAct();
                mLayoutCenterMsg.setEnabled(true);
            }
        });

        mLearnBannerView.setOnBannerClickListener(new LearnBannerView.OnBannerClickListener() {
            @Override
            public void onItemClick(HomeAdvertisementBean advertisementBean) {
                dealBannerItemClick(advertisementBean);
            }
        });

        mLearnRecommendView.setOnModuleClickListenenr(new LearnRecommendView.OnModuleClickListenenr(){

            @Override
            public void itemClick(LearnModuleBean learnModuleBean) {
                // Recommended, listening, reading/writing and hs module clicks all go through
                // checkCommon with a single bean and a null list.
                checkCommon(learnModuleBean,null);
            }
        });

        mLearnLsModuleView.setOnLsItemClickListener(new LearnLsModuleView.OnLsItemClickListener() {
            @Override
            public void onLsItemClick(LearnModuleBean learnModuleBean) {
                checkCommon(learnModuleBean,null);
            }

            @Override
            public void onLsMoreClick(ArrayList<LearnModuleBean> homeSetData) {
                // The "more" action passes only the list, so jumpMudule opens the special-column
                // screen instead of a single module.
                checkCommon(null,homeSetData);
            }
        });

        mLearnRwModuleView.setOnRwItemClickListener(new LearnRwModuleView.OnRwItemClickListener() {
            @Override
            public void onRwItemClick(LearnModuleBean learnModuleBean) {
                checkCommon(learnModuleBean, null);
            }
        });

        mLearnHsModuleView.setOnRwItemClickListener(new LearnHsModuleView.OnRwItemClickListener() {
            @Override
            public void onRwItemClick(LearnModuleBean learnModuleBean) {
                checkCommon(learnModuleBean, null);
            }
        });

        mIvEcardStatus.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v , String byClickFastMess) {
                mIvEcardStatus.setEnabled(false);
                showEcardStatusDialog();
                mIvEcardStatus.setEnabled(true);
            }
        });

        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String byClickFastMess) {
                mLayoutDuckLoadFail.setEnabled(false);
                // The data is reloaded only when showNetErrorToast returns false. When it returns
                // true, the failure overlay stays on screen for another try.
                if(!UIUtils.showNetErrorToast()){
                    loadHomeData();
                }
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });

        mLayoutMistake.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String byClickFastMess) {
                jumpMistakeBookAct();
            }
        });
    }

    @Override
    public void initData() {


        // The header is drawn from stored values right away, before loadHomeData shows the loading
        // overlay and starts the fetch.
        showTopView();
        loadHomeData();
    }



    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the flag is still false, so the initial load from initData is not
        // duplicated here.
        if(!isHidden() && isResumed){
            FileLogUtils.i(LOG_TAG,"onResume");
            checkAndFlushView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!isHidden() && isResumed){ //配合setResumed()和onCreate()调用的，可以保证确保初始化完成了再执行下面的代码，否则会空指针
            FileLogUtils.i(LOG_TAG,"onHiddenChanged");
            checkAndFlushView();
        }
    }

    /**
     * Unlike onResume, this skips the isResumed check and refreshes whenever the fragment is
     * visible.
     */
    public void updateUIData(){
        if(!isHidden()){
            FileLogUtils.i(LOG_TAG,"updateUIData");
            checkAndFlushView();
        }
    }

    public void setResumed(boolean resumed) {
        isResumed = resumed;
    }

    /**
     * Decides between a network reload and a redraw from cache. Returning from the message center
     * consumes its one-shot flag and only redraws. Otherwise the expiry count is re-read and the
     * stored learn-tab flush flag is checked. When that flag is set, it is cleared before
     * loadHomeData so the next switch redraws from cache instead of loading again.
     */
    public void checkAndFlushView(){
        if(isFromMsgCenter){
            //从消息中心返回，不需要刷新ecard
            setFromMsgCenter(false);
            flushView();
            FileLogUtils.i(LOG_TAG,"from msgCenter,not flush ecard");
        }else {
            mEcardExpiredDayNum = EtsUtils.getEcardExpiredDay();//更新到期时间
            FileLogUtils.i(LOG_TAG,"checkAndFlushView mEcardExpiredDayNum = " + mEcardExpiredDayNum);
            boolean wasFlushView = EtsUtils.getLearnTabFlushFlag();
            if(wasFlushView){
                EtsUtils.setLearnTabFlushFlag(false);//标志置为不刷新，标志下次切换不需要刷新
                loadHomeData();
            }else {
                flushView();
            }
        }
    }


    public void reLoadHomeData(){
        FileLogUtils.i(LOG_TAG,"reLoadHomeData");
        loadHomeData();
    }

    /**
     * The loading overlay stays up until a callback arrives. On success the work is posted to the
     * UI thread, so the callback may arrive on another thread.
     */
    public void loadHomeData(){
        showAllLoadDuckView();
        EcardChangeUtils.getInstance().loadEcardFlush(getContext(), EtsUtils.getResEcardId(), new OnLoadEcardListener() {
            @Override
            public void loadSuccess(int resId,ResourceHomeRes homeRes, ResourceListRes resourceListRes) {
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flushView();//刷新学习页面
                        // The host is cast to MainTabAct. The null check covers a fragment that is
                        // no longer attached when the callback runs.
                        MainTabAct context = (MainTabAct)getContext();
                        if(context != null){
                            context.getHomeworkData();
                            context.showMainTipDialog();
                            context.updateTabExamUI();
                            context.updateTabTaskUI();
                        }
                    }
                });
            }

            @Override
            public void loadFail(String errorCode, String errorMessage) {

                // Error code 170005 leaves the cache alone and opens the recommendation screen for
                // a result. A failure to start it is only logged, and the failure overlay stays
                // visible.
                if(StringUtils.equals2Str(errorCode,"170005")){
                    showAllFailDuckView();
                    try {
                        Intent intent = new Intent(getContext(), EcardRecommendAct.class);
                        startActivityForResult(intent, 0);
                    }catch (Exception e){
                        FileLogUtils.i(LOG_TAG, "loadFail Exception = " + e.getMessage());
                    }

                }else {
                    UIUtils.showShortToast(errorMessage);
                    showAllFailDuckView();
                    // Any other error shows the server message and resets the cached resource
                    // data.
                    EcardCacheData.getInstance().initData();
                }
            }
        });
    }

    public void flushView(){

        FileLogUtils.i(LOG_TAG,"flushView");
        // Marks the first completed draw, which enables the refresh paths in onResume and
        // onHiddenChanged.
        setResumed(true);
        hideAllDuckView();

        showTopView();

        mEcardExpiredDayNum = EtsUtils.getEcardExpiredDay();
        int width = DisplayUtils.getDisplayWidth();
        // The status text starts at 25.33% of the screen width, rounded to the nearest pixel. For
        // example, a width of 1080 gives 273.56, which becomes 274.
        float leftMargin = width * 0.2533F;
        FrameLayout.LayoutParams textlayoutParams = (FrameLayout.LayoutParams)mTvEcardStatus.getLayoutParams();
        textlayoutParams.leftMargin = (int) (leftMargin + 0.5);

        FrameLayout.LayoutParams imagelayoutParams = (FrameLayout.LayoutParams)mIvEcardStatus.getLayoutParams();
        imagelayoutParams.width = width;
        // The image keeps a 98:375 aspect ratio scaled to the full width, using integer math. At a
        // density of 3 and a width of 1080: 294 * 1080 / 1125 = 282.
        imagelayoutParams.height = DisplayUtils.dp2Px(98) * width / DisplayUtils.dp2Px(375);

        boolean openPolicyControl = EtsUtils.isOpenPolicyControl();
        // The order of these checks sets their priority: a test resource first, then an expired
        // one, then a pending expiry count. showEcardStatusDialog checks them in the same order,
        // so the dialog matches the banner on screen.
        if(EtsUtils.isTestEcardType()){
            mLayoutEcardStatus.setVisibility(View.VISIBLE);
            mIvEcardStatus.setBackgroundResource(R.mipmap.ic_learn_ecard_up);
            mTvEcardStatus.setText("升级资源将获取所有内容");
        }else if(EtsUtils.eCardWasExpaire()){
            mLayoutEcardStatus.setVisibility(View.VISIBLE);
            // With policy control on, the expired banner offers a delay image and text instead of
            // a renewal one. The same switch applies to the "will expire" images below.
            if(openPolicyControl){
                mIvEcardStatus.setBackgroundResource(R.mipmap.ic_learn_ecard_delay);
                mTvEcardStatus.setText("延期资源将获取所有内容");
            }else {
                mIvEcardStatus.setBackgroundResource(R.mipmap.ic_learn_ecard_expired);
                mTvEcardStatus.setText("续费资源将获取所有内容");
            }

        }else if(!TextUtils.isEmpty(mEcardExpiredDayNum)){
            mLayoutEcardStatus.setVisibility(View.VISIBLE);
            if(openPolicyControl){
                mIvEcardStatus.setBackgroundResource(R.mipmap.ic_learn_ecard_will_delay);
            }else {
                mIvEcardStatus.setBackgroundResource(R.mipmap.ic_learn_ecard_will_expire);
            }

            String emptyDay = "0";
            // A count of "0" shows the "about to expire" text. Any other count is inserted into
            // the day-count message.
            if(StringUtils.equals2Str(emptyDay,mEcardExpiredDayNum)){
                mTvEcardStatus.setText("学习资源马上要到期了");
            }else {
                mTvEcardStatus.setText(String.format("学习资源还有%s天到期", mEcardExpiredDayNum));
            }
        }else {
            mLayoutEcardStatus.setVisibility(View.GONE);
        }

        // The cache is read by the current resource id. When nothing is cached, the banner and
        // module views keep what they showed before.
        ResourceHomeRes localHomeRes = EcardCacheData.getInstance().getLocalHomeRes(EtsUtils.getResCurrId());
        if(localHomeRes != null){
            mLearnBannerView.setBannerData(localHomeRes.getBannerData());
            // Auto-scrolling restarts on every redraw, after the new banner data has been set.
            mLearnBannerView.startAutoScroll();

            mLearnRecommendView.setModuleData(localHomeRes.getRecommendData());
            mLearnLsModuleView.setModuleData(localHomeRes.getLsModule());
            mLearnRwModuleView.setModuleData(localHomeRes.getRwModule());
            mLearnHsModuleView.setModuleData(localHomeRes.getHsModule());

        }
    }

    public void showTopView(){
        showEcardTite();
        showForecast();
        showCenterMsg();
        showMistakeGuide();
    }


    public void showEcardTite(){
        String resName = EtsUtils.getResAllName();
        // An empty resource name hides the clickable title and shows the default label, so the
        // title cannot open the resource list when there is no name.
        if (StringUtils.strEmpty(resName)) {
            mTvEcardTitleDefault.setVisibility(View.VISIBLE);
            mTvEcardTitle.setText("");
            mTvEcardTitle.setVisibility(View.GONE);
        } else {
            mTvEcardTitleDefault.setVisibility(View.GONE);
            mTvEcardTitle.setText(resName);
            mTvEcardTitle.setVisibility(View.VISIBLE);
        }
    }

    public void showForecast() {
        float predictScore = 0;
        float totalScore = 0;
        float rate = 0;
        ForecastAccountTrailBean infoData = null;
        int resId = EtsUtils.getResCurrId();
        // The stored forecast is read only for a positive resource id and only while the exam
        // tab's flush flag is clear. Otherwise the score stays 0 and the badge is hidden.
        if (resId > 0) {
            if (!EtsUtils.getExamTabFlushFlag()){
                infoData = EtsUtils.getForecastInfoData(resId);
            }
        }
        // The score is taken only when there is at least one data entry and the ext block is
        // present. The first entry supplies the predicted score, and ext supplies the total.
        if (infoData != null && infoData.getData().size() > 0 && infoData.getExt() != null) {
            predictScore = infoData.getData().get(0).getPredict_score();
            totalScore = (float) infoData.getExt().getTotal_point();
        }
        if (totalScore > 0) {
            // The division runs only when the total is positive. For example, 72 of 120 gives 60,
            // which falls in the "good" tier.
            rate = predictScore * 100 / totalScore;
        }
        FileLogUtils.i(LOG_TAG,"showForecast resId = "  + resId + ", predictScore = " + predictScore + ", totalScore = " + totalScore + ",rate = " + rate );
        // A score of zero or below hides the badge, whatever the rate is.
        if (predictScore <= 0) {
            mTvForecastScore.setVisibility(View.GONE);
        } else {
            mTvForecastScore.setVisibility(View.VISIBLE);
            // The "bad" style is the default and is replaced only when the rate reaches 60 or 80.
            int backgroundId = R.drawable.shape_learn_forecast_bad_bg;
            int textColor = R.color.color_score_bad;

            // rate is a percentage
            if (rate >= 80f) {
                backgroundId = R.drawable.shape_learn_forecast_excellent_bg;
                textColor = R.color.color_score_excellent;
            } else if (rate >= 60f) {
                backgroundId = R.drawable.shape_learn_forecast_good_bg;
                textColor = R.color.color_score_good;
            }
            try {
                Context context = getContext();
                // Without a context, the styling is skipped but the text is still set. Exceptions
                // from the styling are logged and do not stop the text from being set.
                if(context!=null){
                    DrawableUtils.setBackgroundDrawable(context,mTvForecastScore, backgroundId);
                    mTvForecastScore.setTextColor(ContextCompat.getColor(context, textColor));
                }
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "showForecast Exception = " + e.getMessage());
            }
            // The score is truncated to an integer for display, so 72.9 shows as "72".
            String tip = "" + (int) predictScore;
            mTvForecastScore.setText(tip);
        }
    }

    public void showCenterMsg() {
        int msgNum = EtsUtils.getCenterMsgNum();
        // A count of zero or below hides the badge.
        if (msgNum <= 0) {
            mTvMsgNum.setVisibility(View.GONE);
        } else {
            String text = "" + msgNum;
            // Counts above 99 are replaced by an ellipsis with 7dp side padding. Counts from 1 to
            // 99 show the number with 5dp padding. For example, 150 shows "…" and 12 shows "12".
            if (msgNum > 99) {
                text = "…";
                mTvMsgNum.setPadding(DisplayUtils.dp2Px(7), 0, DisplayUtils.dp2Px(7), 0);
            } else {
                mTvMsgNum.setPadding(DisplayUtils.dp2Px(5), 0, DisplayUtils.dp2Px(5), 0);
            }
            mTvMsgNum.setVisibility(View.VISIBLE);
            mTvMsgNum.setText(text);
        }
    }


    private void showMistakeGuide() {
        // The mistake entry is shown only when it is supported. The red dot depends on two stored
        // flags: one for whether to show the dot now, and one for whether it has ever been shown.
        if(EtsUtils.getMistakeSupport()){
            mLayoutMistake.setVisibility(View.VISIBLE);
            if(EtsUtils.getShowMistakeGuide()){
                //有小红点
                mIvMistakeGuide.setVisibility(View.VISIBLE);
            }else{
                mIvMistakeGuide.setVisibility(View.GONE);
                //已无小红点，从未有过，才需要发请求
                if(!EtsUtils.getHaveShowMistakeGuide()){
                    // The request runs each time this method reaches this branch, until a positive
                    // count sets the "have shown" flag.
                    MistakeSummaryRequest mistakeSummaryRequest = new MistakeSummaryRequest(getContext());
                    mistakeSummaryRequest.setUiDataListener(new UIDataListener<MistakeSummaryRes>() {
                        @Override
                        public void onSuccess(final MistakeSummaryRes data) {
                            UIUtils.runUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both flags are set only when there are mistakes left to
                                    // correct. A zero count leaves them unchanged, so a later call
                                    // asks again.
                                    if (data.getToCorrectNum() > 0) {
                                        EtsUtils.setHaveShowMistakeGuide(true);
                                        EtsUtils.setShowMistakeGuide(true);
                                        mIvMistakeGuide.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        // Errors are ignored; the dot simply stays hidden.
                        @Override
                        public void onError(String errorCode, String errorMessage) {
                        }
                    });
                    mistakeSummaryRequest.sendPostRequest();
                }
            }
        }else{
            mLayoutMistake.setVisibility(View.GONE);
        }


    }



    public void jumpEcardListAct(){
        Intent intent = new Intent(getContext(),EcardListAct.class);
        // Started for a result with request code 0. The message-center, recommendation and module
        // screens use the same code.
        startActivityForResult(intent,0);
    }

    public void goTabExam(){
       Context context = getContext();
       if(context != null){
           // The host is assumed to be MainTabAct, the same cast that loadHomeData uses.
           MainTabAct mainTabAct = (MainTabAct)context;
           mainTabAct.goTabExam();
       }
    }

    public void jumpMsgCenterAct() {
        Intent intent = new Intent(getContext(), MessageCenterAct.class);
        startActivityForResult(intent, 0);
    }

    public void dealBannerItemClick(HomeAdvertisementBean advertisementBean){

        // The type decides the action: "1" opens a web page, "2" is only logged, and any other
        // value shows a toast.
        String type = advertisementBean.getType();
        String url = advertisementBean.getUrl();
        FileLogUtils.i(LOG_TAG,"dealBannerItemClick type = " + type + " ,url = " + url);

        if(TextUtils.equals(type,BANNER_WEB)){
            Intent intent = new Intent(getContext(), BannerAct.class);
            // The banner URL is passed under the "url" extra. An analytics event and a
            // banner-click report follow the activity start.
            intent.putExtra("url",url);
            startActivity(intent);
            TCAgent.onEvent(getContext(), "进入公众号文章页面");
            LogCollectorReportRequest.init().setBannerClick(type,advertisementBean.getId());
        }else if(TextUtils.equals(type,BANNER_POCKET)){
            FileLogUtils.i(LOG_TAG,"dealBannerItemClick pocket");
        }else {
            UIUtils.showShortToast(getString(R.string.str_banner_no_type));
        }

    }

    /**
     * Without a network connection, the module opens at once. With one, the common-file check runs
     * first and the jump happens after its onFinish, on the UI thread.
     */
    public void checkCommon(LearnModuleBean learnModuleBean, ArrayList<LearnModuleBean> homeSetData){
        if(!NetworkUtils.isNetworkConnected()){
            jumpMudule(learnModuleBean, homeSetData);
        }else {
            DownloadCommonUtils.getInstance().clickCheckCommonFile(getContext(), new OnCommonDownloadListener() {
                @Override
                public void onDownloadStart() {
                    // The loading overlay shows only when a download actually starts, and onFinish
                    // hides it again before the jump.
                    showAllLoadDuckView();
                }

                @Override
                public void onFinish() {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideAllDuckView();
                            jumpMudule(learnModuleBean, homeSetData);
                        }
                    });

                }
            });
        }
    }

    /**
     * Starts the screen for a clicked module. A non-empty list takes precedence and opens the
     * special-column screen. Otherwise a single bean opens the phonogram map or a course page.
     * When the list is empty and the bean is null, nothing happens. Any exception is printed and
     * the click is dropped.
     */
    public void jumpMudule(LearnModuleBean learnModuleBean,ArrayList<LearnModuleBean> homeSetData){

        try {
            if(homeSetData != null && homeSetData.size() > 0){
                Intent intent = new Intent(getContext(), SpecialColumnAct.class);
                // The list is passed as a serializable ArrayList extra, and a "special more"
                // report is sent afterwards.
                intent.putExtra("key_learn_special_data", homeSetData);
                startActivityForResult(intent, 0);
                LogCollectorReportRequest.init().setLearnSpecialMore().sendReport();
            }else if(learnModuleBean != null ){
                Intent intent;
                // Phonogram modules go to the map screen. Every other module type goes to the
                // course page.
                if(StringUtils.isPhonogramStudy(learnModuleBean.getModule_type())){
                    intent = new Intent(getContext(), PhonogramMapAct.class);
                }else {
                    intent = new Intent(getContext(), CourseActivity.class);
                }
                // Both targets receive the same three extras: module type, column name and column
                // id.
                intent.putExtra("course_type", learnModuleBean.getModule_type());
                intent.putExtra("course_name", learnModuleBean.getColumn_name());
                intent.putExtra("course_column_id", learnModuleBean.getColumn_id());
                startActivityForResult(intent, 0);

                // The report is sent only after startActivityForResult returns without throwing.
                LogCollectorReportRequest.init().setLearnType(learnModuleBean.getModule_type()).sendReport();

            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Picks the purchase dialog variant from the same checks, in the same order, as the status
     * banner in flushView: 3 for a test resource, 4 for an expired one, and 2 for a pending
     * expiry. When the expiry text is empty, no dialog opens.
     */
    public void showEcardStatusDialog(){
        if(EtsUtils.isTestEcardType()){
            DialogUtils.showBuyEcardDialog(getContext(),3,EtsUtils.getResCurrId(),null,null);
        }else if(EtsUtils.eCardWasExpaire()){
            //过期
            DialogUtils.showBuyEcardDialog(getContext(),4,EtsUtils.getResCurrId(),null,null);
        }else if(!TextUtils.isEmpty(mEcardExpiredDayNum)){
            DialogUtils.showBuyEcardDialog(getContext(),2,EtsUtils.getResCurrId(),null,null);
        }
    }

    /**
     * Set before the message center returns, and cleared by checkAndFlushView the first time it
     * reads it.
     */
    public void setFromMsgCenter(boolean fromMsgCenter) {
        isFromMsgCenter = fromMsgCenter;
    }

    public void jumpMistakeBookAct(){
        Intent intent = new Intent(getContext(), MistakeBookAct.class);
        // Started without a result, unlike the other screens this tab opens.
        startActivity(intent);
    }

}
