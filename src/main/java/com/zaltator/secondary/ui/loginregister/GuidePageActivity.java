/*
 * Shows the guide image pager above a form that switches between log-in and register mode. On
 * start a stored ticket, the token of the last log-in, triggers a log-in without input; if the
 * server rejects it, the ticket is removed and the form stays. Phone log-in and registration check
 * the phone, the password length and the agreement box first; registration also needs a code from
 * getAuthCode, which starts a 60-second countdown on mMainHandler. All three log-in kinds share
 * LoginListener, which stores the user and ticket and moves on to the screen nextIntent gives.
 */
package com.zaltator.secondary.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.GuideViewAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.CodeSendRequest;
import com.zaltator.secondary.request.loginregister.UserLoginRequest;
import com.zaltator.secondary.request.loginregister.UserLoginTicketRequest;
import com.zaltator.secondary.request.loginregister.UserRegisterRequest;
import com.zaltator.secondary.ui.ecard.EcardCustomResAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * The guide pages above the log-in form. A returning user goes on by the ticket of the last
 * log-in; a new one logs in with phone and password, or registers with a code sent to the phone.
 * After a log-in EtsUtils.getStartIntent picks the next screen; a new account chooses between an
 * e-card and its grade first (EcardCustomResAct).
 */
public class GuidePageActivity extends BaseActivity {

    /**
     * The token of the last log-in, kept as the ticket of the next start. Logging out clears it
     * with the other settings.
     */
    private static final String KEY_LOGIN_TICKET = "key_login_ticket";
    /**
     * The message code for the resend countdown, sent to mMainHandler and handled in
     * dispatcherMsg.
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 0x01;
    /**
     * Seconds the code button stays locked after each request.
     */
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;
    private static final int MIN_PASSWORD_LENGTH = 6;
    /**
     * Five guide images, in pager order.
     */
    private static final int[] GUIDE_IMAGE_IDS = {R.mipmap.ic_guide_page_1, R.mipmap.ic_guide_page_2,
            R.mipmap.ic_guide_page_3, R.mipmap.ic_guide_page_4, R.mipmap.ic_guide_page_5};

    private EditText mEtPhone;
    private EditText mEtAuthCode;
    private EditText mEtName;
    private EditText mEtPassword;
    private View mLayoutRegister;
    private Button mBtnGetAuthCode;
    private Button mBtnSubmit;
    private TextView mTvSwitchMode;
    private CheckBox mCbAgreement;
    /**
     * False at start, so the submit button logs in until the switch text is tapped.
     */
    private boolean mIsRegister;
    /**
     * Seconds left on the countdown; while above zero getAuthCode ignores taps.
     */
    private int mCurrentGetAuthCodeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide_page);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        // With the empty default, no stored ticket leaves the form waiting for input; a stored one
        // starts the ticket log-in at once, after the views are built.
        String ticket = SysSharePrefUtils.getStrVal(KEY_LOGIN_TICKET, "");
        if (!StringUtils.strEmpty(ticket)) {
            loginByTicket(ticket);
        }
    }

    private void initView() {
        ViewPager vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        vpGuide.setAdapter(new GuideViewAdapter(GUIDE_IMAGE_IDS, this));
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mLayoutRegister = findViewById(R.id.layout_register);
        mCbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
        mBtnGetAuthCode = (Button) findViewById(R.id.btn_get_auth_code);
        mBtnGetAuthCode.setText(StringConstant.STR_LOGIN_GET_AUTHCODE);
        mBtnGetAuthCode.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSubmit.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mIsRegister) {
                    register();
                } else {
                    login();
                }
            }
        });
        mTvSwitchMode = (TextView) findViewById(R.id.tv_switch_mode);
        mTvSwitchMode.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                setRegisterMode(!mIsRegister);
            }
        });
        findViewById(R.id.tv_forget_password).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(GuidePageActivity.this, ResetPasswordAct.class));
            }
        });
        findViewById(R.id.tv_user_agreement).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(GuidePageActivity.this, UserAgreementAct.class));
            }
        });
        findViewById(R.id.tv_user_privacy).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(GuidePageActivity.this, UserPrivacyTextAct.class));
            }
        });
    }

    private void setRegisterMode(boolean isRegister) {
        mIsRegister = isRegister;
        mLayoutRegister.setVisibility(isRegister ? View.VISIBLE : View.GONE);
        mBtnSubmit.setText(isRegister ? R.string.str_register : R.string.str_login);
        mTvSwitchMode.setText(isRegister ? R.string.str_to_login : R.string.str_to_register);
    }

    /**
     * The phone, if it has the phone format; else "" after telling the user.
     */
    private String getPhone() {
        String phone = mEtPhone.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_PHONE_FORMAT_ERROR);
            // The empty string, not null, marks failure, so callers test isEmpty.
            return "";
        }
        return phone;
    }

    /**
     * The password, if it is long enough and the agreement is ticked; else null after telling the
     * user.
     */
    private String getPasswordAgreed() {
        String password = mEtPassword.getText().toString();
        // Measured on the untrimmed text, so spaces count toward the six characters.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_PWD_6_2);
            return null;
        }
        if (!mCbAgreement.isChecked()) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_SELECT_PROTECT);
            return null;
        }
        return password;
    }

    private void login() {
        String phone = getPhone();
        if (phone.isEmpty()) {
            return;
        }
        String password = getPasswordAgreed();
        if (password == null) {
            return;
        }
        showLoadProgress();
        UserLoginRequest req = new UserLoginRequest(this);
        req.setPhone(phone);
        req.setPassword(password);
        req.setUiDataListener(new LoginListener("login"));
        req.sendPostRequest();
    }

    private void register() {
        String phone = getPhone();
        if (phone.isEmpty()) {
            return;
        }
        String authCode = mEtAuthCode.getText().toString().trim();
        if (!StringUtils.isDigitsNum(authCode, 4)) {
            UIUtils.showShortToast(StringConstant.STR_LOGIN_AUTHCODE_4);
            return;
        }
        String password = getPasswordAgreed();
        if (password == null) {
            return;
        }
        showLoadProgress();
        UserRegisterRequest req = new UserRegisterRequest(this);
        req.setPhone(phone);
        req.setCode(authCode);
        req.setPassword(password);
        // The name is not checked; an empty field sends an empty name.
        req.setName(mEtName.getText().toString().trim());
        // Registration reuses the log-in success path, showing a toast first and sending the new
        // account to EcardCustomResAct instead of the usual start screen.
        req.setUiDataListener(new LoginListener("register") {
            @Override
            public void onSuccess(UserLoginRespone data) {
                UIUtils.showShortToast(StringConstant.STR_REGISTER_SUCCESS);
                super.onSuccess(data);
            }

            @Override
            Intent nextIntent() {
                return new Intent(GuidePageActivity.this, EcardCustomResAct.class);
            }
        });
        req.sendPostRequest();
    }

    private void loginByTicket(String ticket) {
        showLoadProgress();
        UserLoginTicketRequest req = new UserLoginTicketRequest(this);
        req.setTicket(ticket);
        req.setUiDataListener(new LoginListener("loginByTicket") {
            @Override
            public void onError(String errorCode, String errorMessage) {
                // A ticket the server no longer knows leaves the user on the log-in form.
                SysSharePrefUtils.remove(KEY_LOGIN_TICKET);
                super.onError(errorCode, errorMessage);
            }
        });
        req.sendPostRequest();
    }

    private void getAuthCode() {
        String phone = getPhone();
        // A countdown above zero means a code was asked for less than a minute ago, so the tap
        // does nothing.
        if (phone.isEmpty() || mCurrentGetAuthCodeTime > 0) {
            return;
        }
        // The countdown starts before the request is sent and runs even if the request fails, so a
        // failed send still waits out the gap.
        mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
        // The first tick runs at once: dispatcherMsg shows "60s" and schedules the next tick a
        // second later.
        mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
        CodeSendRequest req = new CodeSendRequest(this);
        req.setPhone(phone);
        req.setUseToRegister();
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

    @Override
    protected void dispatcherMsg(Message msg) {
        if (msg.what == GET_AUTH_CODE_TIMER_WHAT) {
            // Trace: ticks show 60s, 59s and so on down to 1s, one second apart; after showing 1s
            // the count is 0, and the next tick brings the label back and stops, about 60 seconds
            // after the tap.
            if (mCurrentGetAuthCodeTime < 1) {
                mCurrentGetAuthCodeTime = 0;
                mBtnGetAuthCode.setText(StringConstant.STR_LOGIN_GET_AUTHCODE);
            } else {
                mBtnGetAuthCode.setText(mCurrentGetAuthCodeTime + "s");
                mCurrentGetAuthCodeTime--;
                mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT, 1000);
            }
        }
    }

    /**
     * A log-in of any kind: the user becomes the signed-in one, the token the next start's ticket,
     * and nextIntent the next screen.
     */
    private class LoginListener extends UIDataListener<UserLoginRespone> {
        /**
         * Label for log lines only, telling which kind of log-in answered.
         */
        private final String mName;

        LoginListener(String name) {
            mName = name;
        }

        @Override
        public void onSuccess(UserLoginRespone data) {
            FileLogUtils.i(LOG_TAG, mName + " onSuccess phone = " + data.getPhone());
            hidenLoadProgress(false);
            // Replaces the app-wide user that other screens read from
            // EtsApplication.userLoginInfo.
            EtsApplication.userLoginInfo = data;
            SysSharePrefUtils.putStr(KEY_LOGIN_TICKET, data.getToken());
            startActivity(nextIntent());
            // Closing the form keeps back from returning to it once signed in.
            finish();
        }

        /**
         * The default next screen; registration overrides it.
         */
        Intent nextIntent() {
            return EtsUtils.getStartIntent(GuidePageActivity.this);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            FileLogUtils.i(LOG_TAG, mName + " onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
            hidenLoadProgress(false);
            // The form stays as it was, so the user can correct the input and submit again.
            UIUtils.showShortToast(errorMessage);
        }
    }
}
