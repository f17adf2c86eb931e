/*
 * Rebuilds a paging Meta from a Parcel by reading four ints in order: page number, page size,
 * total count and total pages. The writer must use the same order.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class MetaCreator implements Parcelable.Creator<Meta> {

    @Override
    public Meta createFromParcel(final Parcel source) {
        final Meta meta = new Meta();
        meta.pageNo = source.readInt();
        meta.pagesize = source.readInt();
        meta.totalCount = source.readInt();
        meta.totalPages = source.readInt();
        return meta;
    }

    @Override
    public Meta[] newArray(final int size) {
        return new Meta[size];
    }
}
