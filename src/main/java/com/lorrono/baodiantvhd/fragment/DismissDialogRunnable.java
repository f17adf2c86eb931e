/*
 * Dismisses the download fragment's progress dialog when it exists and is showing. If there is no
 * dialog, or it is already hidden, nothing happens.
 */
package com.lorrono.baodiantvhd.fragment;

class DismissDialogRunnable implements Runnable {
    final VideoDownloadFragment videoDownloadFragment;

    DismissDialogRunnable(VideoDownloadFragment videoDownloadFragment) {
        this.videoDownloadFragment = videoDownloadFragment;
    }

    @Override
    public void run() {
        if (videoDownloadFragment.progressDialog != null && videoDownloadFragment.progressDialog.isShowing()) {
            videoDownloadFragment.progressDialog.dismiss();
        }
    }
}
