// Stand-in for the Umeng social SDK (sign-in and share service): a video link to share.
package com.umeng.socialize.media;

public class UMVideo implements UMediaObject {
    private final String url;

    public UMVideo(String url) {
        this.url = url;
    }
}
