/*
 * Callback from the danmaku view. Once the danmaku are prepared, it sends message 1006 to the
 * player handler unless the loaded list was empty. Timer updates are ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.util.Logger;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

class DanmakuDrawCallback implements DrawHandler.Callback {
    final LoadDanmakuRunnable loadTask;

    DanmakuDrawCallback(LoadDanmakuRunnable loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void prepared() {
        Logger.d("LOAD_DATA_TAG", "弹幕已准备好");
        // LoadDanmakuRunnable sets danmuListEmpty before it calls prepare, so the flag already
        // holds the result for this load.
        if (!loadTask.videoPlayerFragment.danmuListEmpty) {
            loadTask.videoPlayerFragment.playerHandler.sendEmptyMessage(1006);
        }
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {}
}
