/*
 * Queues each episode the user checked in the episode adapter for download, on a thread lowered to
 * background priority. It copies the checked videos into a new list and sorts that list by
 * descending id with VideoIdComparator. It then passes each video to the download manager's
 * preAddNewDownload, together with the series from the poster fragment, the batch size and a
 * 1-based position. A DbException or other exception for one video is logged, and the loop goes on
 * to the next.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.Process;

import com.lorrono.baodiantvhd.download.DownloadManager;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

class BatchDownloadRunnable implements Runnable {
    final VideoDownloadFragment videoDownloadFragment;

    BatchDownloadRunnable(VideoDownloadFragment videoDownloadFragment) {
        this.videoDownloadFragment = videoDownloadFragment;
    }

    @Override
    public void run() {
        // Keeps this loop from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Sorting this new list reorders only the copied references, so the adapter's own
        // collection keeps its order.
        ArrayList checkedVideos = new ArrayList();
        checkedVideos.addAll(videoDownloadFragment.episodeAdapter.getCheckedVideos());
        // Example: checked ids 5, 9 and 7 are sorted to 9, 7, 5, and each is sent with max 3 and
        // positions 1, 2 and 3. If getSerie throws, n still equals index, so the next video reuses
        // the same position.
        Collections.sort(checkedVideos, new VideoIdComparator(this));
        int max = checkedVideos.size();
        int index = 1;
        Iterator iterator = checkedVideos.iterator();
        while (iterator.hasNext()) {
            TomatoVideo video = (TomatoVideo) iterator.next();

            // the index advances once the serie is read, even if adding the download fails
            int n = index;
            try {
                DownloadManager downloadManager = videoDownloadFragment.downloadManager;
                Serie serie = videoDownloadFragment.posterFragment.getSerie();
                n = index + 1;
                downloadManager.preAddNewDownload(serie, video, max, index);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (Exception exception) {
                LogUtils.e(exception.getMessage(), exception);
            }
            index = n;
        }
    }
}
