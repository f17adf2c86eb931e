/*
 * Mutable bean for one home-page row: a type code, its category id and name, up to four Serie
 * slots, a menu flag and an icon URL. Each field is read and written only through plain getters
 * and setters, and Serie slots that are never set stay null.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * 首页实体类
 */
public class HomeItem {

	private int type;
	private int categoryId;
	private String categoryName;
	/**
	 * The four slots are separate fields rather than a list, so one row holds at most four series.
	 */
	private Serie serieOne;
	private Serie serieTwo;
	private Serie serieThree;
	private Serie serieFour;
	/**
	 * The getter is isMenu and the setter is setMenu, the usual bean naming for a boolean
	 * property.
	 */
	private boolean isMenu;

	private String iconUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Serie getSerieOne() {
		return serieOne;
	}

	public void setSerieOne(Serie serieOne) {
		this.serieOne = serieOne;
	}

	public Serie getSerieTwo() {
		return serieTwo;
	}

	public void setSerieTwo(Serie serieTwo) {
		this.serieTwo = serieTwo;
	}

	public Serie getSerieThree() {
		return serieThree;
	}

	public void setSerieThree(Serie serieThree) {
		this.serieThree = serieThree;
	}

	public Serie getSerieFour() {
		return serieFour;
	}

	public void setSerieFour(Serie serieFour) {
		this.serieFour = serieFour;
	}

	public boolean isMenu() {
		return isMenu;
	}

	public void setMenu(boolean isMenu) {
		this.isMenu = isMenu;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
