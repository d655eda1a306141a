/*
 * Shows corrected mistakes as two swipeable pages, audio at index 0 and read/write at index 1,
 * with a tab label above each. The audio tab shows the count passed in the "mistake_audio_num"
 * extra, while the read/write tab always shows 0. initIntent must run before initData because the
 * audio label is built from that extra. Taps on the labels move the ViewPager, and page changes
 * recolour the labels so the selected one uses color_a1.
 */
package com.zaltator.secondary.ui.mistake;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.MistakeCorrectAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.SystemBarUtils;

/**
 * 描述:已纠错的错题列表
 *
 */
public class MistakeCorrectAct extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mTvAudio;
    private TextView mTvReadWrite;
    private int mAudioNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mistake_correct);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        // Defaults to 0 when the caller sends no count.
        mAudioNum = getIntent().getIntExtra("mistake_audio_num", 0);
    }


    private void initView() {
        initTopBarView("", getString(R.string.str_correct_mistake), "");
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvAudio = (TextView) findViewById(R.id.tv_audio);
        mTvReadWrite = (TextView) findViewById(R.id.tv_readwrite);

        mTvAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mViewPager.setCurrentItem(0);
            }
        });

        mTvReadWrite.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mViewPager.setCurrentItem(1);
            }
        });
    }


    private void initData() {
        String strAudio = getString(R.string.str_mistake_audio) + "(" + mAudioNum + ")";
        // The read/write count is fixed at 0 here rather than taken from the intent.
        String strReadWrite = getString(R.string.str_mistake_readwrite) + "(0)";
        mTvAudio.setText(strAudio);
        mTvReadWrite.setText(strReadWrite);
        // The pager starts on page 0, so the audio label is highlighted before any page event
        // fires.
        mTvAudio.setTextColor(ContextCompat.getColor(this, R.color.color_a1));

        MistakeCorrectAdapter adapter = new MistakeCorrectAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 highlights the read/write label, so the mapping holds
                // only while the adapter has two pages.
                if (position == 0) {
                    mTvAudio.setTextColor(ContextCompat.getColor(MistakeCorrectAct.this, R.color.color_a1));
                    mTvReadWrite.setTextColor(ContextCompat.getColor(MistakeCorrectAct.this, R.color.color_c1));
                } else {
                    mTvAudio.setTextColor(ContextCompat.getColor(MistakeCorrectAct.this, R.color.color_c1));
                    mTvReadWrite.setTextColor(ContextCompat.getColor(MistakeCorrectAct.this, R.color.color_a1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
