/*
 * Holds one playable source of a video and can travel in a Parcel.
 */
package com.lorrono.baodiantvhd.json.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One source of a video: the page address, a direct media address (may be null) and the provider.
 */
public class VideoSource implements Parcelable {

    /**
     * Android's required Parcelable factory. It must read the three Strings in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<VideoSource> CREATOR = new VideoSourceCreator();

    /**
     * The underscored names match the JSON keys when Gson's default field naming is used.
     */
    String source_url = null;
    String direct_url = null;
    String provider;

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public String getDirect_url() {
        return direct_url;
    }

    public void setDirect_url(String direct_url) {
        this.direct_url = direct_url;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is source_url, direct_url, provider. writeString accepts null, so an unset value
        // comes back as null.
        dest.writeString(source_url);
        dest.writeString(direct_url);
        dest.writeString(provider);
    }
}
