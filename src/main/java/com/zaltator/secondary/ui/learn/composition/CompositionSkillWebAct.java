/*
 * Shows photo recognition tips by loading a fixed web page in a WebView under a titled top bar.
 * onCreate sets the layout and light status bar, initView configures the WebView, and initData
 * then loads the page.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.SystemBarUtils;

public class CompositionSkillWebAct extends BaseActivity {

    private WebView mWebView;
    private static final String mPath = "http://www.composition-skill.example/zw/paper-teach.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_composition_reconitionskill);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    public void initView() {
        initTopBarView("", "拍照识别小技巧", "");
        mWebView = (WebView) findViewById(R.id.web_reconition);
        // JavaScript is switched on for the loaded page, and default chrome and view clients are
        // attached.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    public void initData() {
        mWebView.loadUrl(mPath);
    }
}
