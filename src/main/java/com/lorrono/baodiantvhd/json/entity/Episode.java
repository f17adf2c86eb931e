/*
 * Holds one episode and its videos, and can travel in a Parcel.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * One episode of a serie with its videos (videoMeta is not parcelled).
 */
public class Episode implements Parcelable {

    /**
     * Android requires a public static CREATOR for a Parcelable. The reading side must read the
     * values in the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Episode> CREATOR = new EpisodeCreator();

    int id;
    int serieId;
    String title;
    ArrayList<TomatoVideo> videoList;
    /**
     * Not written to the Parcel, so an Episode rebuilt from a Parcel has no meta.
     */
    private Meta videoMeta;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSerieId() {
        return serieId;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<TomatoVideo> getVideoList() {
        return videoList;
    }

    public void setVideoList(ArrayList<TomatoVideo> videoList) {
        this.videoList = videoList;
    }

    public Meta getVideoMeta() {
        return videoMeta;
    }

    public void setVideoMeta(Meta videoMeta) {
        this.videoMeta = videoMeta;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, serieId, title, videoList. Adding, removing or reordering a value
        // here needs the same change where the parcel is read.
        dest.writeInt(id);
        dest.writeInt(serieId);
        dest.writeString(title);
        // writeList writes each element through Parcel.writeValue, so every TomatoVideo in the
        // list must be a type that Parcel can write. A null list is written as null.
        dest.writeList(videoList);
    }
}
