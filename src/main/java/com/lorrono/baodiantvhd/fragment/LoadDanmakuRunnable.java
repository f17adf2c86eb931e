package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * Downloads (or reads from the saved file of a downloaded episode), parses and prepares the danmaku
 * for the player; any failure is only printed.
 */
class LoadDanmakuRunnable implements Runnable {
    final VideoPlayerFragment videoPlayerFragment;
    final String danmakuUrl;
    final File danmakuFile;

    LoadDanmakuRunnable(VideoPlayerFragment videoPlayerFragment, String danmakuUrl, File file) {
        this.videoPlayerFragment = videoPlayerFragment;
        this.danmakuUrl = danmakuUrl;
        this.danmakuFile = file;
    }

    private InputStream openDanmu() throws IOException {
        return danmakuFile != null ? new FileInputStream(danmakuFile) : HttpClient.getStream(danmakuUrl);
    }

    @Override
    public void run() {
        try {
            Logger.v("LOAD_DATA_TAG", "弹幕开始准备");
            InputStream danmuInputStream = openDanmu();
            String danmuResult = HttpClient.parseStringFromEntity(danmuInputStream);
            JSONArray jsonArray = new JSONArray(danmuResult);

            // An empty array sends 1005 and sets danmuListEmpty, which stops the prepared
            // callback from sending 1006.
            if (jsonArray.length() == 0) {
                videoPlayerFragment.playerHandler.sendEmptyMessage(1005);
                videoPlayerFragment.danmuListEmpty = true;
            } else {
                videoPlayerFragment.danmuListEmpty = false;
            }

            // the first stream was consumed by the emptiness check, so fetch again for the parser
            danmuInputStream = openDanmu();
            videoPlayerFragment.danmakuParser = videoPlayerFragment.parseDanmu(danmuInputStream);
            videoPlayerFragment.danmakuView.setCallback(new DanmakuDrawCallback(this));
            videoPlayerFragment.danmakuView.prepare(videoPlayerFragment.danmakuParser);
            videoPlayerFragment.danmakuView.enableDanmakuDrawingCache(true);
            // Hide danmaku when the user turned them off; 1011 is only sent while the fragment is
            // attached.
            if (ApplicationContext.sharepre.getBoolean("isHideDanmu", false)) {
                videoPlayerFragment.danmakuView.hide();
                if (videoPlayerFragment.isAdded()) {
                    videoPlayerFragment.playerHandler.sendEmptyMessage(1011);
                }
            }
            // The fragment may have been destroyed during the network calls, so release the view
            // that was just prepared.
            if (videoPlayerFragment.destroyed && videoPlayerFragment.danmakuView != null) {
                videoPlayerFragment.danmakuView.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
