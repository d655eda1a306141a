package com.zaltator.secondary.listener;

import com.zaltator.secondary.adapter.CourseDownloadAdapter;

/**
 * Gives CourseDownloadAdapter the card that shows a set and refreshes the list.
 */
public abstract class CourseDownloadViewHelper {

    /**
     * Finds the card bound to the set with this id; updateView refreshes the whole list.
     */
    public abstract CourseDownloadAdapter.CourseDownloadHolder getHolderOnView(String setMockId);

    public abstract void updateView();
}
