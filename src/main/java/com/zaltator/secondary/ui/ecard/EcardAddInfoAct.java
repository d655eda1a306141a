/*
 * Collects an E card account and password, checks both are filled in, and asks the server for the
 * card's details with a ResourceAddInfoRequest. The password is sent as a 16-character slice of an
 * MD5 hash. On success, the response goes to EcardAddConfirmAct with the account and hashed
 * password attached, along with the "k_from" value this screen received. Any non-zero result from
 * that screen is handed back to this screen's caller before it closes. A layout listener hides the
 * hint text and image while the soft keyboard covers much of the window.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.ResourceAddInfoRequest;
import com.zaltator.secondary.request.resource.ResourceAddInfoRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EncryptionUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.utils.VersionUtils;

public class EcardAddInfoAct extends BaseActivity {
    private EditText mEtAccount;
    private EditText mEtPassword;
    private ImageView mLlCardImg;
    private TextView mLlCardInfo;

    /**
     * The "k_from" extra, 0 when absent, passed on unchanged to EcardAddConfirmAct.
     */
    private int mKeyFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_add_info);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        if (getIntent() != null) {
            mKeyFrom = getIntent().getIntExtra("k_from", 0);
        }
        initView();
    }

    private void initView() {
        initTopBarView("", "添加E卡", "");
        mEtAccount = (EditText) findViewById(R.id.et_user_account);
        mEtPassword = (EditText) findViewById(R.id.et_user_password);
        Button mBtnAddCard = (Button) findViewById(R.id.btn_add_E_card);
        mBtnAddCard.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                addCard();
            }
        });
        //键盘弹出时隐藏提示文字和图片，键盘收起时再显示。
        LinearLayout mRlRootView = (LinearLayout) findViewById(R.id.rl_root_view);
        mLlCardInfo = (TextView) findViewById(R.id.ll_e_card_info);
        mLlCardImg = (ImageView) findViewById(R.id.ll_e_card_img);
        // Runs on every layout pass of the root view, so the hints are hidden or shown again each
        // time the keyboard opens or closes.
        mRlRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of the window area that is still visible.
                EcardAddInfoAct.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = EcardAddInfoAct.this.getCurrentContext().getWindow().getDecorView().getRootView().getHeight();
                // Treats the keyboard as open when more than a third of the root height lies below
                // the visible frame. With a root of 1920 and a visible bottom of 1100, the
                // difference of 820 exceeds 640 and the hints are hidden.
                int heightDifference = screenHeight - r.bottom;
                if (heightDifference > screenHeight / 3) {
                    mLlCardInfo.setVisibility(View.GONE);
                    mLlCardImg.setVisibility(View.GONE);
                } else {
                    mLlCardInfo.setVisibility(View.VISIBLE);
                    mLlCardImg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addCard() {
        // Input is trimmed, so a field holding only spaces counts as empty and no request is sent.
        String cardAccount = mEtAccount.getText().toString().trim();
        if (StringUtils.strEmpty(cardAccount)) {
            UIUtils.showShortToast("E卡账号不能为空");
            return;
        }

        String cardPassword = mEtPassword.getText().toString().trim();
        if (StringUtils.strEmpty(cardPassword)) {
            UIUtils.showShortToast("E卡密码不能为空");
            return;
        }

        addCardInfo(cardAccount, cardPassword);
    }

    private void addCardInfo(final String cardAccount, String cardPassword) {
        showLoadProgress();
        FileLogUtils.i(LOG_TAG, "addCardInfo");
        // Hashes the password followed by the account, lowercases the hex and keeps characters 8
        // through 23. The confirm screen receives only this value, not the typed password.
        final String md5mid16 = EncryptionUtils.md5(cardPassword + cardAccount).toLowerCase().substring(8, 24);
        ResourceAddInfoRequest resourceAddInfoRequest = new ResourceAddInfoRequest(this);
        resourceAddInfoRequest.setAccount(cardAccount);
        resourceAddInfoRequest.setMdPassword(md5mid16);
        resourceAddInfoRequest.setUiDataListener(new UIDataListener<ResourceAddInfoRes>() {
            @Override
            public void onSuccess(ResourceAddInfoRes data) {
                hidenLoadProgress();
                Intent intent = new Intent(getCurrentContext(), EcardAddConfirmAct.class);
                // EcardAddConfirmAct reuses these two values in its bind request, so they must
                // travel with the response.
                data.setAccount(cardAccount);
                data.setPassword(md5mid16);
                intent.putExtra("key_resource_add_info_v2_res", data);
                intent.putExtra("k_from",mKeyFrom);
                // Request code 0 is never checked; onActivityResult acts only on the result code.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                // Error "40006" shows the message and closes with result 204, and "40025" opens
                // the dialog about the other app. Any other code only shows the message.
                if (TextUtils.equals("40006", errorCode)) {
                    UIUtils.showShortToast("" + errorMessage);
                    setResult(204);
                    finish();
                } else if (TextUtils.equals("40025", errorCode)) {
                    openEtsPrimaryDialog();
                } else {
                    UIUtils.showShortToast("" + errorMessage);
                }
            }
        });
        resourceAddInfoRequest.sendPostRequest();
    }

    /**
     * Returns the activity itself, so the anonymous listeners can reach it.
     */
    public EcardAddInfoAct getCurrentContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogUtils.i(LOG_TAG, "onActivityResult  requestCode==" + requestCode + "  resultCode==" + resultCode);
        // A result of 0, as when the confirm screen closes without setting one, keeps this screen
        // open. Any other result, such as 203 after a bind, is handed up and this screen closes.
        if (resultCode != 0) {
            setResult(resultCode);
            finish();
        }
    }

    private void openEtsPrimaryDialog() {
        //判断是否已安装E听说小学
        final boolean isEtsSecondary = VersionUtils.checkEtsPrimaryExist();
        String strConfirm;
        if (isEtsSecondary) {
            strConfirm = "前往E听说小学";
        } else {
            strConfirm = "下载E听说小学";
        }
        DialogUtils.showOkCancelDlg(this, getString(R.string.str_tip), "你输入的是E听说小学E卡哦，请使用E听说小学激活", strConfirm, "取消",
                new OnViolentClickListener(){

                    @Override
                    public void onClick(View v, String tag) {
                        if (isEtsSecondary) {
                            VersionUtils.goToEtsPrimary(EcardAddInfoAct.this);
                        } else {
                            VersionUtils.downLoadEtsSecondary(EcardAddInfoAct.this);
                        }
                    }
                });
    }
}
