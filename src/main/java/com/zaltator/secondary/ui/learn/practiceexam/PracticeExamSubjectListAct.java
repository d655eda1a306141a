/*
 * Reads the mock bean from the intent and loads its local paper. It closes with a toast when the
 * bean is missing or the paper is empty. initPartList adds one row per section, labelled with its
 * caption and the summed maximum score of its items. Each row, and the start-all button, calls
 * startExam. startExam clears this paper's history-opened flag and opens PracticeExamAct at the
 * chosen section and item 0. The top bar's right button opens the history with the paper and the
 * bean.
 */
package com.zaltator.secondary.ui.learn.practiceexam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * The parts of a downloaded mock exam, opened from the exam course page: each part, or the whole
 * paper, starts a PracticeExamAct; the history shows the past attempts.
 */
public class PracticeExamSubjectListAct extends BaseActivity {

    private SetMockBean mSetMockBean;
    private PaperBean mPaperBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_practice_exam_subject_list);
        mSetMockBean = (SetMockBean) getIntent().getSerializableExtra("key_set_mock_bean");
        initTopBarView("", mSetMockBean == null ? "" : mSetMockBean.getExamTilte(), getString(R.string.str_exam_history));
        // The listener reads mPaperBean when it is clicked, by which time onCreate has loaded it.
        mTvTopBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PracticeExamSubjectListAct.this, PracticeExamHistoryScoreAct.class);
                intent.putExtra("key_paper_bean", mPaperBean);
                intent.putExtra("key_set_mock_bean", mSetMockBean);
                startActivity(intent);
            }
        });
        if (mSetMockBean != null) {
            mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, null, mSetMockBean.getmCourseType());
        }
        // The empty check is made for this mock bean with no homework.
        if (mSetMockBean == null || PaperUtils.getInstance().isEmptyPaperBean(mPaperBean, mSetMockBean, null)) {
            UIUtils.showShortToast(getString(R.string.str_exam_pack_error));
            finish();
            return;
        }
        initPartList();
    }

    private void initPartList() {
        LinearLayout layoutParts = (LinearLayout) findViewById(R.id.layout_exam_parts);
        List<SectionBean> sectionBeanList = mPaperBean.getmSectionBeanList();
        for (int i = 0; i < sectionBeanList.size(); i++) {
            SectionBean sectionBean = sectionBeanList.get(i);
            float score = 0;
            // A part's score is the sum of its items' maximum scores. Items of 1.5 and 2 give 3.5,
            // shown through removeLastZero with 2.
            for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                score = score + sectionItemBean.getmMaxScore();
            }
            TextView tvPart = (TextView) UIUtils.getViewByLayoutId(R.layout.item_exam_subject_part);
            tvPart.setText(getString(R.string.str_exam_part_score, sectionBean.getmCaption(),
                    StringUtils.removeLastZero(score + "", 2)));
            // A final copy of i, so each row's listener keeps its own section.
            final int sectionIndex = i;
            tvPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExam(sectionIndex);
                }
            });
            layoutParts.addView(tvPart);
        }
        findViewById(R.id.tv_exam_start_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes section 0, the same intent that a tap on the first part row sends.
                startExam(0);
            }
        });
    }

    private void startExam(int sectionIndex) {
        // Cleared for this paper id before every start.
        EtsUtils.removeIsOpenExamHistoryScoreAct(mPaperBean.getmId());
        Intent intent = new Intent(this, PracticeExamAct.class);
        intent.putExtra("exam_section_index", sectionIndex);
        intent.putExtra("exam_on_start_item_index", 0);
        intent.putExtra("key_paper_bean", mPaperBean);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        startActivity(intent);
    }
}
