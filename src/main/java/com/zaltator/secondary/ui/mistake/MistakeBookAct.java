/*
 * Shows the mistake-book summary: how many mistakes are still to be corrected, how many of them
 * are audio items, and an entry to the corrected list that appears only when something has been
 * corrected. onCreate binds the views and then requests the summary. The same display step runs on
 * the request's reply and on a MistakeUpdateEvent. Both also cache the to-correct and corrected
 * audio counts in fields. The two click handlers then pass those counts on as the
 * "mistake_audio_num" extra to MistakeListAct and MistakeCorrectAct.
 */
package com.zaltator.secondary.ui.mistake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.MistakeUpdateEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeSummaryRequest;
import com.zaltator.secondary.request.mistake.MistakeSummaryRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 描述:错题本
 *
 */
public class MistakeBookAct extends BaseActivity {

    private FrameLayout mLayoutBookBg;
    private FrameLayout mLayoutAudioBg;
    private TextView mTvTotalNum;//待纠正错题总数
    private TextView mTvAudioNum;//待纠正的默听题目数
    private TextView mTvCorrectNum;//已纠正
    private ImageView mIvTopbarBack;
    /**
     * Audio count still to correct, set from the latest summary and sent to the list screen; stays
     * 0 until a summary arrives.
     */
    private int mToCorrectAudioNum;
    /**
     * Corrected audio count, set from the latest summary and sent to the corrected-list screen.
     */
    private int mCorrectAudioNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mistake_book);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }


    private void initView() {
        mLayoutBookBg = (FrameLayout) findViewById(R.id.layout_mistake_book_bg);
        mLayoutAudioBg = (FrameLayout) findViewById(R.id.layout_mistake_audio);
        mTvTotalNum = (TextView) findViewById(R.id.tv_mistake_total_num);
        mTvAudioNum = (TextView) findViewById(R.id.tv_mistake_audio_num);
        mTvCorrectNum = (TextView) findViewById(R.id.tv_correct_num);
        mIvTopbarBack = (ImageView) findViewById(R.id.iv_topbar_back);
        mLayoutAudioBg.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpMistakeList();
            }
        });

        mIvTopbarBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });

        mTvCorrectNum.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpMistakeCorrect();
            }
        });


        // The cast assumes the banner's parent is a LinearLayout; any other parent type throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutBookBg.getLayoutParams();
        params.width = DisplayUtils.getDisplayWidth();
        // Keeps the banner at a 375:183 width-to-height ratio. The multiply comes before the
        // integer divide so little precision is lost: a 1080 px screen at density 3 gives 1080 *
        // 549 / 1125 = 527 px.
        params.height = DisplayUtils.getDisplayWidth() * (DisplayUtils.dp2Px(183.0F)) / (DisplayUtils.dp2Px(375.0F));
    }


    private void initData() {
        updateMistakeNum();
        // Clears the stored guide flag once it reads true; a false flag is left alone.
        if (EtsUtils.getHaveShowMistakeGuide()) {
            EtsUtils.setShowMistakeGuide(false);
        }
    }

    private void updateMistakeNum() {
        MistakeSummaryRequest request = new MistakeSummaryRequest(this);
        request.setUiDataListener(new UIDataListener<MistakeSummaryRes>() {

            @Override
            public void onSuccess(final MistakeSummaryRes data) {
                // View updates are posted through UIUtils.runUiThread so they run on the UI thread
                // whatever thread delivers the response.
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The audio counts are kept in fields because the click handlers read them
                        // later when building intents.
                        mToCorrectAudioNum = data.getToCorrectCount().getAudio();
                        mCorrectAudioNum = data.getCorrectedCount().getAudio();
                        mTvTotalNum.setText(data.getToCorrectNum() + "");
                        mTvAudioNum.setText(mToCorrectAudioNum + "");
                        // A corrected count of 0 hides the corrected entry. Otherwise it shows the
                        // label with the count in brackets, e.g. 3 gives "<label>(3)".
                        if (data.getCorrectNum() == 0) {
                            mTvCorrectNum.setVisibility(View.GONE);
                        } else {
                            mTvCorrectNum.setVisibility(View.VISIBLE);
                            String correctStr = getString(R.string.str_have_corrected) + "(" + data.getCorrectNum() + ")";
                            mTvCorrectNum.setText(correctStr);
                        }
                    }
                });
            }

            // A failed request changes nothing, so the views keep their last values.
            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }

    /**
     * 跳转到错题列表界面
     */
    private void jumpMistakeList() {
        Intent intent = new Intent(MistakeBookAct.this, MistakeListAct.class);
        // "105" is the type for which MistakeListAct reads the count and builds its title; other
        // values leave that screen's count at 0.
        intent.putExtra("mistake_type", "105");
        intent.putExtra("mistake_audio_num", mToCorrectAudioNum);
        startActivity(intent);
    }

    /**
     * 跳转纠错本列表
     */
    private void jumpMistakeCorrect() {
        Intent intent = new Intent(this, MistakeCorrectAct.class);
        intent.putExtra("mistake_audio_num", mCorrectAudioNum);
        startActivity(intent);
    }


    /**
     * Repeats the summary display from updateMistakeNum, but updates the views directly instead of
     * posting them. An event carrying no summary is ignored.
     */
    public void onEventMainThread(MistakeUpdateEvent event) {
        MistakeSummaryRes data = event.getMistakeSummaryRes();
        if (data != null) {
            mToCorrectAudioNum = data.getToCorrectCount().getAudio();
            mCorrectAudioNum = data.getCorrectedCount().getAudio();
            mTvTotalNum.setText(data.getToCorrectNum() + "");
            mTvAudioNum.setText(mToCorrectAudioNum + "");

            if (data.getCorrectNum() == 0) {
                mTvCorrectNum.setVisibility(View.GONE);
            } else {
                mTvCorrectNum.setVisibility(View.VISIBLE);
                String correctStr = getString(R.string.str_have_corrected) + "(" + data.getCorrectNum() + ")";
                mTvCorrectNum.setText(correctStr);
            }
        }
    }


}
