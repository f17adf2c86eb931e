/*
 * Switches video quality from the format popup. Each of the five buttons maps to a format key
 * (high, normal, real, super, super2) and a label. Picking the current key starts no switch. Any
 * other key saves the play position, stops the progress updater, pauses danmaku, shows the loading
 * view and requests a new play URL.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.R;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.Logger;

class VideoFormatClickListener implements View.OnClickListener {
    final VideoPlayerFragment fragment;

    VideoFormatClickListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TomatoVideo currentVideo;
        // loadingShown is reset on every click, even when the chosen format is already current or
        // the id matches no case.
        this.fragment.loadingShown = false;
        switch (v.getId()) {
            case R.id.format_high:
                if (!"high".equals(this.fragment.currentFormat)) {
                    // The position is taken before the stream changes: a click at 63000 ms leaves
                    // 63000 in currentPosition while the new URL is requested.
                    this.fragment.currentPosition = this.fragment.videoView.getCurrentPosition();
                    // Progress updates stop here, and this listener does not restart them.
                    this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
                    // The danmaku view is paused only when it exists and is prepared.
                    if (!(this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared())) {
                        this.fragment.danmakuView.pause();
                    }
                    this.fragment.showLoadingView();
                    currentVideo = this.fragment.currentVideo;
                    // currentFormat changes before requestPlayUrl is called, so that call runs
                    // with the new key already set.
                    this.fragment.currentFormat = "high";
                    Logger.v("pull", "切换高清视频");
                    this.fragment.definitionText.setText("高清");
                    this.fragment.requestPlayUrl(currentVideo);
                    break;
                }
                break;
            case R.id.format_normal:
                if (!"normal".equals(this.fragment.currentFormat)) {
                    // The remaining cases repeat the same steps, and only the key, log text and
                    // label differ.
                    this.fragment.currentPosition = this.fragment.videoView.getCurrentPosition();
                    this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
                    if (!(this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared())) {
                        this.fragment.danmakuView.pause();
                    }
                    this.fragment.showLoadingView();
                    currentVideo = this.fragment.currentVideo;
                    this.fragment.currentFormat = "normal";
                    Logger.v("pull", "切换标清视频");
                    this.fragment.definitionText.setText("标清");
                    this.fragment.requestPlayUrl(currentVideo);
                    break;
                }
                break;
            case R.id.format_real:
                if (!"real".equals(this.fragment.currentFormat)) {
                    this.fragment.currentPosition = this.fragment.videoView.getCurrentPosition();
                    this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
                    if (!(this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared())) {
                        this.fragment.danmakuView.pause();
                    }
                    this.fragment.showLoadingView();
                    currentVideo = this.fragment.currentVideo;
                    this.fragment.currentFormat = "real";
                    Logger.v("pull", "切换原画视频");
                    // The real key is labelled 1080P, and super2 below is labelled 720P.
                    this.fragment.definitionText.setText("1080P");
                    this.fragment.requestPlayUrl(currentVideo);
                    break;
                }
                break;
            case R.id.format_super:
                if (!"super".equals(this.fragment.currentFormat)) {
                    this.fragment.currentPosition = this.fragment.videoView.getCurrentPosition();
                    this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
                    if (!(this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared())) {
                        this.fragment.danmakuView.pause();
                    }
                    this.fragment.showLoadingView();
                    currentVideo = this.fragment.currentVideo;
                    this.fragment.currentFormat = "super";
                    Logger.v("pull", "切换超清视频");
                    this.fragment.definitionText.setText("超清");
                    this.fragment.requestPlayUrl(currentVideo);
                    break;
                }
                break;
            case R.id.format_super_super:
                // The super_super button maps to the key super2.
                if (!"super2".equals(this.fragment.currentFormat)) {
                    this.fragment.currentPosition = this.fragment.videoView.getCurrentPosition();
                    this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
                    if (!(this.fragment.danmakuView == null || !this.fragment.danmakuView.isPrepared())) {
                        this.fragment.danmakuView.pause();
                    }
                    this.fragment.showLoadingView();
                    currentVideo = this.fragment.currentVideo;
                    this.fragment.currentFormat = "super2";
                    Logger.v("pull", "切换720p视频");
                    this.fragment.definitionText.setText("720P");
                    this.fragment.requestPlayUrl(currentVideo);
                    break;
                }
                break;
        }
        // formatPopup must be non-null here, since it is dismissed after every click, including
        // one on the current format or an unknown id.
        this.fragment.formatPopup.dismiss();
    }
}
