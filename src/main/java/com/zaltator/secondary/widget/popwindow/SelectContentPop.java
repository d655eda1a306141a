/*
 * Full-screen popup listing SyncPracticeContentBean rows through SelectContentAdapter. It keeps
 * the caller's list by reference rather than copying it, and the click handler looks up tapped
 * rows in that same list. Tapping a row dismisses the popup and hands its bean to the
 * ItemClickListener; tapping the root layout only dismisses.
 */
package com.zaltator.secondary.widget.popwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SelectContentAdapter;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/**
 * Drop-down list of the pages of the current section of a sync practice, each with its score; a
 * tapped page goes to the listener, a tap outside the list closes it.
 */
public class SelectContentPop extends PopupWindow {
    private List<SyncPracticeContentBean> mSyncPracticeContentBeanList;
    private SelectContentAdapter mAdapter;
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        void itemOnClick(SyncPracticeContentBean contentBean);
    }

    public SelectContentPop(List<SyncPracticeContentBean> syncPracticeContentBeanList, ItemClickListener itemClickListener) {
        // Built from UIUtils.getContext() rather than from an Activity.
        super(UIUtils.getContext());
        mSyncPracticeContentBeanList = syncPracticeContentBeanList;
        mItemClickListener = itemClickListener;
        View popView = UIUtils.getViewByLayoutId(R.layout.dlg_select_content_pop);
        ListView listView = (ListView) popView.findViewById(R.id.lv);
        mAdapter = new SelectContentAdapter(mSyncPracticeContentBeanList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dismiss();
                if (mItemClickListener != null) {
                    // Indexes mSyncPracticeContentBeanList, so that list must hold the same rows
                    // the adapter shows.
                    mItemClickListener.itemOnClick(mSyncPracticeContentBeanList.get(position));
                }
            }
        });
        popView.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Updates both the field used on click and the adapter, keeping tapped positions aligned with
     * the drawn rows; setting only one of them would make a tap return a bean from the other list.
     */
    public void setmSyncPracticeContentBeanList(List<SyncPracticeContentBean> syncPracticeContentBeanList) {
        mSyncPracticeContentBeanList = syncPracticeContentBeanList;
        mAdapter.setData(syncPracticeContentBeanList);
    }
}
