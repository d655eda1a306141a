/*
 * Runs the payment step of the e-card shop: it loads the order URL passed in key_url into a
 * BuyEcardWebView and reports back to EcardMallAct. Web links stay in this view, other schemes go
 * to external apps, and URL-like titles are replaced with a placeholder. The page callbacks return
 * RESULT_OK with an Intent, which the caller treats as a finished payment, while back returns
 * RESULT_OK without one.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.widget.webview.BuyEcardWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * ecard 商城支付界面
 */
public class EcardMallCashAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_mall);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        BuyEcardWebView mBuyECardWebView = (BuyEcardWebView) findViewById(R.id.becwv_content);

        initTopBarView("", "", "");
        this.mTvTopBarTitle.setText("跳转中  ");
        // A scale of 0 leaves the WebView at its default initial zoom.
        mBuyECardWebView.setInitialScale(0);
        mBuyECardWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!StringUtils.strEmpty(title)) {
                    if (title.startsWith("http://") || title.startsWith("https://")||title.startsWith("alipay:")) {
                        mTvTopBarTitle.setText("跳转中  ");
                        return;
                    }
                    mTvTopBarTitle.setText(title);

                }
            }

        });
        mBuyECardWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = true;
                try {
                    // http(s) links are loaded in this view with an empty header map and false is
                    // returned. Other schemes go to an external app; if none can handle them, the
                    // exception is caught and true is returned.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        view.loadUrl(url, extraHeaders);
                        ret = false;

                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }

        });
        mBuyECardWebView.setmBuyECardStatuListener(new BuyEcardWebView.BuyEcardStatusListener() {
            @Override
            public void goOrder() {
                FileLogUtils.i(LOG_TAG, "goOrder");
                // The non-null Intent is what EcardMallAct checks before it closes the shop with
                // 201.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void closeWebView() {
                FileLogUtils.i(LOG_TAG, "closeWebView");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String url = getIntent().getStringExtra("key_url");
        mBuyECardWebView.loadUrl(url);

    }

    @Override
    public void back() {
        // RESULT_OK without data fails the caller's non-null data check, so the shop stays open.
        setResult(RESULT_OK);
        super.back();
    }
}
