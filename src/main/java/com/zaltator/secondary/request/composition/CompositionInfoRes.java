/*
 * A response adding only the composition task's description text to the code and message it
 * inherits.
 */
package com.zaltator.secondary.request.composition;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class CompositionInfoRes extends BaseRespone implements Serializable {
    /**
     * 作文题目描述
     */
    private String description;

    public String getDescription() {
        return description;
    }
}
