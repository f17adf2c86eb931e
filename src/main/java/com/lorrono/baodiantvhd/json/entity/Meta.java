/*
 * Holds the paging numbers of a list reply and can travel in a Parcel.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paging data of a list reply (the title is not parcelled).
 */
public class Meta implements Parcelable {

    public static final Parcelable.Creator<Meta> CREATOR = new MetaCreator();

    int pageNo;
    /**
     * pagesize and totalCount have setters but no getters here, yet both are still written to the
     * Parcel.
     */
    int pagesize;
    int totalCount;
    int totalPages;
    /**
     * Private and not written to the Parcel, so it is lost on a parcel round trip.
     */
    private String title;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four ints in this order: pageNo, pagesize, totalCount, totalPages. The reading side must
        // use the same order.
        dest.writeInt(pageNo);
        dest.writeInt(pagesize);
        dest.writeInt(totalCount);
        dest.writeInt(totalPages);
    }
}
