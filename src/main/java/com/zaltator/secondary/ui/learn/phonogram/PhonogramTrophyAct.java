/*
 * Loads the local phonogram paper that matches the homework or mock bean in the intent. It shows
 * the paper's score, the number of unfinished items and one row per item, and closes at once when
 * no local paper is found. showTrophy builds the whole display from mPaperBean. It runs once from
 * local data and again after a successful answer sync. The homework bean selects the homework sync
 * call; its absence selects the mock sync call. A row tap and the exam button both hand the same
 * two beans to PhonogramExamAct with a start index, then close this screen.
 */
package com.zaltator.secondary.ui.learn.phonogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.PhonogramTrophyResultAdapter;
import com.zaltator.secondary.listener.OnSyncAnswerListener;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PhonogramExamBean;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.PaperUtils;
import com.zaltator.secondary.utils.PointUtils;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.StringUtils;

/**
 * 自然拼读奖杯：总分、未完成题数和各题得分，点击一题回到闯关
 */
public class PhonogramTrophyAct extends BaseActivity {

    private SetMockBean mSetMockBean;
    private HomeworkListItemRes mHomeworkListItemRes;
    private PaperBean mPaperBean;
    private PhonogramTrophyResultAdapter mAdapter;
    private TextView mTvScore;
    private TextView mTvUnfinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phonogram_trophy);
        Intent intent = getIntent();
        mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
        mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
        // The homework bean wins over the mock bean; with neither, the course type is empty and
        // the paper lookup gets two nulls.
        String courseType = mHomeworkListItemRes != null ? mHomeworkListItemRes.getmCourseType()
                : mSetMockBean != null ? mSetMockBean.getmCourseType() : "";
        mPaperBean = PaperUtils.getInstance().getLocalPaperBean(mSetMockBean, mHomeworkListItemRes, courseType);
        FileLogUtils.i(LOG_TAG, "jumpType = " + intent.getIntExtra(EtsConstant.KEY_JUMPTYOPHY_TYPE, 0));
        // Closing here keeps the rest of onCreate, which reads mPaperBean without null checks,
        // from running.
        if (mPaperBean == null) {
            finish();
            return;
        }
        initTopBarView("", getString(R.string.phonogram_trophy_title), "");
        mTvScore = (TextView) findViewById(R.id.tv_phonogram_trophy_score);
        mTvUnfinished = (TextView) findViewById(R.id.tv_phonogram_trophy_unfinished);
        ListView listView = (ListView) findViewById(R.id.lv_phonogram_trophy);
        // The adapter starts with no data; showTrophy fills it.
        mAdapter = new PhonogramTrophyResultAdapter(null);
        mAdapter.setmOnMyDetailItemClickListener(new PhonogramTrophyResultAdapter.OnMyDetailItemClickListener() {
            @Override
            public void onDetailItemClick(int index, int sectionIndex, int sectionItemIndex) {
                // Turns the tapped row's section and item position into the flat start index that
                // the exam screen reads.
                openExam(EtsUtils.getStartIndex(mPaperBean, sectionIndex, sectionItemIndex));
            }
        });
        listView.setAdapter(mAdapter);
        findViewById(R.id.btn_phonogram_trophy_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the start index instead of an index computed from a row.
                openExam(-1);
            }
        });
        // Fills the screen from local results first, so something shows while the sync is under
        // way.
        showTrophy();
        String workId = mHomeworkListItemRes != null ? mHomeworkListItemRes.getId() : "";
        // Without a homework, workId stays empty and the ids come from the mock bean, whose
        // numeric res id is turned into a string.
        String resId = mHomeworkListItemRes != null ? mHomeworkListItemRes.getResource_id() : mSetMockBean.getResId() + "";
        String area = mHomeworkListItemRes != null ? mHomeworkListItemRes.getEngine_area() : mSetMockBean.getEngineArea();
        PointUtils pointUtils = new PointUtils(mPaperBean, this, workId, courseType, resId, area);
        OnSyncAnswerListener listener = new OnSyncAnswerListener() {
            @Override
            public void onResult(boolean isOk) {
                // A failed sync leaves the locally built display as it is.
                if (isOk) {
                    showTrophy();
                }
            }
        };
        // A homework syncs through its work id; a mock set syncs through the other PointUtils
        // call, which takes no work id.
        if (mHomeworkListItemRes != null) {
            pointUtils.syncServerWorkAnswer(this, workId, listener, false, courseType);
        } else {
            pointUtils.syncServcerAnswer(listener, this, courseType);
        }
    }

    private void showTrophy() {
        // Posted to the UI thread so the sync callback can call it whatever thread it runs on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PhonogramExamBean examBean = EtsUtils.getPhonogramExamBean(mPaperBean);
                mTvScore.setText(getString(R.string.phonogram_trophy_score,
                        StringUtils.parseFloatD1(examBean.getCurrScore()) + "",
                        StringUtils.parseFloatD1(examBean.getMaxScore()) + ""));
                mTvUnfinished.setText(String.format(StringConstant.STR_PHONOGRAM_TROPHY_UNFINSHED_TIP, examBean.getUnFinishedCount()));
                // The unfinished line is hidden when the count is zero; its text is still set
                // first.
                mTvUnfinished.setVisibility(examBean.getUnFinishedCount() > 0 ? View.VISIBLE : View.GONE);
                // Rebuilding the rows from the paper picks up whatever the sync has written into
                // it.
                mAdapter.setData(EtsUtils.makePageBean(mPaperBean));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void openExam(int startIndex) {
        Intent intent = new Intent(this, PhonogramExamAct.class);
        intent.putExtra("key_set_mock_bean", mSetMockBean);
        intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
        intent.putExtra(EtsConstant.KEY_JUMP_PHONOEXAM_TYPE, EtsConstant.KEY_JUMPPHONOEXAM_FORM_TYOPHY);
        intent.putExtra("key_start_index", startIndex);
        startActivity(intent);
        // Finishing here means this screen is not left beneath the exam.
        finish();
    }
}
