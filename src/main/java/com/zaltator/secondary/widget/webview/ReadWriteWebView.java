/*
 * Shows reading and writing exercises in a WebView, sending answers and focus commands to page
 * scripts and receiving answers and input-focus events back through a bridge object. Native calls
 * such as setDxQuestion, setRwAnswerForIndex or setDivHeight escape their text arguments and pass
 * them to invokeJs as a quoted argument list. Page callbacks go to the single
 * GetRwOperatorListener in mRwOperatorListener, tagged with the page index in mPosition and the
 * panel flag in formMainPanel. Those fields are read when a callback arrives, so getRwAnswerStr
 * stores them before asking the page for answers.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.utils.FileLogUtils;

public class ReadWriteWebView extends BaseWebView {

    /**
     * Receives page callbacks; while it is null every bridge call except showBigImg is dropped.
     */
    private GetRwOperatorListener mRwOperatorListener;
    /**
     * Passed with each answer from getRwWord; starts true and changes only through
     * setFormMainPanel.
     */
    private boolean formMainPanel = true;
    /**
     * Page index attached to answer and focus callbacks; set by getRwAnswerStr or setmPosition.
     */
    private int mPosition;

    public ReadWriteWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ReadWriteWebView(Context context) {
        this(context, null);
    }

    public ReadWriteWebView(Context context, AttributeSet attrs) {
        // Uses the platform's webViewStyle attribute for default WebView styling.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public void init() {
        WebInteract webInteract = new WebInteract();

        // Both names reach the same object, so page scripts may use either.
        addJavascriptInterface(webInteract, "webInteraction");
        addJavascriptInterface(webInteract, "webInteract");

        WebSettings settings = getSettings();

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Returning true consumes the long press, so the default long-press handling does not run.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public class WebInteract {

        /**
         * Answer text the page sends back after getRwAnswerStr; the listener gets it with the
         * stored page index and panel flag.
         */
        @JavascriptInterface
        public void getRwWord(String jsonAnser) {
            FileLogUtils.i(LOG_TAG, "mPosition==" + mPosition + "   getWord  jsonAnswer==" + jsonAnser + "  " + (mRwOperatorListener == null) + "  " + formMainPanel);
            if (mRwOperatorListener != null) {
                mRwOperatorListener.getWebAnswer(mPosition, jsonAnser, formMainPanel);
            }
        }

        /**
         * The page reports positions in CSS pixels; multiplying by dpi gives device pixels, so
         * input_offset_top 100 at dpi 2.0 reaches scrollTop as 200. blankFocus is always called
         * before scrollTop.
         */
        @JavascriptInterface
        public void kttb_blankFocus(String order, float input_offset_top, float input_height, float scroll_height, float document_height, float dpi) {
            FileLogUtils.i(LOG_TAG, "kttb_blankFocus {\"order\":\"" + order + "\",\"input_offset_top\":" + input_offset_top + ",\"input_height\":" + input_height + ",\"scroll_height\":" + scroll_height + ",\"document_height\":" + document_height + ",\"dpi\":" + dpi + "}");

            if (mRwOperatorListener != null) {
                mRwOperatorListener.blankFocus(mPosition, order);
                mRwOperatorListener.scrollTop(order, input_offset_top * dpi, input_height * dpi, scroll_height * dpi, document_height * dpi, mPosition, dpi);
            }
        }

        @JavascriptInterface
        public void kttp_blurFocus() {
            if (mRwOperatorListener != null) {
                mRwOperatorListener.blurFocus();
            }
        }

        /**
         * Hands the URL to dealBigImgUrl whether or not a listener is set.
         */
        @JavascriptInterface
        public void showBigImg(String bigImgUrl) {
            dealBigImgUrl(bigImgUrl);
        }

        @JavascriptInterface
        public void scrollNextPage() {
            if (null != mRwOperatorListener) {
                mRwOperatorListener.onScrollNextPage();
            }
        }
    }


    public void setDxQuestion(String order, String dot, int position, String jsonAnswer) {
        FileLogUtils.printStr(LOG_TAG, "setDxQuestion question = " + order);
        FileLogUtils.printStr(LOG_TAG, "setDxQuestion info = " + dot);
        FileLogUtils.i(LOG_TAG, "setDxQuestion index = " + position);
        FileLogUtils.i(LOG_TAG, "setDxQuestion ansStr = " + jsonAnswer);

        // Text arguments are escaped for single-quoted JavaScript literals, while position goes in
        // unescaped inside quotes, so the page receives it as a string.
        invokeJs("setDxQuestion", "'" + escapeJsString(order) + "','" + escapeJsString(dot) + "','" + position + "','" + escapeJsString(jsonAnswer) + "'");
    }

    public void setDxAnswer(String order, String dot, int position, String jsonAnswer, boolean isFather) {
        // isFather selects the panel tag passed as the fifth argument to the page's setDxAnswer1
        // function.
        String panel = isFather ? "main" : "sub";
        FileLogUtils.printStr(LOG_TAG, "setDxAnswer question = " + order);
        FileLogUtils.printStr(LOG_TAG, "setDxAnswer info = " + dot);
        FileLogUtils.i(LOG_TAG, "setDxAnswer index = " + position);
        FileLogUtils.i(LOG_TAG, "setDxAnswer isMainPanel = " + isFather);
        FileLogUtils.i(LOG_TAG, "setDxAnswer ansStr = " + jsonAnswer);
        invokeJs("setDxAnswer1", "'" + escapeJsString(order) + "','" + escapeJsString(dot) + "','" + position + "','" + escapeJsString(jsonAnswer) + "','" + panel + "'");
    }


    /**
     * 设置选词填空答案
     */
    public void setTaskReadAnswer(String order, int idx, String answerOrderJson, boolean isMainQue, String idxStr, int idx_number) {

        FileLogUtils.printStr(LOG_TAG, "comTaskReading question = " + order);
        FileLogUtils.i(LOG_TAG, "comTaskReading index = " + idx);
        FileLogUtils.i(LOG_TAG, "comTaskReading ansStr = " + answerOrderJson);
        FileLogUtils.i(LOG_TAG, "comTaskReading isMainPanel = " + isMainQue);
        FileLogUtils.i(LOG_TAG, "comTaskReading infoIndex = " + idx_number);
        // The main-panel call passes four arguments; the sub-panel call appends the escaped idxStr
        // and the quoted idx_number.
        if (isMainQue) {
            invokeJs("comTaskReading", "'" + escapeJsString(order) + "','" + idx + "','" + escapeJsString(answerOrderJson) + "','main'" + "" + "");
        } else {
            invokeJs("comTaskReading", "'" + escapeJsString(order) + "','" + idx + "','" + escapeJsString(answerOrderJson) + "','sub','" + escapeJsString(idxStr) + "','" + idx_number + "'");
        }

    }


    /**
     * 获取答案
     */
    public void getRwAnswerStr(int position, GetRwOperatorListener listener) {
        // Position and listener must be stored before invokeJs, because the page answers through
        // getRwWord, which reads both fields.
        this.mPosition = position;
        FileLogUtils.i(LOG_TAG, "getRwAnswerStr " + mPosition);
        this.mRwOperatorListener = listener;
        invokeJs("getRwAnswerStr", "");

    }

    /**
     * 按次序填充答案
     */
    public void setRwAnswerForIndex(String order, String jsonAnswer) {
        FileLogUtils.i(LOG_TAG, "setRwAnswerForIndex order==" + order + ",str==" + jsonAnswer);
        invokeJs("setRwAnswerForIndex", "'" + escapeJsString(order) + "','" + escapeJsString(jsonAnswer) + "'");
    }

    public void setRwFocusForIndex(String order) {
        FileLogUtils.i(LOG_TAG, "setRwFocusForIndex order==" + order);
        invokeJs("setRwFocusForIndex", "'" + escapeJsString(order) + "'");
    }

    public void setmRwOperatorListener(GetRwOperatorListener listener) {
        this.mRwOperatorListener = listener;
    }

    public void setmPosition(int position) {
        this.mPosition = position;
    }

    public void setFormMainPanel(boolean isFather) {
        this.formMainPanel = isFather;
    }

    public void kttb_rmDivBottom() {
        FileLogUtils.i(LOG_TAG, "kttb_rmDivBottom");
        invokeJs("kttb_rmDivBottom", "");
    }

    public void setDivHeight(int height, float density) {
        // Converts device pixels to CSS pixels, rounding half up: height 301 at density 2.0 gives
        // 150.5 + 0.5 = 151.0, truncated to 151.
        height = (int) ((height / density) + 0.5f);
        invokeJs("kttb_setDivBotton", height + "");
    }

    public void scrollTop(float scrollHeight, float density) {
        // Rounded the same way as setDivHeight but kept as a float, so the page receives text such
        // as 151.0 rather than 151.
        float f = (int) ((scrollHeight / density) + 0.5f);
        invokeJs("kttb_scrollTop", f + "");
    }

    public void goNextBlank() {
        invokeJs("goNextBlank", "");
    }

    public void inputBlur() {
        invokeJs("inputBlur", "");
    }

    public void setCompositonText(String orig) {
        invokeJs("setText", "'" + escapeJsString(orig) + "'");
    }

    /**
     * 设置作文话题录入过程中的背景色
     */
    public void setCompositionTextBg() {
        // Falls back to the background color #f5f5f5.
        setCompositionTextBg("#f5f5f5");
    }

    /**
     * 设置作文话题录入过程中的背景色
     */
    public void setCompositionTextBg(String color) {
        invokeJs("setCompositionTextBg", "'" + escapeJsString(color) + "'");
    }

    /**
     * Escapes backslashes, both quote kinds, CR, LF and the U+2028 and U+2029 separators, which
     * would otherwise break a JavaScript string literal. A null input returns null, which Java
     * concatenation turns into the text null, so the page then receives the string 'null'.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * A class with empty bodies rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class GetRwOperatorListener {

        public void blurFocus() {
        }

        public void blankFocus(int page, String order) {
        }

        public void onCompositionDetail(int page) {

        }

        public void onCompositionWrite(int page) {

        }

        public void onCompositionContinue(int page) {

        }

        public void onCompositionComplete() {

        }

        public void onSubPanelSelect(String order) {

        }

        public void onScrollNextPage() {

        }

        public void onMoveViewBottom(int position, int bottom) {

        }

        public void getWebAnswer(int page, String jsonAnser, boolean isFather) {
        }

        public void scrollTop(String order, float input_offset_top, float input_height, float scroll_height, float document_height, int pos, float webScale) {

        }
    }
}
