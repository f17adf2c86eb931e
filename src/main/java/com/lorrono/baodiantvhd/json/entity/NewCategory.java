/*
 * Holds a category tag of a serie as plain fields with getters and setters.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * The category tag of a serie (name and ARGB colour).
 */
public class NewCategory {

    private int categoryId;
    /**
     * Kept as a long so that an ARGB value above 0x7FFFFFFF fits. Casting to int keeps the low 32
     * bits, so 0xFFFF0000L becomes -65536, the int form of opaque red.
     */
    private long categoryColor;
    private String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(long categoryColor) {
        this.categoryColor = categoryColor;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
