/*
 * An xUtils HTTP callback bound to one video id. A successful text response is written to that
 * id's file under the given directory, and a failure is only logged under the manager's tag.
 */
package com.lorrono.baodiantvhd.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lorrono.baodiantvhd.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a downloaded episode's danmu JSON as "<danmuBasePath>/<videoId>.json", where the player
 * reads it offline and removeDownload deletes it.
 */
class DanmuRequestCallBack extends RequestCallBack<String> {
	final DownloadManager downloadManager;
	final String danmuBasePath;
	final int videoId;

	DanmuRequestCallBack(DownloadManager downloadManager, String danmuBasePath, int videoId) {
		this.downloadManager = downloadManager;
		this.danmuBasePath = danmuBasePath;
		this.videoId = videoId;
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (responseInfo.result == null) {
			return;
		}
		File dir = new File(danmuBasePath);
		// mkdirs also creates any missing parents. If it fails, opening the stream throws, and the
		// IOException is only printed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// The stream replaces any earlier file for the same id instead of appending to it.
			out = new FileOutputStream(new File(dir, videoId + ".json"));
			out.write(responseInfo.result.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		Logger.w(downloadManager.tag, "danmu of " + videoId + " not saved: " + msg);
	}
}
