/*
 * Shows a hosted web feedback page and, in the background, uploads the device log once the page
 * has loaded. initData builds a form-encoded string of user and device fields and POSTs it to the
 * page. That same string is re-POSTed whenever the page navigates within the same https host, and
 * the failure view also uses it to reload. The first onPageFinished starts the log chain: upload,
 * then a type "11" request with the file link, then an empty type "2" request. The zip is deleted
 * only when that last request succeeds. isSubmitLOG makes sure the chain starts only once per
 * successful run, and any failure clears it so a later page load tries again. The WebChromeClient
 * hooks let the page pick a file, and onActivityResult returns the chosen file to the page.
 */
package com.zaltator.secondary.ui.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.FeedbackSubmitRequest;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.request.uploadfile.UploadFileHelper;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemInfoUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;
import com.zaltator.secondary.widget.webview.FeedBackWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 意见反馈界面
 * H5 反馈信息
 */
public class UserFeedbackAct extends BaseActivity {

    /**
     * Web view of the feedback page; its history also drives the back key handling in onKeyDown.
     */
    private FeedBackWebView mWebView;

    /**
     * Set when the main page fails to load, so a later onPageFinished leaves the failure view
     * visible; cleared when the user taps to retry.
     */
    private boolean isLoadFailed = false;
    //是否已经提交LOG
    private boolean isSubmitLOG = false;
    /**
     * Zip path set by commitFeedBack and deleted by the final success callback.
     */
    private String zipFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_feedback);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
        //日志打印
        int currentWordbookId = EtsUtils.getResCurrId();
        String nikeName = EtsUtils.getResAllName();
        String systemInfo = SystemInfoUtils.getSystemInfo("",String.valueOf(currentWordbookId),EtsUtils.getEngineAreaStr(String.valueOf(currentWordbookId)));
        String information = nikeName + "\n" + systemInfo;
        FileLogUtils.i(LOG_TAG, information);
        FileLogUtils.close();
    }

    /**
     * Back steps through the web view's history first and only leaves the screen when there is
     * nothing to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        mWebView = (FeedBackWebView) findViewById(R.id.webview_feedback);
        RelativeLayout mLayoutTopBack = (RelativeLayout) findViewById(R.id.layout_left);
        mLayoutTopBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prepares the failure and loading views used while the page loads; the failure view gets
        // its click handler later, in initData, because that handler needs postData.
        initDuckFailView();
        initDuckLoadView();
    }

    private void initData() {
        // Reset so that the first page load of this screen starts the log upload.
        isSubmitLOG = false;
        String model = "[" + Build.MANUFACTURER + "]["+ Build.BRAND + "]["+ Build.MODEL + "]";

        String appVersion = SystemInfoUtils.getAppVersion(true);
        String sysOs = "Android";
        // e.g. release "10" on SDK 29 gives "10(29)".
        String sysVersion = android.os.Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
        String netType = NetworkUtils.getCurrentNetworkType();
        String deviceId = DisplayUtils.getDeviceId();

        String phone = EtsApplication.userLoginInfo.getPhone();
        String rcName = EtsUtils.getResAllName();
        String customInfo = "{ "+ "手机号码 : " + phone + " , "+ "E卡名称 : " + rcName +" }";

        String openid = EtsApplication.userLoginInfo.getPhone();
        String nickName = EtsApplication.userLoginInfo.getUserName();
        String userCoverLink = EtsApplication.userLoginInfo.getUserCoverLink();
        //异常数据处理
        if (StringUtils.strEmpty(userCoverLink)) {
            userCoverLink = "https://cdn.example/user/default-avatar.png";
        } else if (userCoverLink.contains("test")) {
            userCoverLink = userCoverLink.replaceAll("http://test.cdn.fei", "https://testcdnfei");
        } else {
            userCoverLink = userCoverLink.replaceAll("http://cdn.fei", "https://cdnfei");
        }
        String userInfo = "nickname="+ nickName + "&avatar="+ userCoverLink + "&openid="+ openid;
        // All values are appended directly into key=value pairs joined by "&", and the same string
        // is POSTed in every place that loads the page.
        String clientInfo = "clientInfo="+ model + "&clientVersion="+ appVersion + "&os="+ sysOs + "&osVersion=" + sysVersion
                + "&netType="+ netType + "&imei="+ deviceId + "&customInfo="+ customInfo;
        //拼接额外的字段
        final String postData = userInfo + "&" + clientInfo;
        FileLogUtils.i(LOG_TAG, "postData = " + postData);
        // The page is loaded before the clients are attached below, so it relies on those clients
        // being in place before the first callbacks arrive.
        mWebView.postUrl("https://support.qq.com/product/18120", postData.getBytes());
        showDuckLoadView();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is hidden on every finished page, including after an error.
                hideDelayDuckLoadView(0, 0, null);
                // Only the first finish starts the log chain; a failure later in the chain clears
                // the flag so the next page finish starts it again.
                if (!isSubmitLOG){
                    isSubmitLOG = true;
                    commitFeedBack();
                }
                // After a main-frame error, onPageFinished still runs, and this check keeps the
                // failure view on screen.
                if (!isLoadFailed) {
                    hideDuckLoadFialView();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Below API 23 only this older callback is used; SSL handshake failures do not
                // show the failure view.
                if (Build.VERSION.SDK_INT < 23) {
                    hideDelayDuckLoadView(0, 0, null);
                    if (errorCode != WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                        showDuckLoadFailView();
                        isLoadFailed = true;
                    }
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                FileLogUtils.i(LOG_TAG, error.getErrorCode() + " " + error.getDescription().toString());
                hideDelayDuckLoadView(0, 0, null);
                // From API 23, only errors for the main frame show the failure view, so a failed
                // image or script does not hide the page.
                if (request.isForMainFrame() && error.getErrorCode() != WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    showDuckLoadFailView();
                    isLoadFailed = true;
                }
            }

            /***
             *
             * 添加参数，并重载URL
             *
             * @param view
             * @param url
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay in the web view; any other scheme is handed to the
                // system.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Links whose scheme is https and whose host is the feedback site are
                    // re-POSTed with postData and return true, so the web view does not also load
                    // them with a plain GET. Other web links return false and load normally.
                    if (isFeedbackUrl(url)) {
                        // The page is posted again with postData and true is returned, so the
                        // WebView does not load the URL a second time.
                        view.postUrl(url, postData.getBytes());
                        return true;
                    }
                    return false;
                } else {
                    //统一跳转处理
                    FileLogUtils.i(LOG_TAG, "jump to " + url);
                    // When no app can handle the link, the error is only logged and true is still
                    // returned, so the web view does not try to load it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        FileLogUtils.i(LOG_TAG, "no activity for " + url);
                    }
                    return true;
                }
            }

            /***
             *
             * 添加参数，并重载URL
             *
             * @param view
             * @param request
             */
            @Override
            @TargetApi(23)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Routes the API 23+ form through the string version, so both paths follow the
                // same rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            // Older file-chooser entry point; it is not an override and is only reached if the web
            // view calls it by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                try {
                    FileLogUtils.i(LOG_TAG, "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
                    // A pending callback is answered with null before being replaced, so the page
                    // is not left waiting on an earlier chooser.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    // An empty accept type falls back to images.
                    i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
                    // Request code 110 is matched in onActivityResult.
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 110);
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "openFileChooser: " + e);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                try {
                    if (mUploadMessages != null) {
                        mUploadMessages.onReceiveValue(null);
                    }
                    FileLogUtils.i(LOG_TAG, "file chooser params：" + fileChooserParams.toString());
                    mUploadMessages = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    if (fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                        i.setType(fileChooserParams.getAcceptTypes()[0]);
                    } else {
                        i.setType("image/*");
                    }
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), 110);
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "openFileChooser" + e);
                }
                return true;
            }
        });

        // Retry clears isLoadFailed before reloading so that a successful load hides the failure
        // view.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String Tag) {
                isLoadFailed = false;
                showDuckLoadView();
                mWebView.postUrl("https://support.qq.com/product/18120", postData.getBytes());
            }
        });
    }

    /**
     * Matches only https URLs on the feedback host, ignoring case; http links to the same host do
     * not match.
     */
    private static boolean isFeedbackUrl(String url) {
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && "support.qq.com".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Starts the log chain without showing progress or asking for text; a null zip path only shows
     * a toast, and isSubmitLOG stays true.
     */
    private void commitFeedBack() {
        zipFilePath = FileLogUtils.getZipFilePath();
        FileLogUtils.i(LOG_TAG,"commitFeedBack zipFilePath = " + zipFilePath);
        if (zipFilePath == null){
            UIUtils.showShortToast(getString(R.string.str_zip_log_fail));
            return;
        }
        updateLogFile(zipFilePath);
    }

    /**
     * 上传日志
     * @param path
     */
    private void updateLogFile(final String path) {
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        // Despite the variable name, this holds the phone number and becomes the first part of the
        // uploaded file name.
        String nickName = EtsApplication.userLoginInfo.getPhone();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = sdf.format(new Date()).toString();
        String appVersion = VersionUtils.getVersionString();
        String phoneModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        String fileName = nickName + "_" + time + "_" + appVersion + "_" + phoneModel + "_" + androidVersion;
        uploadFileHelper.uploadLogFile(this, path, fileName, new UploadFileHelper.UploadFileListener() {
            @Override
            public void onFailure(String errorCode) {
                // Cleared so that the next page finish can start the chain again, besides the
                // retry offered in the dialog.
                isSubmitLOG = false;
                DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateLogFile(path);
                    }
                });
            }

            @Override
            public void onResponse(UploadFileRes data) {
                // A successful upload passes its result on so that the file link can be submitted.
                commitLogFileFeedBack(data);
            }
        });
    }

    /**
     * 日志反馈
     * @param data
     */
    private void commitLogFileFeedBack(final UploadFileRes data) {
        // Sends the uploaded file's link as a type "11" request under the logged-in phone number;
        // success moves on to the final request.
        final FeedbackSubmitRequest feedbackSubmitRequest = new FeedbackSubmitRequest(this);
        feedbackSubmitRequest.setContact(EtsApplication.userLoginInfo.getPhone());
        feedbackSubmitRequest.setSystem_type("11");
        feedbackSubmitRequest.setFeedback_content(data.getHttpString());
        feedbackSubmitRequest.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                //上传成功后就进行第二次反馈
                feedbackSubmitRequest0();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                isSubmitLOG = false;
                DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resends this same request object, so the link from the earlier
                        // upload is reused.
                        feedbackSubmitRequest.sendPostRequest();
                    }
                });
            }
        });
        feedbackSubmitRequest.sendPostRequest();
    }

    /**
     * Final step of the chain; it sends empty contact and content as type "2", since the user's
     * text goes through the web page.
     */
    private void feedbackSubmitRequest0(){
        //反馈接口
        final FeedbackSubmitRequest feedbackSubmitRequest0 = new FeedbackSubmitRequest(this);
        final UIDataListener listener0 = new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                // Success only deletes the zip; the screen stays open.
                FileLogUtils.deleteLogFile(zipFilePath);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                isSubmitLOG = false;
                DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry restarts from zipping, so the log is uploaded and linked
                        // again.
                        commitFeedBack();
                    }
                });
            }
        };
        feedbackSubmitRequest0.setContact("");
        feedbackSubmitRequest0.setSystem_type("2");
        feedbackSubmitRequest0.setFeedback_content("");
        feedbackSubmitRequest0.setUiDataListener(listener0);
        feedbackSubmitRequest0.sendPostRequest();
    }



    // < Android 5.0 回调参数接口
    private ValueCallback<Uri> mUploadMessage;
    // >= Android 5.0 回调参数接口
    private ValueCallback<Uri[]> mUploadMessages;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results are only handled while an API 21+ callback is pending; otherwise the result
            // is ignored.
            if (requestCode == 110 && null != mUploadMessages) {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // A cancelled pick or missing data answers the page with null so that it stops
                // waiting.
                if (result == null) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                    return;
                }
                FileLogUtils.i(LOG_TAG, "onActivityResult" + result.toString());
                // The returned Uri is turned into a file path, and an empty path also answers
                // null.
                String path = FileUtils.getDocPath(this, result);
                if (TextUtils.isEmpty(path)) {
                    mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                    return;
                }
                // The page receives a file Uri built from that path, not the Uri the picker
                // returned.
                Uri uri = Uri.fromFile(new File(path));
                FileLogUtils.i(LOG_TAG, "onActivityResult after parser uri:" + uri.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mUploadMessages.onReceiveValue(new Uri[]{uri});
                } else {
                    mUploadMessage.onReceiveValue(uri);
                }
                // Both callbacks are cleared, so a later chooser starts with nothing pending.
                mUploadMessages = null;
                mUploadMessage = null;
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "onActivityResult: " + e);
        }
    }
}
