package com.zaltator.secondary.ui.common;

import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;

/**
 * First-use tips over a practice page. Closing it, by the button or the back key, returns
 * RESULT_OK so the caller goes on to select and play the page.
 */
public class DoingExerciseTipsAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doing_exercise_tips);
        findViewById(R.id.btn_doing_exercise_tips_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Both the button and the back key end here, so the caller always gets RESULT_OK and goes on
     * to the page; the exit slides down instead of using the default animation.
     */
    @Override
    public void back() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
