/*
 * Dialog button handler that calls the download fragment's addToOfflineCache for whichever button
 * it is attached to.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final VideoDownloadFragment videoDownloadFragment;

    DownloadConfirmListener(VideoDownloadFragment videoDownloadFragment) {
        this.videoDownloadFragment = videoDownloadFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.videoDownloadFragment.addToOfflineCache();
    }
}
