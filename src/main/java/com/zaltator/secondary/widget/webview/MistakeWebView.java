package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 错题预览WebView: a row of the mistake list shows the server's preview page of its question.
 */
public class MistakeWebView extends BaseWebView {

    public MistakeWebView(Context context) {
        super(context);
    }

    public MistakeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
