/*
 * Routes download-related broadcasts to the download fragment. An episode refresh clears the
 * selection and reloads data for the chosen season. A state change refreshes the UI. Pre-download
 * completion and unsupported-video notices are passed on only when their integer extra is
 * non-zero. Other actions are ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadBroadcastReceiver extends BroadcastReceiver {
    final VideoDownloadFragment videoDownloadFragment;

    DownloadBroadcastReceiver(VideoDownloadFragment videoDownloadFragment) {
        this.videoDownloadFragment = videoDownloadFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This action uses the com.lorrono.baodiantvhd prefix while the other three use
        // com.lorrono.baodiantv; senders must match each exactly.
        if (action.equals("com.lorrono.baodiantvhd.VIDEO_PLAYER_EPISODE_REFRESH")) {
            this.videoDownloadFragment.deselectAll();
            // When the season extra is absent, 0 is passed to initData.
            int episode = intent.getExtras().getInt("episode_season_choosed", 0);
            this.videoDownloadFragment.initData(episode);
        } else {
            if ("com.lorrono.baodiantv.DOWNLOAD_STATE_CHANGED".equals(action)) {
                this.videoDownloadFragment.updateUI();
                return;
            }
            if ("com.lorrono.baodiantv.PRE_DOWNLOAD_COMPLETE".equals(action)) {
                int id = intent.getIntExtra("pre_download_complete", 0);
                // 0 is the default when the extra is missing, so it counts as no value. The id
                // itself is not passed on; only the completion call is made.
                if (id != 0) {
                    this.videoDownloadFragment.preDownloadComplete();
                }
            } else if ("com.lorrono.baodiantv.DOWNLOAD_INFO_UNSUPPORT".equals(action)) {
                int id = intent.getIntExtra("unsupported_download_video_id", 0);
                if (id != 0) {
                    this.videoDownloadFragment.setUnsupportedDownloadVideo(id);
                }
            }
        }

    }
}
