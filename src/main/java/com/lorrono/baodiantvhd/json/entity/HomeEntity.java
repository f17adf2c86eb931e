/*
 * Holds one home feed section as plain fields with getters and setters.
 */
package com.lorrono.baodiantvhd.json.entity;

import java.util.ArrayList;

/**
 * One section of the home feed. The serie list starts empty: the parser leaves it unset for an empty or bad array.
 */
public class HomeEntity {

    /**
     * A plain int code that this class does not check.
     */
    private int type;
    private String name;
    private int categoryId;
    /**
     * Starts as an empty list, so getSerieList is non-null until setSerieList(null). Callers can
     * iterate it without a null check.
     */
    private ArrayList<Serie> serieList = new ArrayList<Serie>();
    private String iconUrl;
    /**
     * Null until set, unlike serieList.
     */
    private Meta meta;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public ArrayList<Serie> getSerieList() {
        return serieList;
    }

    public void setSerieList(ArrayList<Serie> serieList) {
        this.serieList = serieList;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
}
