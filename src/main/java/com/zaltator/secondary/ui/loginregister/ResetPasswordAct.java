/*
 * Sets a new password in one of two modes, chosen once in initView from the starting intent. In
 * the default mode the user proves the account with a phone code, and in the signed-in mode with
 * the old password. Requesting a code starts a 60-second countdown: mCurrentGetAuthCodeTime is
 * shared by getAuthCode and dispatcherMsg, and its ticks travel as messages through BaseActivity's
 * mMainHandler. Both submit paths check the input locally before anything is sent. They then show
 * the loading dialog, send one POST request and finish the screen on success, or toast the
 * server's message on error.
 */
package com.zaltator.secondary.ui.loginregister;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.CodeSendRequest;
import com.zaltator.secondary.request.loginregister.ResetPasswordRequest;
import com.zaltator.secondary.request.loginregister.UserChangePasswordRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * Sets a new password with a code sent to the account's phone (the forgotten password from the
 * log-in form), or with "k_from" 1 changes the signed-in user's password with the old one (from the
 * settings).
 */
public class ResetPasswordAct extends BaseActivity {

    /**
     * Message what for countdown ticks; dispatcherMsg acts on no other value.
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 0x01;
    /**
     * Countdown length in seconds: the first tick shows "60s", and with ticks 1000 ms apart "1s"
     * shows at 59 s and the label returns at 60 s.
     */
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;
    /**
     * Applies to the new password in both modes, counted in characters.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private EditText mEtPhone;
    private EditText mEtAuthCode;
    private EditText mEtPassword;
    private EditText mEtOldPassword;
    /**
     * Set once in initView; submit branches on it for the screen's whole life.
     */
    private boolean mIsSignedIn;
    private Button mBtnGetAuthCode;
    /**
     * Seconds left before another code may be requested; 0 means idle, and getAuthCode refuses
     * while it is above 0.
     */
    private int mCurrentGetAuthCodeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_password);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        // A missing extra reads as 0, so every value but 1 gives the phone-code mode.
        boolean isSignedIn = getIntent().getIntExtra("k_from", 0) == 1;
        mIsSignedIn = isSignedIn;
        initTopBarView("", getString(isSignedIn ? R.string.str_change_password_title
                : R.string.str_reset_password_title), "");
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
        // changePassword reads only the old and new password fields, so the phone and code inputs
        // are hidden in this mode.
        if (isSignedIn) {
            mEtPhone.setVisibility(View.GONE);
            findViewById(R.id.layout_auth_code).setVisibility(View.GONE);
            mEtOldPassword.setVisibility(View.VISIBLE);
        }
        mBtnGetAuthCode = (Button) findViewById(R.id.btn_get_auth_code);
        // dispatcherMsg puts this same label back when the countdown ends.
        mBtnGetAuthCode.setText(StringConstant.STR_LOGIN_GET_AUTHCODE);
        mBtnGetAuthCode.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                submit();
            }
        });
    }

    /**
     * The phone, if it has the phone format; else "" after telling the user.
     */
    private String getPhone() {
        // Trimmed, so spaces typed around the number do not fail the format check.
        String phone = mEtPhone.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_PHONE_FORMAT_ERROR);
            return "";
        }
        return phone;
    }

    /**
     * The countdown starts before the request is sent and is not reset on error, so a failed
     * request still locks the button for the full 60 seconds.
     */
    private void getAuthCode() {
        String phone = getPhone();
        // An empty phone means getPhone has already shown the format toast.
        if (phone.isEmpty() || mCurrentGetAuthCodeTime > 0) {
            return;
        }
        // Set before the request goes out, so a second tap is refused even before any reply
        // arrives.
        mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
        // The first tick is sent without delay, so the button shows "60s" at once.
        mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
        CodeSendRequest req = new CodeSendRequest(this);
        req.setPhone(phone);
        req.setUseToForgetPassword();
        req.setClassIdToForgetPassword();
        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                UIUtils.showShortToast(StringConstant.STR_LOGIN_HAS_BEEN_AUTHCODE);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "getAuthCode onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    /**
     * Checks run in order, and each failure toasts and stops: phone format, then a code accepted
     * by StringUtils.isDigitsNum with 4, then the password length.
     */
    private void submit() {
        if (mIsSignedIn) {
            changePassword();
            return;
        }
        String phone = getPhone();
        if (phone.isEmpty()) {
            return;
        }
        String authCode = mEtAuthCode.getText().toString().trim();
        if (!StringUtils.isDigitsNum(authCode, 4)) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_AUTHCODE_4);
            return;
        }
        // Not trimmed, unlike the phone and code, so spaces count toward the six characters and
        // are sent; "abc   " has length 6 and passes.
        String password = mEtPassword.getText().toString();
        if (password.length() < MIN_PASSWORD_LENGTH) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_PWD_6_2);
            return;
        }
        showLoadProgress();
        ResetPasswordRequest req = new ResetPasswordRequest(this);
        req.setPhone(phone);
        req.setCode(authCode);
        req.setPassword(password);
        req.setUiDataListener(new UIDataListener<UserLoginRespone>() {
            @Override
            public void onSuccess(UserLoginRespone data) {
                // false hides the dialog without the 300 ms delay, just before finish closes the
                // screen.
                hidenLoadProgress(false);
                UIUtils.showShortToast(StringConstant.STR_LOGIN_RESET_PWD_SUCCESS);
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "submit onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress(false);
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    /**
     * Reached only through submit when mIsSignedIn is true.
     */
    private void changePassword() {
        String oldPassword = mEtOldPassword.getText().toString();
        // The old password only has to be non-empty; the length rule is for the new one.
        if (oldPassword.isEmpty()) {
            UIUtils.showShortToast("请输入原密码");
            return;
        }
        String password = mEtPassword.getText().toString();
        if (password.length() < MIN_PASSWORD_LENGTH) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_PWD_6_2);
            return;
        }
        showLoadProgress();
        UserChangePasswordRequest req = new UserChangePasswordRequest(this);
        req.setOld_password(oldPassword);
        req.setNew_password(password);
        // EtsApplication.userLoginInfo is read without a null check, so it must be set whenever
        // this mode is used.
        req.setToken(EtsApplication.userLoginInfo.getToken());
        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress(false);
                UIUtils.showShortToast("密码修改成功");
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "changePassword onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress(false);
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    /**
     * Each tick with a count of 1 or more shows it with an "s", lowers it by one and posts the
     * next tick 1000 ms later. At 0 the label is restored and nothing is posted, which ends the
     * loop.
     */
    @Override
    protected void dispatcherMsg(Message msg) {
        if (msg.what == GET_AUTH_CODE_TIMER_WHAT) {
            if (mCurrentGetAuthCodeTime < 1) {
                // Pins the count at 0, so getAuthCode's "> 0" test reads the timer as idle.
                mCurrentGetAuthCodeTime = 0;
                mBtnGetAuthCode.setText(StringConstant.STR_LOGIN_GET_AUTHCODE);
            } else {
                mBtnGetAuthCode.setText(mCurrentGetAuthCodeTime + "s");
                mCurrentGetAuthCodeTime--;
                // BaseActivity.onDestroy removes pending messages, so the loop stops with the
                // screen.
                mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT, 1000);
            }
        }
    }
}
