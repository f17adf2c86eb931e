/*
 * On a refresh broadcast, groups every download from the download manager and shows one group, the
 * one for OfflineFragment.serieId, in the fragment's adapter. Downloads in any state but SUCCESS
 * share the key -1, which is kept first in the order list; finished ones are grouped by series id
 * in first-seen order. Before reading the list, the receiver also stores the application context
 * and the download manager on the fragment.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.download.DownloadInfo;
import com.lorrono.baodiantvhd.download.DownloadService;
import com.lorrono.baodiantvhd.util.Logger;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广播，收到刷新通知后刷新离线下载界面
 */
class OfflineRefreshReceiver extends BroadcastReceiver {
    final OfflineFragment offlineFragment;

    OfflineRefreshReceiver(OfflineFragment offlineFragment) {
        this.offlineFragment = offlineFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rebuilds the list for the current series from the download manager. Nothing happens
        // before the adapter exists.
        if ("com.lorrono.baodiantv.Refresh".equals(intent.getAction())) {
            Logger.v("OfflineFragment", "initData---------");
            if (offlineFragment.adapter == null) {
                return;
            }
            offlineFragment.context = offlineFragment.getActivity().getApplicationContext();
            offlineFragment.downloadManager = DownloadService.getDownloadManager(ApplicationContext.mContext);
            List<DownloadInfo> downloadInfoList = offlineFragment.downloadManager.getDownloadInfoList();
            // serialList keeps the group keys in display order, while the map holds each key's
            // downloads in the order the manager lists them.
            List<Integer> serialList = new ArrayList<Integer>();
            Map<Integer, List<DownloadInfo>> serialDownloadInfoMap = new HashMap<Integer, List<DownloadInfo>>();
            int i;
            for (i = 0; i < downloadInfoList.size(); i++) {
                // 未完成的下载统一归入 -1 分组
                if (downloadInfoList.get(i).getState() != HttpHandler.State.SUCCESS) {
                    if (!serialList.contains(-1)) {
                        // Inserting at index 0 keeps the unfinished group ahead of every series
                        // group; for example, [finished download of series 5, loading download]
                        // gives serialList [-1, 5].
                        serialList.add(0, -1);
                        serialDownloadInfoMap.put(-1, new ArrayList<DownloadInfo>());
                        serialDownloadInfoMap.get(-1).add(downloadInfoList.get(i));
                    } else {
                        serialDownloadInfoMap.get(-1).add(downloadInfoList.get(i));
                    }
                    continue;
                }
                // The series id is boxed both for contains and as the map key; the first download
                // of a series creates that series' list, and later ones append to it.
                if (!serialList.contains(downloadInfoList.get(i).getSerie_id())) {
                    serialList.add(downloadInfoList.get(i).getSerie_id());
                    serialDownloadInfoMap.put(downloadInfoList.get(i).getSerie_id(), new ArrayList<DownloadInfo>());
                    serialDownloadInfoMap.get(downloadInfoList.get(i).getSerie_id()).add(downloadInfoList.get(i));
                } else {
                    serialDownloadInfoMap.get(downloadInfoList.get(i).getSerie_id()).add(downloadInfoList.get(i));
                }
            }
            // Only the list for the fragment's serieId is shown; if no download matches it, get
            // returns null and that null goes to setData. With serieId -1, the unfinished
            // downloads are shown.
            List<DownloadInfo> serialDownloadInfoList = serialDownloadInfoMap.get(offlineFragment.serieId);
            offlineFragment.adapter.setData(serialDownloadInfoList);
            offlineFragment.adapter.notifyDataSetChanged();
        }
    }
}
