// Stand-in for the app's chat push server (part of the backend stand-in, see BackendServer): a
// Java-WebSocket server that pushes each new chat-room message to the room's open sockets.
//
// Protocol (the client is net.ChatSocket in the app):
// - Address: ApiUrls.getChatSocketUrl(roomId) = <chat_socket_url>chat/<roomId>, optionally followed by
//   "?user_id=<id>&access_token=<token>". With a valid token the socket counts as that user being
//   online in the room (online members, online status); without one it is an anonymous listener.
//   Any room id of a chat room is accepted; an unknown one is closed with code 1008.
// - Server -> client: one text frame per new message of the room, {"chats":[<entry>]}, where the
//   entry has exactly the shape of one element of the chat records reply (ApiUrls.getChatRecordUrl),
//   so JsonParser.parseChatRoomRecordJson reads it. Messages are sent over HTTP
//   (ApiUrls.getSendChatUrl), never over the socket; the sender's own socket receives its message
//   too (the client drops or merges that echo). A socket whose user blacklisted the sender gets
//   nothing. Anything else the server sends ("pong") does not parse and is to be ignored.
// - Client -> server: only heartbeats, the text "ping" (answered "pong") or a WebSocket ping frame.
//   The server never closes an idle socket (only BackendServer.reset() closes all, code 1001);
//   clients may reconnect or close at any time.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class ChatSocketServer extends WebSocketServer {

    /** What one open socket listens to. */
    static final class Session {
        final int roomId;
        final Integer userId;

        Session(int roomId, Integer userId) {
            this.roomId = roomId;
            this.userId = userId;
        }
    }

    private final BackendData data;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatSocketServer(InetSocketAddress address, BackendData data) {
        super(address);
        this.data = data;
        setReuseAddr(true);
        setConnectionLostTimeout(0);
    }

    /** Starts the server and waits until it listens. */
    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat socket server did not start");
        }
        if (startError != null) {
            throw startError;
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        String path = resource;
        String query = "";
        int q = resource.indexOf('?');
        if (q >= 0) {
            path = resource.substring(0, q);
            query = resource.substring(q + 1);
        }
        String[] parts = path.split("/");
        Integer roomId = null;
        if (parts.length == 3 && "chat".equals(parts[1])) {
            roomId = BackendData.toInt(parts[2]);
        }
        if (roomId == null || !data.hasRoom(roomId)) {
            conn.close(1008, "unknown chat room");
            return;
        }
        Map<String, String> params = Request.parseQuery(query);
        Integer userId = data.checkToken(params.get("user_id"), params.get("access_token"));
        conn.setAttachment(new Session(roomId, userId));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if ("ping".equals(message)) {
            conn.send("pong");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        // nothing kept per socket besides its attachment
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null && started.getCount() > 0) {
            startError = ex;
            started.countDown();
        }
    }

    /** Sessions of the open sockets. */
    List<Session> sessions() {
        List<Session> list = new ArrayList<Session>();
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && conn.isOpen()) {
                list.add(session);
            }
        }
        return list;
    }

    /** Closes every open socket (a reset of the data). */
    void closeAll() {
        for (WebSocket conn : getConnections()) {
            conn.close(1001, "backend reset");
        }
    }

    /** Sends text to every socket of the room whose user has not blacklisted the sender. */
    void push(int roomId, int senderId, String text) {
        for (WebSocket conn : getConnections()) {
            Session session = conn.getAttachment();
            if (session == null || session.roomId != roomId || !conn.isOpen()) {
                continue;
            }
            if (session.userId != null && data.isBlocked(session.userId, senderId)) {
                continue;
            }
            conn.send(text);
        }
    }
}
