/*
 * Callback for posting video error data. A successful reply is only logged with its body, and
 * errors are ignored, so neither outcome changes player state.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.Logger;

class PostErrorCallback implements AsyncHttpClient.HttpCallback {
    final VideoPlayerFragment videoPlayerFragment;

    PostErrorCallback(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "postVideoErrorData result = " + result);
    }

    @Override
    public void onError(HttpError error) {}
}
