/*
 * Asks the user to accept the privacy policy and hands the answer back as this activity's result
 * code. The two links open the agreement and policy text screens on top, and this screen stays
 * below them until the user decides.
 */
package com.zaltator.secondary.ui.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseSimpleAct;

/**
 * The tip of a new privacy policy, over the splash. Agreeing returns RESULT_OK; disagreeing or
 * going back returns RESULT_CANCELED, and the splash then closes the app.
 */
public class UserPrivacyTipAct extends BaseSimpleAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_privacy_tip);
        findViewById(R.id.btn_agree).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                close(Activity.RESULT_OK);
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                close(Activity.RESULT_CANCELED);
            }
        });
        findViewById(R.id.tv_user_agreement).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(UserPrivacyTipAct.this, UserAgreementAct.class));
            }
        });
        findViewById(R.id.tv_user_privacy).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(UserPrivacyTipAct.this, UserPrivacyTextAct.class));
            }
        });
    }

    /**
     * Back counts as disagreeing, so the screen cannot be left without a result.
     */
    @Override
    public void onBackPressed() {
        close(Activity.RESULT_CANCELED);
    }

    /**
     * setResult runs before finish, so the caller receives the code. overridePendingTransition
     * after finish swaps the exit animation for a slide out to the bottom while the screen below
     * does not animate.
     */
    private void close(int resultCode) {
        setResult(resultCode);
        finish();
        overridePendingTransition(R.anim.null_anim, R.anim.push_bottom_out);
    }
}
