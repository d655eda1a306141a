package com.zaltator.secondary.ui.learnatlas;

import android.os.Bundle;
import android.webkit.WebView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;

import java.io.File;

/**
 * The learning atlas opened from the exam tab: the common atlas page in a web view.
 */
public class LearnAtlasAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learn_atlas);
        initTopBarView("", getString(R.string.str_learn_atlas_title), "");
        WebView webView = (WebView) findViewById(R.id.wv_learn_atlas);
        webView.getSettings().setJavaScriptEnabled(true);
        File atlasFile = new File(EtsUtils.getCommonFilePathStr(), "learn-atlas.html");
        webView.loadUrl("file://" + atlasFile.getAbsolutePath());
    }
}
