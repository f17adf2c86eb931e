/*
 * Holds one category row as four plain fields, each with a getter and a setter. No field is
 * checked or derived.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A video category of the "more" list; videosCount is display text.
 */
public class Category {

    private int id;
    private String title;
    private String icon;
    /**
     * Kept as a String rather than a number, so the count text is shown exactly as received, and
     * nothing here parses it or adds to it.
     */
    private String videosCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getVideosCount() {
        return videosCount;
    }

    public void setVideosCount(String videosCount) {
        this.videosCount = videosCount;
    }
}
