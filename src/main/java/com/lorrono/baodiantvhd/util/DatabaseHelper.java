/*
 * Opens a local SQLite database of LocalHistoryVideo rows through xUtils DbUtils and reads them
 * back sorted by currentTimeMillis, newest first; getDb hands out the same handle, and the count
 * comes from loading the full list.
 */
package com.lorrono.baodiantvhd.util;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史记录库: the watch history kept while nobody is logged in, one LocalHistoryVideo row per
 * video.
 */
public class DatabaseHelper {

	private static final String DB_NAME = "baodiantv_local_history";

	private static final int DB_VERSION = 1;

	private final DbUtils db;

	public DatabaseHelper() {
		// Each instance calls DbUtils.create with the same fixed name and version.
		db = DbUtils.create(ApplicationContext.mContext, DB_NAME, DB_VERSION, null);
	}

	public DbUtils getDb() {
		return db;
	}

	public int getLocalHistoryVideoListCount() {
		return getLocalHistoryVideoList().size();
	}

	/** Newest first. */
	public List<LocalHistoryVideo> getLocalHistoryVideoList() {
		List<LocalHistoryVideo> list = null;
		try {
			list = db.findAll(Selector.from(LocalHistoryVideo.class).orderBy("currentTimeMillis", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A query error and a missing result both give an empty list, so the count method returns
		// 0 instead of failing.
		return list == null ? new ArrayList<LocalHistoryVideo>() : list;
	}
}
