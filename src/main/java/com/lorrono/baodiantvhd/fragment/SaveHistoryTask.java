/*
 * Saves the current video's playback position off the main thread. It updates the user history row
 * if one exists for this video and series id, and inserts one otherwise. When no user is logged
 * in, it also deletes every local history row for the video's series, then saves through the
 * fragment's saveHistory and saveToLocalHistory. The returned string is empty and only leads to a
 * log line.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.db.UserDao;
import com.lorrono.baodiantvhd.json.entity.LocalHistoryVideo;
import com.lorrono.baodiantvhd.util.DatabaseHelper;
import com.lorrono.baodiantvhd.util.Logger;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

class SaveHistoryTask extends AsyncTask<Void, Void, String> {
    final VideoPlayerFragment videoPlayerFragment;

    SaveHistoryTask(VideoPlayerFragment videoPlayerFragment) {
        this.videoPlayerFragment = videoPlayerFragment;
    }

    @Override
    protected String doInBackground(Void... params) {
        return saveLocalHistory(params);
    }

    @Override
    protected void onPostExecute(String s) {
        onHistorySaved(s);
    }

    protected String saveLocalHistory(Void... params) {
        Logger.d("VideoPlayerFragment", "保存播放记录，videoID：" + videoPlayerFragment.currentVideo.getId());
        // The user history rows are keyed by the fragment's serieId, while the local cleanup below
        // filters by the video's own getSerieId.
        if (UserDao.hasVideoHistory(videoPlayerFragment.currentVideo.getId(), videoPlayerFragment.serieId)) {
            UserDao.updateVideoHistory(videoPlayerFragment.currentVideo.getId(), videoPlayerFragment.serieId, videoPlayerFragment.currentPosition);
        } else {
            UserDao.insertVideoHistory(videoPlayerFragment.currentVideo.getId(), videoPlayerFragment.serieId, videoPlayerFragment.currentPosition);
        }
        if (ApplicationContext.user == null) {
            DbUtils dbUtils = new DatabaseHelper().getDb();

            try {
                List<LocalHistoryVideo> histories = dbUtils.findAll(Selector.from(LocalHistoryVideo.class).where("serieId", "=", videoPlayerFragment.currentVideo.getSerieId()));
                if (histories != null) {
                    // A null result means there are no earlier local rows to delete. Otherwise
                    // every row for this series is removed before the two save calls below.
                    for (int i = 0; i < histories.size(); i++) {
                        dbUtils.delete(histories.get(i));
                    }
                }

                videoPlayerFragment.saveHistory(videoPlayerFragment.currentVideo, videoPlayerFragment.currentPosition);
                videoPlayerFragment.saveToLocalHistory();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    protected void onHistorySaved(String s) {
        Logger.d("VideoPlayerFragment", "保存播放记录成功");
    }
}
