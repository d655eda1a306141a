/*
 * Builds a full-screen popup from a layout holding a list of getmGradName texts taken from the
 * given StudyResourceBean list. The list is copied once in the constructor, so later changes to
 * the caller's list are not shown. A tapped row dismisses the popup and then passes the matching
 * bean to OnSelectItemListener; a tap on the root layout only dismisses.
 */
package com.zaltator.secondary.widget.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup listing the grades (child cards) of one parent e-card; a tapped grade goes to
 * the listener, a tap outside the list closes it.
 */
public class SelectChildEcardPop extends PopupWindow {
    /**
     * Owned copy shared by the adapter and the click handler, so a clicked position indexes the
     * same row that was drawn.
     */
    private final List<StudyResourceBean> mData = new ArrayList<>();
    private OnSelectItemListener selectItemListener;

    public SelectChildEcardPop(Activity activity, List<StudyResourceBean> childEcards) {
        super(activity);
        // A null list leaves the popup empty.
        if (childEcards != null) {
            mData.addAll(childEcards);
        }
        View popView = UIUtils.getViewByLayoutId(R.layout.dlg_select_child_ecard_pop);
        ListView listView = (ListView) popView.findViewById(R.id.lv);
        listView.setAdapter(new ChildEcardAdapter());
        listView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is read at click time, so it may be set any time after construction
                // and may stay null.
                dismiss();
                if (selectItemListener != null) {
                    selectItemListener.onSelectItem(mData.get(position));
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
        // Match-parent size makes the root layout cover the screen, which is what lets a tap
        // outside the list reach the dismiss handler.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Transparent background; being focusable, the popup takes key input while shown.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(R.style.PopupAnimation);
    }

    public void setOnSelectItemListener(OnSelectItemListener selectItemListener) {
        this.selectItemListener = selectItemListener;
    }

    private class ChildEcardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered; the title is set on every
            // call because a recycled row still shows its old text.
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_select_child_ecard, parent);
            }
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(mData.get(position).getmGradName());
            return convertView;
        }
    }

    public interface OnSelectItemListener {
        void onSelectItem(StudyResourceBean studyResourceBean);
    }
}
