package com.zaltator.secondary.ui.me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.SystemBarUtils;

/**
 * 实名认证: the validation page of "authUrl". Back steps through the page's history first; leaving
 * the page returns RESULT_OK, so that the settings screen asks the server for the state again.
 */
public class UserNameValidateAct extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_policy_web);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", getString(R.string.str_name_validate), "");
        mWebView = (WebView) findViewById(R.id.webview_policy);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // The address comes from the "authUrl" extra set by the screen that opened this one.
        mWebView.loadUrl(getIntent().getStringExtra("authUrl"));
    }

    @Override
    public void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        // RESULT_OK is set on every exit, whether or not the validation was finished, so the
        // caller always asks the server again.
        setResult(RESULT_OK);
        super.back();
    }
}
