package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.DrmInitData;

/**
 * Holds a {@link MediaFormat} and a {@link DrmInitData}.
 */
public final class MediaFormatHolder {

    /**
     * Both fields are public, mutable and start as null.
     */
    public DrmInitData drmInitData;
    public MediaFormat format;

}
