/*
 * Rebuilds an ImageUrls from a Parcel by reading its single url string; newArray supplies typed
 * arrays for the Parcelable machinery.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageUrlsCreator implements Parcelable.Creator<ImageUrls> {

    @Override
    public ImageUrls createFromParcel(final Parcel source) {
        final ImageUrls imageurls = new ImageUrls();
        imageurls.url = source.readString();
        return imageurls;
    }

    @Override
    public ImageUrls[] newArray(final int size) {
        return new ImageUrls[size];
    }
}
