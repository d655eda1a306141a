package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;

/**
 * Shown when the answer time of a timed read-write practice runs out. Answering can't go on: the
 * only way out returns 218, which closes the commit and exam screens that opened it.
 */
public class ReadWriteTimeOutAct extends BaseActivity {

    private HomeworkListItemRes mHomeworkListItemRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_readwrite_time_out);
        Intent intent = getIntent();
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        FileLogUtils.i(LOG_TAG, "onCreate homework = " + (mHomeworkListItemRes == null ? "" : mHomeworkListItemRes.getId()));
        TextView tvTitle = (TextView) findViewById(R.id.tv_time_out_title);
        if (mHomeworkListItemRes != null) {
            tvTitle.setText(mHomeworkListItemRes.getName());
        }
        findViewById(R.id.tv_time_out_ok).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String message) {
                back();
            }
        });
    }

    @Override
    public void back() {
        setResult(218);
        finish();
    }
}
