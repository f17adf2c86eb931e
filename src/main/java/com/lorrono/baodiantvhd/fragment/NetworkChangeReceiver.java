/*
 * Handles two broadcasts for the player fragment. A connectivity change pauses or resumes playback
 * depending on the network. An episode-refresh action plays a pending next episode and refreshes
 * an open anthology popup.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.AppUtils;

class NetworkChangeReceiver extends BroadcastReceiver {
    final VideoPlayerFragment fragment;

    NetworkChangeReceiver(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo netInfo = ((ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // These checks run in order, and only the first match acts. With no active network, an
            // error toast is shown. If the replay button is visible, it is hidden and the video is
            // reopened, whatever the network type.
            if (netInfo == null) {
                AppUtils.showToastFromBottom("网络连接错误");
            } else if (this.fragment.replayButton.getVisibility() == View.VISIBLE) {
                this.fragment.replayButton.setVisibility(View.GONE);
                this.fragment.openVideo();
            } else if (netInfo.isAvailable() && netInfo.getTypeName().toLowerCase().equals("wifi")) {
                if (this.fragment.videoView != null && !this.fragment.videoView.isPlaying()) {
                    this.fragment.mobileConnectTipLayout.setVisibility(View.GONE);
                    this.fragment.centerPlayButton.setVisibility(View.VISIBLE);
                    this.fragment.playVideo();
                }
            } else if (this.fragment.videoView != null && this.fragment.videoView.isPlaying() && !this.fragment.playingLocalFile) {
                this.fragment.pauseVideo();
                this.fragment.centerPlayButton.setVisibility(View.INVISIBLE);
                this.fragment.mobileConnectTipLayout.setVisibility(View.VISIBLE);
                this.fragment.mobileConnectPlayButton.setOnClickListener(new ResumePlaybackClickListener(this));
            }
        } else if ("com.lorrono.baodiantvhd.VIDEO_PLAYER_EPISODE_REFRESH".equals(action)) {
            // the poster's episodes changed: a next episode waiting for them plays now
            if (this.fragment.nextEpisodePending) {
                this.fragment.nextEpisodePending = false;
                this.fragment.playNextEpisode(false);
            }
            if (this.fragment.anthologyPopup != null && this.fragment.anthologyPopup.isShowing()) {
                // The season extra defaults to 0 when the broadcast does not carry it.
                this.fragment.anthologyPopup.refresh(intent.getIntExtra("episode_season_choosed", 0));
            }
        }
    }
}
