package com.zaltator.secondary.model.mock;

import java.io.Serializable;

/**
 * One entry of an exam's "exam_info" in res.json: a title and the html shown for the exam on the
 * answer page.
 */
public class TemplateExamInfoBean implements Serializable {
    /**
     * Both fields are filled only by deserialization, since the class has no setters.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
