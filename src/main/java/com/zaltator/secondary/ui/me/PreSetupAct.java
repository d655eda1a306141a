/*
 * Settings screen for a signed-in user: each row opens another screen or starts a server request.
 * The name-validation, complaint and comment rows are shown only when the matching EtsUtils flags
 * are on. Changing the phone number first fetches the user's info, then either offers
 * ChangePhoneAct or explains why the change is blocked. Signing out runs a logout request, then
 * logout() clears local user data whatever the server answers. Result code 206 is the shared
 * logout signal: logout() sets it for the caller, and onActivityResult runs logout() when a child
 * screen returns it.
 */
package com.zaltator.secondary.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.user.UserInfo;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.UserInfoRequest;
import com.zaltator.secondary.request.loginregister.UserLogoutRequest;
import com.zaltator.secondary.request.policy.GetAuthUrlRequest;
import com.zaltator.secondary.request.policy.GetAuthUrlRes;
import com.zaltator.secondary.request.report.LogCollectorReportRequest;
import com.zaltator.secondary.ui.loginregister.ResetPasswordAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.SystemInfoUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;

import java.io.File;

public class PreSetupAct extends BaseActivity {
    /**
     * Request code for the real-name validation screen, so onActivityResult can tell its result
     * apart from ChangePhoneAct, which is started with code 0.
     */
    private final int REQUEST_GET_AUTH_URL = 1;
    /**
     * Kept as a field so exitLogin can disable the row while the logout request is in flight.
     */
    private RelativeLayout mExitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_setup);

        SystemBarUtils systemBarUtils = SystemBarUtils.getInstance();
        systemBarUtils.setStatusBarLightMode(this);

        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_setting), "");

        findViewById(R.id.layout_set_pwd).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                updatePassword();
            }
        });
        findViewById(R.id.layout_set_phone).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                changePhone();
            }
        });
        findViewById(R.id.layout_set_device).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                startCommonUseDeviceAct();
            }
        });
        findViewById(R.id.layout_set_clear).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                startCacheManagerAct();
            }
        });
        findViewById(R.id.layout_set_update).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                checkUpdate();
            }
        });
        findViewById(R.id.layout_set_about).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                aboutApp();
            }
        });

        Switch switchEyeshield = (Switch) findViewById(R.id.switch_eyeshield);
        // The switch starts from the stored eye-shield mode, so the screen reflects the saved
        // setting on every open.
        switchEyeshield.setChecked(EtsUtils.getEyeShieldMode());
        switchEyeshield.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode is stored before setAppLight is called.
                EtsUtils.setEyeShieldMode(isChecked);
                setAppLight();
            }
        });

        mExitLogin = (RelativeLayout) findViewById(R.id.layout_set_exit);
        // Guarded by OnViolentClickListener like the other rows; exitLogin also disables the row,
        // and it is never re-enabled because logout() finishes the screen.
        mExitLogin.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                exitLogin();
            }
        });

        TextView tvOldPhone = (TextView) findViewById(R.id.tv_old_phone);
        // Shows a masked phone number, or an empty label when the stored number does not pass
        // StringUtils.isPhone.
        tvOldPhone.setText(getPhoneTip());

        TextView tvVersion = (TextView) findViewById(R.id.tv_set_version);
        tvVersion.setText(SystemInfoUtils.getAppVersion());

        RelativeLayout mLayoutNameValidate = (RelativeLayout) findViewById(R.id.layout_name_validate);
        // The three optional rows each get a click listener only when visible; a hidden row keeps
        // no handler.
        if (EtsUtils.isOpenNameValidate()){
            mLayoutNameValidate.setVisibility(View.VISIBLE);
            mLayoutNameValidate.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String info) {
                    jumpUserNameValidateAct();
                }
            });
        }else {
            mLayoutNameValidate.setVisibility(View.GONE);
        }

        RelativeLayout mLayoutComplain = (RelativeLayout) findViewById(R.id.layout_complain);
        if (EtsUtils.isOpenUserComplain()){
            mLayoutComplain.setVisibility(View.VISIBLE);
            mLayoutComplain.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String info) {
                    jumpUserComplainAct();
                }
            });
        }else {
            mLayoutComplain.setVisibility(View.GONE);
        }

        RelativeLayout mLayoutComment = (RelativeLayout) findViewById(R.id.layout_comment);
        if (EtsUtils.isOpenEduComment()){
            mLayoutComment.setVisibility(View.VISIBLE);
            mLayoutComment.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String info) {
                    jumpUserCommentAct();
                }
            });
        }else {
            mLayoutComment.setVisibility(View.GONE);
        }

        findViewById(R.id.layout_close_account).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String info) {
                jumpCloseAct();
            }
        });
    }

    public void checkUpdate() {
        // Proceeds only when showNetErrorToast returns false; otherwise the update check is
        // skipped and no progress indicator is shown.
        if (!UIUtils.showNetErrorToast()){
            showLoadProgress();
            VersionUtils.menualCheckUpdate(PreSetupAct.this,null);
        }
    }

    /**
     * Masks the middle third of the stored number. For an 11-character number, length / 3 is 3, so
     * the first 3 characters are kept. The second substring starts at 3 * 2 + 1 = 7, which keeps
     * the last 4 characters. The result is the first 3, then "****", then the last 4.
     */
    private String getPhoneTip(){
        String oldPhone = EtsApplication.userLoginInfo.getPhone();
        if (!StringUtils.isPhone(oldPhone)) {
            return "";
        }

        return oldPhone.substring(0,oldPhone.length() / 3) + "****" +
                oldPhone.substring(oldPhone.length() / 3 * 2 + 1,oldPhone.length());
    }

    private void changePhone() {
        // The user info is refetched so the decision rests on the server's current
        // can_change_phone value, not on cached login data.
        showLoadProgress();
        UserInfoRequest req = new UserInfoRequest(this);
        req.setUiDataListener(new UIDataListener<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                FileLogUtils.i(LOG_TAG, "changePhone onSuccess  " + (data == null));
                // The progress indicator is hidden on the callback thread, and only the dialog
                // work is posted to the UI thread.
                hidenLoadProgress();

                final UserInfo userInfo = data;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With null data nothing is shown beyond hiding the progress indicator. A
                        // can_change_phone of "1" allows the change; any other value shows the
                        // last change date and old number instead.
                        if (userInfo != null) {
                            String canChangePhone = userInfo.getCan_change_phone();
                            if ("1".equals(canChangePhone)) {
                                openChangePhoneDialog();
                            } else {
                                openNotChangePhoneDialog(userInfo.getLast_change_phone(), userInfo.getOld_phone());
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "changePhone onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    private void openNotChangePhoneDialog(String date, String oldPhone) {
        // The tip string is formatted with the date first and the old phone second, so its
        // placeholders must follow that order.
        DialogUtils.showOkDlg(this,
                String.format(getString(R.string.str_change_phone_tip_2), date, oldPhone),
                getString(R.string.str_know));

    }

    private void openChangePhoneDialog() {
        DialogUtils.showOkCancelDlg(this,
                getString(R.string.str_change_phone),
                getString(R.string.str_change_phone_tip),
                getString(R.string.str_change_phone),
                getString(R.string.str_cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startChangePhone();
                    }
                });

    }

    private void startChangePhone() {
        Intent intent = new Intent(this, ChangePhoneAct.class);
        // Started for a result so a 206 returned by ChangePhoneAct reaches onActivityResult and
        // signs the user out.
        startActivityForResult(intent, 0);
    }

    private void startCacheManagerAct() {
        Intent intent = new Intent(this, CacheManagerAct.class);
        startActivity(intent);
    }

    private void startCommonUseDeviceAct() {
        Intent intent = new Intent(this, CommonUseDeviceAct.class);
        startActivity(intent);
    }

    private void exitLogin() {
        // Disabled before the request so repeated taps cannot send several logout requests.
        mExitLogin.setEnabled(false);
        UserLogoutRequest req = new UserLogoutRequest(this);
        req.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                FileLogUtils.i(LOG_TAG, "exitLogin onSuccess  " + (data == null));
                // Success and error both lead to logout(), so the local session is cleared even
                // when the server call fails.
                logout();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "exitLogin onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                logout();
            }
        });
        req.sendPostRequest();
    }

    private void logout() {
        // The logout report is sent first, while user state still exists and before local
        // preferences are cleared.
        LogCollectorReportRequest.init()
                .setType("logout")
                .sendReport();

        // 206 is the same code this class treats as a logout signal in onActivityResult.
        setResult(206);
        // finish() only schedules the activity's teardown, so the file deletion and preference
        // clearing below still run in this call.
        finish();

        // The user's data and temp folders under the app's user directory are removed so that no
        // local data is left for the next login.
        File dataPath = new File(SystemConstant.APP_BASE_USER_DIR, "data");
        FileUtils.deleteFile(dataPath);

        File tempPath = new File(SystemConstant.APP_BASE_USER_DIR, "temp");
        FileUtils.deleteFile(tempPath);

        SysSharePrefUtils.clear();
    }

    private void aboutApp() {
        Intent intent = new Intent(this, AboutAct.class);
        startActivity(intent);
    }

    private void updatePassword() {
        Intent intent = new Intent(this, ResetPasswordAct.class);
        // "k_from" is set to 1 when ResetPasswordAct is opened from here.
        intent.putExtra("k_from", 1);
        startActivity(intent);
    }

    private void jumpUserComplainAct() {
        // Opens the complaint screen only when no network error toast was shown, and records the
        // click report only after the screen is launched.
        if (!UIUtils.showNetErrorToast()){
            Intent intent = new Intent(this, UserComplainAct.class);
            startActivity(intent);
            LogCollectorReportRequest.init().setUserComplainClick();
        }
    }

    private void jumpUserNameValidateAct() {
        // Nothing opens yet; the server's auth URL decides in getAuthUrl whether the validation
        // screen is needed.
        if (!UIUtils.showNetErrorToast()){
            getAuthUrl();
        }
    }

    private void jumpUserCommentAct() {
        if (!UIUtils.showNetErrorToast()){
            Intent intent = new Intent(this, UserCommentAct.class);
            startActivity(intent);
            // Like the complaint row, the click is reported only after the screen has been
            // started.
            LogCollectorReportRequest.init().setUserCommentClick();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Checked for any request code, so a 206 from ChangePhoneAct or any other child started
        // for a result triggers logout.
        if (resultCode == 206) {
            logout();
        }

        // After a successful validation, another auth-URL request is sent. No listener is
        // attached, so its response is not handled on this screen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_GET_AUTH_URL){
            GetAuthUrlRequest request = new GetAuthUrlRequest(this);
            request.sendPostRequest();
        }
    }

    private void getAuthUrl() {
        showLoadProgress();
        GetAuthUrlRequest request = new GetAuthUrlRequest(this);
        request.setUiDataListener(new UIDataListener<GetAuthUrlRes>() {
            @Override
            public void onSuccess(GetAuthUrlRes data) {
                hidenLoadProgress();
                // An empty URL means there is nothing to validate, so the user only gets a toast
                // saying real-name verification is already done. Otherwise the URL is passed on to
                // UserNameValidateAct, started with REQUEST_GET_AUTH_URL.
                if (StringUtils.strEmpty(data.getUrl())){
                    UIUtils.showShortToast("您已实名认证");
                }else {
                    Intent intent = new Intent(PreSetupAct.this, UserNameValidateAct.class);
                    intent.putExtra("authUrl",data.getUrl());
                    startActivityForResult(intent,REQUEST_GET_AUTH_URL);
                }
                // The click is reported on every successful response, in both branches, but not on
                // error.
                LogCollectorReportRequest.init().setUserNameValidateClick();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }


    private void jumpCloseAct() {
        Intent intent = new Intent(this, UserCloseAct.class);
        startActivity(intent);
    }
}
