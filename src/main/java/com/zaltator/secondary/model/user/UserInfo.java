package com.zaltator.secondary.model.user;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

/**
 * Whether the account may change its phone ("1" = yes), and if not, when it last did and from
 * which number.
 */
public class UserInfo extends BaseRespone implements Serializable {
    private String can_change_phone;
    private String last_change_phone;
    private String old_phone;

    /**
     * A string, not a boolean: only "1" means the phone may be changed.
     */
    public String getCan_change_phone() {
        return can_change_phone;
    }

    public String getLast_change_phone() {
        return last_change_phone;
    }

    public String getOld_phone() {
        return old_phone;
    }
}
