/*
 * Reports a tapped answer by its combination id, question id and order.
 */
package com.zaltator.secondary.listener;

public interface OnAnswerClickListener {

    void onClickPosition(String combinationId, String questionId, String order);
}
