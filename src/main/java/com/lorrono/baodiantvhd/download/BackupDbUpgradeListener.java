package com.lorrono.baodiantvhd.download;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * A backup database of another version is dropped; it fills again from the current downloads.
 */
class BackupDbUpgradeListener implements DbUtils.DbUpgradeListener {
	final DownloadManager downloadManager;

	BackupDbUpgradeListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		try {
			db.execNonQuery("DROP TABLE IF EXISTS " + DownloadInfo.class.getName().replace('.', '_'));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
