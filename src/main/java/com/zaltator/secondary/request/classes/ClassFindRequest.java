/*
 * Prepares a class lookup call: callers set the parent account and a search key, then the base
 * request asks for the path and the parameters. setParams sends the parent account, at most one of
 * the three search keys, and the current login token.
 */
package com.zaltator.secondary.request.classes;

import android.content.Context;

import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * 家长端查找班级
 *
 *注意：传入老师手机号（即老师的账号，非家长手机号），或传入班级号；
 */

public class ClassFindRequest extends BaseRequest<ClassFindRes> {
	/**
	 * 家长的账号ID
	 */
	private String parent_account_id;
	/**
	 * 老师手机号
	 */
	private String teacher_phone = null;
	/**
	 * 老师教号
	 */
	private String teacher_number = null;
	/**
	 * 班级代码
	 */
	private String class_number = null;

	public ClassFindRequest(Context context) {
		super(context);
	}

	@Override
	protected String setRequestPath() {
		return "m/class/list";
	}

	@Override
	protected void setParams() throws JSONException {
		addParams("parent_account_id",parent_account_id);
		// Only the first non-null key is sent, in the order phone, teacher number, class number.
		// For example, with both teacher_phone and class_number set, class_number is dropped. The
		// checks test only for null, so an empty string still wins.
		if(teacher_phone!=null){
			addParams("teacher_phone",teacher_phone);
		}else if(teacher_number != null){
			addParams("teacher_number",teacher_number);
		}else if(class_number != null){
			addParams("class_number",class_number);
		}
		// Reads the token when the parameters are built, so login info must be present at that
		// point.
		addParams("token", EtsApplication.userLoginInfo.getToken());
	}
	public String getParent_account_id() {
		return parent_account_id;
	}

	public void setParent_account_id(String parent_account_id) {
		this.parent_account_id = parent_account_id;
	}

	public String getTeacher_phone() {
		return teacher_phone;
	}

	public void setTeacher_phone(String teacher_phone) {
		this.teacher_phone = teacher_phone;
	}

	public String getTeacher_number() {
		return teacher_number;
	}

	public void setTeacher_number(String teacher_number) {
		this.teacher_number = teacher_number;
	}

	public String getClass_number() {
		return class_number;
	}

	public void setClass_number(String class_number) {
		this.class_number = class_number;
	}
}
