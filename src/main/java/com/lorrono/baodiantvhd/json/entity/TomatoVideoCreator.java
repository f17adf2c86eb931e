/*
 * Rebuilds a TomatoVideo from a Parcel by reading its fields in the same order
 * TomatoVideo.writeToParcel writes them, assigning the package-private fields directly.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class TomatoVideoCreator implements Parcelable.Creator<TomatoVideo> {

    @SuppressWarnings("unchecked")
    @Override
    public TomatoVideo createFromParcel(final Parcel source) {
        final TomatoVideo tomatoVideo = new TomatoVideo();
        tomatoVideo.id = source.readInt();
        tomatoVideo.serieId = source.readInt();
        tomatoVideo.playsCount = source.readInt();
        tomatoVideo.subtitlesCount = source.readInt();
        tomatoVideo.onlineUsers = source.readInt();
        tomatoVideo.title = source.readString();
        // Nested parcelables need a class loader that can find ImageUrls; a null written by
        // writeParcelable comes back as null.
        tomatoVideo.imageurls = source.readParcelable(ImageUrls.class.getClassLoader());
        tomatoVideo.videoSourceList = source
                .readArrayList(VideoSource.class.getClassLoader());
        // Meta was written last, after the list, so it must also be read last.
        tomatoVideo.meta = source.readParcelable(Meta.class.getClassLoader());
        return tomatoVideo;
    }

    @Override
    public TomatoVideo[] newArray(final int size) {
        return new TomatoVideo[size];
    }
}
