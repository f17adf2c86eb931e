package com.lorrono.baodiantvhd.download;

/**
 * Runs on the UI thread once a download is added, so the screens redraw from the updated list.
 */
class PostAddDownloadRunnable implements Runnable {
	final DownloadManager downloadManager;

	PostAddDownloadRunnable(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public void run() {
		downloadManager.broadcastRefresh();
	}
}
