/*
 * When the player reports that the video has finished, logs it and asks the fragment to play the
 * next episode, passing false.
 */
package com.lorrono.baodiantvhd.fragment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import com.lorrono.baodiantvhd.util.Logger;

class VideoCompletionListener implements IMediaPlayer.OnCompletionListener {
    final VideoPlayerFragment fragment;

    VideoCompletionListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.v("LOAD_DATA_TAG", "mVideoView Completion");
        this.fragment.playNextEpisode(false);
    }
}
