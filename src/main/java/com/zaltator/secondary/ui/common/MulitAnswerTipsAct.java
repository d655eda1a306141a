package com.zaltator.secondary.ui.common;

import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;

/**
 * Tips on questions with several answers. It is shown once per user: opening it sets the flag
 * that its callers check.
 */
public class MulitAnswerTipsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mulit_answer_tips);
        // The flag is set as soon as the screen opens, so leaving it by any route still counts as
        // shown.
        EtsUtils.setShowMulitAnswer();
        findViewById(R.id.btn_mulit_answer_tips_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * No result is set here, so callers get RESULT_CANCELED.
     */
    @Override
    public void back() {
        finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
