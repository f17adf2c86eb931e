/*
 * Holds one stored danmaku as plain fields with getters and setters.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A sent text danmaku as the server stored it.
 */
public class Subtitle {

    private int id;
    private int itemId;
    /**
     * An int, which this class does not convert or check.
     */
    private int stime;
    private int mode;
    /**
     * font_size and created_at keep their JSON key names, so Gson's default naming fills them from
     * those keys.
     */
    private int font_size = 0;
    /**
     * A plain int, stored as given.
     */
    private int color;
    private String content;
    /**
     * Kept as text and not parsed here.
     */
    private String created_at = null;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getStime() {
        return stime;
    }

    public void setStime(int stime) {
        this.stime = stime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
