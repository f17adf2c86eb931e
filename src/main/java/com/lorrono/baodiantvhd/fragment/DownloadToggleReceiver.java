/*
 * Toggles the right-hand pager when the show-or-hide-download broadcast arrives: from any page
 * other than index 2 it goes to 2, and from 2 it goes back to 0.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收广播切换下载页面
 *
 */
class DownloadToggleReceiver extends BroadcastReceiver {
    final VideoRightFragment fragment;

    DownloadToggleReceiver(VideoRightFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.lorrono.baodiantv.SHOW_OR_HIDE_DOWNLOAD")) {
            if (fragment.viewPager.getCurrentItem() != 2) {
                fragment.onPageChange(2);
            } else {
                fragment.onPageChange(0);
            }
        }
    }
}
