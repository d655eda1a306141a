/*
 * Shows the user agreement: the shared text layout gets the agreement title in the top bar and the
 * agreement string in its text view, with light status-bar icons.
 */
package com.zaltator.secondary.ui.loginregister;

import android.os.Bundle;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.SystemBarUtils;

/**
 * The text of the user agreement.
 */
public class UserAgreementAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_text);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // The empty left and right strings leave just the back button and the title.
        initTopBarView("", getString(R.string.str_user_agreement_title), "");
        ((TextView) findViewById(R.id.tv_user_text)).setText(R.string.str_user_agreement_text);
    }
}
