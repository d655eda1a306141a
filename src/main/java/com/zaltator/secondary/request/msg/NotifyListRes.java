/*
 * Page of notifications plus a counter; getList never returns null, so callers may iterate without
 * checking.
 */
package com.zaltator.secondary.request.msg;

import com.zaltator.secondary.model.BaseRespone;

import java.util.ArrayList;
import java.util.List;

public class NotifyListRes extends BaseRespone {
    private List<NotifyListBean> list;
    /**
     * 未读消息数
     */
    private int new_count;

    /**
     * Never null.
     */
    public List<NotifyListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public int getNewCount() {
        return new_count;
    }

    /**
     * Overwrites the server's count in this object only.
     */
    public void setNewCount(int newCount) {
        this.new_count = newCount;
    }
}
