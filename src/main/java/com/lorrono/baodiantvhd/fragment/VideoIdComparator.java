/*
 * Orders videos from highest id to lowest by comparing the second video's id with the first's; for
 * example, ids 3, 8, 5 sort to 8, 5, 3.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;

import java.util.Comparator;

class VideoIdComparator implements Comparator<TomatoVideo> {
    final BatchDownloadRunnable batchTask;

    VideoIdComparator(BatchDownloadRunnable batchTask) {
        this.batchTask = batchTask;
    }

    @Override
    public int compare(TomatoVideo video1, TomatoVideo video2) {
        return Integer.valueOf(video2.getId()).compareTo(Integer.valueOf(video1.getId()));
    }
}
