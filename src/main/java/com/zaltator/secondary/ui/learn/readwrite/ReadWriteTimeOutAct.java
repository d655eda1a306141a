/*
 * Reads the homework item and the read-write structure from the intent. Its one button hands the
 * answers in. The sync list is built from the structure with the current time, and an empty list
 * goes straight to submit. A successful submit copies the server's point, total and completion
 * onto the item and resets the locally kept structure and use time. It caches the point, opens
 * ReadWriteAnswerAct and closes through back. A failure in either request re-enables the button,
 * which otherwise stays disabled for the whole send.
 */
package com.zaltator.secondary.ui.learn.readwrite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.HomeworkSubmitRequest;
import com.zaltator.secondary.request.homework.HomeworkSubmitRes;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRequest;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.RwUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * Shown when the answer time of a timed read-write homework runs out. Answering can't go on: its
 * button hands in what was answered (the answers synced, then the homework submitted) and opens
 * the answers. It returns 218, which closes the commit and exam screens that opened it.
 */
public class ReadWriteTimeOutAct extends BaseActivity {

    private HomeworkListItemRes mHomeworkListItemRes;
    private HomeworkStructRes mHomeworkStructRes;
    private TextView mTvOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_readwrite_time_out);
        Intent intent = getIntent();
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        mHomeworkStructRes = (HomeworkStructRes) intent.getSerializableExtra("key_readwrite_struct_bean");
        FileLogUtils.i(LOG_TAG, "onCreate homework = " + (mHomeworkListItemRes == null ? "" : mHomeworkListItemRes.getId()));
        TextView tvTitle = (TextView) findViewById(R.id.tv_time_out_title);
        if (mHomeworkListItemRes != null) {
            tvTitle.setText(mHomeworkListItemRes.getName());
        }
        mTvOk = (TextView) findViewById(R.id.tv_time_out_ok);
        mTvOk.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String message) {
                commitRwAnswer();
            }
        });
    }

    /**
     * Syncs every answer of the structure, as the commit screen does, then submits.
     */
    public void commitRwAnswer() {
        // Without either bean nothing can be sent, so the screen closes at once with the same
        // result code.
        if (mHomeworkListItemRes == null || mHomeworkStructRes == null) {
            back();
            return;
        }
        // Stays disabled until an error re-enables it or success closes the screen, so repeated
        // taps cannot start a second send.
        mTvOk.setEnabled(false);
        // The locally stored use time for this homework and resource; the same value goes to both
        // the sync and the submit.
        final int useTime = EtsUtils.getRwWorkUseTime(mHomeworkListItemRes.getId(), mHomeworkListItemRes.getResource_id());
        List<ReadWriteSyncAnswerBean> detailList = RwUtils.getRwCommitDetailList(mHomeworkStructRes,
                DateUtils.getCurTimeStr(), true);
        // Nothing to sync, so the sync request is skipped.
        if (detailList.size() == 0) {
            submitRwAnswer(useTime);
            return;
        }
        ReadWriteSyncAnswerRequest request = new ReadWriteSyncAnswerRequest(this);
        request.setHomework_id(mHomeworkListItemRes.getId());
        request.setResourceId(mHomeworkListItemRes.getResource_id());
        request.setDetailList(detailList);
        request.setUse_time(useTime);
        request.setUiDataListener(new UIDataListener<ReadWriteSyncAnswerRes>() {
            @Override
            public void onSuccess(ReadWriteSyncAnswerRes data) {
                // Submit follows only a successful sync; a failed sync stops before it.
                submitRwAnswer(useTime);
            }

            @Override
            public void onError(String errorCode, String message) {
                onCommitError(errorCode);
            }
        });
        request.sendPostRequest();
    }

    public void submitRwAnswer(final int useTime) {
        final String homeworkId = mHomeworkListItemRes.getId();
        final String resId = mHomeworkListItemRes.getResource_id();
        HomeworkSubmitRequest request = new HomeworkSubmitRequest(this);
        request.setId(homeworkId);
        request.setResourceId(resId);
        request.setUse_time(useTime);
        request.setUiDataListener(new UIDataListener<HomeworkSubmitRes>() {
            @Override
            public void onSuccess(HomeworkSubmitRes res) {
                EtsUtils.setWorkTabFlushFlag(true);
                // The server's point fields are strings and are parsed before being stored on the
                // item.
                mHomeworkListItemRes.setPoint(StringUtils.parseFloat(res.getPoint()));
                mHomeworkListItemRes.setTotal_point(StringUtils.parseFloat(res.getTotal_point()));
                mHomeworkListItemRes.setComplete(StringUtils.parseInt5(res.getComplete()));
                mHomeworkListItemRes.setUse_time(useTime);
                // Once submitted, the locally kept structure and use time for this homework and
                // resource are reset.
                EtsUtils.setExamStructBean("", homeworkId, resId, "");
                EtsUtils.setRwWorkUseTime(homeworkId, resId, 0);
                // Caches the raw point string from the response under the homework id.
                EtsUtils.cacheWorkPoint2Local(homeworkId, res.getPoint());
                Intent intent = new Intent(ReadWriteTimeOutAct.this, ReadWriteAnswerAct.class);
                intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
                intent.putExtra("key_is_jump_form_exam", true);
                startActivity(intent);
                // Closes with the result code after the answer screen has been started.
                back();
            }

            @Override
            public void onError(String errorCode, String message) {
                onCommitError(errorCode);
            }
        });
        request.sendPostRequest();
    }

    private void onCommitError(String errorCode) {
        // Re-enabled so the student can try again.
        mTvOk.setEnabled(true);
        // An error code that marks the homework as not practisable gets the dialog; any other
        // error gets the network toast.
        if (EtsUtils.isWorkNotPractice(errorCode)) {
            DialogUtils.showWorkIsNotPracticeDialog(this);
        } else {
            UIUtils.showShortToast("请检查网络后重试");
        }
    }

    @Override
    public void back() {
        // The result code the opening screens read to close themselves.
        setResult(218);
        finish();
    }
}
