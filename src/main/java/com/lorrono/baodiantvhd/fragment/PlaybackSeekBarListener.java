/*
 * Seeks the video and the danmaku together when the user releases the playback bar. The progress
 * updater and message 1007 are held off while the thumb is down.
 */
package com.lorrono.baodiantvhd.fragment;

import android.widget.SeekBar;

import com.lorrono.baodiantvhd.util.AppUtils;

class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final VideoPlayerFragment fragment;

    PlaybackSeekBarListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // A release at or past the end is pulled back by 2000 ms: with duration 90000 and progress
        // 90000, both views seek to 88000.
        if (progress >= this.fragment.duration) {
            progress = this.fragment.duration - 2000;
        }
        this.fragment.videoView.seekTo(progress);
        this.fragment.danmakuView.seekTo((long) progress);
        // A video the user had paused stays paused after the seek; otherwise the progress updater
        // is posted again.
        if (this.fragment.pausedByUser) {
            this.fragment.pauseVideo();
        } else {
            this.fragment.playerHandler.post(this.fragment.progressUpdater);
        }
        this.fragment.playerHandler.sendEmptyMessageDelayed(1007, 5000);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.fragment.playerHandler.removeCallbacks(this.fragment.progressUpdater);
        this.fragment.playerHandler.removeMessages(1007);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.fragment.progressText.setText(AppUtils.formatMMss(progress / 1000));
    }
}
