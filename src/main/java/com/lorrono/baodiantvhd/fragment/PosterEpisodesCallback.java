/*
 * Handles the first episode load for the poster fragment. A parsed non-empty list becomes
 * episodeData, a new EpisodeAdapter is attached to the episode list and the loading view is
 * hidden. A null or empty list, or a failed request, shows the no-data view.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.adapter.EpisodeAdapter;
import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;

import java.util.ArrayList;

/**
 * 初始加载剧集信息回调
 */
class PosterEpisodesCallback implements AsyncHttpClient.HttpCallback {
    final VideoPosterFragment fragment;

    PosterEpisodesCallback(VideoPosterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        ArrayList<Episode> episodes = JsonParser.parseEpisodesJson(result);
        if (episodes == null || episodes.isEmpty()) {
            fragment.showNoData();
        } else {
            fragment.episodeData = episodes;
            fragment.episodeAdapter = new EpisodeAdapter(fragment);
            fragment.episodeListView.setAdapter(fragment.episodeAdapter);
            // refreshEpisodes runs only after episodeData and the new adapter are both in place.
            fragment.refreshEpisodes();
            fragment.hideLoading();
        }
    }

    @Override
    public void onError(HttpError error) {
        fragment.showNoData();
    }
}
