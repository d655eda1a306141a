/*
 * Models the res.json tree that Gson fills: a list of exam types, each holding its exams, and each
 * exam holding its info entries and its questions, all in JSON order. Every list getter creates an
 * empty ArrayList when its field is null and stores it back. A missing or null key therefore reads
 * as an empty, writable list, callers can loop without null checks, and items they add stay in the
 * bean. Scores and counts are kept as the strings read, and nothing here parses them.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * res.json of a template package: the exam types (sections) of the paper, their exams (each
 * filled by the content package whose code id is exam_id, written "{{codeId}}") and the
 * questions of each exam.
 */
public class TemplateResBean {
    /**
     * Stays null until Gson finds the key or the getter below first runs.
     */
    @SerializedName("exam_type_list")
    private List<ExamTypeListBean> examTypeList;

    /**
     * Creates the list lazily and keeps it, so each later call returns that same instance.
     */
    public List<ExamTypeListBean> getExamTypeList() {
        if (examTypeList == null) {
            examTypeList = new ArrayList<>();
        }
        return examTypeList;
    }

    /**
     * One section of the paper. Its name, exam_type_collect and exam list come straight from the
     * JSON and are read-only here.
     */
    public static class ExamTypeListBean {
        @SerializedName("exam_type_name")
        private String examTypeName;
        @SerializedName("exam_type_collect")
        private String examTypeCollect;
        @SerializedName("exam_list")
        private List<ExamListBean> examList;

        public String getExamTypeName() {
            return examTypeName;
        }

        public String getExamTypeCollect() {
            return examTypeCollect;
        }

        /**
         * Same lazy rule: a section with no exam_list key reports zero exams instead of null.
         */
        public List<ExamListBean> getExamList() {
            if (examList == null) {
                examList = new ArrayList<>();
            }
            return examList;
        }
    }

    /**
     * One exam slot. The exam score stays as text, so any arithmetic is up to the caller.
     */
    public static class ExamListBean {
        @SerializedName("exam_id")
        private String examId;
        @SerializedName("exam_score")
        private String examScore;
        @SerializedName("exam_info")
        private List<TemplateExamInfoBean> examInfo;
        @SerializedName("question_list")
        private List<QuestionListBean> questionList;

        public String getExamId() {
            return examId;
        }

        public String getExamScore() {
            return examScore;
        }

        /**
         * An exam with no exam_info key yields an empty list, so the answer page shows no entries
         * instead of failing.
         */
        public List<TemplateExamInfoBean> getExamInfo() {
            if (examInfo == null) {
                examInfo = new ArrayList<>();
            }
            return examInfo;
        }

        /**
         * Questions come back in JSON order. Nothing here sorts them by question_order.
         */
        public List<QuestionListBean> getQuestionList() {
            if (questionList == null) {
                questionList = new ArrayList<>();
            }
            return questionList;
        }
    }

    /**
     * A question of an exam: its order, the number of answers it takes, its score and how it is
     * scored (evaluation_type, the category of its items).
     */
    public static class QuestionListBean {
        /**
         * Together with the exam id, this order forms the subid of a ctrl.json step. For example,
         * exam "e1" with order "2" gives "e1_2".
         */
        @SerializedName("question_order")
        private String questionOrder;
        /**
         * Kept as text. A caller that needs a number must parse it and handle non-numeric values
         * itself.
         */
        @SerializedName("question_count")
        private String questionCount;
        @SerializedName("question_score")
        private String questionScore;
        @SerializedName("evaluation_type")
        private String evaluationType;
        @SerializedName("engine_area")
        private String engineArea;
        @SerializedName("engine_type")
        private String engineType;

        public String getQuestionOrder() {
            return questionOrder;
        }

        /**
         * Unlike the list beans above, a question has setters, so its fields can be changed after
         * parsing.
         */
        public void setQuestionOrder(String questionOrder) {
            this.questionOrder = questionOrder;
        }

        public String getQuestionCount() {
            return questionCount;
        }

        public void setQuestionCount(String questionCount) {
            this.questionCount = questionCount;
        }

        public String getQuestionScore() {
            return questionScore;
        }

        public void setQuestionScore(String questionScore) {
            this.questionScore = questionScore;
        }

        public String getEvaluationType() {
            return evaluationType;
        }

        public void setEvaluationType(String evaluationType) {
            this.evaluationType = evaluationType;
        }

        public String getEngineArea() {
            return engineArea;
        }

        public void setEngineArea(String engineArea) {
            this.engineArea = engineArea;
        }

        public String getEngineType() {
            return engineType;
        }

        public void setEngineType(String engineType) {
            this.engineType = engineType;
        }
    }
}
