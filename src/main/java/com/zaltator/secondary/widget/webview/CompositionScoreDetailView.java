/*
 * WebView that forwards its scroll changes and a page-ready signal to one
 * OnWebScrollChangeListener; the page reports readiness by calling webInteract.finishLoader with a
 * success flag.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

/**
 * 作文批改结果 WebView：通知页面滚动，页面加载完成后由 js 回调 finishLoader
 */
public class CompositionScoreDetailView extends BaseWebView {

    private OnWebScrollChangeListener mOnWebScrollChangeListener;

    public CompositionScoreDetailView(Context context) {
        this(context, null);
    }

    public CompositionScoreDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered as webInteract, the name page scripts use to reach finishLoader.
        addJavascriptInterface(new WebInteract(), "webInteract");
    }

    public void setOnWebScrollChangeListener(OnWebScrollChangeListener listener) {
        mOnWebScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, so the WebView's own scroll handling is done before the listener sees
        // the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnWebScrollChangeListener != null) {
            mOnWebScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public class WebInteract {
        @JavascriptInterface
        public void finishLoader(boolean isSucess) {
            if (mOnWebScrollChangeListener != null) {
                mOnWebScrollChangeListener.onFinishLoader(isSucess);
            }
        }
    }

    public interface OnWebScrollChangeListener {
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);

        void onFinishLoader(boolean isSucess);
    }
}
