/*
 * WebView that hands the composition description to the page's setText function.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

import org.json.JSONObject;

/**
 * 作文题目描述 WebView（composition_text.html）
 */
public class CompositionWebView extends BaseWebView {

    public CompositionWebView(Context context) {
        super(context);
    }

    public CompositionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把作文描述写入页面
     */
    public void setText(String text) {
        // quote turns the text into a double-quoted JS string literal with escapes; null is sent
        // as an empty string.
        invokeJs("setText", JSONObject.quote(text == null ? "" : text));
    }
}
