/*
 * Switches playback to normal definition. If normal is not already current, it saves the position,
 * stops progress ticks, pauses danmaku that are prepared, records the new format and label, and
 * requests a new play URL for the current video. If normal is already selected, the click only
 * hides the top tip.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.util.Logger;

class NormalQualityClickListener implements View.OnClickListener {
    final VideoPlayerFragment videoPlayerFragment;

    NormalQualityClickListener(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    public void onClick(View v) {
        Logger.d("VideoPlayerFragment", "切换标清视频");
        videoPlayerFragment.hideTopTip();
        if (!"normal".equals(videoPlayerFragment.currentFormat)) {
            videoPlayerFragment.currentPosition = videoPlayerFragment.videoView.getCurrentPosition();
            // ProgressUpdateRunnable rewrites currentPosition every second. Removing it here keeps
            // the saved position from being overwritten while the new URL is fetched.
            videoPlayerFragment.playerHandler.removeCallbacks(videoPlayerFragment.progressUpdater);
            if (videoPlayerFragment.danmakuView != null && videoPlayerFragment.danmakuView.isPrepared()) {
                videoPlayerFragment.danmakuView.pause();
            }
            TomatoVideo video = videoPlayerFragment.currentVideo;
            videoPlayerFragment.currentFormat = "normal";
            videoPlayerFragment.definitionText.setText("标清");
            videoPlayerFragment.loadingShown = false;
            videoPlayerFragment.requestPlayUrl(video);
        }

    }
}
