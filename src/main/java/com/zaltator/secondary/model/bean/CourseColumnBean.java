/*
 * Groups SetMockBean entries by column name for display. getSetMockData creates and keeps its list
 * when none is set, so isDataEmpty, the filters and setLock all work on that same list.
 * getSingleData(String) returns the entries of one column, and getMergeData further splits them by
 * unit_name.
 */
package com.zaltator.secondary.model.bean;

import android.text.TextUtils;

import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseColumnBean implements Serializable{

	private List<String> columnNameData;

	private List<SetMockBean> setMockData;

	/**
	 * A null list yields a fresh empty list that is not stored, so later calls return another new
	 * list, unlike getSetMockData.
	 */
	public List<String> getColumnNameData() {
		return columnNameData == null ? new ArrayList<>() : columnNameData;
	}

	public void setColumnNameData(List<String> columnNameData) {
		this.columnNameData = columnNameData;
	}

	public List<SetMockBean> getSetMockData() {
		if(setMockData == null){
			setMockData = new ArrayList<>();
		}
		return setMockData;
	}

	public void setSetMockData(List<SetMockBean> setMockData) {
		this.setMockData = setMockData;
	}

	public boolean isDataEmpty(){
		return  getSetMockData().size() == 0;
	}

	/**
	 * Builds groups in first-seen order and skips entries of other columns or with an empty
	 * unit_name. Example: units A, B, A give [[A1, A2], [B1]]. An empty column name returns an
	 * empty list.
	 */
	public List<List<SetMockBean>> getMergeData(String columnName){
		List<List<SetMockBean>> tempData = new ArrayList<>();
		if(!StringUtils.strEmpty(columnName)){
			for (SetMockBean setMockBean : getSetMockData()) {
				if(TextUtils.equals(setMockBean.getColumn(),columnName) && !StringUtils.strEmpty(setMockBean.getUnit_name())){
					// position ends as the index of the group that matched and is only read when
					// isContain is true.
					int position = -1;
					boolean isContain = false;
					for (List<SetMockBean> tempDatum : tempData) {
						position ++;
						for (SetMockBean mockBean : tempDatum) {
							if(TextUtils.equals(setMockBean.getUnit_name(),mockBean.getUnit_name())){
								isContain = true;
								break;
							}
						}
						if(isContain){
							break;
						}
					}
					if(isContain){
						tempData.get(position).add(setMockBean);
					}else{
						List<SetMockBean> mockBeans = new ArrayList<>();
						mockBeans.add(setMockBean);
						tempData.add(mockBeans);
					}
				}
			}
		}
		return tempData;
	}

	public List<SetMockBean> getSingleData(String columnName){
		List<SetMockBean> tempData = new ArrayList<>();
		if(!StringUtils.strEmpty(columnName)){
			for (SetMockBean setMockBean : getSetMockData()) {
				if(TextUtils.equals(setMockBean.getColumn(),columnName)){
					tempData.add(setMockBean);
				}
			}
		}
		return tempData;
	}

	public List<SetMockBean> getSingleData(){
		return getSetMockData();
	}

	/**
	 * Sets lock to 1 on each entry, changing the stored beans in place.
	 */
	public void setLock(){
		for (SetMockBean bean : getSetMockData()) {
			bean.setLock(1);
		}
	}
}
