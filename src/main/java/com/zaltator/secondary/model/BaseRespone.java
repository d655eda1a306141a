package com.zaltator.secondary.model;

import java.io.Serializable;

/**
 * The envelope fields of a server reply: code "0" is success, msg the server's message.
 */
public class BaseRespone implements Serializable {
    /**
     * The code is kept as text, so compare it with "0" as a string, not as a number.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
