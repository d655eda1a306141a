/*
 * Holds one composition history entry. The sequence id, the create value and the three point
 * values are all Strings, so any arithmetic or ordering on scores needs parsing by the caller. It
 * extends BaseRespone and only stores and returns what it is given.
 */
package com.zaltator.secondary.request.composition;

import com.zaltator.secondary.model.BaseRespone;

import java.io.Serializable;

public class CompositionHistoryDetailItem extends BaseRespone implements Serializable{

	private String seq_id;
	private String create;
	private String point;
	private String avg_point;
	private String total_point;


	public String getSeq_id() {
		return seq_id;
	}

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public void setSeq_id(String seq_id) {
		this.seq_id = seq_id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getAvg_point() {
		return avg_point;
	}

	public void setAvg_point(String avg_point) {
		this.avg_point = avg_point;
	}

	public String getTotal_point() {
		return total_point;
	}

	public void setTotal_point(String total_point) {
		this.total_point = total_point;
	}
}
