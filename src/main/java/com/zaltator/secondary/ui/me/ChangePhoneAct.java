/*
 * Lets a logged-in user replace the account phone number. The code button runs getAuthCode, which
 * checks the new number, starts a 60-second countdown driven by mMainHandler messages handled in
 * dispatcherMsg, and requests a verification code. submit checks the network, both numbers and a
 * 4-digit code before posting the change request. On success the stored phone is cleared and the
 * screen finishes with result 206; leaving through back instead returns RESULT_OK with the
 * new-number field's text.
 */
package com.zaltator.secondary.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.CodeSendRequest;
import com.zaltator.secondary.request.loginregister.UserChangePhoneRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

public class ChangePhoneAct extends BaseActivity {

    private TextView tv_old_phone_tip;
    private EditText et_old_phone;
    private EditText et_new_phone;
    private EditText et_auth_code;
    private Button btn_get_auth_code;
    private Button btn_submit;

    private static final int GET_AUTH_CODE_TIMER_WHAT = 0x01;

    private int mGetAuthCodeGapSecond = 60;
    /**
     * Seconds left in the running countdown; zero means no countdown is running and a new code may
     * be requested.
     */
    private int mCurrentGetAuthCodeTime = 0;

    private String old_phone="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chanage_phone);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("","更换手机号","");
        tv_old_phone_tip = (TextView) findViewById(R.id.tv_old_phone_tip);
        tv_old_phone_tip.setText(getOldPhoneTip());

        et_old_phone = (EditText) findViewById(R.id.et_old_phone);

        et_new_phone = (EditText) findViewById(R.id.et_new_phone);

        et_auth_code = (EditText) findViewById(R.id.et_auth_code);

        btn_get_auth_code = (Button) findViewById(R.id.btn_get_auth_code);
        btn_get_auth_code.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });

        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                submit();
            }
        });
    }

    /**
     * The checks run in this order and stop at the first failure with a toast: network, empty old
     * number, empty new number, old format, new format, then a code of exactly 4 digits. The
     * progress indicator stays up until the request reports success or error.
     */
    private void submit() {
        if (!NetworkUtils.isNetworkConnected()){
            UIUtils.showShortToast("网络异常，请检查网络");
            return;
        }

        String oldPhone=et_old_phone.getText().toString();
        if (StringUtils.strEmpty(oldPhone)){
            UIUtils.showShortToast("请输入原手机号码");
            return;
        }

        String newPhone=et_new_phone.getText().toString();
        if (StringUtils.strEmpty(newPhone)){
            UIUtils.showShortToast("请输入新手机号码");
            return;
        }

        if (!StringUtils.isPhone(oldPhone)){
            UIUtils.showShortToast("原手机号码格式不正确");
            return;
        }

        if (!StringUtils.isPhone(newPhone)){
            UIUtils.showShortToast("新手机号码格式不正确");
            return;
        }

        String authCode=et_auth_code.getText().toString();
        if (!StringUtils.isDigitsNum(authCode,4)){
            UIUtils.showShortToast("验证码为4位数字");
            return;
        }

        FileLogUtils.i(LOG_TAG,"submit oldPhone  = "+oldPhone+" , newPhone = "+newPhone);

        showLoadProgress();
        UserChangePhoneRequest req=new UserChangePhoneRequest(this);
        req.setOld_phone(oldPhone);
        req.setNew_phone(newPhone);
        req.setCode(authCode);
        req.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                FileLogUtils.i(LOG_TAG,"submit onSuccess  "+(data==null));
                hidenLoadProgress();
                UIUtils.showShortToast(data.getMsg());
                changePhoneSuccess();

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG,"submit onError errorCode = "+errorCode+" , errorMessage = "+errorMessage);
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        req.sendPostRequest();
    }

    /**
     * Clears the cached phone on the logged-in user info and returns result code 206, which lets
     * the caller tell a finished change from a plain back press that returns RESULT_OK.
     */
    private void changePhoneSuccess() {
        EtsApplication.userLoginInfo.setPhone("");
        setResult(206);
        finish();
    }

    /**
     * Masks the middle of the stored number. For an 11-character number, length/3 is 3 and
     * length/3*2+1 is 7, so characters 0–2 are kept, "****" replaces 3–6, and 7–10 are kept. It
     * returns an empty string when the stored number fails the phone check.
     */
    private String getOldPhoneTip(){
        String pre="原手机号：";
        old_phone = EtsApplication.userLoginInfo.getPhone();
        if (!StringUtils.isPhone(old_phone)){
            return "";
        }

        return pre+old_phone.substring(0,old_phone.length()/3)+"****"+old_phone.substring(old_phone.length()/3*2+1,old_phone.length());
    }

    /**
     * On a failed phone check this shows its own format toast and returns an empty string;
     * otherwise it returns the raw field text.
     */
    private String getNewPhone(){
        String phone=et_new_phone.getText().toString();
        if (!StringUtils.isPhone(phone)){
            UIUtils.showShortToast("手机号码格式不正确");
            return "";
        }
        return phone;
    }

    private void getAuthCode() {
        String phone=getNewPhone();
        FileLogUtils.i(LOG_TAG,"getAuthCode phone  "+phone);
        if (!StringUtils.isPhone(phone)){
            UIUtils.showShortToast("手机号码格式不正确");
            return;
        }

        // Starts the countdown and sends the code only when no countdown is running.
        if (mCurrentGetAuthCodeTime==0){
            mCurrentGetAuthCodeTime=mGetAuthCodeGapSecond;
            // The first message is handled at once so the button shows the wait text immediately,
            // and dispatcherMsg then requeues it every second.
            mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
            btn_get_auth_code.setTextColor(ContextCompat.getColor(this,R.color.check_code_text_color));
            btn_get_auth_code.setBackgroundResource(R.drawable.shape_gray_solid_round_cricle);
            sendCode(phone);
        }
    }

    /**
     * Posts a code request for the new number, marked by the two setters as being for a phone
     * change. The countdown is already running when this is sent, so a failed request still blocks
     * retries until the countdown ends.
     */
    public void sendCode(String phone) {
        CodeSendRequest req = new CodeSendRequest(this);
        req.setPhone(phone);
        req.setUseToChangePhone();
        req.setClassIdToChangePhone();
        req.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                FileLogUtils.i(LOG_TAG,"sendCode onSuccess  "+(data==null));
                UIUtils.showShortToast("验证码已获取");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG,"sendCode onError errorCode = "+errorCode+" , errorMessage = "+errorMessage);
                UIUtils.showShortToast(errorMessage+"");
            }
        });

        req.sendPostRequest();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void back() {
        // Returns the new-number field's text, whether valid or not, under the "phone" extra with
        // RESULT_OK; onBackPressed also goes through here.
        String phone=et_new_phone.getText().toString();
        Intent intent=new Intent();
        intent.putExtra("phone",phone);
        setResult(RESULT_OK,intent);
        super.back();
    }

    @Override
    protected void dispatcherMsg(Message message) {
        int what=message.what;
        switch (what){
            case GET_AUTH_CODE_TIMER_WHAT:
                // At zero the button text and green style are restored and no further tick is
                // queued. Otherwise the button shows the remaining seconds, the counter drops by
                // one and the next tick is queued 1000 ms later. Starting from 60, the text counts
                // from 60 down to 1, and the reset comes about 60 seconds after the first tick.
                if (mCurrentGetAuthCodeTime<1){
                    mCurrentGetAuthCodeTime = 0;
                    btn_get_auth_code.setText("获取验证码");
                    btn_get_auth_code.setTextColor(0xFF3AD56F);
                    btn_get_auth_code.setBackgroundResource(R.drawable.shape_green_stroke_round_30dp_cricle);
                }else{
                    btn_get_auth_code.setText("等待"+mCurrentGetAuthCodeTime+"秒");
                    mCurrentGetAuthCodeTime--;
                    mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT,1000);
                }
                break;
        }
    }
}
