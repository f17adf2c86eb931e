/*
 * Toggles MainFragment's red dot on the 'mine' entry: the download-completed action shows it, the
 * none-item and dismiss actions both hide it, and any other action is ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 广播，接收下载完成、无下载任务和隐藏“我的”提示的广播
 */
class MainDownloadReceiver extends BroadcastReceiver {
    final MainFragment mainFragment;

    MainDownloadReceiver(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may be null; since each equals call is made on the string literal, a null
        // action simply matches no branch.
        String action = intent.getAction();
        if ("com.lorrono.baodiantv.downloadCompleted".equals(action)) {
            mainFragment.showMineRedPoint();
        } else if ("com.lorrono.baodiantv.noneItem".equals(action)) {
            mainFragment.hideMineRedPoint();
        } else if ("com.lorrono.baodiantv.dismissMine".equals(action)) {
            mainFragment.hideMineRedPoint();
        }
    }
}
