/*
 * Merges a later episode reply into the episodeData the poster fragment already holds. Each
 * matching entry's video list is extended, its video meta is replaced and the episode view then
 * refreshes. An empty reply or an error changes nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.net.JsonParser;

import java.util.ArrayList;

/**
 * 异步加载剧集信息回调
 */
class PosterEpisodesUpdateCallback implements AsyncHttpClient.HttpCallback {
    final VideoPosterFragment fragment;

    PosterEpisodesUpdateCallback(VideoPosterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {
        ArrayList<Episode> episodes = JsonParser.parseEpisodesJson(result);
        if (episodes != null && !episodes.isEmpty()) {
            // When initialized is set, every entry of the reply is merged by index, so episodeData
            // needs at least as many entries as the reply. Otherwise only the entry at the season
            // list's chosen position is merged, and both lists must reach that index.
            if (fragment.initialized) {
                for (int index = 0; index < episodes.size(); index++) {
                    fragment.episodeData.get(index).getVideoList().addAll(episodes.get(index).getVideoList());
                    fragment.episodeData.get(index).setVideoMeta(episodes.get(index).getVideoMeta());
                }
            } else {
                int position = fragment.seasonListView.getChoose();
                fragment.episodeData.get(position).getVideoList().addAll(episodes.get(position).getVideoList());
                fragment.episodeData.get(position).setVideoMeta(episodes.get(position).getVideoMeta());
            }
            fragment.refreshEpisodes();
        }
    }

    @Override
    public void onError(HttpError error) {}
}
