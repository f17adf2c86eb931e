/*
 * Runs the chat page's queued work on the main thread, so frames from the socket thread and timer
 * ticks touch views only from the UI thread.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 聊天页 UI 线程的消息处理：1 推送来的消息，2 心跳，8 聊天室信息已保存
 */
class ChatMsgHandler extends Handler {
    final ChatFragment fragment;

    ChatMsgHandler(ChatFragment f) {
        // Bound to the main looper, so it can be built on any thread and still handles messages on
        // the UI thread.
        super(Looper.getMainLooper());
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        switch (msg.what) {
            case 1:
                fragment.showPushedChatMsg((String) msg.obj);
                break;
            case 2:
                fragment.sendHeartbeat();
                break;
            case 8:
                fragment.showRoomInfo();
                break;
        }
    }
}
