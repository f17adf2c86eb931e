/*
 * Rebuilds a VideoSource from a Parcel by reading three strings in order (source URL, direct URL
 * and provider), which must match the order they were written.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class VideoSourceCreator implements Parcelable.Creator<VideoSource> {

    @Override
    public VideoSource createFromParcel(final Parcel source) {
        final VideoSource videoSource = new VideoSource();
        videoSource.source_url = source.readString();
        videoSource.direct_url = source.readString();
        videoSource.provider = source.readString();
        return videoSource;
    }

    @Override
    public VideoSource[] newArray(final int size) {
        return new VideoSource[size];
    }
}
