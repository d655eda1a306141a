/*
 * Shows a phonics lesson from an unzipped pack in a pager. The pages' buttons call back into one
 * listener to play the lesson audio, record the user's own attempt and play that attempt back. The
 * isRecord flag is shared by those callbacks and by stopAll. Page changes, the exam button and
 * onStop all call stopAll to silence playback and end a recording. The exam button opens the test
 * screen for the same mock bean without closing this one.
 */
package com.zaltator.secondary.ui.learn.phonogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.PhonogramStudyAdapter;
import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.RecorderHelper;
import com.zaltator.secondary.request.report.PointTimeInfo;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsConstant;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.RecordUtils;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.ViewPagerWithPoint;

import java.io.File;

/**
 * 自然拼读学习：四页讲解，第三页听音和录音跟读，之后进入闯关
 */
public class PhonogramStudyAct extends BaseActivity {

    private SetMockBean mSetMockBean;
    /**
     * Built by plain string concatenation of the cache unzip folder and the bean's file name, with
     * no separator added between them.
     */
    private String mBaseDir = "";
    private ViewPagerWithPoint mViewPagerWithPoint;
    private PhonogramStudyAdapter mAdapter;
    private boolean isRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phonogram_study);
        mSetMockBean = (SetMockBean) getIntent().getSerializableExtra("key_set_mock_bean");
        // Without a mock bean there is no pack to show, so the screen closes.
        if (mSetMockBean == null) {
            finish();
            return;
        }
        mBaseDir = FileConstantUtils.getCacheUnZipDir() + mSetMockBean.getFileName();
        FileLogUtils.i(LOG_TAG, "mBaseDir = " + mBaseDir);
        initTopBarView("", mSetMockBean.getName(), "");
        mViewPagerWithPoint = (ViewPagerWithPoint) findViewById(R.id.vpwp_phonogram_study);
        mAdapter = new PhonogramStudyAdapter();
        // The base folder is given to the adapter before the adapter is set on the pager.
        mAdapter.setBaseDir(mBaseDir);
        mAdapter.setOnBtnClickListener(onBtnClickListener);
        mViewPagerWithPoint.setAdapter(mAdapter);
        findViewById(R.id.btn_phonogram_study_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops sound and recording first; this screen is not finished, so back from the
                // test returns here.
                stopAll();
                Intent intent = new Intent(PhonogramStudyAct.this, PhonogramExamAct.class);
                intent.putExtra("key_set_mock_bean", mSetMockBean);
                intent.putExtra(EtsConstant.KEY_JUMP_PHONOEXAM_TYPE, EtsConstant.KEY_JUMPPHONOEXAM_FORM_STUDY);
                startActivity(intent);
            }
        });
    }

    /**
     * 讲解页的音频，和讲解页同名
     */
    private File getPhonogramAudio() {
        // Example: a base folder pack1 gives pack1/intro/intro_3.mp3.
        return new File(mBaseDir, "intro" + File.separator + "intro_3.mp3");
    }

    private File getLocalRecord() {
        // Recording and playback share this one path per mock id: id 12 gives
        // record/phonogram_12.wav under the user folder.
        return new File(SystemConstant.APP_BASE_USER_DIR, "/record/phonogram_" + mSetMockBean.getId() + ".wav");
    }

    private PhonogramStudyAdapter.OnBtnClickListener onBtnClickListener = new PhonogramStudyAdapter.OnBtnClickListener() {
        @Override
        public void onPackError() {
            UIUtils.showShortToast(getString(R.string.phonogram_pack_error));
        }

        @Override
        public void onPageFinished(int position) {
            FileLogUtils.i(LOG_TAG, "onPageFinished " + position);
        }

        @Override
        public void onPageSelected(int position) {
            stopAll();
            // Position 2 is the third page; the flag is saved before the toast, so the tip shows
            // only once.
            if (position == 2 && !EtsUtils.getIsShowPhonogramStudyRecordTip()) {
                EtsUtils.setIsShowPhonogramStudyRecordTip(true);
                UIUtils.showShortToast(StringConstant.STR_PHONOGRAM_RECORD_TIP);
            }
        }

        @Override
        public void onPlayLocalRecord() {
            // Playback of the user's own recording is refused while recording; a missing file
            // shows a tip instead.
            if (isRecord) {
                return;
            }
            if (getLocalRecord().exists()) {
                AudioPlayHelper.getInstance().play(getLocalRecord());
            } else {
                UIUtils.showShortToast(StringConstant.STR_PHONOGRAM_RECORD_LOACL_TIP);
            }
        }

        @Override
        public void onPlayPhonogram() {
            // Ignored while recording or when the lesson audio is absent.
            if (!isRecord && getPhonogramAudio().exists()) {
                AudioPlayHelper.getInstance().play(getPhonogramAudio());
            }
        }

        @Override
        public void onRecord() {
            // The same button stops a running recording; the flag is cleared here at once instead
            // of waiting for the callbacks.
            if (isRecord) {
                RecorderHelper.getInstance().stopRecord();
                isRecord = false;
                return;
            }
            // Playback is stopped so it does not overlap the recording.
            AudioPlayHelper.getInstance().stop();
            File wavFile = getLocalRecord();
            if (!wavFile.getParentFile().exists()) {
                wavFile.getParentFile().mkdirs();
            }
            // Set before starting, and cleared by any ending callback, including errors, a denied
            // permission and empty recordings.
            isRecord = true;
            RecorderHelper.getInstance().startRecord(wavFile, new RecordUtils.RecordListener() {
                @Override
                public void recording(long millisecond, int mVolume) {
                }

                @Override
                public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {
                    isRecord = false;
                }

                @Override
                public void stopRecord(File destFile) {
                    isRecord = false;
                }

                @Override
                public void startRecord(File destFile) {
                }

                @Override
                public void recordError() {
                    isRecord = false;
                }

                @Override
                public void recordPermissionForbidden() {
                    isRecord = false;
                }

                @Override
                public void recordEmpty() {
                    isRecord = false;
                }

                @Override
                public void streamData(byte[] data, int len) {
                }
            });
        }
    };

    private void stopAll() {
        AudioPlayHelper.getInstance().stop();
        // With nothing recording, this only stops playback.
        if (isRecord) {
            RecorderHelper.getInstance().stopRecord();
            isRecord = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends both sound and recording.
        stopAll();
    }
}
