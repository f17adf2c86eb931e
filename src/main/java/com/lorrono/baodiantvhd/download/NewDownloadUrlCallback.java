package com.lorrono.baodiantvhd.download;

import android.os.Message;

import com.lidroid.xutils.exception.DbException;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;

import java.util.Map;

/**
 * The MP4 address of a new download is resolved (on the NewDownloadTask thread): the video goes to
 * "<offline dir>/<videoId>.mp4" (the offline dir holds only these) and its danmu to
 * "<JSON cache dir>/<videoId>.json". Without an address
 * the download fails (message 2). Nothing happens once the task is cancelled.
 */
class NewDownloadUrlCallback implements AsyncDataLoader.UrlCallback {
	final DownloadManager downloadManager;
	final DownloadInfo downloadInfo;

	NewDownloadUrlCallback(DownloadManager downloadManager, DownloadInfo downloadInfo) {
		this.downloadManager = downloadManager;
		this.downloadInfo = downloadInfo;
	}

	@Override
	public void dataBack(String res, String formatCode, boolean isError, String source,
			Map<String, String> headerMap) {
		if (downloadManager.newDownloadTask != null && downloadManager.newDownloadTask.isCancelled()) {
			return;
		}
		if (isError || AppUtils.isStringEmpty(res)) {
			Message message = DownloadManager.uiHandler.obtainMessage(2,
					new DownloadManager.MessagePayload<DownloadInfo>(downloadManager, downloadInfo));
			message.arg1 = downloadInfo.getVideo_id();
			message.sendToTarget();
			return;
		}
		String danmuDir = FileUtils.getJsonCacheDire();
		int videoId = downloadInfo.getVideo_id();
		String fileSavePath = FileUtils.getOfflineDire() + "/" + videoId + ".mp4";
		downloadManager.deleteExistingFiles(fileSavePath, videoId, danmuDir);
		try {
			downloadManager.addNewDownload(source, headerMap, formatCode, danmuDir, videoId, res,
					fileSavePath, true, false, null);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
