package com.zaltator.secondary.ui.learnatlas;

import android.content.Intent;
import android.os.Bundle;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ForecastRankExtBean;
import com.zaltator.secondary.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.widget.webview.RankWebView;

import java.io.File;

/**
 * The forecast ranking opened from the exam tab: a class ranking (rank_type 0) or the city's (the
 * province's when the city is empty), shown by the common rank page in a RankWebView.
 */
public class RankAct extends BaseActivity {

    private RankWebView mRankWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rank);
        ForecastRankExtBean extBean = (ForecastRankExtBean) getIntent().getSerializableExtra("key_forecast_rank_ext_bean");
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
        File rankFile = new File(EtsUtils.getCommonFilePathStr(), "rank.html");
        mRankWebView.loadUrl("file://" + rankFile.getAbsolutePath());
    }

    private String getRankTitle(ForecastRankExtBean extBean) {
        if (extBean == null || extBean.getRank_type() == 0) {
            return getString(R.string.str_rank_class);
        }
        String area = StringUtils.strEmpty(extBean.getCity()) ? extBean.getProvince() : extBean.getCity();
        return getString(R.string.str_rank_area, area == null ? "" : area);
    }
}
