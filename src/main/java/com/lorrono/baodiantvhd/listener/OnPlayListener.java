package com.lorrono.baodiantvhd.listener;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;

/**
 * Plays the chosen video (an episode picked in a list).
 */
public interface OnPlayListener {
    void onPlay(TomatoVideo video);
}
