/*
 * Lists the units of a book-repeat set and opens a study or score screen for the tapped item. The
 * set list arrives as a serializable intent extra, and the first entry's unit name becomes the
 * title. Taps are passed to the inherited checkResStatusByType, while the jumpAct override does
 * the navigation. The isClick, isToJumping and isShowDownload flags from the base class gate taps
 * and are reset on every resume. Score sync events update matching items and redraw the list.
 */
package com.zaltator.secondary.ui.learn.bookrepeat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookRepeatSelectUnitAdapter;
import com.zaltator.secondary.listener.OnBtnClickListener;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseDownloadAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

public class BookRepeatSelectUnitAct extends BaseDownloadAct {
    private List<SetMockBean> mMockData;
    /**
     * It starts empty so that onCreate finishes the activity when initIntent finds no usable item.
     */
    private String mTitle = "";
    private BookRepeatSelectUnitAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookrepeat_selectunit);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // An empty title comes from a missing or empty list, or from a first item with an empty
        // unit name. It finishes the activity before any view setup.
        if (TextUtils.isEmpty(mTitle)) {
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // This cast is unchecked; a missing extra yields null, which the size check below
            // handles.
            mMockData = (List<SetMockBean>) intent.getSerializableExtra("key_set_mock_bean_list");
        } else {
            mMockData = null;
        }
        if (mMockData != null && mMockData.size() > 0) {
            mTitle = mMockData.get(0).getUnit_name();
        } else {
            mTitle = "";
        }
    }

    public void initView() {
        initTopBarView("", mTitle, "");
        ListView mListView = (ListView) findViewById(R.id.lv_content);
        int padding = DisplayUtils.dp2Px(14f);
        int margin = DisplayUtils.dp2Px(14f);
        int dividerHeight = DisplayUtils.dp2Px(8f);
        // The cast requires the list to sit in a LinearLayout; margins are edited on the live
        // params object without calling setLayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        mListView.setPadding(0, padding, 0, padding);
        mListView.setDividerHeight(dividerHeight);
        mAdapter = new BookRepeatSelectUnitAdapter(this, mMockData);
        mAdapter.setOnBtnClickListener(onBtnClickListener);
        mListView.setAdapter(mAdapter);

    }

    public void initData() {
    }

    private OnBtnClickListener onBtnClickListener = new OnBtnClickListener() {
        @Override
        public void onItemViewClick(int position, int type) {
            // A tap is ignored while another is processed, a jump is under way or a download is
            // shown. isClick stays false during the status check, so taps in that window are
            // dropped.
            if (isClick && !isToJumping && !isShowDownload) {
                isClick = false;
                checkResStatusByType(position, type, mMockData);
                isClick = true;
            }
        }
    };

    @Override
    public void jumpAct(SetMockBean setMockBean, int type) {
        // Navigation is skipped when the item is null or this activity is not in the foreground.
        if (setMockBean == null || !UIUtils.isActForeground(this)) {
            return;
        }
        // isToJumping stays true until onResume clears it, blocking taps while the next screen
        // opens.
        isToJumping = true;
        int follow_type = setMockBean.getFollow_type();
        // Only follow types 1 and 2 navigate; any other value still leaves isToJumping set until
        // the next resume.
        if (follow_type == 1 || follow_type == 2) {
            if (type == 0) {//进入学习页面
                Intent studyIntent = new Intent(this, BookRepeatStudyAct.class);
                studyIntent.putExtra("key_set_mock_bean", setMockBean);
                studyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Study opens with request code 0, while the score view uses plain startActivity.
                startActivityForResult(studyIntent, 0);
            } else {//查看成绩  成绩和排行详情页面
                Intent scoreIntent = new Intent(this, BookRepeatScoreDetailAct.class);
                scoreIntent.putExtra("key_set_mock_bean", setMockBean);
                scoreIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(scoreIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three gate flags reset when the user returns, which re-enables taps.
        isClick = true;
        isToJumping = false;
        isShowDownload = false;
    }

    /**
     * 校分下来的数据
     */
    public void onEventMainThread(SyncScoreFinishedEvent event) {
        // Events that carry a non-empty homework id are ignored, so only non-homework score syncs
        // reach this list.
        if (event == null || event.getAudioSyncMobileRes() == null || !StringUtils.strEmpty(event.getHomeworkId())) {
            return;
        }
        // The list redraws only when updatePointScore reports it changed an item for the event's
        // paper id.
        if (mAdapter != null && EtsUtils.updatePointScore(mMockData, event.getPaperId(), event.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
