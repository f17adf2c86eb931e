// Stand-in for the app's own backend server, which is not available: a small working replacement
// run in-process by the tests and the start command. A Java HTTP server (com.sun.net.httpserver)
// answers every address of net.ApiUrls and call of net.ApiClient with the JSON the app parses,
// computed from the request and the data file stubs/server/backend/data.json (categories, series with
// seasons and video sources, banners, users, follows, blacklists, watch histories, chat rooms with
// their history, hot words, danmaku); it also serves images, media bytes (Content-Length, Range/206)
// and the pages the app opens in web views. ChatSocketServer (Java-WebSocket) pushes new chat
// messages. Both listen where res/values/server.xml (api_base_url, chat_socket_url) says, the
// setting the app reads too. Requests of a logged-in user carry user_id and access_token; a wrong
// token gets the app's "session expired" answer.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {

    private static final String SETTINGS = "src/main/res/values/server.xml";
    private static final String DATA = "stubs/server/backend/data.json";

    private static BackendData data;
    private static HttpServer http;
    private static ChatSocketServer sockets;
    /** Set when another class loader of this JVM (another Robolectric sandbox) already runs the server. */
    private static String runningElsewhere;

    private BackendServer() {
    }

    /** Starts the server on the address of the setting; does nothing when it runs already. */
    public static synchronized void start() {
        if (data != null || runningElsewhere != null) {
            return;
        }
        try {
            File dir = new File(System.getProperty("user.dir"));
            String settings = new String(Files.readAllBytes(new File(dir, SETTINGS).toPath()), StandardCharsets.UTF_8);
            URI api = URI.create(setting(settings, "api_base_url"));
            URI socket = URI.create(setting(settings, "chat_socket_url"));
            BackendData loaded = new BackendData(new File(dir, DATA), api.toString());
            HttpServer server;
            try {
                server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 50);
            } catch (BindException e) {
                if (ping(api.toString())) {
                    runningElsewhere = api.toString();
                    return;
                }
                throw e;
            }
            server.createContext("/", new Handler(loaded));
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-http");
                    t.setDaemon(true);
                    return t;
                }
            });
            server.setExecutor(executor);
            server.start();
            ChatSocketServer chat = new ChatSocketServer(new InetSocketAddress(socket.getHost(), socket.getPort()), loaded);
            chat.startAndWait();
            loaded.sockets = chat;
            http = server;
            sockets = chat;
            data = loaded;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Restores the data to the data file's state and closes the open chat sockets. */
    public static synchronized void reset() {
        try {
            if (data != null) {
                data.reload();
            } else if (runningElsewhere != null) {
                HttpURLConnection c = (HttpURLConnection) new URL(runningElsewhere + "_backend/reset").openConnection();
                c.setRequestMethod("POST");
                c.getResponseCode();
                c.disconnect();
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not reset", e);
        }
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]+)<").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException(name + " missing in " + SETTINGS);
        }
        return m.group(1).trim();
    }

    private static boolean ping(String base) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "_backend/ping").openConnection();
            InputStream in = c.getInputStream();
            byte[] buffer = new byte[64];
            int n = in.read(buffer);
            in.close();
            return n > 0 && new String(buffer, 0, n, StandardCharsets.UTF_8).startsWith("backend");
        } catch (IOException e) {
            return false;
        }
    }

    /** Routes every request; the paths are those of net.ApiUrls. */
    private static final class Handler implements HttpHandler {
        private final BackendData data;

        Handler(BackendData data) {
            this.data = data;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Request r = new Request(exchange);
                if (r.path.length >= 2 && "media".equals(r.path[0])) {
                    sendMedia(exchange, r);
                    return;
                }
                send(exchange, r, route(r));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, null, Reply.error(500, "server error"));
            } finally {
                exchange.close();
            }
        }

        private Reply route(Request r) throws IOException {
            String[] p = r.path;
            int n = p.length;
            String at0 = n > 0 ? p[0] : "";
            if ("_backend".equals(at0) && n == 2) {
                if ("reset".equals(p[1])) {
                    data.reload();
                }
                return new Reply(200, "text/plain; charset=utf-8", "backend".getBytes(StandardCharsets.UTF_8));
            }
            if ("img".equals(at0) && n >= 2) {
                byte[] uploaded = data.upload(join(p));
                return uploaded != null ? new Reply(200, "image/jpeg", uploaded)
                        : new Reply(200, "image/png", png(join(p)));
            }
            if ("promote".equals(at0) && n == 2) {
                return data.promotePage(BackendData.toInt(p[1], 0));
            }
            if ("play".equals(at0) && n == 2) {
                return data.videoPage(BackendData.toInt(p[1], 0));
            }
            if ("share".equals(at0) && n == 3 && "videos".equals(p[1])) {
                return data.videoPage(BackendData.toInt(p[2], 0));
            }
            if (!"api".equals(at0) || n < 2) {
                return Reply.error(404, "not found");
            }
            String a = p[1];
            Integer id = n > 2 ? BackendData.toInt(p[2]) : null;
            String sub = n > 3 ? p[3] : null;
            if (n == 2) {
                if ("banners".equals(a)) {
                    return data.banners();
                } else if ("home".equals(a)) {
                    return data.home(BackendData.toInt(r.param("count"), 999));
                } else if ("category_types".equals(a)) {
                    return data.categoryTypes();
                } else if ("online_count".equals(a)) {
                    return data.onlineCount();
                } else if ("categories".equals(a)) {
                    return data.categories();
                } else if ("search".equals(a)) {
                    return data.search(r.param("q"), pageSize(r, 20), page(r));
                } else if ("play_histories".equals(a)) {
                    return "GET".equals(r.method) ? data.historyList(r) : data.saveHistory(r);
                } else if ("blacklists".equals(a)) {
                    return data.blacklists(r);
                } else if ("login".equals(a)) {
                    return data.login(r);
                } else if ("logout".equals(a)) {
                    return data.logout(r);
                }
            } else if (n == 3 && "search".equals(a)) {
                if ("hot".equals(p[2])) {
                    return data.hotWords();
                } else if ("suggest".equals(p[2])) {
                    return data.suggest(r.param("q"));
                }
            } else if (n == 3 && "resolve".equals(a)) {
                return data.resolve(r.param("url"), r.param("format"));
            } else if (n == 3 && "recommend".equals(a) && "hits".equals(p[2])) {
                return data.recommendHit(r);
            } else if (n == 3 && "users".equals(a) && "online".equals(p[2])) {
                return data.onlineStatus(r.param("ids"));
            } else if (id != null && "videos".equals(a)) {
                if (n == 3) {
                    return data.video(id);
                } else if (n == 4 && "subtitles".equals(sub)) {
                    return "GET".equals(r.method) ? data.danmaku(id) : data.sendDanmaku(id, r);
                } else if (n == 4 && "errors".equals(sub)) {
                    return data.videoError(id);
                }
            } else if (id != null && "series".equals(a)) {
                if (n == 3) {
                    return data.serie(id);
                } else if (n == 4 && "episodes".equals(sub)) {
                    return data.episodes(id, page(r));
                } else if (n == 4 && "recommend".equals(sub)) {
                    return data.recommend(id, pageSize(r, 10), page(r));
                } else if (n == 4 && "rooms".equals(sub)) {
                    return data.roomsOfSerie(id);
                }
            } else if (id != null && "categories".equals(a) && n == 4 && "series".equals(sub)) {
                return data.categoryDetail(id, BackendData.toInt(r.param("type_id"), 1), pageSize(r, 20), page(r));
            } else if (id != null && "play_histories".equals(a) && n == 4 && "delete".equals(sub)) {
                return data.deleteHistory(id, r);
            } else if (id != null && "chats".equals(a) && n == 4 && "report".equals(sub)) {
                return data.report(id, r);
            } else if (id != null && "users".equals(a)) {
                if (n == 3) {
                    return data.updateUser(id, r);
                } else if (n == 4 && "followers".equals(sub)) {
                    return data.followers(id);
                } else if (n == 4 && "friends".equals(sub)) {
                    return data.friends(id);
                } else if (n == 4 && "counts".equals(sub)) {
                    return data.counts(id);
                } else if (n == 5 && "following".equals(sub)) {
                    return data.isFollowing(id, p[4]);
                } else if (n == 4) {
                    return data.relation(id, sub, r);
                }
            } else if (id != null && "rooms".equals(a)) {
                if (n == 4 && "members".equals(sub)) {
                    return data.members(id);
                } else if (n == 4 && "apply_admin".equals(sub)) {
                    return data.applyManager(id, r);
                } else if (n == 4 && "chats".equals(sub)) {
                    return "GET".equals(r.method) ? data.chats(id, r) : data.sendChat(id, r);
                } else if (n == 6 && "chats".equals(sub) && "like".equals(p[5])) {
                    return data.like(BackendData.toInt(p[4], 0), r);
                }
            }
            return Reply.error(404, "not found");
        }

        private static int page(Request r) {
            return Math.max(1, BackendData.toInt(r.param("page"), 1));
        }

        private static int pageSize(Request r, int fallback) {
            return BackendData.toInt(r.param("pagesize"), fallback);
        }

        private static String join(String[] path) {
            StringBuilder sb = new StringBuilder();
            for (String s : path) {
                sb.append(sb.length() == 0 ? "" : "/").append(s);
            }
            return sb.toString();
        }

        private static void send(HttpExchange exchange, Request r, Reply reply) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            boolean head = r != null && "HEAD".equals(r.method);
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        }

        /**
         * media/{videoId}.mp4: the video's bytes (an MP4 file-type box, then filler), whole or the
         * asked range "bytes=a-" / "bytes=a-b" with 206 and Content-Range; a range past the end is 416.
         */
        private void sendMedia(HttpExchange exchange, Request r) throws IOException {
            Integer videoId = BackendData.toInt(r.path[1].replace(".mp4", ""));
            if (r.path.length != 2 || videoId == null || !data.hasVideo(videoId)) {
                send(exchange, r, Reply.error(404, "no such video"));
                return;
            }
            long length = data.mediaLength(videoId);
            long from = 0;
            long to = length - 1;
            int status = 200;
            if (r.range != null && r.range.startsWith("bytes=")) {
                String[] bounds = r.range.substring(6).split("-", -1);
                try {
                    from = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                        to = Math.min(to, Long.parseLong(bounds[1].trim()));
                    }
                } catch (NumberFormatException e) {
                    from = length;
                }
                if (from >= length || from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long count = to - from + 1;
            if ("HEAD".equals(r.method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, count);
            OutputStream out = exchange.getResponseBody();
            byte[] head = ("\0\0\0\u0018ftypmp42\0\0\0\0mp42isom").getBytes(StandardCharsets.ISO_8859_1);
            byte[] buffer = new byte[8192];
            long pos = from;
            try {
                while (pos <= to) {
                    int chunk = (int) Math.min(buffer.length, to - pos + 1);
                    for (int i = 0; i < chunk; i++) {
                        long at = pos + i;
                        buffer[i] = at < head.length ? head[(int) at] : (byte) ((at * 31 + videoId) & 0xFF);
                    }
                    out.write(buffer, 0, chunk);
                    pos += chunk;
                }
                out.close();
            } catch (IOException e) {
                // the client stopped reading (a paused or cancelled download)
            }
        }
    }

    /** A small PNG of one colour taken from the name, so that every picture shows and differs. */
    static byte[] png(String name) throws IOException {
        int width = 160;
        int height = 90;
        int rgb = name.hashCode() & 0x7F7F7F | 0x303030;
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt((int) crc.getValue());
    }
}
