package com.zaltator.secondary.ui.learnatlas;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.JsonUtils;

import java.io.File;

/**
 * The learning atlas opened from the exam tab: the common atlas page in a web view, handed the
 * student's forecast (the one the exam tab loaded and kept) once it has loaded, as the rank page is.
 */
public class LearnAtlasAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learn_atlas);
        initTopBarView("", getString(R.string.str_learn_atlas_title), "");
        WebView webView = (WebView) findViewById(R.id.wv_learn_atlas);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ForecastAccountTrailBean trailBean = EtsUtils.getForecastInfoData(EtsUtils.getResCurrId());
                view.loadUrl("javascript:preScorePara('" + JsonUtils.toJson(trailBean) + "','atlas');");
            }
        });
        File atlasFile = new File(EtsUtils.getCommonFilePathStr(), "learn-atlas.html");
        webView.loadUrl("file://" + atlasFile.getAbsolutePath());
    }
}
