package com.lorrono.baodiantvhd.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步数据库操作: runs DbUtils work off the UI thread on one worker thread, first in first out, so
 * a row saved first (and its generated id) is there for every later update or delete. Errors are
 * logged; results and save notices come back on the main thread.
 */
public class AsyncDatabaseService {

	private static final String TAG = "AsyncDatabaseService";

	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface FindAllListener<T> {
		void onFindAll(List<T> result);
	}

	public interface SaveListener {
		void onSaved(boolean success);
	}

	public AsyncDatabaseService(Context context) {
	}

	/** The result is null when the table does not exist yet. */
	public <T> void findAll(final DbUtils db, final Selector selector, final FindAllListener<T> listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				List<T> result = null;
				try {
					result = db.findAll(selector);
				} catch (DbException e) {
					Logger.e(TAG, "findAll: " + e.getMessage());
				}
				final List<T> found = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onFindAll(found);
					}
				});
			}
		});
	}

	public void saveBindingId(DbUtils db, Object entity) {
		saveBindingId(db, entity, null);
	}

	public void saveBindingId(final DbUtils db, final Object entity, final SaveListener listener) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					saved = db.saveBindingId(entity);
				} catch (DbException e) {
					Logger.e(TAG, "saveBindingId: " + e.getMessage());
				}
				if (listener != null) {
					final boolean success = saved;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSaved(success);
						}
					});
				}
			}
		});
	}

	public void saveOrUpdate(final DbUtils db, final Object entity) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					db.saveOrUpdate(entity);
				} catch (DbException e) {
					Logger.e(TAG, "saveOrUpdate: " + e.getMessage());
				}
			}
		});
	}

	/** The list is copied now, so later changes to it do not reach the queued save. */
	public void saveOrUpdateAll(final DbUtils db, List<?> entities) {
		final List<Object> copy = new ArrayList<Object>(entities);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (Object entity : copy) {
					try {
						db.saveOrUpdate(entity);
					} catch (DbException e) {
						Logger.e(TAG, "saveOrUpdateAll: " + e.getMessage());
					}
				}
			}
		});
	}

	public void delete(final DbUtils db, final Object entity) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					db.delete(entity);
				} catch (DbException e) {
					Logger.e(TAG, "delete: " + e.getMessage());
				}
			}
		});
	}
}
