/*
 * Holds at most one WebSocket client for a chat room and forwards its text frames to a listener.
 * All public methods and isCurrent lock the ChatSocket itself, so swapping the client field and
 * checking it never interleave. connect must be called before send has any effect.
 */
package com.lorrono.baodiantvhd.net;

import com.lorrono.baodiantvhd.util.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 聊天室的 WebSocket 连接（Java-WebSocket 客户端之上的一层）。
 * Listener calls come on the socket's own thread. reconnect() opens a new client and never
 * blocks; events of a client that was replaced or closed are not passed on.
 */
public class ChatSocket {

    public interface ChatSocketListener {
        void onMessage(String text);
    }

    private final URI uri;
    private final ChatSocketListener listener;
    private WebSocketClient client;

    public ChatSocket(String url, ChatSocketListener listener) {
        this.uri = URI.create(url);
        this.listener = listener;
    }

    public synchronized void connect() {
        client = new Client(uri);
        client.connect();
    }

    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    public synchronized void reconnect() {
        // Close runs first and nulls the field, so any frame still arriving from the old client
        // fails the isCurrent check.
        close();
        connect();
    }

    public synchronized void send(String text) {
        // Text given while the client is not open is dropped, not queued.
        if (isConnected()) {
            client.send(text);
        }
    }

    public synchronized void close() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private synchronized boolean isCurrent(WebSocketClient c) {
        return client == c;
    }

    private class Client extends WebSocketClient {
        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Logger.v("WebSocket", "聊天室已连接 " + uri);
        }

        @Override
        public void onMessage(String message) {
            // This compares identity with the field under the same lock that connect and close
            // hold.
            if (isCurrent(this)) {
                listener.onMessage(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.v("WebSocket", "聊天室连接关闭 " + code + " " + reason);
        }

        @Override
        public void onError(Exception ex) {
            Logger.e("WebSocket", "聊天室连接出错 " + ex);
        }
    }
}
