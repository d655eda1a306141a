/*
 * Holds the score lists returned for the score request: practice, writing and reading records,
 * each of type SetScoreBean. Each getter replaces a null list with an empty one, so callers never
 * get null. isEmpty() and getCompleteByFirstId() read all three lists through those getters.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetScoreRes extends BaseRespone implements Serializable {

    private List<SetScoreBean> score; // 练习成绩
    private List<SetScoreBean> composition_score; // 写作成绩
    private List<SetScoreBean> rw_score; // 阅读成绩

    /**
     * Lazily creates and stores an empty list when the JSON had none; the other list getters
     * follow the same rule.
     */
    public List<SetScoreBean> getScore() {
        if (score == null) {
            score = new ArrayList<>();
        }
        return score;
    }

    public void setScore(List<SetScoreBean> score) {
        this.score = score;
    }

    public List<SetScoreBean> getComposition_score() {
        if (composition_score == null) {
            composition_score = new ArrayList<>();
        }
        return composition_score;
    }

    public void setComposition_score(List<SetScoreBean> composition_score) {
        this.composition_score = composition_score;
    }

    public List<SetScoreBean> getRw_score() {
        if (rw_score == null) {
            rw_score = new ArrayList<>();
        }
        return rw_score;
    }

    public void setRw_score(List<SetScoreBean> rw_score) {
        this.rw_score = rw_score;
    }

    /**
     * True only when all three lists are empty; a missing list counts as empty.
     */
    public boolean isEmpty() {
        return getScore().size() == 0 && getComposition_score().size() == 0 && getRw_score().size() == 0;
    }

    /**
     * Practice and reading records count only when their complete value is 100 or more, while
     * writing records count whenever the column matches. For example, for column "7" with practice
     * completes [100, 60], one writing record and reading complete [120], the count is 3.
     */
    public int getCompleteByFirstId(String firstColumnId) {
        int count = 0;
        // 统计指定专栏下已完成的练习数
        for (SetScoreBean bean: getScore()) {
            if (StringUtils.equals2Str(firstColumnId, bean.getFirst_column_id())) {
                if (bean.getComplete() >= 100) { // 完成度，100为完成
                    count++;
                }
            }
        }

        for (SetScoreBean bean: getComposition_score()) {
            if (StringUtils.equals2Str(firstColumnId, bean.getFirst_column_id())) {
                count++;
            }
        }

        for (SetScoreBean bean: getRw_score()) {
            if (StringUtils.equals2Str(firstColumnId, bean.getFirst_column_id())) {
                if (bean.getComplete() >= 100) { // 完成度，100为完成
                    count++;
                }
            }
        }
        return count;
    }
}
