/*
 * Pairs a numeric id with its display text in two plain fields, each with a getter and a setter
 * and no checks.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A sub-type tab of the category pages.
 */
public class CategoryType {

    private int id;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
