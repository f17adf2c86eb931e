package com.lorrono.baodiantvhd.download;

import com.lorrono.baodiantvhd.db.AsyncDatabaseService;

import java.util.List;

/**
 * Keeps the rows of the backup database, read when the offline list restores lost downloads.
 */
class BackupInfoFindAllListener implements AsyncDatabaseService.FindAllListener<DownloadInfo> {
	final DownloadManager downloadManager;

	BackupInfoFindAllListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public void onFindAll(List<DownloadInfo> result) {
		if (result != null) {
			downloadManager.backupDownloadInfoList.addAll(result);
		}
	}
}
