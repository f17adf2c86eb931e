/*
 * Subtitle callback for AsyncDataLoader, bound to the player fragment; dataBack leaves the
 * fragment unchanged.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.entity.Subtitle;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;

class SubtitleDataListener implements AsyncDataLoader.SubtitleCallback {
    final VideoPlayerFragment fragment;

    SubtitleDataListener(VideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dataBack(Subtitle subtitleMsg) {
    }
}
