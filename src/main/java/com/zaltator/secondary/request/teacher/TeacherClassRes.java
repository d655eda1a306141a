/*
 * Declares no fields of its own; read only through BaseRespone.
 */
package com.zaltator.secondary.request.teacher;

import com.zaltator.secondary.model.BaseRespone;

public class TeacherClassRes extends BaseRespone {
}
