/*
 * Response type for closing a user account, adding nothing beyond BaseRespone.
 */
package com.zaltator.secondary.request.loginregister;

import com.zaltator.secondary.model.BaseRespone;

public class UserCloseRes extends BaseRespone {
}
