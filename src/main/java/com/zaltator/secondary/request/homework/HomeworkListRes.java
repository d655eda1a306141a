/*
 * Holds one page of a homework list as four lists (general items, compositions, read-write items
 * and read-write compositions), along with a base URL, a to-do count and the current class id.
 * After the response is filled, checkData walks each list once. It writes into every item a paper
 * id, the base URL, a course type and a course name, so it has to run before those item fields are
 * read. The getters replace a null list or a null base URL with an empty one and store it, so
 * isEmpty and checkData never meet null.
 */
package com.zaltator.secondary.request.homework;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListRes extends BaseRespone {

    /**
     * The general list; only its items get a course type chosen by module id in checkData, while
     * the other three lists always take the first column values.
     */
    private List<HomeworkListItemRes> data;
    private List<HomeworkListItemRes> composition;
    private List<HomeworkListItemRes> read_write_composition;
    private List<HomeworkListItemRes> read_write;
    /**
     * checkData copies this into every item of all four lists; a missing value is read as the
     * empty string through getBaseUrl.
     */
    @SerializedName("base_url")
    private String baseUrl;
    @SerializedName("to_do_count")
    private int toDoCount;
    /**
     * Stays 0 when the key is absent from the data, and isHaveClass reads 0 as not in a class.
     */
    @SerializedName("current_class_id")
    private int currentClassId;

    /**
     * A missing list is replaced by an empty list stored in the field, so the list returned here
     * is the response's own list, not a copy.
     */
    public List<HomeworkListItemRes> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public List<HomeworkListItemRes> getComposition() {
        if (composition == null) {
            composition = new ArrayList<>();
        }
        return composition;
    }

    public List<HomeworkListItemRes> getRead_write_composition() {
        if (read_write_composition == null) {
            read_write_composition = new ArrayList<>();
        }
        return read_write_composition;
    }

    public List<HomeworkListItemRes> getRead_write() {
        if (read_write == null) {
            read_write = new ArrayList<>();
        }
        return read_write;
    }

    /**
     * Stores the empty string on the first null read, so every item in checkData gets the same
     * non-null value.
     */
    private String getBaseUrl() {
        if (baseUrl == null) {
            baseUrl = "";
        }
        return baseUrl;
    }

    /**
     * True only when all four lists are empty; a response holding a single read-write item, for
     * example, is not empty.
     */
    public boolean isEmpty() {
        return getData().isEmpty() && getComposition().isEmpty() && getRead_write().isEmpty()
                && getRead_write_composition().isEmpty();
    }

    /**
     * Normalises items list by list. General items take their set id as paper id. Composition and
     * read-write composition items take their composition id, and read-write items get an empty
     * paper id. Every item gets the base URL, and only read-write compositions are flagged as
     * such.
     */
    public void checkData() {
        for (HomeworkListItemRes homeworkListItemRes : getData()) {
            homeworkListItemRes.setmPaperId(homeworkListItemRes.getSet_id());
            homeworkListItemRes.setmBaseUrl(getBaseUrl());
            // The tests run in this order, so a module id that matches more than one of them takes
            // the first matching branch.
            if (StringUtils.isModuleSync(homeworkListItemRes.getSet_module_id())
                    || StringUtils.isModuleExam(
                    homeworkListItemRes.getSet_module_id())) {//课内作业
                homeworkListItemRes.setmCourseType(homeworkListItemRes.getFirst_column_id());
                homeworkListItemRes.setmCourseName(homeworkListItemRes.getFirst_column_name());
            } else if (StringUtils.isModuleLsSpecial(
                    homeworkListItemRes.getSet_module_id())) {//如果是听说专题课
                // Special modules take the type from StringUtils and the module name, not the
                // first column values.
                homeworkListItemRes.setmCourseType(StringUtils.getSpecialType());
                homeworkListItemRes.setmCourseName(homeworkListItemRes.getSet_module_name());
            } else if (StringUtils.isModuleHear(
                    homeworkListItemRes.getSet_module_id())) {//如果是听力专题课
                homeworkListItemRes.setmCourseType(StringUtils.getHearSpecialType());
                homeworkListItemRes.setmCourseName(homeworkListItemRes.getSet_module_name());
            } else {
                // Any module that matches no test gets empty strings rather than null, so later
                // reads of type and name need no null check.
                homeworkListItemRes.setmCourseType("");
                homeworkListItemRes.setmCourseName("");
            }
        }
        for (HomeworkListItemRes homeworkListItemRes : getComposition()) {
            homeworkListItemRes.setmBaseUrl(getBaseUrl());
            homeworkListItemRes.setmPaperId(homeworkListItemRes.getComposition_id());
            homeworkListItemRes.setmCourseType(homeworkListItemRes.getFirst_column_id());
            homeworkListItemRes.setmCourseName(homeworkListItemRes.getFirst_column_name());
        }
        for (HomeworkListItemRes homeworkListItemRes : getRead_write()) {
            homeworkListItemRes.setmBaseUrl(getBaseUrl());
            // Read-write items carry no paper id, and the empty string overwrites whatever value
            // the item held before.
            homeworkListItemRes.setmPaperId("");
            homeworkListItemRes.setmCourseType(homeworkListItemRes.getFirst_column_id());
            homeworkListItemRes.setmCourseName(homeworkListItemRes.getFirst_column_name());
        }
        for (HomeworkListItemRes homeworkListItemRes : getRead_write_composition()) {
            homeworkListItemRes.setmBaseUrl(getBaseUrl());
            homeworkListItemRes.setmPaperId(homeworkListItemRes.getComposition_id());
            homeworkListItemRes.setmCourseType(homeworkListItemRes.getFirst_column_id());
            homeworkListItemRes.setmCourseName(homeworkListItemRes.getFirst_column_name());
            // Only this loop sets the flag; items in the plain composition list get the same
            // fields but not this flag.
            homeworkListItemRes.setRwComposition(true);
        }
    }

    public int getToDoCount() {
        return toDoCount;
    }

    /**
     * 用户是否在课, true-在课 false-不在
     * 只有返回该字段时才可以用
     */
    public boolean isHaveClass() {
        // Any non-zero id, negative ones included, counts as in class.
        return currentClassId != 0;

    }
}
