/*
 * Queues video downloads and runs them one at a time through a single currentDownload slot. Each
 * entry's state is kept in an in-memory list, a main database and, when its folder can be made, a
 * backup database. An entry enters as WAITING through preAddNewDownload, and startDownload or
 * startNextDownloadTask claims the first WAITING one. With no stored URL, a NewDownloadTask asks
 * VideoUrlResolver for one, and addNewDownload takes a resolved URL, fetches the danmu file and
 * starts the HTTP transfer. DownloadCallBack turns transfer events into state writes and, on
 * success, cancel or final failure, frees the slot and posts to the static main-thread UiHandler
 * to start the next entry.
 */
package com.lorrono.baodiantvhd.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.db.AsyncDatabaseService;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.net.ApiUrls;
import com.lorrono.baodiantvhd.net.VideoUrlResolver;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.FileUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadManager {
	String tag = "DownloadManager";

	/**
	 * Counts consecutive failures of the current transfer; onLoading, onSuccess, onCancelled and
	 * each new start reset it to 0, and onFailure uses it to choose between a direct retry, a URL
	 * re-resolution and giving up.
	 */
	private int retryCount;

	/**
	 * Main store of entries; every write to it below is repeated on backupDb when that is
	 * non-null.
	 */
	DbUtils db;
	/**
	 * Mirror of db, written alongside it; may be null, in which case all mirror writes are
	 * skipped.
	 */
	DbUtils backupDb;
	// new DownloadTask
	NewDownloadTask newDownloadTask;
	// resume download
	ResumeDownloadTask resumeDownloadTask;
	/**
	 * All database reads and writes go through this service, and reads report back through
	 * listener objects given this manager.
	 */
	AsyncDatabaseService asyncDatabaseService;
	boolean downloadInfoLoaded;

	/**
	 * In-memory queue read by the UI; entries are matched by video_id, and replaceInList and
	 * addNewDownload swap in other instances, so the same download may be a different object here
	 * than in currentDownload.
	 */
	List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	List<DownloadInfo> backupDownloadInfoList = new ArrayList<DownloadInfo>();
	/**
	 * Slot for the entry being resolved or transferred; null means nothing runs. Start paths fill
	 * it only when it is null (startDownload also when its state is not active), and cancel,
	 * success and final failure clear it.
	 */
	private DownloadInfo currentDownload;

	/**
	 * Static and bound to the main looper, so each MessagePayload names its DownloadManager;
	 * requests from tasks and callbacks become calls on the main thread here.
	 */
	static Handler uiHandler = new UiHandler(Looper.getMainLooper());
	public DownloadManager(Context context) {
		// The State converter must be registered before the databases are created so that State
		// fields are stored through it as integers.
		ColumnConverterFactory.registerColumnConverter(State.class,
				new StateConverter());
		asyncDatabaseService = new AsyncDatabaseService(context);
		db = DbUtils.create(context, "baodiantv_download", 5,
				new DownloadDbUpgradeListener(this));

		// The backup database lives in the folder from FileUtils.getBackupDbDire(); when that
		// folder neither exists nor can be made, backupDb stays null.
		File path = new File(FileUtils.getBackupDbDire());
		if (path.exists() || path.mkdirs()) {
			backupDb = DbUtils.create(context, FileUtils.getBackupDbDire(),
					"backup_baodiantv_download", 5,
					new BackupDbUpgradeListener(this));
		}

		// Both loads run through the async service; their listeners receive this manager and get
		// the rows ordered by currentTimeMillis.
		asyncDatabaseService.findAll(
				db,
				Selector.from(DownloadInfo.class).orderBy("currentTimeMillis",
						false),
				new DownloadInfoFindAllListener(this));
		if (backupDb != null) {
			asyncDatabaseService
					.findAll(backupDb,
							Selector.from(DownloadInfo.class).orderBy(
									"currentTimeMillis", false),
							new BackupInfoFindAllListener(this));
		}
	}

	public DbUtils getDb() {
		return db;
	}

	public DbUtils getBackupDb() {
		return backupDb;
	}

	public boolean getIsDownloadInfoLoaded() {
		return downloadInfoLoaded;
	}

	public AsyncDatabaseService getAsyncDatabaseService() {
		return asyncDatabaseService;
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	public List<DownloadInfo> getBackupDownloadInfoList() {
		return backupDownloadInfoList;
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	public int getBackupDownloadInfoListCount() {
		return backupDownloadInfoList.size();
	}

	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	public DownloadInfo getCurrentDownload() {
		return currentDownload;
	}

	/**
	 * Replaces the slot directly; a non-null value makes startNextDownloadTask return at once and
	 * makes resumeDownload set entries to WAITING instead of starting them.
	 */
	public void setCurrentDownload(DownloadInfo downloadInfo) {
		currentDownload = downloadInfo;
	}

	/**
	 * Resumes the first LOADING or STARTED entry; with a free slot resumeDownload claims it,
	 * otherwise resumeDownload sets it back to WAITING.
	 */
	final void resumeActiveDownload() {
		DownloadInfo downloadInfo = findActiveDownload();
		if (downloadInfo != null) {
			try {
				resumeDownload(downloadInfo, null);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first entry in list order whose state is LOADING or STARTED, or null when there
	 * is none.
	 */
	private DownloadInfo findActiveDownload() {
		DownloadInfo info = null;
		for (DownloadInfo downloadInfo : downloadInfoList) {
			if (downloadInfo.getState() != null
					&& (downloadInfo.getState() == State.LOADING || downloadInfo
							.getState() == State.STARTED)) {
				info = downloadInfo;
				break;
			}
		}
		return info;
	}

	/**
	 * Deletes a previous video file and its danmu file <danmuBasePath>/<videoId>.json, for example
	 * 42.json for id 42; missing files are skipped and any exception is only printed.
	 */
	public void deleteExistingFiles(String fileSavePath, int videoId,
			String danmuBasePath) {
		try {
			File videoFile = new File(fileSavePath);
			if (videoFile.exists()) {
				videoFile.delete();
			}
			File danmuFile = new File(danmuBasePath, videoId + ".json");
			if (danmuFile.exists()) {
				danmuFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first video source is used, so the source list must not be empty; a blank direct
	 * URL is stored as an empty string. The entry joins the list and is announced before the
	 * asynchronous save finishes.
	 */
	public void preAddNewDownload(Serie serie, TomatoVideo tomatoVideo,
			int batchSize, int position) throws DbException {
		DownloadInfo addedDownloadInfo = new DownloadInfo();
		VideoSource videoSource = tomatoVideo.getVideoSourceList().get(0);
		if (!AppUtils.isStringEmpty(videoSource.getDirect_url())) {
			addedDownloadInfo.setDirect_url(videoSource.getDirect_url());
		} else {
			addedDownloadInfo.setDirect_url("");
		}
		addedDownloadInfo.setProvider(videoSource.getProvider());
		addedDownloadInfo.setSource_url(videoSource.getSource_url());
		addedDownloadInfo.setVideo_id(tomatoVideo.getId());
		addedDownloadInfo.setSerie_id(serie.getId());
		addedDownloadInfo.setSerie_title(serie.getTitle());
		addedDownloadInfo.setVideo_des(serie.getDescription());
		addedDownloadInfo.setVideo_title(tomatoVideo.getTitle());
		addedDownloadInfo.setVideo_number(tomatoVideo.getNumber());
		addedDownloadInfo.setVideo_img_url(tomatoVideo.getImageurls().getUrl());
		addedDownloadInfo.setCurrentTimeMillis(System.currentTimeMillis());
		addedDownloadInfo.setState(State.WAITING);
		downloadInfoList.add(addedDownloadInfo);

		// Only the main save has a listener; PreAddSaveListener receives the position and batch
		// size, while the backup save reports nothing.
		asyncDatabaseService.saveBindingId(db, addedDownloadInfo,
				new PreAddSaveListener(this, position, batchSize));
		if (backupDb != null) {
			asyncDatabaseService.saveBindingId(backupDb, addedDownloadInfo);
		}

		broadcastRefresh();
	}

	/**
	 * Replaces the first entry with the same video_id by the given instance; nothing changes when
	 * none matches. The scan is linear in the list size.
	 */
	private void replaceInList(DownloadInfo downloadInfo) {
		// FIXME 如果downloadInfoList数据比较多, 这里的for循环比较耗资源.
		int itemCount = downloadInfoList.size();
		for (int i = 0; i < itemCount; ++i) {
			if (downloadInfoList.get(i).getVideo_id() == downloadInfo
					.getVideo_id()) {
				downloadInfoList.set(i, downloadInfo);
				break;
			}
		}
	}

	/**
	 * Claims the first WAITING entry and always resolves its URL anew through NewDownloadTask,
	 * even when one is stored; returns early while the slot holds a LOADING, STARTED or WAITING
	 * entry.
	 */
	public void startDownload() {
		// 已经启动下载了，不需要再开了
		if (this.currentDownload != null
				&& this.currentDownload.getState() != null) {
			if (this.currentDownload.getState() == State.LOADING
					|| this.currentDownload.getState() == State.STARTED
					|| this.currentDownload.getState() == State.WAITING) {
				return;
			}
		}
		for (DownloadInfo downloadInfo : downloadInfoList) {
			State state = downloadInfo.getState();
			if (state != null && state == State.WAITING) {
				this.currentDownload = downloadInfo;
				break;
			}
		}

		//没有WAITING状态下载，不需要再开了
		if (this.currentDownload == null) {
			return;
		}

		// A fresh start counts no failures.
		retryCount = 0;
		DownloadInfo downloadInfo = this.currentDownload;
		// STARTED is written to the list and both databases before the task runs, so the UI shows
		// it as active and findActiveDownload would pick it.
		downloadInfo.setState(State.STARTED);

		replaceInList(downloadInfo);
		asyncDatabaseService.saveOrUpdate(db, downloadInfo);
		if (backupDb != null) {
			asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
		}
		broadcastRefresh();
		newDownloadTask = new NewDownloadTask();
		newDownloadTask.execute(downloadInfo);
	}

	/**
	 * Called for UiHandler message 1 and from onDownloadFailed, and does nothing while the slot is
	 * held. Unlike startDownload it reuses a stored URL: with one, the HTTP transfer starts at
	 * once with the stored headers; without one, NewDownloadTask resolves a URL first.
	 */
	public void startNextDownloadTask() {
		if (this.currentDownload != null) {
			return;
		}
		for (DownloadInfo downloadInfo : downloadInfoList) {
			State state = downloadInfo.getState();
			if (state != null && state == State.WAITING) {
				this.currentDownload = downloadInfo;
				break;
			}
		}
		if (this.currentDownload == null) {
			return;
		}
		
		retryCount = 0;
		
		// No stored URL means the link has not been resolved yet, so resolution runs first.
		if (this.currentDownload.getDownloadUrl() == null
				|| this.currentDownload.getDownloadUrl().equals("")) {
			DownloadInfo downloadInfo = this.currentDownload;
			downloadInfo.setState(State.STARTED);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			broadcastRefresh();
			newDownloadTask = new NewDownloadTask();
			newDownloadTask.execute(downloadInfo);
		} else {
			DownloadInfo downloadInfo = this.currentDownload;
			HttpUtils httpUtils = new HttpUtils();
			String header = currentDownload.getHeader();
			RequestParams rp = new RequestParams();
			if (header != null && !"".equals(header)) {
				// addNewDownload flattened the headers as names and values joined by a ten-comma
				// separator, so even indexes are names and odd ones values; for example
				// "Referer,,,,,,,,,,v" gives the pair Referer: v.
				String[] headerSt = header.split(",,,,,,,,,,");
				for (int i = 0; i < headerSt.length; i = i + 2) {
					rp.addHeader(headerSt[i], headerSt[i + 1]);
				}
			}
			HttpHandler<File> handler = httpUtils.download(
					downloadInfo.getDownloadUrl(), downloadInfo
							.getFileSavePath(), rp, downloadInfo
							.isAutoResume(), downloadInfo.isAutoRename(),
					new DownloadCallBack(downloadInfo, null));
			// The handler is kept on the entry so stop, remove and the callbacks can reach and
			// query the transfer.
			downloadInfo.setHandler(handler);
			downloadInfo.setState(State.STARTED);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			broadcastRefresh();
		}
	}

	/**
	 * Runs inside NewDownloadTask.doInBackground. The resolver's cancel flag is cleared first so
	 * that an earlier stop does not abort this lookup; the result goes to NewDownloadUrlCallback.
	 */
	public void startNewDownloadTask(DownloadInfo downloadInfo) {
		if (newDownloadTask == null || !newDownloadTask.isCancelled()) {
			VideoUrlResolver.setCancelStatus(false);
			VideoUrlResolver.getMP4Url(downloadInfo.getSource_url(),
					downloadInfo.getDirect_url(), downloadInfo.getProvider(),
					"normal", new NewDownloadUrlCallback(this, downloadInfo));
		}
	}

	/**
	 * Takes a resolved URL for videoId, loads that entry afresh from the main database (so it must
	 * already be saved), fills in file, format, source and header fields, fetches danmu and starts
	 * the transfer. Since stopDownload or removeDownload may cancel NewDownloadTask meanwhile,
	 * cancellation is checked before each stage, and a transfer begun after a cancel is cancelled
	 * again.
	 */
	public void addNewDownload(final String source, Map<String, String> header, String format,
			final String danmuBasePath, final int videoId,
			final String downloadUrl, final String fileSavePath,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback)
			throws DbException {
		DownloadInfo downloadInfo = db.findFirst(Selector.from(
				DownloadInfo.class).where("video_id", "=", videoId));
		RequestParams rp = new RequestParams();
		downloadInfo.setDownloadUrl(downloadUrl);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setFileName(videoId + ".mp4");
		downloadInfo.setFileSavePath(fileSavePath);
		downloadInfo.setFormat(format);
		downloadInfo.setSource(source);
		downloadInfo.setDanmuPath(danmuBasePath);

		// Each header adds name, separator, value, separator, and the last separator is trimmed
		// below, so {Referer: v, Cookie: c} gives "Referer,,,,,,,,,,v,,,,,,,,,,Cookie,,,,,,,,,,c";
		// an empty or null map gives an empty string.
		StringBuilder headerStr = new StringBuilder();
		if (header != null && header.size() != 0) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				String keyStr = entry.getKey();
				String valueStr = entry.getValue();
				rp.addHeader(keyStr, valueStr);
				headerStr.append(keyStr);
				headerStr.append(",,,,,,,,,,");
				headerStr.append(valueStr);
				headerStr.append(",,,,,,,,,,");
			}
		}
		if (headerStr.length() > 0) {
			headerStr.delete(headerStr.length() - 10, headerStr.length());
		}
		Logger.v("pull", ">>>> header = " + headerStr.toString());
		downloadInfo.setHeader(headerStr.toString());

		if (newDownloadTask == null || !newDownloadTask.isCancelled()) {

			//下载弹幕文件
			String danmuDownloadUrl = ApiUrls.getDanmuUrl(videoId);

			// The danmu request runs alongside the video transfer; its callback receives the base
			// path and id.
			HttpUtils danmuHttpUtils = new HttpUtils();
			danmuHttpUtils.send(HttpRequest.HttpMethod.GET, danmuDownloadUrl,
					new DanmuRequestCallBack(this, danmuBasePath, videoId));

			if (newDownloadTask == null || !newDownloadTask.isCancelled()) {
				// The video transfer uses a 15000 ms timeout.
				HttpUtils httpUtils = new HttpUtils(15000);
				HttpHandler<File> handler = httpUtils
						.download(downloadUrl, fileSavePath, rp, autoResume, autoRename,
								new DownloadCallBack(downloadInfo, callback));
				downloadInfo.setHandler(handler);
				downloadInfo.setState(State.STARTED);
				if (newDownloadTask == null || !newDownloadTask.isCancelled()) {
					// The list entry is replaced by the database-loaded instance because that one
					// now holds the handler that stop and remove will cancel.
					int itemCount = downloadInfoList.size();
					for (int i = 0; i < itemCount; ++i) {
						if (downloadInfoList.get(i).getVideo_id() == videoId) {
							downloadInfoList.set(i, downloadInfo);
							break;
						}
					}

					broadcastRefresh();
					asyncDatabaseService.saveOrUpdate(db, downloadInfo);
					if (backupDb != null) {
						asyncDatabaseService.saveOrUpdate(backupDb,
								downloadInfo);
					}
					// A cancel that arrived during the saves stops the just-started transfer;
					// otherwise PostAddDownloadRunnable runs on the main thread.
					if (newDownloadTask != null && newDownloadTask.isCancelled()) {
						if (handler != null && !handler.isCancelled()) {
							handler.cancel();
							return;
						}
					} else {
						uiHandler.post(new PostAddDownloadRunnable(
								DownloadManager.this));
					}
				} else {
					if (handler != null && !handler.isCancelled()) {
						handler.cancel();
						return;
					}
				}
			}
		}
	}


	/**
	 * Target of message 4: re-resolves the URL in a ResumeDownloadTask, used after a short file on
	 * success or after the direct retries fail.
	 */
	private void startResumeTask(DownloadInfo downloadInfo) {
		resumeDownloadTask = new ResumeDownloadTask();
		resumeDownloadTask.execute(downloadInfo);
	}

	/**
	 * Runs in ResumeDownloadTask.doInBackground; same as startNewDownloadTask except that the
	 * result goes to ResumeDownloadUrlCallback.
	 */
	private void fetchMp4Url(DownloadInfo downloadInfo) {
		if (resumeDownloadTask == null || !resumeDownloadTask.isCancelled()) {
			VideoUrlResolver.setCancelStatus(false);
			VideoUrlResolver.getMP4Url(downloadInfo.getSource_url(),
					downloadInfo.getDirect_url(), downloadInfo.getProvider(),
					"normal", new ResumeDownloadUrlCallback(this, downloadInfo));
		}
	}

	final void broadcastRefresh() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.Refresh");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	final void broadcastFindAllComplete() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.FIND_ALL_DOWNLOAD_INFO_COMPLETE");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	private void broadcastStateChanged() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.DOWNLOAD_STATE_CHANGED");
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	final void broadcastPreDownloadComplete() {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.PRE_DOWNLOAD_COMPLETE");
		intent.putExtra("pre_download_complete", 1);
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	/**
	 * Sent by onDownloadFailed with the id of the entry that gave up.
	 */
	private void broadcastUnsupported(int video_id) {
		Intent intent = new Intent();
		intent.setAction("com.lorrono.baodiantv.DOWNLOAD_INFO_UNSUPPORT");
		intent.putExtra("unsupported_download_video_id", video_id);
		ApplicationContext.mContext.sendBroadcast(intent);
	}

	public void resumeDownload(int index, RequestCallBack<File> callback)
			throws DbException {
		resumeDownload(downloadInfoList.get(index), callback);
	}

	/**
	 * With no stored URL the entry goes through NewDownloadTask; with one the HTTP transfer
	 * resumes directly. Either way it runs only when the slot is free; otherwise it is marked
	 * WAITING for startNextDownloadTask to pick up when the current entry ends.
	 */
	public void resumeDownload(DownloadInfo downloadInfo,
			RequestCallBack<File> callback) throws DbException {
		if (downloadInfo.getDownloadUrl() == null
				|| downloadInfo.getDownloadUrl().equals("")) {
			if (this.currentDownload == null) {
				this.currentDownload = downloadInfo;
				downloadInfo.setState(State.STARTED);
				replaceInList(downloadInfo);
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				broadcastRefresh();
				newDownloadTask = new NewDownloadTask();
				newDownloadTask.execute(downloadInfo);
			} else {
				downloadInfo.setState(State.WAITING);
				replaceInList(downloadInfo);
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				broadcastRefresh();
			}
		} else {
			if (this.currentDownload == null) {
				this.currentDownload = downloadInfo;
				HttpUtils httpUtils = new HttpUtils();
				String header = currentDownload.getHeader();
				RequestParams rp = new RequestParams();
				if (header != null && !"".equals(header)) {
					String[] headerSt = header.split(",,,,,,,,,,");
					for (int i = 0; i < headerSt.length; i = i + 2) {
						rp.addHeader(headerSt[i], headerSt[i + 1]);
					}
				}
				// The caller's callback is wrapped so it hears each event after this manager has
				// saved it.
				HttpHandler<File> handler = httpUtils.download(
						downloadInfo.getDownloadUrl(), downloadInfo
								.getFileSavePath(), rp, downloadInfo
								.isAutoResume(), downloadInfo.isAutoRename(),
						new DownloadCallBack(downloadInfo, callback));
				downloadInfo.setHandler(handler);
				downloadInfo.setState(State.STARTED);
				replaceInList(downloadInfo);
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				broadcastRefresh();
			} else {
				downloadInfo.setState(State.WAITING);
				replaceInList(downloadInfo);
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				broadcastRefresh();
			}
		}
	}

	/**
	 * Retry path from onFailure: the entry keeps the slot and its state is left as is, and the
	 * transfer restarts with the stored URL and headers, or the URL is resolved again when none is
	 * stored.
	 */
	public void resumeDownloadWhenFailure(DownloadInfo downloadInfo,
										  RequestCallBack<File> callback) throws DbException {
		if (downloadInfo.getDownloadUrl() == null
				|| downloadInfo.getDownloadUrl().equals("")) {
			newDownloadTask = new NewDownloadTask();
			newDownloadTask.execute(downloadInfo);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			String header = downloadInfo.getHeader();
			RequestParams rp = new RequestParams();
			if (header != null && !"".equals(header)) {
				String[] headerSt = header.split(",,,,,,,,,,");
				for (int i = 0; i < headerSt.length; i = i + 2) {
					rp.addHeader(headerSt[i], headerSt[i + 1]);
				}
			}
			HttpHandler<File> handler = httpUtils.download(
					downloadInfo.getDownloadUrl(), downloadInfo
							.getFileSavePath(), rp, downloadInfo
							.isAutoResume(), downloadInfo.isAutoRename(),
					new DownloadCallBack(downloadInfo, callback));
			downloadInfo.setHandler(handler);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			broadcastRefresh();
		}

	}

	public void removeDownload(int index) throws DbException {
		removeDownload(downloadInfoList.get(index));
	}

	/**
	 * Cancel whichever stage is running: the HTTP transfer if it has a live handler, otherwise the
	 * URL resolution task, if that task is this entry's (it holds the slot).
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		// The slot is matched by video_id because the list may hold a different instance of the
		// same download.
		HttpHandler<File> handler = downloadInfo.getHandler();
		boolean current = currentDownload != null
				&& currentDownload.getVideo_id() == downloadInfo.getVideo_id();
		// A handler's cancel leads to DownloadCallBack.onCancelled and a task's cancel to its
		// onCancelled, and each of these frees the slot and starts the next entry.
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else if (current && newDownloadTask != null) {
			VideoUrlResolver.setCancelStatus(true);
			newDownloadTask.cancel(true);
		} else if (current && resumeDownloadTask != null) {
			VideoUrlResolver.setCancelStatus(true);
			resumeDownloadTask.cancel(true);
		}
		// The entry leaves the list and both databases before its files go, and the files are
		// deleted only when both paths are set.
		downloadInfoList.remove(downloadInfo);
		asyncDatabaseService.delete(db, downloadInfo);
		if (backupDb != null) {
			asyncDatabaseService.delete(backupDb, downloadInfo);
		}
		if (downloadInfo.getFileSavePath() != null
				&& !downloadInfo.getFileSavePath().equals("")
				&& downloadInfo.getDanmuPath() != null
				&& !downloadInfo.getDanmuPath().equals("")) {
			File file = new File(downloadInfo.getFileSavePath());
			File filed = new File(downloadInfo.getDanmuPath(),
					downloadInfo.getVideo_id() + ".json");
			if (file.exists())
				file.delete();
			if (filed.exists())
				filed.delete();
		}
		broadcastRefresh();
		// Clears the completion flag that onSuccess stored under the video id.
		SharedPreferences sharepre = ApplicationContext.sharepre;
		if (sharepre.contains(downloadInfo.getVideo_id() + "")) {
			sharepre.edit().remove(downloadInfo.getVideo_id() + "").commit();
		}
	}

	public void stopDownload(int index) throws DbException {
		stopDownload(downloadInfoList.get(index));
	}

	/**
	 * A live handler is cancelled, and its onCancelled callback persists the state. Without a
	 * handler, the item is marked CANCELLED here, and its URL resolution, if it holds the slot, is
	 * cancelled.
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		boolean current = currentDownload != null
				&& currentDownload.getVideo_id() == downloadInfo.getVideo_id();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			if (current && newDownloadTask != null) {
				VideoUrlResolver.setCancelStatus(true);
				newDownloadTask.cancel(true);
			}
			if (current && resumeDownloadTask != null) {
				VideoUrlResolver.setCancelStatus(true);
				resumeDownloadTask.cancel(true);
			}
			downloadInfo.setState(State.CANCELLED);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			broadcastRefresh();
		}
	}

	/**
	 * Each entry either has its live handler cancelled, so onCancelled saves it, or is marked
	 * CANCELLED here; both resolution tasks are cancelled whichever entry holds the slot. The
	 * whole list is then saved in one batch to each database.
	 */
	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				if (newDownloadTask != null) {
					VideoUrlResolver.setCancelStatus(true);
					newDownloadTask.cancel(true);
				}
				if (resumeDownloadTask != null) {
					VideoUrlResolver.setCancelStatus(true);
					resumeDownloadTask.cancel(true);
				}
				downloadInfo.setState(State.CANCELLED);
				replaceInList(downloadInfo);
			}
		}
		asyncDatabaseService.saveOrUpdateAll(db, downloadInfoList);
		if (backupDb != null) {
			asyncDatabaseService.saveOrUpdateAll(backupDb, downloadInfoList);
		}
		broadcastRefresh();
	}

	/**
	 * 备份下载数据
	 * 
	 * @throws DbException
	 */
	public void backupDownloadInfoList() throws DbException {
		// Copies each handler's state into its entry before saving the whole list, so states held
		// by handlers reach the databases; entries without a handler keep their own state.
		if (downloadInfoList != null) {
			for (DownloadInfo downloadInfo : downloadInfoList) {
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					downloadInfo.setState(handler.getState());
					replaceInList(downloadInfo);
				}
			}
			asyncDatabaseService.saveOrUpdateAll(db, downloadInfoList);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdateAll(backupDb, downloadInfoList);
			}
		}
	}

	/**
	 * Ids that have already been announced are kept as a comma-terminated list, for example
	 * "5,12,". The broadcast fires only when the id is not one of that list's ids.
	 */
	public void oneTimeNotification(int video_id){
		SharedPreferences sharedPreferences = ApplicationContext
				.sharepre;
		String first_comp_ids = sharedPreferences
				.getString("first_comp_ids", "");
		// The leading comma lets the first id match and blocks partial matches: with "5,12,", id
		// 12 finds ",12," and is skipped, while id 2 does not occur as ",2," in ",5,12," and is
		// announced.
		if (!("," + first_comp_ids).contains("," + video_id + ",")) {
			first_comp_ids = first_comp_ids + video_id + ",";
			Intent intent = new Intent();
			intent.setAction("com.lorrono.baodiantv.downloadCompleted");
			ApplicationContext.mContext.sendBroadcast(intent);
			sharedPreferences.edit()
					.putString("first_comp_ids", first_comp_ids)
					.commit();
		}
	}

	/**
	 * Carries the owning manager, which the static UiHandler needs, plus optional data; cases 2
	 * and 4 read payload[0] as the DownloadInfo.
	 */
	static class MessagePayload<Data> {
		final DownloadManager owner;
		final Data[] payload;

		@SuppressWarnings("unchecked")
		MessagePayload(DownloadManager owner) {
			this.owner = owner;
			this.payload = null;
		}

		MessagePayload(DownloadManager owner, Data... payload) {
			this.owner = owner;
			this.payload = payload;
		}
	}

	/**
	 * 子线程中启动下载，必须使用handler明确调用xutils的download代码，必须在UI线程中操作UI
	 */
	private static class UiHandler extends Handler {

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public void handleMessage(Message msg) {
			MessagePayload payload = (MessagePayload) msg.obj;

			// Codes: 1 starts the next WAITING entry, 2 records a final failure with arg1 as the
			// video id, 3 only refreshes, 4 re-resolves the URL for payload[0].
			switch (msg.what) {
				case 1:
					payload.owner.startNextDownloadTask();
					break;
				case 2:
					payload.owner.onDownloadFailed((DownloadInfo) payload.payload[0], msg.arg1);
					break;
				case 3:
					payload.owner.broadcastRefresh();
					break;
				case 4:
					payload.owner.startResumeTask((DownloadInfo) payload.payload[0]);
					break;
			}
		}
	}

	/**
	 * The resolved URL reaches NewDownloadUrlCallback, not this task's result.
	 */
	class NewDownloadTask extends AsyncTask<DownloadInfo, Void, Void> {
		@Override
		protected Void doInBackground(DownloadInfo... params) {
			DownloadInfo downloadInfo = params[0];

			startNewDownloadTask(downloadInfo);

			return null;
		}

		@Override
		protected void onCancelled() {
			// 不调用重新get url的情况下，走到这个方法是因为用户手动取消了当前下载
			currentDownload = null;
			// Message 1 starts the next WAITING entry now that the slot is clear.
			uiHandler.obtainMessage(1,
					new MessagePayload(DownloadManager.this)).sendToTarget();
		}
	}

	/**
	 * Same as NewDownloadTask but through fetchMp4Url and ResumeDownloadUrlCallback; started by
	 * message 4.
	 */
	class ResumeDownloadTask extends AsyncTask<DownloadInfo, Void, Void> {
		@Override
		protected Void doInBackground(DownloadInfo... params) {
			DownloadInfo downloadInfo = params[0];
			fetchMp4Url(downloadInfo);

			return null;
		}

		@Override
		protected void onCancelled() {
			// 不调用重新get url的情况下，走到这个方法是因为用户手动取消了当前下载
			currentDownload = null;
			uiHandler.obtainMessage(1,
					new MessagePayload(DownloadManager.this)).sendToTarget();
		}
	}

	/**
	 * Target of message 2 after the last retry: frees the slot, stores FAILURE, announces the
	 * failure and starts the next entry; the message 1 that onFailure posts next then returns
	 * early if this call already filled the slot.
	 */
	private void onDownloadFailed(DownloadInfo downloadInfo, int video_id) {
		currentDownload = null;
		try {
			downloadInfo.setState(State.FAILURE);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db,
					downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb,
						downloadInfo);
			}
			broadcastRefresh();
			broadcastUnsupported(video_id);
			startNextDownloadTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps an optional caller callback; each event copies the handler's state into the entry and
	 * saves it to both databases, then forwards the event, then moves the queue on where needed.
	 */
	public class DownloadCallBack extends RequestCallBack<File> {

		private RequestCallBack<File> baseCallBack;
		private DownloadInfo downloadInfo;

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		DownloadCallBack(DownloadInfo downloadInfo,
				RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
			this.downloadInfo = downloadInfo;
		}

		@Override
		public Object getUserTag() {
			if (baseCallBack == null)
				return null;
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null)
				return;
			baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			// Skipped when the entry is already LOADING, in which case the caller's onStart is not
			// forwarded either.
			if (downloadInfo.getState() != State.LOADING) {
				Logger.w(tag, "onStart");
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					State state = handler.getState();
					downloadInfo.setState(state);
				}
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				if (baseCallBack != null) {
					baseCallBack.onStart();
				}
			}
		}

		@Override
		public void onCancelled() {
			Logger.w(tag, "onCancelled");
			retryCount = 0;
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.setState(state);
				replaceInList(downloadInfo);
			}
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}

			// Only the entry holding the slot frees it and starts the next; cancelling any other
			// entry just refreshes the UI.
			if (currentDownload != null
					&& currentDownload.getVideo_id() == downloadInfo
							.getVideo_id()) {
				currentDownload = null;
				uiHandler.obtainMessage(1,
						new MessagePayload(DownloadManager.this)).sendToTarget();
			} else {
				uiHandler.obtainMessage(3,
						new MessagePayload(DownloadManager.this)).sendToTarget();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// Progress shows the transfer works, so the failure count restarts; every progress
			// event writes to both databases.
			retryCount = 0;
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.setState(state);
			}
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			replaceInList(downloadInfo);
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			retryCount = 0;
			long fileLengthRemote = downloadInfo.getFileLength();
			String fileSavePath = downloadInfo.getFileSavePath();

			long fileLengthLocal = new File(fileSavePath).length();

			// Sometimes fileLengthRemote is set to -1 from the http header, do
			// not check file length if so.
			Logger.w(tag, "onSuccess, fileLengthRemote = " + fileLengthRemote
					+ ", fileLengthLocal = " + fileLengthLocal);

			// Example: remote 1000 and local 800 re-resolve via message 4 while the entry keeps
			// the slot; a remote length of -1 always passes because a local length is never below
			// 0.
			if (fileLengthLocal < fileLengthRemote) {
				uiHandler.obtainMessage(
						4,
						new MessagePayload<DownloadInfo>(DownloadManager.this, downloadInfo))
						.sendToTarget();
				return;
			}

			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				State state = handler.getState();
				downloadInfo.setState(state);
				replaceInList(downloadInfo);
			}

			// The per-video flag marks the download complete; removeDownload clears it.
			SharedPreferences sharepre = ApplicationContext.sharepre;
			sharepre.edit().putBoolean("" + downloadInfo.getVideo_id(), true)
					.commit();
			oneTimeNotification(downloadInfo.getVideo_id());
			asyncDatabaseService.saveOrUpdate(db, downloadInfo);
			if (backupDb != null) {
				asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
			}
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
			// The slot is freed only after completion is saved, then message 1 starts the next
			// entry.
			currentDownload = null;
			uiHandler.obtainMessage(1,
					new MessagePayload(DownloadManager.this)).sendToTarget();
			broadcastStateChanged();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			Logger.w(tag, "onFailure: error code = " + error.getExceptionCode() + ", msg = " + msg);
			// 有可能是网络瞬时故障, 重试
			if (retryCount < 3) {
				retryCount++;
				try {
					resumeDownloadWhenFailure(downloadInfo, baseCallBack);
				} catch (DbException e) {
					e.printStackTrace();
				}
				return;
			} else if (retryCount >= 3 && retryCount < 6) {
				retryCount++;
				uiHandler.obtainMessage(
						4,
						new MessagePayload<DownloadInfo>(DownloadManager.this, downloadInfo))
						.sendToTarget();
			} else {
				// Giving up: save the handler's state, tell the caller, post message 2 so
				// onDownloadFailed stores FAILURE, then free the slot and post message 1.
				retryCount = 0;
				HttpHandler<File> handler = downloadInfo.getHandler();
				if (handler != null) {
					State state = handler.getState();
					downloadInfo.setState(state);
					replaceInList(downloadInfo);
				}
				asyncDatabaseService.saveOrUpdate(db, downloadInfo);
				if (backupDb != null) {
					asyncDatabaseService.saveOrUpdate(backupDb, downloadInfo);
				}
				if (baseCallBack != null) {
					baseCallBack.onFailure(error, msg);
				}
				Message message = uiHandler.obtainMessage(2,
						new MessagePayload<DownloadInfo>(DownloadManager.this, downloadInfo));
				message.arg1 = downloadInfo.getVideo_id();
				message.sendToTarget();
				currentDownload = null;
				uiHandler.obtainMessage(1,
						new MessagePayload(DownloadManager.this)).sendToTarget();
			}
		}
	}

	/**
	 * Stores State as its integer value() in an INTEGER column and reads it back through
	 * State.valueOf(int); the string form maps null to null.
	 */
	private class StateConverter implements ColumnConverter<State> {

		@Override
		public State getFieldValue(final Cursor cursor, int index) {
			return State.valueOf(cursor.getInt(index));
		}

		@Override
		public State getFieldValue(final String fieldStringValue) {
			return fieldStringValue == null ? null : State
					.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}

}
