/*
 * On a player error, logs what and extra, then shows the failure text, the network tip and the
 * replay button. It also pauses the danmaku view if it exists and is prepared. Returning true
 * reports the error to the player as handled.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import com.lorrono.baodiantvhd.util.Logger;

class VideoPlayerErrorListener implements IMediaPlayer.OnErrorListener {
    final VideoPlayerFragment fragment;

    VideoPlayerErrorListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        Logger.v("LOAD_DATA_TAG", "mVideoView onError what = " + what + " extra = " + extra);
        fragment.loadVideoText.setText("加载视频…失败");
        fragment.topTipText.setText("视频加载失败，请检查网络连接");
        fragment.topTipText.setVisibility(View.VISIBLE);
        fragment.replayButton.setVisibility(View.VISIBLE);
        if (fragment.danmakuView != null && fragment.danmakuView.isPrepared()) {
            fragment.danmakuView.pause();
        }
        return true;
    }
}
