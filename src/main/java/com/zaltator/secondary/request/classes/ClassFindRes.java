/*
 * Receives the class search result, a list of classes and one teacher, on top of the base response
 * fields.
 */
package com.zaltator.secondary.request.classes;

import com.zaltator.secondary.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家长端查找班级（返回内容）
 */

public class ClassFindRes extends BaseRespone implements Serializable{
	/**
	 * Maps the JSON key class, which cannot be a Java field name because it is a keyword.
	 */
	@SerializedName("class")
	private  List<ClassBean> classBeanList;
	private TeacherBean teacher;

	public TeacherBean getTeacher() {
		return teacher;
	}

	public void setTeacher(TeacherBean teacher) {
		this.teacher = teacher;
	}

	public List<ClassBean> getClassBeanList() {
		// Returns a new empty list when none was received, so callers need no null check, but
		// items added to that list are not kept.
		if(classBeanList == null){
			return new ArrayList<ClassBean>();
		}else{
			return classBeanList;
		}
	}

	public void setClassBeanList(List<ClassBean> classBeanList) {
		this.classBeanList = classBeanList;
	}

}
