/*
 * Regroups the offline list after a download changes state or after all download records have been
 * read.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播，下载完成或下载列表加载完成后重新分组离线列表
 */
class RefreshReceiver extends BroadcastReceiver {
    final OfflineListFragment fragment;

    RefreshReceiver(OfflineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorrono.baodiantv.DOWNLOAD_STATE_CHANGED".equals(action)
                || "com.lorrono.baodiantv.FIND_ALL_DOWNLOAD_INFO_COMPLETE".equals(action)) {
            // Both actions lead to the same refresh; any other action is ignored.
            fragment.postRefresh();
        }
    }
}
