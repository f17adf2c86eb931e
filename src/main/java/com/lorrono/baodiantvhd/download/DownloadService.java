package com.lorrono.baodiantvhd.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;

/**
 * 下载服务: holds the one DownloadManager of the application and keeps the process running while
 * files download. On destroy the transfers are stopped and the list is saved.
 */
public class DownloadService extends Service {

	private static DownloadManager downloadManager;
	private static Context managerContext;

	/** The application's download manager, made (and the service started) on the first call. */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context appContext = context.getApplicationContext();
		if (downloadManager == null || managerContext != appContext) {
			appContext.startService(new Intent(appContext, DownloadService.class));
			managerContext = appContext;
			downloadManager = new DownloadManager(appContext);
		}
		return downloadManager;
	}

	/** Whether the manager is the application's own (not one made only to read the databases). */
	static synchronized boolean isAppManager(DownloadManager manager) {
		return manager == downloadManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (downloadManager != null) {
			try {
				downloadManager.stopAllDownload();
				downloadManager.backupDownloadInfoList();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
}
