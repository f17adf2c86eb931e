/*
 * Rebuilds a Serie from a Parcel by reading, in this exact order, six ints, a flag byte, two
 * strings, a nested ImageUrls, a list of TomatoVideo and a single TomatoVideo.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class SerieCreator implements Parcelable.Creator<Serie> {

    @SuppressWarnings("unchecked")
    @Override
    public Serie createFromParcel(final Parcel source) {
        final Serie serie = new Serie();
        serie.totalPage = source.readInt();
        serie.id = source.readInt();
        serie.playsCount = source.readInt();
        serie.onlineCount = source.readInt();
        serie.subtitlesCount = source.readInt();
        serie.episodeMode = source.readInt();
        // The flag travels as a byte; only 1 gives true, so 0 or any other value reads as false.
        serie.starOnline = (source.readByte() == 1);
        serie.title = source.readString();
        serie.description = source.readString();
        serie.icon = source.readParcelable(ImageUrls.class.getClassLoader());
        serie.videoList = source.readArrayList(TomatoVideo.class.getClassLoader());
        serie.video = source.readParcelable(TomatoVideo.class.getClassLoader());
        return serie;
    }

    @Override
    public Serie[] newArray(final int size) {
        return new Serie[size];
    }
}
