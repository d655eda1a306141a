/*
 * Closes the signed-in account in two steps. getAuthCode asks the server to send a code to the
 * stored phone and starts a 60-second countdown on the button, driven by delayed handler messages;
 * closeAccount then sends the entered code. The countdown counter also blocks a second request
 * while it runs. A successful close wipes the shared preferences and restarts the app at the
 * log-in screen in a fresh task.
 */
package com.zaltator.secondary.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.CodeSendRequest;
import com.zaltator.secondary.request.loginregister.UserCloseRequest;
import com.zaltator.secondary.request.loginregister.UserCloseRes;
import com.zaltator.secondary.ui.loginregister.GuidePageActivity;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 注销账号: a code sent to the account's phone confirms the closing; once closed, the local session
 * is cleared and the log-in screen opens.
 */
public class UserCloseAct extends BaseActivity {

    /**
     * Message "what" of one countdown tick; dispatcherMsg reacts to no other value.
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 0x01;
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;

    private EditText mEtAuthCode;
    private Button mBtnGetAuthCode;
    /**
     * Seconds left before another code may be asked for; 0 means the button can be used again.
     */
    private int mCurrentGetAuthCodeTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_close);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_close_account), "");
        String phone = EtsApplication.userLoginInfo.getPhone();
        // Masks the middle of the phone: it keeps the first three and last four characters, so an
        // 11-digit number shows three digits, four stars and four digits. A phone that
        // StringUtils.isPhone rejects leaves the layout's text unchanged.
        if (StringUtils.isPhone(phone)) {
            ((TextView) findViewById(R.id.tv_close_phone)).setText(
                    phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        }
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mBtnGetAuthCode = (Button) findViewById(R.id.btn_get_auth_code);
        mBtnGetAuthCode.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });
        findViewById(R.id.btn_close_account).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                closeAccount();
            }
        });
    }

    private void getAuthCode() {
        // While the countdown runs, a code was asked for less than a minute ago, so the tap is
        // ignored.
        if (mCurrentGetAuthCodeTime > 0) {
            return;
        }
        mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
        // The countdown starts before the request is sent and runs its full length whether the
        // request succeeds or fails.
        mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
        CodeSendRequest req = new CodeSendRequest(this);
        req.setPhone(EtsApplication.userLoginInfo.getPhone());
        req.setUseToCloseAccount();
        req.setClassIdToCloseAccount();
        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                UIUtils.showShortToast("验证码已获取");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "getAuthCode onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    private void closeAccount() {
        String authCode = mEtAuthCode.getText().toString().trim();
        // Only a code that StringUtils.isDigitsNum accepts at length 4 is sent; anything else
        // stops here with a toast, before the progress view shows.
        if (!StringUtils.isDigitsNum(authCode, 4)) {
            UIUtils.showShortToast("验证码为4位数字");
            return;
        }
        showLoadProgress();
        UserCloseRequest req = new UserCloseRequest(this);
        req.setCode(authCode);
        req.setUiDataListener(new UIDataListener<UserCloseRes>() {
            @Override
            public void onSuccess(UserCloseRes data) {
                FileLogUtils.i(LOG_TAG, "closeAccount onSuccess");
                hidenLoadProgress(false);
                UIUtils.showShortToast("账号已注销");
                // Clears every stored preference, so no session outlives the closed account.
                // NEW_TASK with CLEAR_TASK then drops all screens behind the log-in screen, so
                // back cannot return to them.
                SysSharePrefUtils.clear();
                Intent intent = new Intent(UserCloseAct.this, GuidePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "closeAccount onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress(false);
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        if (msg.what == GET_AUTH_CODE_TIMER_WHAT) {
            // The counter has reached 0: the label goes back to normal and no further tick is
            // sent.
            if (mCurrentGetAuthCodeTime < 1) {
                mCurrentGetAuthCodeTime = 0;
                mBtnGetAuthCode.setText(R.string.str_get_auth_code);
            } else {
                mBtnGetAuthCode.setText("等待" + mCurrentGetAuthCodeTime + "秒");
                // Trace from 60: the label shows 60, the counter drops to 59 and the next tick
                // comes a second later. After the label shows 1 the counter is 0, and the tick
                // after that resets the button, about 60 s after the tap.
                mCurrentGetAuthCodeTime--;
                mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT, 1000);
            }
        }
    }
}
