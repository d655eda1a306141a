package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The flow of one item: the <operId>/<operId>.ctrl file of an old-structure package, a JSON
 * object whose "flowwork" array lists the steps (ChildPaperItemBean), or the steps built from
 * ctrl.json in the new structure.
 */
public class ChildPaperBean implements Serializable {
    /**
     * The field name must match the JSON key "flowwork"; the accessors use a different name.
     */
    private List<ChildPaperItemBean> flowwork;

    /**
     * Never returns null: a missing list is replaced by an empty one that is stored, so items
     * added to it are kept.
     */
    public List<ChildPaperItemBean> getmFlowWorkBeanList() {
        if (flowwork == null) {
            flowwork = new ArrayList<>();
        }
        return flowwork;
    }

    public void setmFlowWorkBeanList(List<ChildPaperItemBean> flowWorkBeanList) {
        this.flowwork = flowWorkBeanList;
    }
}
