/*
 * xUtils database entity for the table baodiantv_localHistory_table, one row per vid. Besides vid,
 * each row stores the series id, title, percent, a timestamp value, source and direct URLs, an
 * image URL, a provider and a subtitles count. Each @Column annotation names a column the same as
 * its field.
 */
package com.lorrono.baodiantvhd.json.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 历史记录本地化数据库表实体类
 * */
@Table(name = "baodiantv_localHistory_table")
public class LocalHistoryVideo {
	/**
	 * Column names come from the annotations, not from the field names, so a field can be renamed
	 * without moving data only if its annotation keeps the old column name.
	 */
	@Column(column = "subtitlesCount")
	private int subtitlesCount;
	/**
	 * vid is the primary key, and NoAutoIncrement means the caller must set it before saving; two
	 * rows with the same vid collide on that key.
	 */
	@Id(column = "vid")
	@NoAutoIncrement
	private int vid;
	@Column(column = "serieId")
	private int serieId;
	@Column(column = "title")
	private String title;
	/**
	 * percent is stored as text, so any arithmetic on it needs parsing first.
	 */
	@Column(column = "percent")
	private String percent;
	@Column(column = "currentTimeMillis")
	private long currentTimeMillis;
	@Column(column = "source_url")
	private String source_url;
	@Column(column = "direct_url")
	private String direct_url;
    @Column(column = "imageurls_url")
	private String imageurls_url;
	@Column(column = "provider")
	private String provider;

	public int getSubtitlesCount() {
		return subtitlesCount;
	}

	public void setSubtitlesCount(int subtitlesCount) {
		this.subtitlesCount = subtitlesCount;
	}

	public String getDirect_url() {
		return direct_url;
	}

	public void setDirect_url(String direct_url) {
		this.direct_url = direct_url;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getSerieId() {
		return serieId;
	}

	public void setSerieId(int serieId) {
		this.serieId = serieId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageurls_url() {
		return imageurls_url;
	}

	public void setImageurls_url(String imageurls_url) {
		this.imageurls_url = imageurls_url;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

}
