/*
 * Drives the loading view, danmaku and speed monitor from buffering events. Buffering start shows
 * loading for streamed playback only, pauses danmaku and starts measuring traffic. Buffering end
 * reverses each of these and resumes danmaku. Other info codes only return true.
 */
package com.lorrono.baodiantvhd.fragment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import com.lorrono.baodiantvhd.util.Logger;

class VideoPlayerInfoListener implements IMediaPlayer.OnInfoListener {
    final VideoPlayerFragment fragment;

    VideoPlayerInfoListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (mp == null) {
            return true;
        }
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Logger.v("VideoPlayerFragment", "MEDIA_INFO_BUFFERING_START");
            if (!fragment.playingLocalFile) {
                fragment.showLoadingView();
            }
            if (fragment.danmakuView != null && fragment.danmakuView.isPrepared()) {
                fragment.danmakuView.pause();
            }
            // The traffic reading and the time are recorded before startSpeedMonitor, giving it a
            // baseline.
            fragment.lastTrafficKb = fragment.getTrafficKb();
            fragment.lastSpeedTime = System.currentTimeMillis();
            fragment.startSpeedMonitor();
            // For any format other than normal, with slowTipPending set, message 1009 is queued 10
            // seconds ahead. Buffering end removes it, so it is delivered only if buffering lasts
            // that long.
            if (!fragment.currentFormat.equals("normal") && fragment.slowTipPending) {
                fragment.playerHandler.sendEmptyMessageDelayed(1009, 10000L);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Logger.v("VideoPlayerFragment", "MEDIA_INFO_BUFFERING_END");
            fragment.stopSpeedMonitor();
            fragment.playerHandler.removeMessages(1009);
            fragment.hideLoadingView();
            if (fragment.danmakuView != null && fragment.danmakuView.isPrepared()) {
                fragment.danmakuView.resume();
            }
        }
        return true;
    }
}
