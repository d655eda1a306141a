/*
 * Shows the complaint page. The server's feedback-address request supplies the URL, and
 * loadComplainUrl opens it in the WebView. The progress view is hidden on either reply, and a
 * failure is shown as a toast. Back moves through the page history before closing the screen.
 */
package com.zaltator.secondary.ui.me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.policy.GetFeedbackUrlRequest;
import com.zaltator.secondary.request.policy.GetFeedbackUrlRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 官方投诉: the page whose address the server gives for complaints.
 */
public class UserComplainAct extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_policy_web);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", getString(R.string.str_user_complain), "");
        mWebView = (WebView) findViewById(R.id.webview_policy);
        // Enables scripts and DOM storage in the view, which pages that use them need.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The plain WebViewClient keeps navigation inside this view rather than handing links to a
        // browser app.
        mWebView.setWebViewClient(new WebViewClient());
        loadComplainUrl();
    }

    private void loadComplainUrl() {
        showLoadProgress();
        GetFeedbackUrlRequest request = new GetFeedbackUrlRequest(this);
        request.setUiDataListener(new UIDataListener<GetFeedbackUrlRes>() {
            @Override
            public void onSuccess(GetFeedbackUrlRes data) {
                hidenLoadProgress(false);
                // Loads whatever address the reply holds; after a failed request the view stays
                // empty and only the toast reports it.
                mWebView.loadUrl(data.getUrl());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "loadComplainUrl onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress(false);
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

    @Override
    public void back() {
        // Each back press goes one page back in the view; the base back runs only when no history
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.back();
        }
    }
}
