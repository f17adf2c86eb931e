package com.lorrono.baodiantvhd.fragment;

import android.view.View;

import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class GroupDownloadsRunnable implements Runnable {
    final OfflineListFragment fragment;

    GroupDownloadsRunnable(OfflineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadingTip.setVisibility(View.GONE);
        List<DownloadInfo> downloadInfoList = fragment.downloadManager.getDownloadInfoList();
        if (downloadInfoList == null || downloadInfoList.isEmpty()) {
            fragment.noDataTip.setVisibility(View.VISIBLE);
        } else {
            fragment.noDataTip.setVisibility(View.GONE);
        }

        // serieIds holds group keys in display order. Key -1 collects every unfinished download and is
        // kept first. Finished downloads are grouped by serie id in first-seen order. For example,
        // A(s5 done), B(running), C(s5 done), D(s7 done) gives serieIds [-1, 5, 7] with -1:[B], 5:[A,
        // C], 7:[D].
        ArrayList<Integer> serieIds = new ArrayList<Integer>();
        HashMap<Integer, List<DownloadInfo>> allDownloads = new HashMap<Integer, List<DownloadInfo>>();
        for (int i = 0; downloadInfoList != null && i < downloadInfoList.size(); i++) { // 1 先缩减集合
            if (downloadInfoList.get(i).getState() != HttpHandler.State.SUCCESS) {     // 2 获取正在下载的视频
                if (!serieIds.contains(-1)) { // 集合里不包含剧集id
                    serieIds.add(0, -1);               // 将标记剧集ID的seriesId添加到集合中
                    allDownloads.put(-1, new ArrayList<DownloadInfo>());// 然后将视频添加集合中
                    allDownloads.get(-1).add(downloadInfoList.get(i));
                } else {                            // 集合里面包含剧集id
                    allDownloads.get(-1).add(downloadInfoList.get(i));
                }
            } else if (!serieIds.contains(downloadInfoList.get(i).getSerie_id())) { // 集合里不包含剧集id
                serieIds.add(downloadInfoList.get(i).getSerie_id());//将剧集ID添加到集合中
                allDownloads.put(downloadInfoList.get(i).getSerie_id(),
                        new ArrayList<DownloadInfo>());// 然后将视频添加集合中
                allDownloads.get(downloadInfoList.get(i).getSerie_id()).add(
                        downloadInfoList.get(i));
            } else {
                allDownloads.get(downloadInfoList.get(i).getSerie_id()).add(
                        downloadInfoList.get(i));
            }
        }

        // This map also holds the -1 group of unfinished downloads.
        fragment.successSerieMap = allDownloads;
        fragment.listAdapter.setData(serieIds, allDownloads);
    }
}
