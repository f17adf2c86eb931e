/*
 * Uploads the series id, video id and playback position to the server history in the background.
 * On the main thread it then saves the local history, whatever the reply was.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

class UploadHistoryTask extends AsyncTask<Void, Void, String> {
    final VideoPlayerFragment videoPlayerFragment;

    UploadHistoryTask(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    protected String doInBackground(Void... params) {
        return uploadHistory(params);
    }

    @Override
    protected void onPostExecute(String s) {
        onUploadFinished(s);
    }

    protected String uploadHistory(Void... params) {
        // The position is in milliseconds, so dividing by 1000 sends whole seconds; for example,
        // 95500 is sent as "95".
        return ApiClient.saveVideoHistory("" + videoPlayerFragment.serieId, "" + videoPlayerFragment.currentVideo.getId(), "" + videoPlayerFragment.currentPosition / 1000);
    }

    protected void onUploadFinished(String s) {
        videoPlayerFragment.saveToLocalHistory();
    }
}
