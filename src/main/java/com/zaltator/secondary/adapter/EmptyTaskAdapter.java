package com.zaltator.secondary.adapter;

import com.zaltator.secondary.R;

/**
 * The empty state of the unfinished homework page.
 */
public class EmptyTaskAdapter extends Empty2TaskAdapter {

    public EmptyTaskAdapter(int height) {
        super(height);
    }

    /**
     * Only the text differs from the base empty row.
     */
    @Override
    protected int getEmptyTextId() {
        return R.string.str_task_empty_unfinished;
    }
}
