/*
 * Reports which mistake entry, as a MistakeBean, was tapped.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.request.mistake.MistakeBean;

public interface OnMistakeClickListener {

    void onClick(MistakeBean mistakeBean);
}
