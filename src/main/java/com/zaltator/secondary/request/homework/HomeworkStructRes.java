/*
 * Holds a homework structure as two lists of WorkCombinationBean, named combination and
 * composition. The getters replace a null list with an empty one stored in the field. Because the
 * setters can store null again, a caller reading the lists should go through the getters.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 作业结构返回参数
 */
public class HomeworkStructRes extends BaseRespone implements Serializable {

    private List<WorkCombinationBean> combination;
    private List<WorkCombinationBean> composition;

    public List<WorkCombinationBean> getCombination() {
        if (combination == null){
            combination = new ArrayList<>();
        }
        return combination;
    }

    public void setCombination(List<WorkCombinationBean> combination) {
        this.combination = combination;
    }

    public List<WorkCombinationBean> getComposition() {
        if (composition == null){
            composition = new ArrayList<>();
        }
        return composition;
    }

    public void setComposition(List<WorkCombinationBean> composition) {
        this.composition = composition;
    }

    /**
     * True only if both lists are empty, so one composition entry alone makes it false; it reads
     * through the getters, so null lists count as empty.
     */
    public boolean isCombinationEmpty(){
        return getCombination().size() == 0 && getComposition().size() == 0;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so a list that was never read shows as
        // null here.
        return "HomeworkStructRes{" +
                "combination=" + combination +
                ", composition=" + composition +
                '}';
    }
}
