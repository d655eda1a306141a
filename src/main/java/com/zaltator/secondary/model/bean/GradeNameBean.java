package com.zaltator.secondary.model.bean;

import java.util.List;

/**
 * A school stage (id, name) and its grades, as the asset grade_name_online.json lists them.
 */
public class GradeNameBean {
    private String id;
    private String name;
    private List<GradeNameBean> grade;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The same type nests a stage's grades inside it. This is null when the JSON has no grade
     * list.
     */
    public List<GradeNameBean> getGrade() {
        return grade;
    }
}
