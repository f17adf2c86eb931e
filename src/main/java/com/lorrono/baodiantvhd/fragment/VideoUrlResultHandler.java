/*
 * Handles the reply to a play URL request for one video. Error replies, and URLs containing
 * "<html>" or "error", report the video as broken. Otherwise it records the offered formats and
 * falls back to normal definition when the selected one is not offered. It then starts playback,
 * repeats the request, or after repeated empty replies shows a failure tip and a replay button,
 * and finally sends message 1004.
 */
package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.Map;

class VideoUrlResultHandler implements AsyncDataLoader.UrlCallback {
    final VideoPlayerFragment videoPlayerFragment;
    final TomatoVideo video;

    VideoUrlResultHandler(VideoPlayerFragment videoPlayerFragment, TomatoVideo video) {
        this.videoPlayerFragment = videoPlayerFragment;
        this.video = video;
    }

    @Override
    public void dataBack(String url, String videoFormat, boolean isError, String source, Map<String, String> headers) {
        // Error replies and URLs containing "<html>" or "error" are reported as broken, with no
        // retry and no 1004 message.
        if (isError || url != null && url.contains("<html>") || url != null && url.contains("error")) {
            AppUtils.showToastFromBottom("该视频被吃掉了，请观看其他视频");
            videoPlayerFragment.reportVideoError(video.getId() + "");
        } else {
            if (videoFormat == null) {
                videoFormat = "normal";
            }

            Logger.i("LOAD_DATA_TAG", "播放视频地址 url = " + url);
            videoPlayerFragment.availableFormats = videoFormat;
            // Format names become display labels. super2 must be replaced before super because it
            // contains super; for example, "normal,super,super2" becomes "normal,超清,720p".
            videoPlayerFragment.availableFormats = videoPlayerFragment.availableFormats.replace("super2", "720p").replace("super", "超清");
            String selectedFormat = videoPlayerFragment.currentFormat.replace("super2", "720p").replace("super", "超清");
            // This is a substring test on the label string, so the selected label only has to
            // appear somewhere in it.
            if (!videoPlayerFragment.availableFormats.contains(selectedFormat)) {
                videoPlayerFragment.currentFormat = "normal";
                videoPlayerFragment.definitionText.setText("标清");
            }

            if (url != null && !url.equals("")) {
                videoPlayerFragment.loadUrlText.setText("获取视频地址…成功");
                videoPlayerFragment.startPlayback(url, source, headers);
            } else {
                // The count rises before the test, so the first two empty replies trigger a new
                // request. The third resets the count to 0 and shows the failure tip.
                videoPlayerFragment.urlRetryCount++;
                if (videoPlayerFragment.urlRetryCount < 3) {
                    Logger.d("LOAD_DATA_TAG", "请求视频失败，重新请求第" + videoPlayerFragment.urlRetryCount + "次");
                    videoPlayerFragment.requestPlayUrl(video);
                } else {
                    videoPlayerFragment.urlRetryCount = 0;
                    videoPlayerFragment.loadUrlText.setText("获取视频地址…失败");
                    videoPlayerFragment.topTipText.setText("视频加载失败，请检查网络连接");
                    videoPlayerFragment.topTipText.setVisibility(View.VISIBLE);
                    videoPlayerFragment.replayButton.setVisibility(View.VISIBLE);
                }
            }

            // Sent after whichever of the playback, retry or failure outcomes above ran.
            videoPlayerFragment.playerHandler.sendEmptyMessage(1004);
        }

    }
}
