/*
 * Reloads the poster page when a connectivity change brings an active network while the page is
 * showing its no-data state.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrono.baodiantvhd.ApplicationContext;

/**
 * 网络恢复时重新加载剧集信息
 */
class PosterConnectivityReceiver extends BroadcastReceiver {
    final VideoPosterFragment fragment;

    PosterConnectivityReceiver(VideoPosterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when there is no active network, which the check below handles.
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a poster showing the no-data view reloads, once an active network is available.
            if (info != null && info.isAvailable() && fragment.noDataShown) {
                // init reloads the whole poster page.
                fragment.init();
            }
        }
    }
}
