/*
 * Serializable holder for one message-center notice, filled from the list reply; only the read
 * flag can be changed after parsing.
 */
package com.zaltator.secondary.request.msg;

import java.io.Serializable;

/**
 * One notification of the message center.
 */
public class NotifyListBean implements Serializable {
    private String id;
    private String title;
    private String text;
    private String create;
    /**
     * JSON text of the details (a NotifyDetailBean).
     */
    private String detail;
    /**
     * Passed through untouched; nothing here interprets it.
     */
    private String action;
    /**
     * 0: unread, 1: read.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCreate() {
        return create;
    }

    public String getDetail() {
        return detail;
    }

    public String getAction() {
        return action;
    }

    /**
     * Lets a caller mark the notice read locally; isRead then returns true without another fetch.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isRead() {
        return status == 1;
    }
}
