package com.lorrono.baodiantvhd.download;

import com.lorrono.baodiantvhd.db.AsyncDatabaseService;

/**
 * Told when one entry of a batch is saved. BatchDownloadRunnable passes the 1-based position and
 * the batch size; the save of the last one announces that the whole batch is queued.
 */
class PreAddSaveListener implements AsyncDatabaseService.SaveListener {
	final DownloadManager downloadManager;
	final int index;
	final int max;

	PreAddSaveListener(DownloadManager downloadManager, int index, int max) {
		this.downloadManager = downloadManager;
		this.index = index;
		this.max = max;
	}

	@Override
	public void onSaved(boolean success) {
		if (index == max) {
			downloadManager.broadcastPreDownloadComplete();
		}
	}
}
