/*
 * Holds the result of a class check as a plain serializable bean: teacher details, the student and
 * the parent phone, the class and its school location, a teacher count and a permission number. It
 * extends BaseRespone, so the base response fields travel with these values. No method here checks
 * or changes data: each setter stores the reference it gets, including null, and each getter
 * returns it unchanged. The int fields teacher_number and can_change_student_name read as 0 until
 * set, because Java starts int fields at zero.
 */
package com.zaltator.secondary.request.classes;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class ClassCheckRes extends BaseRespone implements Serializable{
	/**
	 * 老师ID
	 */
	private String account_id;
	/**
	 * 老师的昵称
	 */
	private String given_name;
	/**
	 * 老师名字
	 */
	private String first_name;
	/**
	 * 老师头像
	 */
	private String cover;
	/**
	 * 学生学号
	 */
	private String student_no;
	/**
	 * 学生姓名
	 */
	private String student_name;
	/**
	 * 学生头像
	 */
	private String student_cover;
	/**
	 * 家长手机号
	 */
	private String family_phone;
	/**
	 * 班级ID
	 */
	private String class_id;
	/**
	 * 班级名称
	 */
	private String class_name;
	/**
	 * 老师数量
	 */
	private int teacher_number;
	/**
	 * 省
	 */
	private String school_province;
	/**
	 * 市
	 */
	private String school_city;
	/**
	 * 区
	 */
	private String school_area;
	/**
	 * 学校
	 */
	private String school_name;
	/**
	 * 修改学生名字：是否允许 1：是，0：否，数字型
	 */
	private int can_change_student_name;
	/**
	 * 班级代号
	 */
	private String class_number;

	/** 学生年级
	 * */
	private String class_grade;

	/**
	 * Getters and setters come in pairs, one pair per field, with no side effects, so setting one
	 * field never changes another.
	 */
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

	/**
	 * Returns 0 when no value was ever set, which looks the same here as a class that reports zero
	 * teachers.
	 */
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

	/**
	 * An unset value reads as 0, the not-allowed value. The setter does no range check, so 2 would
	 * be stored and returned as 2.
	 */
	public int getCan_change_student_name() {
		return can_change_student_name;
	}

	public void setCan_change_student_name(int can_change_student_name) {
		this.can_change_student_name = can_change_student_name;
	}

	public String getClass_number() {
		return class_number;
	}

	public void setClass_number(String class_number) {
		this.class_number = class_number;
	}

	public String getClass_grade() {
		return class_grade;
	}

	public void setClass_grade(String class_grade) {
		this.class_grade = class_grade;
	}

	@Override
	public String toString() {
		// Builds a debug string in declaration order, with String fields in single quotes and the
		// two int fields bare. A null String prints as null inside the quotes, e.g.
		// class_name='null'. It includes family_phone, so logging this object writes that number
		// out.
		return "ClassCheckRes{" +
				"account_id='" + account_id + '\'' +
				", given_name='" + given_name + '\'' +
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
				", class_number='" + class_number + '\'' +
				", class_grade='" + class_grade + '\'' +
				'}';
	}
}
