/*
 * Parses an announcement's title and text for display.
 */
package com.zaltator.secondary.request.system;

import com.zaltator.secondary.model.BaseRespone;

/**
 * An announcement: its title and text.
 */
public class SystemMsgCanCloseRes extends BaseRespone {
    private String title;
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // Values are put inside quotes, and a missing one prints as null.
        return "SystemMsgCanCloseRes{title='" + title + "', detail='" + detail + "'}";
    }
}
