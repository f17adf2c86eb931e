/*
 * Rebuilds an Episode from a Parcel by reading its id, series id, title and video list in a fixed
 * order, which must match the order the fields were written in.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EpisodeCreator implements Parcelable.Creator<Episode> {

    @SuppressWarnings("unchecked")
    @Override
    public Episode createFromParcel(final Parcel source) {
        final Episode episode = new Episode();
        episode.id = source.readInt();
        episode.serieId = source.readInt();
        episode.title = source.readString();
        episode.videoList = source.readArrayList(TomatoVideo.class.getClassLoader());
        return episode;
    }

    @Override
    public Episode[] newArray(final int size) {
        return new Episode[size];
    }
}
