/*
 * A plain bean whose private fields DbUtils maps to columns, each read and set through a matching
 * getter and setter with no checks. Apart from handler, every field is plain data. The download
 * code keys entries by video_id: DownloadInfoFindAllListener compares it to skip stored rows that
 * are already queued, and it also names the .mp4 and .json files.
 */
package com.lorrono.baodiantvhd.download;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;

import java.io.File;

/**
 * 下载记录: one queued or downloaded episode, stored by DbUtils (the id is generated on the first
 * save; the state is stored through DownloadManager's StateConverter). The handler of the running
 * transfer lives only in memory.
 */
public class DownloadInfo {

	/**
	 * Null until a transfer is started for this instance, and rows read back from the database
	 * come without one, so callers must test for null before pausing or stopping.
	 */
	private transient HttpHandler<File> handler;
	/**
	 * Stays 0 until saveBindingId writes the generated key back, and DbUtils update and delete
	 * calls find the row by this value.
	 */
	private long id;
	/**
	 * An xUtils HttpHandler.State such as WAITING, STARTED, LOADING, SUCCESS, FAILURE or
	 * CANCELLED.
	 */
	private State state;
	private String downloadUrl;
	private String fileName;
	private String fileSavePath;
	/**
	 * progress over fileLength gives the completed share, for example 30,000,000 of 120,000,000 is
	 * 25%. fileLength starts at 0, so that division needs a zero check.
	 */
	private long progress;
	private long fileLength;
	/**
	 * autoResume and autoRename are the two flags that xUtils' download call takes: continue a
	 * partial file with a Range request, and rename the file from the name the server sends in
	 * Content-Disposition.
	 */
	private boolean autoResume;
	private boolean autoRename;
	private String format;
	private String source;
	private String danmuPath;
	private String header;
	private String direct_url;
	private String provider;
	private String source_url;
	private int video_id;
	private int serie_id;
	private String serie_title;
	private String video_des;
	private String video_title;
	private int video_number;
	private String video_img_url;
	private long currentTimeMillis;

	public DownloadInfo() {
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDanmuPath() {
		return danmuPath;
	}

	public void setDanmuPath(String danmuPath) {
		this.danmuPath = danmuPath;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getDirect_url() {
		return direct_url;
	}

	public void setDirect_url(String direct_url) {
		this.direct_url = direct_url;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public int getVideo_id() {
		return video_id;
	}

	public void setVideo_id(int video_id) {
		this.video_id = video_id;
	}

	public int getSerie_id() {
		return serie_id;
	}

	public void setSerie_id(int serie_id) {
		this.serie_id = serie_id;
	}

	public String getSerie_title() {
		return serie_title;
	}

	public void setSerie_title(String serie_title) {
		this.serie_title = serie_title;
	}

	public String getVideo_des() {
		return video_des;
	}

	public void setVideo_des(String video_des) {
		this.video_des = video_des;
	}

	public String getVideo_title() {
		return video_title;
	}

	public void setVideo_title(String video_title) {
		this.video_title = video_title;
	}

	public int getVideo_number() {
		return video_number;
	}

	public void setVideo_number(int video_number) {
		this.video_number = video_number;
	}

	public String getVideo_img_url() {
		return video_img_url;
	}

	public void setVideo_img_url(String video_img_url) {
		this.video_img_url = video_img_url;
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
}
