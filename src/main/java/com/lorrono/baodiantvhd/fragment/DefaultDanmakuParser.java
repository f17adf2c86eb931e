/*
 * Danmaku parser whose parse step reads no data source. It returns the freshly constructed
 * Danmakus from createEmptyDanmakus, which a subclass may override.
 */
package com.lorrono.baodiantvhd.fragment;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

class DefaultDanmakuParser extends BaseDanmakuParser {
    final VideoPlayerFragment videoPlayerFragment;

    DefaultDanmakuParser(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    protected IDanmakus parse() {
        return createEmptyDanmakus();
    }

    protected Danmakus createEmptyDanmakus() {
        return new Danmakus();
    }
}
