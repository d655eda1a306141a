/*
 * Reply to an e-card edit; its one int field reads 0 when the server leaves it out.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;

public class EcardEditInfoRes extends BaseRespone {
    /**
     * 是否还能更改学生姓名
     */
    private int can_change_student_name;

    public int getCan_change_student_name() {
        return can_change_student_name;
    }
}
