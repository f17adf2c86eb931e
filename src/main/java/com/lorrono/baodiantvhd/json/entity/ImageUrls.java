/*
 * Wraps one image address and can travel in a Parcel.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image address (the "big" size of the JSON image objects).
 */
public class ImageUrls implements Parcelable {

    /**
     * Android's required Parcelable factory. It must read back the single String that
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<ImageUrls> CREATOR = new ImageUrlsCreator();

    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset url is written and read back as null.
        dest.writeString(url);
    }
}
