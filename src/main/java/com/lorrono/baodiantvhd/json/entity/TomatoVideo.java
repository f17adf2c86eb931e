/*
 * Holds one video's data and makes it Parcelable so it can be passed between Android components.
 * writeToParcel writes nine fields in the order TomatoVideoCreator reads them back: five ints, the
 * title, the nested ImageUrls, the VideoSource list and the nested Meta. The number, isChecked and
 * isUnsupported fields are not written, so a copy rebuilt from a Parcel has them at 0 and false.
 * The creator fills the package-private fields directly; everything else is plain getters and
 * setters.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TomatoVideo implements Parcelable {
    public static final String ParcelableVideoKey = "parcelable_tomato_video_key";
    /**
     * Android finds the creator through this static CREATOR field when unparcelling.
     */
    public static final Parcelable.Creator<TomatoVideo> CREATOR = new TomatoVideoCreator();
    int id;
    int serieId;
    int playsCount;
    int subtitlesCount;
    int onlineUsers;
    String title;
    ImageUrls imageurls;
    Meta meta;
    /**
     * Starts empty rather than null; a copy read from a Parcel gets the list built by
     * readArrayList instead.
     */
    ArrayList<VideoSource> videoSourceList = new ArrayList<VideoSource>();

    /**
     * Not parcelled, so it resets to 0 whenever the object crosses a Parcel.
     */
    private int number;

    private boolean isChecked;
    private boolean isUnsupported;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with TomatoVideoCreator.createFromParcel. Reordering or
        // adding a field on one side only makes every later read take the wrong bytes.
        dest.writeInt(this.id);
        dest.writeInt(this.serieId);
        dest.writeInt(this.playsCount);
        dest.writeInt(this.subtitlesCount);
        dest.writeInt(this.onlineUsers);
        dest.writeString(this.title);
        dest.writeParcelable(this.imageurls, flags);
        // writeList writes each element tagged by its type; the creator reads it back with
        // readArrayList using the VideoSource class loader.
        dest.writeList(this.videoSourceList);
        dest.writeParcelable(this.meta, flags);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ImageUrls getImageurls() {
        return imageurls;
    }

    public void setImageurls(ImageUrls imageurls) {
        this.imageurls = imageurls;
    }

    /**
     * Returns the held list itself, so callers that add or remove items change this object.
     */
    public ArrayList<VideoSource> getVideoSourceList() {
        return videoSourceList;
    }

    public void setVideoSourceList(ArrayList<VideoSource> videoSourceList) {
        this.videoSourceList = videoSourceList;
    }

    public int getPlaysCount() {
        return playsCount;
    }

    public void setPlaysCount(int playsCount) {
        this.playsCount = playsCount;
    }

    public int getSubtitlesCount() {
        return subtitlesCount;
    }

    public void setSubtitlesCount(int subtitlesCount) {
        this.subtitlesCount = subtitlesCount;
    }

    public int getOnlineUsers() {
        return onlineUsers;
    }

    public void setOnlineUsers(int onlineUsers) {
        this.onlineUsers = onlineUsers;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public int getSerieId() {
        return serieId;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isUnsupported() {
        return isUnsupported;
    }

    public void setIsUnsupported(boolean isUnsupported) {
        this.isUnsupported = isUnsupported;
    }

}
