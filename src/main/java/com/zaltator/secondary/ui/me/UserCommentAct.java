/*
 * Shows the comment page in a WebView. onCreate sets up the view, then loadCommentUrl asks the
 * server for the page's address; it loads the address on success or shows the error as a toast on
 * failure. Back steps through the page's history before leaving the screen.
 */
package com.zaltator.secondary.ui.me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.policy.GetCommentUrlRequest;
import com.zaltator.secondary.request.policy.GetCommentUrlRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 教育点评: the page whose address the server gives for comments on the app.
 */
public class UserCommentAct extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_policy_web);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", getString(R.string.str_user_comment), "");
        mWebView = (WebView) findViewById(R.id.webview_policy);
        // Scripts and DOM storage are turned on; pages that rely on either would not run without
        // them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // With a WebViewClient set, links the page opens load inside this view instead of going to
        // an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        loadCommentUrl();
    }

    private void loadCommentUrl() {
        showLoadProgress();
        GetCommentUrlRequest request = new GetCommentUrlRequest(this);
        request.setUiDataListener(new UIDataListener<GetCommentUrlRes>() {
            @Override
            public void onSuccess(GetCommentUrlRes data) {
                hidenLoadProgress(false);
                // The address comes only from the server reply, so nothing loads until it arrives;
                // after an error the view stays blank.
                mWebView.loadUrl(data.getUrl());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "loadCommentUrl onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress(false);
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

    @Override
    public void back() {
        // Back walks the WebView's history first and closes the screen only when no earlier page
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.back();
        }
    }
}
