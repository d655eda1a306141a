package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 自然拼读地图WebView：页面点击条目回调，向页面传锁定、星级和当前条目数据
 */
public class NavBaseWebView extends BaseWebView {

    private OnWordMapItemClickListener mOnWordMapItemClickListener;

    public NavBaseWebView(Context context) {
        super(context);
        init();
    }

    public NavBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addJavascriptInterface(new NavInteract(), "navInteract");
    }

    public class NavInteract {
        /**
         * js接口，地图条目被点击
         *
         * @param id      条目id
         * @param isExist 资源是否存在 "1"/"0"
         * @param isClock 是否锁定 "1"/"0"
         */
        @JavascriptInterface
        public void onWordItemClick(final String id, final String isExist, final String isClock) {
            FileLogUtils.i(LOG_TAG, "onWordItemClick id = " + id + ", isExist = " + isExist + ", isClock = " + isClock);
            // 页面回调在js线程，转到主线程处理
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mOnWordMapItemClickListener != null) {
                        mOnWordMapItemClickListener.onWordItemClick(id, isExist, isClock);
                    }
                }
            });
        }
    }

    public void setmOnWordMapItemClickListener(OnWordMapItemClickListener onWordMapItemClickListener) {
        mOnWordMapItemClickListener = onWordMapItemClickListener;
    }

    /**
     * 设置锁定数据 [{"id":..,"lock":..}]
     */
    public void setLockData(String lockJson) {
        invokeJs("setLockData", lockJson);
    }

    /**
     * 设置星级数据 [{"id":..,"star":..}]
     */
    public void initStarNum(String starJson) {
        invokeJs("initStarNum", starJson);
    }

    /**
     * 设置当前闪烁的条目
     */
    public void initWaverStar(String id) {
        invokeJs("initWaverStar", "'" + id + "'");
    }

    public interface OnWordMapItemClickListener {
        void onWordItemClick(String id, String isExist, String isClock);
    }
}
