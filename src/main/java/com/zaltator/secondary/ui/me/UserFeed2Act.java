/*
 * Collects typed feedback and submits it in a chain that runs after the device log has been zipped
 * and uploaded. commitFeedBack first checks that the content is not empty and that a zip path
 * exists. updateLogFile then uploads the file, and commitLogFileFeedBack sends a type "11" request
 * carrying the uploaded file's link. feedbackSubmitRequest0 then sends the user's contact and
 * content as type "2". Only that last success hides the progress, deletes the zip and closes the
 * screen. Every failure hides the progress and offers a retry dialog that restarts from the step
 * that failed.
 */
package com.zaltator.secondary.ui.me;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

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
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemInfoUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description : 用户反馈
 */
public class UserFeed2Act extends BaseActivity {


    /**
     * Free-text contact entered by the user; it is sent unchanged as the contact of the type "2"
     * request.
     */
    private EditText mEtQQCode;
    /**
     * Feedback text; commitFeedBack refuses to start when it is empty, and feedbackSubmitRequest0
     * reads it again when sending.
     */
    private EditText mEtFeedBackContent;
    /**
     * Scroll container that the global layout listener shifts so that the focused field stays
     * above the soft keyboard.
     */
    private ScrollView layoutScrollView;
    /**
     * Zip path shared between commitFeedBack, which sets it, and the final success callback, which
     * deletes that file.
     */
    private String zipFilePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_feed2);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        //日志打印
        int currentWordbookId = EtsUtils.getResCurrId();
        String nikeName = EtsUtils.getResAllName();
        // Records the current resource id, its name and the system info string in the file log
        // when the screen opens.
        String systemInfo = SystemInfoUtils.getSystemInfo("",String.valueOf(currentWordbookId),EtsUtils.getEngineAreaStr(String.valueOf(currentWordbookId)));
        String information = nikeName + "\n" + systemInfo;
        FileLogUtils.i(LOG_TAG, information);
        FileLogUtils.close();
    }

    private void initView(){
        //添加标题栏布局
        initTopBarView("", getString(R.string.str_me_feedback), "");
        layoutScrollView = (ScrollView) findViewById(R.id.layout_scrollview);
        mEtFeedBackContent = (EditText) findViewById(R.id.et_feedback_content);
        mEtQQCode = (EditText) findViewById(R.id.et_qq_code);

        // The button only starts commitFeedBack; all validation and sequencing happens there.
        Button mBtnCommitFeedBack = (Button)findViewById(R.id.btn_commit_feekback);
        mBtnCommitFeedBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String Tag) {
                commitFeedBack();
            }
        });
        /*
         * 动态监听键盘弹出
         * */
        layoutScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // r receives the visible window frame, and its bottom moves up when the keyboard
                // covers part of the screen.
                Rect r = new Rect();
                layoutScrollView.getWindowVisibleDisplayFrame(r);
                int screenHeight = layoutScrollView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                //根据实际需求来判断键盘是否弹出
                int keyboardHeight = screenHeight - r.bottom;
                // Any gap of more than 100 px is treated as an open keyboard; e.g. root height
                // 1920 and r.bottom 1200 give 720, so it counts as open.
                if (keyboardHeight > 100) {
                    // keyboard is opened
                    int[] location = new int[2];
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null) {
                        currentFocus.getLocationInWindow(location);
                        int editTextBottom = location[1] + currentFocus.getHeight();
                        // Continuing the example, a focused field ending at 1500 gives offset 300,
                        // so the view scrolls by 300 px and the field's bottom lines up with
                        // r.bottom.
                        int offset = editTextBottom - r.bottom;
                        if (r.bottom < editTextBottom) {
                            layoutScrollView.scrollTo(0, offset);
                        }
                    }
                } else {
                    // keyboard is closed
                    layoutScrollView.scrollTo(0, 0);

                }
            }
        });
    }


    /**
     * Entry point for both the button and the retry dialog of the final step, so a retry at that
     * stage rebuilds the zip and repeats the whole chain.
     */
    private void commitFeedBack(){
        String et = mEtFeedBackContent.getText().toString();
        // An empty text stops here before any log is zipped or uploaded.
        if (StringUtils.strEmpty(et)){
            UIUtils.showShortToast("反馈内容不能为空");
            return;
        }
        zipFilePath = FileLogUtils.getZipFilePath();
        FileLogUtils.i(LOG_TAG,"commitFeedBack zipFilePath = " + zipFilePath);
        // A null path means no zip could be produced; the chain is not started and no progress is
        // shown.
        if (zipFilePath == null){
            UIUtils.showShortToast(getString(R.string.str_zip_log_fail));
            return;
        }
        updateLogFile(zipFilePath);
        // The progress shown here is hidden only by a failure callback or by the final success.
        showLoadProgress();
    }


    /**
     * Last step of the chain, reached only after the log-link request succeeds; it sends the
     * user's own contact and text.
     */
    private void feedbackSubmitRequest0(){
        //反馈接口
        final FeedbackSubmitRequest feedbackSubmitRequest0 = new FeedbackSubmitRequest(this);
        final UIDataListener listener0 = new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress();
                UIUtils.showShortToast("反馈成功");
                // The zip is removed only after both requests have succeeded, so every earlier
                // failure leaves it in place for a retry.
                FileLogUtils.deleteLogFile(zipFilePath);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry goes back to the start rather than resending this request, so
                        // the log is uploaded and linked again.
                        commitFeedBack();
                    }
                });
            }
        };
        // Both fields are read at send time, so edits made before a retry are included.
        feedbackSubmitRequest0.setContact(mEtQQCode.getText().toString());
        feedbackSubmitRequest0.setSystem_type("2");
        feedbackSubmitRequest0.setFeedback_content(mEtFeedBackContent.getText().toString());
        feedbackSubmitRequest0.setUiDataListener(listener0);
        feedbackSubmitRequest0.sendPostRequest();
    }


    /**
     * 上传日志
     * @param path
     */
    private void updateLogFile(final String path) {
        // Uploads the zip under a generated name and hands the result on to commitLogFileFeedBack.
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        String nickName = EtsApplication.userLoginInfo.getPhone();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = sdf.format(new Date()).toString();
        String appVersion = VersionUtils.getVersionString();
        String phoneModel = android.os.Build.MODEL;
        String androidVersion = android.os.Build.VERSION.RELEASE;
        // Name built as phone_time_appVersion_model_androidVersion, where time follows the
        // yyyyMMdd_HHmmss pattern, so uploads made in different seconds get different names.
        String fileName = nickName + "_" + time + "_" + appVersion + "_" + phoneModel + "_" + androidVersion;
        uploadFileHelper.uploadLogFile(this, path, fileName, new UploadFileHelper.UploadFileListener() {
            @Override
            public void onFailure(String errorCode) {
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry repeats only the upload with the same path; the zip is not
                        // rebuilt.
                        updateLogFile(path);
                    }
                });
            }

            @Override
            public void onResponse(UploadFileRes data) {
                commitLogFileFeedBack(data);
            }
        });
    }

    /**
     * 日志反馈
     * @param data
     */
    private void commitLogFileFeedBack(final UploadFileRes data) {
        // Sends the uploaded file's link as a type "11" request tied to the logged-in phone
        // number.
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
                hidenLoadProgress();
                DialogUtils.showFeedbackFailDialog(UserFeed2Act.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resends this same request object, which keeps the link from
                        // the first upload.
                        feedbackSubmitRequest.sendPostRequest();
                    }
                });
            }
        });
        feedbackSubmitRequest.sendPostRequest();
    }
}
