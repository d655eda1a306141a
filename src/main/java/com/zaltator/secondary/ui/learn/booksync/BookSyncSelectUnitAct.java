/*
 * Shows a list of units passed in through the launching intent as serialized SetMockBean entries,
 * titles the screen with the first entry's unit name, and opens BookSyncAct for the chosen entry.
 * onCreate reads the intent, closes the screen when there is nothing to show, then builds the
 * list. Taps go through the inherited checkResStatusByType, which may call back jumpAct. Flags
 * inherited from BaseDownloadAct block repeated taps and are cleared again in onResume. Score
 * events refresh the rows in place.
 */
package com.zaltator.secondary.ui.learn.booksync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.BookSyncSelectUnitAdapter;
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

/**
 * 课本跟读选择页面
 */
public class BookSyncSelectUnitAct extends BaseDownloadAct {

    private String mTitle;
    private List<SetMockBean> mMockData;
    private BookSyncSelectUnitAdapter mAdapter;

    public BookSyncSelectUnitAct() {
        mTitle = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bookrepeat_selectunit);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // isEmpty is true for both null and "", so this covers a missing intent, a missing extra,
        // an empty list, and a first entry with no unit name.
        if (TextUtils.isEmpty(mTitle)) {
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The unchecked cast only works if the caller stored a List of SetMockBean under this
            // exact key.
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
        ListView mListView = findViewById(R.id.lv_content);
        // The list gets 16dp side margins, 18dp top and bottom padding, and 12dp dividers.
        int mLVRight10 = DisplayUtils.dp2Px(16f);
        int mLVDividerHeight = DisplayUtils.dp2Px(12f);
        int mLVPadding = DisplayUtils.dp2Px(18f);

        // The cast assumes the ListView's parent is a LinearLayout; with any other parent it
        // throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        layoutParams.leftMargin = mLVRight10;
        layoutParams.rightMargin = mLVRight10;

        mListView.setPadding(0, mLVPadding, 0, mLVPadding);
        mListView.setDividerHeight(mLVDividerHeight);

        mAdapter = new BookSyncSelectUnitAdapter(this, mMockData);
        mAdapter.setOnBtnClickListener(onBtnClickListener);
        mListView.setAdapter(mAdapter);
    }

    private OnBtnClickListener onBtnClickListener = new OnBtnClickListener() {
        @Override
        public void onItemViewClick(int index, int type) {
            // Taps are ignored while one is being handled, while a jump is in progress, or while
            // the download state is showing.
            if (!isClick || isToJumping || isShowDownload) {
                return;
            }
            isClick = false;
            checkResStatusByType(index, 0, mMockData);
            isClick = true;
        }
    };

    @Override
    public void jumpAct(SetMockBean setMockBean, int type) {
        // A callback that arrives after the user has left this screen does not start the next one.
        if (setMockBean == null || !UIUtils.isActForeground(this)) {
            return;
        }
        // This is set before starting the activity so that further taps are dropped until onResume
        // clears it.
        isToJumping = true;
        Intent intent = new Intent(this, BookSyncAct.class);
        intent.putExtra("key_set_mock_bean", setMockBean);
        startActivity(intent);
    }

    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flags here lets taps work again after returning from BookSyncAct.
        isClick = true;
        isToJumping = false;
        isShowDownload = false;
    }

    public void onEventMainThread(SyncScoreFinishedEvent event) {
        if (event == null || event.getAudioSyncMobileRes() == null) {
            return;
        }
        // Only scores with an empty homework id apply to this list; homework scores are skipped.
        if (!StringUtils.strEmpty(event.getHomeworkId())) {
            return;
        }
        // The null check covers events that arrive before initView has run. The list is redrawn
        // only when updatePointScore reports a change.
        if (mAdapter != null && EtsUtils.updatePointScore(mMockData, event.getPaperId(), event.getAudioSyncMobileRes())) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
