/*
 * Holds a composition's score result, with point as a float and avg as an int, keyed by
 * composition_id and seq_id. It has getters, setters and a toString printing all four fields.
 */
package com.zaltator.secondary.model.bean;

import java.io.Serializable;

public class CompositionScoreBean implements Serializable{
	private String composition_id;
	private String seq_id;
	private float point;
	private int avg;

	public String getComposition_id() {
		return composition_id;
	}

	public void setComposition_id(String composition_id) {
		this.composition_id = composition_id;
	}

	public String getSeq_id() {
		return seq_id;
	}

	public void setSeq_id(String seq_id) {
		this.seq_id = seq_id;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public int getAvg() {
		return avg;
	}

	public void setAvg(int avg) {
		this.avg = avg;
	}

	@Override
	public String toString() {
		return "CompositionScoreBean{" +
				"composition_id='" + composition_id + '\'' +
				", seq_id='" + seq_id + '\'' +
				", point=" + point +
				", avg=" + avg +
				'}';
	}
}
