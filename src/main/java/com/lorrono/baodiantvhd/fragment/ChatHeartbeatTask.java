/*
 * Each run posts a message with what 2 to the chat fragment's handler, passing the work from the
 * timer thread to that handler.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.Message;

import java.util.TimerTask;

/**
 * 定时向聊天页的 handler 发送消息
 */
class ChatHeartbeatTask extends TimerTask {
    final ChatFragment fragment;

    ChatHeartbeatTask(ChatFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 2;
        fragment.handler.sendMessage(msg);
    }
}
