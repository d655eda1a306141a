/*
 * Carries one dialogue paper: ids, title, max score, audio name and its list of
 * DialoguePaperItemBean items, plus separate fileName and title fields beside mTitle. The item
 * list getter creates and keeps an empty list when none was set, so callers can add to it without
 * a null check.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialoguePaperBean implements Serializable{

	private String mPaperId;
	private String mTitle;
	private float mMaxScore;
	private String mSubjectId;
	private String mAudio;
	private List<DialoguePaperItemBean> mPaperItemList;
	private String fileName;
	private String title;

	public String getmPaperId() {
		return mPaperId;
	}

	public void setmPaperId(String mPaperId) {
		this.mPaperId = mPaperId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public float getmMaxScore() {
		return mMaxScore;
	}

	public void setmMaxScore(float mMaxScore) {
		this.mMaxScore = mMaxScore;
	}

	public String getmSubjectId() {
		return mSubjectId;
	}

	public void setmSubjectId(String mSubjectId) {
		this.mSubjectId = mSubjectId;
	}

	public String getmAudio() {
		return mAudio;
	}

	public void setmAudio(String mAudio) {
		this.mAudio = mAudio;
	}

	public List<DialoguePaperItemBean> getmPaperItemList() {
		if(mPaperItemList == null){
			mPaperItemList = new ArrayList<>();
		}
		return mPaperItemList;
	}

	public void setmPaperItemList(List<DialoguePaperItemBean> mPaperItemList) {
		this.mPaperItemList = mPaperItemList;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints the m-prefixed fields and the item list through each item's toString; fileName and
	 * title are left out.
	 */
	@Override
	public String toString() {
		return "DialoguePaperBean{" +
				"mPaperId='" + mPaperId + '\'' +
				", mTitle='" + mTitle + '\'' +
				", mMaxScore=" + mMaxScore +
				", mSubjectId='" + mSubjectId + '\'' +
				", mAudio='" + mAudio + '\'' +
				", mPaperItemList=" + mPaperItemList +
				'}';
	}
}
