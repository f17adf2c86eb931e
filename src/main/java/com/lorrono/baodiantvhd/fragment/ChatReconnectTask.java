/*
 * Reconnects the chat web socket only when a room exists, connected is set and the socket reports
 * itself disconnected; otherwise a run does nothing.
 */
package com.lorrono.baodiantvhd.fragment;

import com.lorrono.baodiantvhd.util.Logger;

/**
 * 检查连接状态，断线时重连
 */
class ChatReconnectTask implements Runnable {
    final ChatFragment fragment;

    ChatReconnectTask(ChatFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        if (fragment.chatRoom != null && fragment.connected && !fragment.webSocket.isConnected()) {
            Logger.v("WebSocket", "聊天室断线重连");
            fragment.webSocket.reconnect();
        }
    }
}
