/*
 * Self-rescheduling progress tick. Each run reads the playback position, moves the seek bar, sets
 * the buffered part and the mm:ss text, then posts the fragment's progressUpdater again after one
 * second.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.util.AppUtils;

class ProgressUpdateRunnable implements Runnable {
    final VideoPlayerFragment videoPlayerFragment;

    ProgressUpdateRunnable(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    public void run() {
        videoPlayerFragment.currentPosition = videoPlayerFragment.videoView.getCurrentPosition();
        videoPlayerFragment.progressSeekBar.setProgress(videoPlayerFragment.currentPosition);
        // Example: 40 percent buffered of a 300000 ms duration gives 40 × 300000 / 100 = 120000 as
        // secondary progress.
        videoPlayerFragment.progressSeekBar.setSecondaryProgress((int)(videoPlayerFragment.videoView.getBufferPercentage() * videoPlayerFragment.duration / 100.0F));
        videoPlayerFragment.progressText.setText(AppUtils.formatMMss(videoPlayerFragment.currentPosition / 1000));
        videoPlayerFragment.playerHandler.postDelayed(videoPlayerFragment.progressUpdater, 1000L);
    }
}
