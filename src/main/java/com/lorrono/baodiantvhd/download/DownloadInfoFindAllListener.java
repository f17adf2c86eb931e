package com.lorrono.baodiantvhd.download;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.db.AsyncDatabaseService;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored downloads arrive (on the UI thread): they go before any entry queued meanwhile, the
 * list counts as loaded, the offline list is told, and the application's manager resumes the
 * download that was running when the app last stopped (on Wi-Fi, or with mobile downloads allowed).
 */
class DownloadInfoFindAllListener implements AsyncDatabaseService.FindAllListener<DownloadInfo> {
	final DownloadManager downloadManager;

	DownloadInfoFindAllListener(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	@Override
	public void onFindAll(List<DownloadInfo> result) {
		if (result != null) {
			List<DownloadInfo> stored = new ArrayList<DownloadInfo>();
			for (DownloadInfo info : result) {
				boolean queued = false;
				for (DownloadInfo added : downloadManager.downloadInfoList) {
					if (added.getVideo_id() == info.getVideo_id()) {
						queued = true;
						break;
					}
				}
				if (!queued) {
					stored.add(info);
				}
			}
			downloadManager.downloadInfoList.addAll(0, stored);
		}
		downloadManager.downloadInfoLoaded = true;
		downloadManager.broadcastFindAllComplete();
		if (DownloadService.isAppManager(downloadManager) && (AppUtils.isWiFi()
				|| ApplicationContext.sharepre.getBoolean("allow_non_wifi_download", false))) {
			downloadManager.resumeActiveDownload();
		}
	}
}
