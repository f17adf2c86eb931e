package com.lorrono.baodiantvhd.download;

import android.os.Message;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrono.baodiantvhd.net.AsyncDataLoader;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.io.File;
import java.util.Map;

/**
 * A fresh address for a download that stopped short or kept failing: the item, which still holds
 * the download slot, continues from its file with the new address and headers, keeping the screen's
 * callback. Without an address it fails (message 2). Nothing happens once the task is cancelled.
 */
class ResumeDownloadUrlCallback implements AsyncDataLoader.UrlCallback {
	final DownloadManager downloadManager;
	final DownloadInfo downloadInfo;

	ResumeDownloadUrlCallback(DownloadManager downloadManager, DownloadInfo downloadInfo) {
		this.downloadManager = downloadManager;
		this.downloadInfo = downloadInfo;
	}

	@Override
	public void dataBack(String res, String formatCode, boolean isError, String source,
			Map<String, String> headerMap) {
		if (downloadManager.resumeDownloadTask != null && downloadManager.resumeDownloadTask.isCancelled()) {
			return;
		}
		if (isError || AppUtils.isStringEmpty(res)) {
			Message message = DownloadManager.uiHandler.obtainMessage(2,
					new DownloadManager.MessagePayload<DownloadInfo>(downloadManager, downloadInfo));
			message.arg1 = downloadInfo.getVideo_id();
			message.sendToTarget();
			return;
		}
		downloadInfo.setDownloadUrl(res);
		// The same "key,,,,,,,,,,value" encoding that addNewDownload stores.
		StringBuilder headerStr = new StringBuilder();
		if (headerMap != null) {
			for (Map.Entry<String, String> entry : headerMap.entrySet()) {
				headerStr.append(headerStr.length() > 0 ? ",,,,,,,,,," : "");
				headerStr.append(entry.getKey()).append(",,,,,,,,,,").append(entry.getValue());
			}
		}
		downloadInfo.setHeader(headerStr.toString());
		RequestCallBack<File> baseCallBack = null;
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && handler.getRequestCallBack() instanceof DownloadManager.DownloadCallBack) {
			baseCallBack = ((DownloadManager.DownloadCallBack) handler.getRequestCallBack()).getBaseCallBack();
		}
		try {
			downloadManager.resumeDownloadWhenFailure(downloadInfo, baseCallBack);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
