/*
 * Hosts the card purchase page. On top of the base settings, it enables DOM storage, sets the user
 * agent from EtsUtils and switches to a narrow-column layout. It registers a "webInteract" bridge
 * whose callbacks forward page events to BuyEcardStatusListener. Back navigation is an exchange:
 * hasGoBackUrl asks the page whether a global goBackUrl function exists, and the answer comes back
 * through hasBackUrlMethod. backUpUrl then calls that function. Both listeners are read at
 * callback time, so each may be set or replaced at any point.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;

/**
 * 购买学币卡的WebView
 */
public class BuyEcardWebView extends BaseWebView {

    /*** 购买学币卡状态监听*/
    private BuyEcardStatusListener mBuyECardStatuListener;
    /*** js回调java 是否有返回方法监听*/
    private HasGoBackMethodListener mHasGoBackMethodListener;

    /**
     * @param buyECardStatuListener 设置购买学币卡相关监听器
     */
    public void setmBuyECardStatuListener(BuyEcardStatusListener buyECardStatuListener) {
        this.mBuyECardStatuListener = buyECardStatuListener;
    }

    public BuyEcardWebView(Context context) {

        this(context, null);
    }

    public BuyEcardWebView(Context context, AttributeSet attrs) {

        // Uses the platform's webViewStyle attribute as the default style instead of 0;
        // getIdentifier returns 0 when the attribute is not found.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public BuyEcardWebView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        // Runs after the base constructor, so these settings override base ones such as the
        // single-column layout.
        initVar();
    }

    /**
     * 初始化变量
     */
    private void initVar() {
        WebSettings webSettings = getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 支持Dom Storage：
        // HTML5 提供了一种在cookie之外存储会话数据的途径：window.localStorage
        // ，window.sessionStorage.这些都是DomStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(EtsUtils.getUserAgentStr());

        // 当手指末离开屏幕时响应键盘事件
        requestFocusFromTouch();
        // 获得焦点
        requestFocus();

        // The probe script in hasGoBackUrl calls window.webInteract, so this name must match it.
        addJavascriptInterface(new WebInteractionBean(), "webInteract");

    }

    /**
     * H5调用js方法，返回到上一层页面
     */
    public void backUpUrl() {
        // Calls the page's goBackUrl with no arguments; hasGoBackUrl reports whether the page
        // defines it.
        invokeJs("goBackUrl", "");
    }

    /**
     * 判断是否有返回的方法
     *
     * @param hasGoBackMethodListener hasGoBackMethodListener
     */
    public void hasGoBackUrl(HasGoBackMethodListener hasGoBackMethodListener) {
        this.mHasGoBackMethodListener = hasGoBackMethodListener;
        // Loaded as a bare statement through loadUrl rather than invokeJs, because it is not a
        // single function call. The listener is stored first, because the reply comes back later
        // through the bridge.
        String jsStr = "if(typeof goBackUrl == \"function\"){" +
                "  window.webInteract.hasBackUrlMethod(true);" +
                "} else {" +
                "  window.webInteract.hasBackUrlMethod(false); " +
                "}";
        loadUrl("javascript:" + jsStr);
    }

    /**
     * @param provinceId 省份Id
     * @param localCity  城市Id
     */
    public void setUserCurrentLocal(String provinceId, String localCity) {
        // Both ids are spliced in verbatim, so "44" and "4401" give clientChooseArea(44,4401); the
        // page receives numbers unless the caller adds quotes.
        invokeJs("clientChooseArea", provinceId + "," + localCity);
    }

    /**
     * 点击js，获取点击跳转监听
     */
    public class WebInteractionBean {

        /**
         * js回调，跳转到下单
         */
        @JavascriptInterface
        public void goOrder() {
            // This callback and the other forwarding callbacks do nothing when no purchase
            // listener has been set.
            if (null != mBuyECardStatuListener) {
                mBuyECardStatuListener.goOrder();
            }
        }

        /**
         * js回调，设置程序状态条颜色
         *
         * @param colorString colorString
         */
        @JavascriptInterface
        public void setTopColor(String colorString) {
            if (null != mBuyECardStatuListener) {
                mBuyECardStatuListener.setTopColor(colorString);
            }
        }


        /**
         * js回调，是否关闭webview
         */
        @JavascriptInterface
        public void closeWebView() {
            if (null != mBuyECardStatuListener) {
                mBuyECardStatuListener.closeWebView();
            }
        }

        /**
         * 是否安装微信
         *
         * @return 是否安装微信
         */
        @JavascriptInterface
        public boolean isWeixinAvilible() {
            // Reports true to the page without any check.
            return true;
        }

        /**
         * 华为支付的情况下，字符串参数传给前台
         *
         * @param payReqJsonString json支付参数
         */
        @JavascriptInterface
        public void goHuaweiPay(String payReqJsonString) {

            if (null != mBuyECardStatuListener) {
                mBuyECardStatuListener.goHuaweiPay(payReqJsonString);
            }
        }

        /**
         * 是否为华为手机
         *
         * @return 是否为华为手机
         */
        @JavascriptInterface
        public boolean isHuaweiPhone() {
            // Reports false to the page without any check.
            return false;
        }

        /**
         * 判断当前界面是否有返回的js方法
         *
         * @param isHas 是否有返回方法
         */
        @JavascriptInterface
        public void hasBackUrlMethod(boolean isHas) {
            if (mHasGoBackMethodListener != null) {
                mHasGoBackMethodListener.hasBackUrlMethod(isHas);
            }
        }

        /**
         * 去往学币卡页面
         *
         * @param ecardId ecardId
         * @param resId   resId
         */
        @JavascriptInterface
        public void goTestEcard(String ecardId, String resId) {
            if (mBuyECardStatuListener != null) {
                mBuyECardStatuListener.goTestEcard(ecardId, resId);
            }
        }

        /**
         * @param title       分享的信息
         * @param description 分享网页描述
         * @param webUrl      分享的网页Url
         */
        @JavascriptInterface
        public void shareWeb2WxSession(String title, String description, String webUrl) {
            // The log line is written before the listener check, so the call is recorded even when
            // no listener handles it.
            FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 0");
            if (mBuyECardStatuListener != null) {
                mBuyECardStatuListener.shareWeb2WxSession(title, description, webUrl);
            }
        }


    }

    /**
     * 购买学币卡监听
     */
    public static class BuyEcardStatusListener {
        /**
         * 跳转支付
         *
         * @param payReqStr payReqStr
         */
        public void goHuaweiPay(String payReqStr) {
        }

        /**
         * js回调，跳转到下单
         */
        public void goOrder() {
        }

        /**
         * 设置程序状态条颜色
         *
         * @param colorString colorString
         */
        public void setTopColor(String colorString) {
        }

        /**
         * 去往学币卡页面
         *
         * @param ecardId ecardId
         * @param resId   resId
         */
        public void goTestEcard(String ecardId, String resId) {
        }

        /**
         * 关闭WebView
         */
        public void closeWebView() {
        }

        /**
         * 分享
         *
         * @param title       title
         * @param description description
         * @param webUrl      webUrl
         */
        public void shareWeb2WxSession(String title, String description, String webUrl) {
        }
    }

    /**
     * js回调，判断是否有返回按钮
     */
    public interface HasGoBackMethodListener {
        /**
         * @param isHas 是否有返回方法
         */
        void hasBackUrlMethod(boolean isHas);
    }
}
