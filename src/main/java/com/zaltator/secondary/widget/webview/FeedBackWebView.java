package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 意见反馈H5页面的WebView: the page is posted the user's fields and keeps its session in DOM
 * storage; the screen sets its own clients.
 */
public class FeedBackWebView extends WebView {

    public FeedBackWebView(Context context) {
        this(context, null);
    }

    public FeedBackWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }
}
