package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.json.entity.TomatoVideo;

import java.util.Comparator;

/**
 * Orders videos by id, highest first: ids 3, 7, 5 sort as 7, 5, 3.
 */
class VideoIdComparator implements Comparator<TomatoVideo> {
    final BatchDownloadRunnable batchTask;

    VideoIdComparator(BatchDownloadRunnable batchdownloadrunnable) {
        this.batchTask = batchdownloadrunnable;
    }

    @Override
    public int compare(TomatoVideo vp1, TomatoVideo vp2) {
        return Integer.valueOf(vp2.getId()).compareTo(Integer.valueOf(vp1.getId()));
    }
}
