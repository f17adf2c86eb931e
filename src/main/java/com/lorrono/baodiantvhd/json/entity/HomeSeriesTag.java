/*
 * Position record for a home-page video: its position, a regionPosition and a category name, set
 * and read through plain accessors.
 */
package com.lorrono.baodiantvhd.json.entity;

/** 首页视频标签（记录视频的位置信息） */
public class HomeSeriesTag {

	private int position;
	private int regionPosition;
	private String categoryName;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getRegionPosition() {
		return regionPosition;
	}

	public void setRegionPosition(int regionPosition) {
		this.regionPosition = regionPosition;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
