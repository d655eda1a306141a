package com.zaltator.secondary.listener;

/**
 * Pull-down refresh and pull-up load of the task pages.
 */
public abstract class TaskVpViewHelper {

    /**
     * onRefresh answers the pull-down and onLoad the pull-up.
     */
    public abstract void onRefresh();

    public abstract void onLoad();
}
