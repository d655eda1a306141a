package com.zaltator.secondary.model.user;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

/**
 * Reply to a change of the user's info: the address of the new avatar.
 */
public class UserChangeInfoRes extends BaseRespone implements Serializable {
    /**
     * Null when the reply carries no cover key. There is no setter, so only deserialization fills
     * it.
     */
    private String cover;

    public String getCover() {
        return cover;
    }
}
