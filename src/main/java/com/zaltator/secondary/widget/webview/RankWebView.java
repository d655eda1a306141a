/*
 * Shows a ranking page in a WebView, pushes score data into it and exposes a bridge object its
 * scripts call back through. WebInteract forwards each page call to the RankListener or
 * HasReturnToCurrentPageListener currently stored, and does nothing when none is set.
 * hasReturnToCurrentPage stores its listener before running a probe script, because the answer
 * returns through that same bridge.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;

public class RankWebView extends BaseWebView {

    private HasReturnToCurrentPageListener mHasReturnToCurrentPageListener;
    private RankListener mRankListener;

    public RankWebView(Context context) {
        this(context, null);
    }

    public RankWebView(Context context, AttributeSet attrs) {
        // Looks up the platform's webViewStyle attribute id at runtime, so XML inflation gets the
        // default WebView styling.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public RankWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void init() {
        WebInteract webInteract = new WebInteract();

        // One bridge object is registered under two names, so page scripts may call
        // window.webInteraction or window.webInteract; the probe script in hasReturnToCurrentPage
        // uses the second.
        addJavascriptInterface(webInteract, "webInteraction");
        addJavascriptInterface(webInteract, "webInteract");

        WebSettings settings = getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUserAgentString(EtsUtils.getUserAgentStrWithHeight());

        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Methods marked with JavascriptInterface are called from page scripts on the WebView's bridge
     * thread, not the UI thread, so listeners are called there too.
     */
    public class WebInteract {

        @JavascriptInterface
        public void hasReturnToCurrentPage(boolean hasReturnToCurrentPage) {
            if (mHasReturnToCurrentPageListener != null) {
                mHasReturnToCurrentPageListener.hasReturnToCurrentPage(hasReturnToCurrentPage);
            }

        }

        @JavascriptInterface
        public void closeWebView() {
            if (mRankListener != null) {
                mRankListener.closeWebView();
            }
        }

        @JavascriptInterface
        public void setBackButtonStyle(int style) {
            if (mRankListener != null) {
                mRankListener.setBackButtonStyle(style);
            }

        }

        @JavascriptInterface
        public void addTeacher() {
            if (mRankListener != null) {
                mRankListener.addTeacher();
            }

        }

    }

    public void setPreScorePara(String ecard_id, String class_id, String res_id, String token, int isCheck, String score, String totalScore, String name, String portrait_cache, String school, String resRank) {
        // The JSON is built by plain concatenation: only name and school pass through
        // replaceSpecCharacter, and isCheck is written as a bare number while every other value is
        // quoted.
        String para = "{\"ecard_id\":\"" + ecard_id + "\",\"class_id\":\"" + class_id + "\",\"res_id\":\"" + res_id + "\",\"token\":\"" + token + "\",\"isCheck\":" + isCheck + ",\"score\":\"" + score + "\",\"totalScore\":\"" + totalScore + "\",\"name\":\"" + StringUtils.replaceSpecCharacter(name) + "\",\"portrait_cache\":\"" + portrait_cache + "\",\"school\":\"" + StringUtils.replaceSpecCharacter(school) + "\",\"resRank\":\"" + resRank + "\"}";
        invokeJs("preScorePara", "'" + para + "','rank'");
        // Keep the token out of the file log
        String logPara = token == null || token.isEmpty() ? para : para.replace("\"token\":\"" + token + "\"", "\"token\":\"***\"");
        // When the token is null or empty the payload is logged unchanged; otherwise the exact
        // quoted token pair is swapped for the masked one.
        FileLogUtils.i(LOG_TAG, "para = '" + logPara + "','rank'");
    }

    public void returnToCurrentPage() {
        invokeJs("returnToCurrentPage", "");
    }

    public void hasReturnToCurrentPage(HasReturnToCurrentPageListener hasReturnToCurrentPageListener) {
        mHasReturnToCurrentPageListener = hasReturnToCurrentPageListener;
        // The probe checks whether the page defines a returnToCurrentPage function and reports
        // true or false through window.webInteract, reaching WebInteract.hasReturnToCurrentPage
        // and then the listener stored above.
        String jsString = "if(typeof returnToCurrentPage == \"function\"){" +
                "  window.webInteract.hasReturnToCurrentPage(true);" +
                "} else {" +
                "  window.webInteract.hasReturnToCurrentPage(false); " +
                "}";
        loadUrl("javascript:" + jsString);
    }

    public void setmRankListener(RankListener mRankListener) {
        this.mRankListener = mRankListener;
    }

    /**
     * 排行榜接口
     */
    public interface RankListener {
        void addTeacher();

        void setBackButtonStyle(int style);

        void closeWebView();
    }

    public interface HasReturnToCurrentPageListener {
        void hasReturnToCurrentPage(boolean hasRTCP);
    }

}
