/*
 * Reports that saving finished, with the answer list and the child paper step that was clicked.
 */
package com.zaltator.secondary.listener;

import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;

import java.util.List;

public interface ExamScoreSaveListener {

    void examScoreSaveFinshed(List<AnswerBean> answerBeanList, ChildPaperItemBean clickChildPaperItemBean);
}
