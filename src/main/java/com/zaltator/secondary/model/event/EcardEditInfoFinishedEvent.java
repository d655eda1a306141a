package com.zaltator.secondary.model.event;

import com.zaltator.secondary.model.bean.StudyResourceBean;

/**
 * Posted when the student info of an e-card was edited, with the edited e-card.
 */
public class EcardEditInfoFinishedEvent {
    /**
     * Final, but the bean is shared, not copied, so later changes to it reach subscribers.
     */
    private final StudyResourceBean studyResourceBean;

    public EcardEditInfoFinishedEvent(StudyResourceBean studyResourceBean) {
        this.studyResourceBean = studyResourceBean;
    }

    public StudyResourceBean getStudyResourceBean() {
        return studyResourceBean;
    }
}
