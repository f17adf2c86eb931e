/*
 * Holds one watch-history entry as plain fields with getters and setters.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * One entry of the watch history; percent is the position as "mm:ss" text.
 */
public class VideoHistory {

    private int id;
    private String title;
    /**
     * Kept as text, not a number, so nothing here computes with it.
     */
    private String percent;
    /**
     * A plain int, stored as given.
     */
    private int updateNumber;
    /**
     * serie and video start null, so callers check them before use.
     */
    private Serie serie;
    private TomatoVideo video;
    private String imageUrl;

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

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public int getUpdateNumber() {
        return updateNumber;
    }

    public void setUpdateNumber(int updateNumber) {
        this.updateNumber = updateNumber;
    }

    public Serie getSerie() {
        return serie;
    }

    public void setSerie(Serie serie) {
        this.serie = serie;
    }

    public TomatoVideo getVideo() {
        return video;
    }

    public void setVideo(TomatoVideo video) {
        this.video = video;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
