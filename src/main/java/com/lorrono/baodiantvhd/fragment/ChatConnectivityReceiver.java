/*
 * Handles four broadcast actions for the chat fragment. A connectivity change reloads the room
 * only when a network is available and the no-data view is up. Login and logout reset the input
 * hint and messages and close the room, and login also reconnects. A series-loaded action loads
 * the room, or shows no data when there is no network.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.AppUtils;

/**
 * 网络连接状态及登录状态通知
 */
class ChatConnectivityReceiver extends BroadcastReceiver {
    final ChatFragment fragment;

    ChatConnectivityReceiver(ChatFragment f) {
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // 网络状态
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // 获取手机的连接服务管理器，这里是连接管理器类
            ConnectivityManager cm = (ConnectivityManager) ApplicationContext.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // noDataShown gates the reload, so a connectivity change does not reload a room that
            // already loaded.
            if (activeNetwork != null && activeNetwork.isAvailable() && fragment.noDataShown) {
                fragment.loadChatRoom();
            }
        } else if ("com.lorrono.baodiantv.loginSuccess".equals(action)) {
            fragment.initInputHint();
            fragment.refreshChatMsg();
            // The current room connection is closed before connectChatRoom opens a new one after
            // login.
            fragment.closeChatRoom();
            fragment.connectChatRoom();
        } else if ("com.lorrono.baodiantv.logoutSuccess".equals(action)) {
            AppUtils.showToastFromBottom("已退出，请重新登录..");
            fragment.initInputHint();
            fragment.refreshChatMsg();
            // Logout closes the room without reconnecting.
            fragment.closeChatRoom();
        } else if (action.equals("com.lorrono.baodiantv.LOAD_SERIE_COMPLETE")) {
            if (AppUtils.isNetworkAvailable()) {
                fragment.loadChatRoom();
            } else {
                fragment.showNoData();
            }
        }
    }
}
