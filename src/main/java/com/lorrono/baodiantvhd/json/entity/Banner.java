/*
 * Holds one home banner as plain fields, each with a getter and a setter and no checks. Nothing
 * here links the fields to each other, so whichever target the banner opens is decided by the code
 * that reads it.
 */
package com.lorrono.baodiantvhd.json.entity;

/**
 * A home banner: image, text, and either a promotion page or a serie to open.
 */
public class Banner {

    private int id;
    private String description;
    private String imageUrl;
    /**
     * Kept apart from series. Setting one does not change the other, so a caller that fills both
     * has to keep them in step itself.
     */
    private int seriesId;
    /**
     * Free text that is stored as given; this class checks no value.
     */
    private String sourceType;
    private Serie series;
    /**
     * Null until it is set, like every object field in this class.
     */
    private String promoteUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Serie getSeries() {
        return series;
    }

    public void setSeries(Serie series) {
        this.series = series;
    }

    public String getPromoteUrl() {
        return promoteUrl;
    }

    public void setPromoteUrl(String promoteUrl) {
        this.promoteUrl = promoteUrl;
    }
}
