/*
 * Retries the recommendation list when connectivity returns, but only while the fragment is alive
 * and its fail view is showing.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.lorrono.baodiantvhd.ApplicationContext;

/**
 * 网络恢复时重新加载推荐视频
 */
class RecommendNetworkReceiver extends BroadcastReceiver {
    final RecommendFragment fragment;

    RecommendNetworkReceiver(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This is null when there is no active network, so the null check comes first.
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Only a list showing the fail view retries, once an active network is available.
            if (info != null && info.isAvailable() && !fragment.destroyed && fragment.loadFailView != null
                    && fragment.loadFailView.getVisibility() == View.VISIBLE) {
                // The reload goes through the same entry point the list uses for loading.
                fragment.loadRecommendData(true);
            }
        }
    }
}
