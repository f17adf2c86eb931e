package com.lorrono.baodiantvhd.download;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * A download database of another version is dropped; the rows come back from the backup database.
 */
class DownloadDbUpgradeListener implements DbUtils.DbUpgradeListener {
	final DownloadManager downloadManager;

	DownloadDbUpgradeListener(DownloadManager downloadManager) {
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
