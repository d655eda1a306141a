/*
 * Carries the reply of a teacher check: account name parts and cover, the linked student's details
 * and family phone, the class, a teacher count, the school's location and name, and an int flag
 * for changing the student name. Field names keep their snake_case spelling, and each getter and
 * setter pair uses the same spelling. Implementing Serializable lets an instance be written with
 * Java serialization, for example as an Intent extra.
 */
package com.zaltator.secondary.request.teacher;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class TeacherCheckRes extends BaseRespone implements Serializable {

    /**
     * The only field left out of toString.
     */
    private String account_id;
    private String given_name;
    private String first_name;
    private String cover;
    private String student_no;
    private String student_name;
    private String student_cover;
    private String family_phone;
    private String class_id;
    private String class_name;
    /**
     * An int, so an absent value reads as 0, not null.
     */
    private int teacher_number;

    private String school_province;
    private String school_city;
    private String school_area;
    private String school_name;
    /**
     * Held as an int, not a boolean; this class gives no meaning to particular values, and an
     * absent value reads as 0.
     */
    private int can_change_student_name;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getGiven_name() {
        return given_name;
    }

    public void setGiven_name(String given_name) {
        this.given_name = given_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_cover() {
        return student_cover;
    }

    public void setStudent_cover(String student_cover) {
        this.student_cover = student_cover;
    }

    public String getFamily_phone() {
        return family_phone;
    }

    public void setFamily_phone(String family_phone) {
        this.family_phone = family_phone;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getTeacher_number() {
        return teacher_number;
    }

    public void setTeacher_number(int teacher_number) {
        this.teacher_number = teacher_number;
    }

    public String getSchool_province() {
        return school_province;
    }

    public void setSchool_province(String school_province) {
        this.school_province = school_province;
    }

    public String getSchool_city() {
        return school_city;
    }

    public void setSchool_city(String school_city) {
        this.school_city = school_city;
    }

    public String getSchool_area() {
        return school_area;
    }

    public void setSchool_area(String school_area) {
        this.school_area = school_area;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public int getCan_change_student_name() {
        return can_change_student_name;
    }

    public void setCan_change_student_name(int can_change_student_name) {
        this.can_change_student_name = can_change_student_name;
    }

    /**
     * Prints every field except account_id, strings in single quotes and the two ints bare; a null
     * string still prints inside the quotes, so a missing given_name shows as given_name='null'.
     */
    @Override
    public String toString() {
        return "TeacherCheckRes{" +
                "given_name='" + given_name + '\'' +
                ", first_name='" + first_name + '\'' +
                ", cover='" + cover + '\'' +
                ", student_no='" + student_no + '\'' +
                ", student_name='" + student_name + '\'' +
                ", student_cover='" + student_cover + '\'' +
                ", family_phone='" + family_phone + '\'' +
                ", class_id='" + class_id + '\'' +
                ", class_name='" + class_name + '\'' +
                ", teacher_number=" + teacher_number +
                ", school_province='" + school_province + '\'' +
                ", school_city='" + school_city + '\'' +
                ", school_area='" + school_area + '\'' +
                ", school_name='" + school_name + '\'' +
                ", can_change_student_name=" + can_change_student_name +
                '}';
    }
}
