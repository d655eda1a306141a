/*
 * Backs a list with one row that shows an empty-state message at a height fixed when the adapter
 * is built; a subclass changes the message by overriding getEmptyTextId.
 */
package com.zaltator.secondary.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.UIUtils;

/**
 * One row that fills the given height with the empty state, for a list that has nothing to show.
 */
public class Empty2TaskAdapter extends BaseAdapter {
    /**
     * Row height handed to AbsListView.LayoutParams; it is applied only when the row view is first
     * inflated.
     */
    private int mHeight;

    public Empty2TaskAdapter(int height) {
        mHeight = height;
    }

    @Override
    public int getCount() {
        // Always one row, whatever the data.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_task_empty);
            // Layout params are set only on a fresh inflate; a recycled row already carries them.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mHeight));
        }
        TextView tvEmpty = (TextView) convertView.findViewById(R.id.tv_task_empty);
        // Read on every bind, so a subclass's text replaces the default.
        tvEmpty.setText(getEmptyTextId());
        return convertView;
    }

    protected int getEmptyTextId() {
        return R.string.str_task_empty;
    }
}
