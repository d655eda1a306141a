package com.zaltator.secondary.ui.learnatlas;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.ForecastDataBean;
import com.zaltator.secondary.model.bean.ForecastExtBean;
import com.zaltator.secondary.model.bean.ForecastRankExtBean;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.widget.webview.RankWebView;

import java.io.File;

/**
 * The forecast ranking opened from the exam tab: a class ranking (rank_type 0) or the city's (the
 * province's when the city is empty), shown by the common rank page in a RankWebView, which is
 * handed the student's forecast once it has loaded.
 */
public class RankAct extends BaseActivity {

    private RankWebView mRankWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rank);
        final ForecastRankExtBean extBean = (ForecastRankExtBean) getIntent().getSerializableExtra("key_forecast_rank_ext_bean");
        final ForecastAccountTrailBean trailBean = (ForecastAccountTrailBean) getIntent().getSerializableExtra("key_forecast_account_trail_bean");
        initTopBarView("", getRankTitle(extBean), "");
        mRankWebView = (RankWebView) findViewById(R.id.wv_rank);
        mRankWebView.setmRankListener(new RankWebView.RankListener() {
            @Override
            public void addTeacher() {
                startActivity(new Intent(RankAct.this, AddClassSearchTeacherAct.class));
            }

            @Override
            public void setBackButtonStyle(int style) {
            }

            @Override
            public void closeWebView() {
                finish();
            }
        });
        mRankWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setPreScorePara(trailBean, extBean);
            }
        });
        File rankFile = new File(EtsUtils.getCommonFilePathStr(), "rank.html");
        mRankWebView.loadUrl("file://" + rankFile.getAbsolutePath());
    }

    /**
     * The student's forecast for the page: the score out of the full score, the rank in the class
     * or the resource, and whether the rank shows (as on the exam tab: always in a class, in an area from
     * the threshold on).
     */
    private void setPreScorePara(ForecastAccountTrailBean trailBean, ForecastRankExtBean extBean) {
        String score = "";
        String totalScore = "";
        String resRank = "";
        int isCheck = 0;
        if (trailBean != null && trailBean.getExt() != null && trailBean.getData().size() > 0) {
            ForecastDataBean dataBean = trailBean.getData().get(0);
            ForecastExtBean ext = trailBean.getExt();
            float total = ext.getTotal_point() / 100f;
            score = StringUtils.removeLastZero(dataBean.getPredict_score(), 1);
            totalScore = StringUtils.removeLastZero(total, 1);
            boolean inClass = extBean == null || extBean.getRank_type() == 0;
            resRank = (inClass ? dataBean.getClass_rank() : dataBean.getResource_rank()) + "";
            if (inClass || 100 * dataBean.getPredict_score() >= ext.getRank_threshold() * total) {
                isCheck = 1;
            }
        }
        UserLoginRespone user = EtsApplication.userLoginInfo;
        mRankWebView.setPreScorePara(EtsUtils.getResEcardId(), EtsUtils.getResClassId(), EtsUtils.getResCurrId() + "",
                user.getToken(), isCheck, score, totalScore, user.getUserName(), user.getUserCoverLink(),
                EtsUtils.getResSchoolName(EtsUtils.getResEcardParentId()), resRank);
    }

    private String getRankTitle(ForecastRankExtBean extBean) {
        if (extBean == null || extBean.getRank_type() == 0) {
            return getString(R.string.str_rank_class);
        }
        String area = StringUtils.strEmpty(extBean.getCity()) ? extBean.getProvince() : extBean.getCity();
        return getString(R.string.str_rank_area, area == null ? "" : area);
    }
}
