/*
 * Base for the answer and purchase web views. The constructor applies fixed WebView settings and
 * registers a "commInteract" bridge. Each load or script call made here ends in the overridden
 * loadUrl, which moves the load onto the UI thread and drops it once destroy has set isDestroy.
 * Scripts run as "javascript:" URLs: invokeJs calls a page function directly, and
 * loadJsMethodAndInvoke first defines a function and then calls it. Local image paths are resolved
 * against mBaseFilePath, which setmBaseFile sets.
 */
package com.zaltator.secondary.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.ui.common.BigImgAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.LogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.File;

/**
 * 习题答案详情WebView基类
 */
public abstract class BaseWebView extends WebView {
    /**
     * LOG_TAG
     */
    protected String LOG_TAG = "";

    /**
     * WEB_ENCODE
     */
    protected String mWebEncode = "utf-8";

    /**
     * 文件路径变量
     */
    protected String mBaseFilePath;

    /**
     * 检查图片是否存在监听接口
     */
    private CheckImgExistListener mCheckImgExistListener;

    /*** 判断webview是否被销毁标识*/
    public boolean isDestroy = false;

    /**
     * 设置 baseFilePath
     *
     * @param mBaseFile the mBaseFilePath to set
     */
    public void setmBaseFile(File mBaseFile) {
        // Stores only the absolute path; a null file throws here.
        this.mBaseFilePath = mBaseFile.getAbsolutePath();
    }

    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        // The WebView is built on the application context, so it holds no reference to the
        // creating activity.
        super(context.getApplicationContext(), attrs, defStyle);
        // Settings are applied before initLogTag runs, so LOG_TAG is still empty during
        // initWbeViewParams.
        initWbeViewParams();
        initLogTag();
    }

    /**
     * LOG_TAG 初始化
     */
    public void initLogTag() {
        String logtagStr = "";
        try {
            // getClass() returns the runtime subclass, so
            // "com.zaltator.secondary.widget.webview.AnswerWebView" becomes "AnswerWebView"; an
            // empty result falls back to "BaseWebView".
            logtagStr = this.getClass().getName();
            logtagStr = logtagStr.substring(logtagStr.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.strEmpty(logtagStr)) {
            LOG_TAG = "BaseWebView";
        } else {
            LOG_TAG = logtagStr;
        }
    }

    /**
     * 初始化WebView 加载相关参数
     */
    protected void initWbeViewParams() {
        isDestroy = false;
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 不使用内置变焦API
        webSettings.setBuiltInZoomControls(false);
        // 设置字符集
        webSettings.setDefaultTextEncodingName(mWebEncode);
        // 设置WebView的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 大视图模式
        webSettings.setLoadWithOverviewMode(true);
        // BuyEcardWebView replaces this with NARROW_COLUMNS, because its own settings run after
        // this constructor.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置WebView的背景
        setBackgroundColor(0);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setHorizontalScrollBarEnabled(false);
        getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // 初始缩放比例
        setInitialScale(100);
        // With a plain WebViewClient set, links load inside this view instead of being handed to
        // another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        // Subclasses add their own bridges under other names after this one.
        addJavascriptInterface(new CommonInteraction(), "commInteract");

    }

    public class CommonInteraction {
        /**
         * js接口，接收页面所有图片路径并检查本地图片是否都存在
         *
         * @param allImgPath allImgPath
         */
        @JavascriptInterface
        public void getAllImgPath(String allImgPath) {
            // Bridge methods run on a WebView background thread, not the UI thread. The string is
            // split on commas, and String.split drops the empty entry after the trailing comma.
            // Only entries starting with "material" are checked under mBaseFilePath; other entries
            // count as present. The first missing file ends the scan with false. For
            // "material/a.png,img/b.png,", only material/a.png is checked.
            if (!StringUtils.strEmpty(allImgPath) && mCheckImgExistListener != null) {

                boolean imgsState = true;

                String[] arrFile = allImgPath.split(",");

                for (String filePath : arrFile) {
                    if (filePath.startsWith("material")) {
                        File file = new File(mBaseFilePath, filePath);

                        if (!file.exists()) {
                            imgsState = false;
                            break;
                        }
                    }
                }
                mCheckImgExistListener.checkImgExist(allImgPath, imgsState);
            }
        }
    }

    /**
     * 加载html文件显示
     *
     * @param htmlFile htmlFile
     */
    public void loadHtmlFile(File htmlFile) {
        loadHtmlFile(htmlFile, true);
    }

    /**
     * 加载html文件显示
     *
     * @param htmlFile htmlFile
     * @param force    force
     */
    public void loadHtmlFile(File htmlFile, boolean force) {
        // A null or missing file is only logged, and nothing loads.
        if (htmlFile != null && htmlFile.exists()) {
            String uriStr = "file://" + htmlFile.getAbsolutePath();
            String orgUrl = getOriginalUrl();
            if (force || orgUrl == null || !orgUrl.equals(uriStr)) {
                loadUrl(uriStr);
            }
        } else {
            LogUtils.e("BaseWebView", "loadHtmlFile[" + (htmlFile == null ? null : htmlFile.getAbsolutePath()) + "]");
        }
    }

    /**
     * 调用Js方法
     *
     * @param funName    the fun name
     * @param jsonString 点击js 回调参数 JSONString
     */
    public void invokeJs(final String funName, final String jsonString) {
        // The call is queued with post so that it runs after pending UI work; loadUrl then applies
        // the destroyed check.
        final String jsCode = "javascript:" + funName + "(" + jsonString + ");";
        this.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(jsCode);
            }
        });
    }

    /**
     * 加载js方法，并且执行
     *
     * @param jsMethod           jsMethod
     * @param jsMethodName       jsMethodName
     * @param jsMethodParameters jsMethodParameters
     */
    protected void loadJsMethodAndInvoke(String jsMethod, final String jsMethodName, String jsMethodParameters) {
        final String finalParams;
        // A null argument becomes an empty argument list, as in getAllImgPath().
        if (jsMethodParameters == null) {
            finalParams = "";
        } else {
            finalParams = jsMethodParameters;
        }

        final String finalJsMethod = jsMethod;
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                // The definition is loaded before the call in the same runnable, because the call
                // names a function that exists only once the first script has run in the page.
                loadUrl("javascript:" + finalJsMethod);
                String jsCode = "javascript:" + jsMethodName + "(" + finalParams + ");";
                loadUrl(jsCode);
            }
        });
    }

    /**
     * 检查页面所有的图片是否存在
     *
     * @param checkImgExistListener checkImgExistListener
     */
    public void checkImgInfo(CheckImgExistListener checkImgExistListener) {

        // The listener is stored before the script runs, because the page answers later through
        // commInteract.getAllImgPath. The script keeps each img src after its last "../", so
        // "../../material/a.png" gives "material/a.png", and joins the results with a trailing
        // comma.
        mCheckImgExistListener = checkImgExistListener;
        String jsMethod = "function getAllImgPath() {" +
                "  var allImgPath = '';" +
                "  $('img').each(function (index){" +
                "     var imgPath = $(this).attr('src') ;" +
                "     var index = imgPath.lastIndexOf('../') + 3;" +
                "     allImgPath = allImgPath + imgPath.substr(index)+',' ;" +
                "  });  " +
                " window.commInteract.getAllImgPath(allImgPath) ;" +
                "}";
        loadJsMethodAndInvoke(jsMethod, "getAllImgPath", "");
    }

    /**
     * 处理网络图片或者本地图片
     *
     * @param imgUrl imgUrl
     */
    public void dealBigImgUrl(String imgUrl) {

        // A cached copy is looked up by the URL's file name in the shared image folder. If that
        // file exists it opens at once; otherwise the image is downloaded into that folder and the
        // path reported by the download opens.
        String localFilePath = EtsUtils.getImageDirPath() + File.separator + FileUtils.getFileName(imgUrl);
        FileLogUtils.i(LOG_TAG, "showUrlBigImg = " + imgUrl + " , localFilePath = " + localFilePath);

        if (!StringUtils.strEmpty(imgUrl)) {
            File file = new File(localFilePath);
            if (file.exists()) {
                jumpBigImgAct(localFilePath);
            } else {
                DownloadFileHelper.getInstance().downloadFileWithoutToast(imgUrl, EtsUtils.getImageDirPath(),
                        new DownloadFileHelper.DownloadFileListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                // The network error toast is tried first; the generic
                                // download-failure toast appears only when that call returns
                                // false.
                                if (!UIUtils.showNetErrorToast()) {
                                    UIUtils.showShortToast("下载失败");
                                }
                            }

                            @Override
                            public void onResponse(String localFilePath) {
                                jumpBigImgAct(localFilePath);
                            }

                            @Override
                            public void onProgress(long currentDownloadSize, long totalSize) {

                            }
                        });
            }
        }
    }

    /**
     * 跳转到查看大图界面
     *
     * @param localUrl localUrl
     */
    public void jumpBigImgAct(String localUrl) {
        final String finalLocalUrl = localUrl;
        // Bridge callers such as AnswerWebView's showBigImg reach this from a background thread,
        // so the launch is moved to the UI thread.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                // 启动大图页面
                Intent intent = new Intent(UIUtils.getContext(), BigImgAct.class);
                // The new-task flag allows the activity to start from a context that is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("big_img_path", finalLocalUrl);
                UIUtils.getContext().startActivity(intent);
            }
        });
    }

    /**
     * 在UI线程加载url，已销毁时不再加载
     * {@inheritDoc}
     */
    @Override
    public void loadUrl(final String url) {
        // The destroyed flag is read when loadUrl is called. The load itself runs through
        // super.loadUrl on the UI thread, because a WebView must be used from that thread.
        if (!isDestroy) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseWebView.super.loadUrl(url);
                }
            });
        }

    }

    @Override
    public void destroy() {
        // The flag is set first so that loads arriving during or after teardown are dropped. The
        // view is then detached from its parent before super.destroy.
        isDestroy = true;

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        this.removeAllViews();

        super.destroy();
    }

    /**
     * 图片是否存在监听
     */
    public interface CheckImgExistListener {

        /**
         * 判断图片是否存在
         *
         * @param allImgPath 所有图片的路径字符串
         * @param isExist    是否存在
         */
        void checkImgExist(String allImgPath, boolean isExist);
    }
}
