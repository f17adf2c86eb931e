/*
 * When the player finishes preparing, updates the load text and records the play start time. It
 * then sets the seek bar's max and the end label from the video duration and sends message 1002 to
 * the player handler.
 */
package com.lorrono.baodiantvhd.fragment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import com.lorrono.baodiantvhd.util.AppUtils;

class VideoPreparedListener implements IMediaPlayer.OnPreparedListener {
    final VideoPlayerFragment fragment;

    VideoPreparedListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        this.fragment.loadVideoText.setText("加载视频…成功");
        this.fragment.lastPlayedTime = System.currentTimeMillis();
        this.fragment.duration = this.fragment.videoView.getDuration();
        this.fragment.progressSeekBar.setMax(this.fragment.duration);
        // The duration is in ms and is passed to formatMMss in whole seconds: 125000 becomes 125.
        this.fragment.maxText.setText(AppUtils.formatMMss(this.fragment.duration / 1000));
        this.fragment.playerHandler.sendEmptyMessage(1002);
    }
}
