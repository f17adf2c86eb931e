/*
 * Starts playback of the episode bound to this listener. It hides the mobile-network tip, shows
 * the center play button, then requests the episode's play URL and loads its danmaku by video id.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;

class EpisodeClickListener implements View.OnClickListener {
    final VideoPlayerFragment fragment;
    final TomatoVideo video;

    EpisodeClickListener(VideoPlayerFragment fragment, TomatoVideo video) {
        this.fragment = fragment;
        this.video = video;
    }

    @Override
    public void onClick(View v) {
        this.fragment.mobileConnectTipLayout.setVisibility(View.GONE);
        this.fragment.centerPlayButton.setVisibility(View.VISIBLE);
        this.fragment.requestPlayUrl(this.video);
        this.fragment.loadDanmu(this.video.getId());
    }
}
