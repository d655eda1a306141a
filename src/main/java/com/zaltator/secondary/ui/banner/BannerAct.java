package com.zaltator.secondary.ui.banner;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;

/**
 * The web page of a banner or an advertisement, by the "url" extra; the top bar shows the page's
 * title. Leaving it answers RESULT_OK, which the splash waits for before it goes on.
 */
public class BannerAct extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_banner);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // The title stays empty until the page reports its own.
        initTopBarView("", "", "");

        String url = getIntent().getStringExtra("url");
        FileLogUtils.i(LOG_TAG, "url = " + url);
        mWebView = (WebView) findViewById(R.id.wv_banner);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of being handed to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTopBarTitle(title);
            }
        });
        // With no url the page stays blank, and back still finishes with RESULT_OK.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Back goes back in the page's history first.
     */
    @Override
    public void back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super; the WebView must not be touched after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
