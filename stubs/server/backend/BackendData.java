// Part of the backend stand-in (see BackendServer): the data of data.json and every answer computed
// from it. All JSON shapes are those the app's net.JsonParser and callbacks read.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads data.json into an in-memory tree and answers the app's requests, mostly as JSON in a
 * Reply. reload indexes categories, users, rooms (copies of room_defaults overlaid with each
 * room's keys) and series, and turns each season's "videos" count into Video entries: season 12
 * with 3 videos gives ids 1201 to 1203, and their order runs on across the serie. Changes edit
 * root or the side maps (likes, reports, uploads, hit counts), and reload resets both. Logged-in
 * calls match user_id and access_token against that user's tokens; the sockets field, when set,
 * adds live sessions to online counts, room members and chat pushes.
 */
final class BackendData {

    static final int EPISODE_PAGE_SIZE = 20;
    static final int CHAT_PAGE_SIZE = 20;
    static final int HISTORY_PAGE_SIZE = 10;

    /** One video of a serie, made from a season of data.json. */
    static final class Video {
        int id;
        int number;
        int order;
        JsonObject serie;
        JsonObject season;
    }

    private final File file;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    ChatSocketServer sockets;

    private JsonObject root;
    private final Map<Integer, JsonObject> series = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<Integer, JsonObject>();
    private final Map<Integer, Video> videos = new LinkedHashMap<Integer, Video>();
    private final Map<Integer, List<Video>> serieVideos = new HashMap<Integer, List<Video>>();
    private final Set<String> likes = new HashSet<String>();
    private final Set<String> reports = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Map<Integer, Integer> errorReports = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> recommendHits = new HashMap<Integer, Integer>();
    private final Map<Integer, Set<Integer>> managerApplications = new HashMap<Integer, Set<Integer>>();
    private int counter;

    BackendData(File file, String base) throws IOException {
        this.file = file;
        this.base = base;
        reload();
    }

    /** Back to the state of the data file; open chat sockets are closed. */
    synchronized void reload() throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        series.clear();
        categories.clear();
        users.clear();
        rooms.clear();
        videos.clear();
        serieVideos.clear();
        likes.clear();
        reports.clear();
        uploads.clear();
        errorReports.clear();
        recommendHits.clear();
        managerApplications.clear();
        if (sockets != null) {
            sockets.closeAll();
        }
        for (JsonElement e : root.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("users")) {
            users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        JsonObject defaults = root.getAsJsonObject("room_defaults");
        for (JsonElement e : root.getAsJsonArray("rooms")) {
            JsonObject room = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                room.add(entry.getKey(), entry.getValue());
            }
            rooms.put(room.get("id").getAsInt(), room);
        }
        for (JsonElement e : root.getAsJsonArray("series")) {
            JsonObject serie = e.getAsJsonObject();
            int id = serie.get("id").getAsInt();
            series.put(id, serie);
            List<Video> list = new ArrayList<Video>();
            for (JsonElement s : serie.getAsJsonArray("seasons")) {
                JsonObject season = s.getAsJsonObject();
                int count = season.get("videos").getAsInt();
                for (int n = 1; n <= count; n++) {
                    Video video = new Video();
                    video.id = season.get("id").getAsInt() * 100 + n;
                    video.number = n;
                    video.order = list.size();
                    video.serie = serie;
                    video.season = season;
                    list.add(video);
                    videos.put(video.id, video);
                }
            }
            serieVideos.put(id, list);
        }
        counter = 1000;
    }

    // ---------------------------------------------------------------- helpers

    static Integer toInt(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int toInt(String text, int fallback) {
        Integer value = toInt(text);
        return value == null ? fallback : value;
    }

    private String json(JsonElement element) {
        return gson.toJson(element);
    }

    /** A JSON object from key/value pairs. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], value(pairs[i + 1]));
        }
        return o;
    }

    private static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(v.toString());
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            a.add(e);
        }
        return a;
    }

    private static String str(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** An address of this server for a path of the data file; full addresses stay as they are. */
    String url(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return base + path;
    }

    private static JsonObject meta(int page, int total, int pageSize) {
        int pages = pageSize <= 0 ? 0 : (total + pageSize - 1) / pageSize;
        return obj("page", page, "total_count", total, "total_pages", pages, "pagesize", pageSize);
    }

    private static <T> List<T> page(List<T> list, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        if (pageSize <= 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String newToken(int userId) {
        counter++;
        return "token-" + userId + "-" + counter + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    // ---------------------------------------------------------------- users and tokens

    /** The user id when the token belongs to that user, else null. */
    synchronized Integer checkToken(String userId, String token) {
        Integer id = toInt(userId);
        if (id == null || token == null) {
            return null;
        }
        JsonObject user = users.get(id);
        if (user == null) {
            return null;
        }
        for (JsonElement t : user.getAsJsonArray("tokens")) {
            if (t.getAsString().equals(token)) {
                return id;
            }
        }
        return null;
    }

    private Integer auth(Request r) {
        return checkToken(r.param("user_id"), r.param("access_token"));
    }

    private boolean hasPair(String key, int a, int b) {
        for (JsonElement e : root.getAsJsonArray(key)) {
            JsonArray pair = e.getAsJsonArray();
            if (pair.get(0).getAsInt() == a && pair.get(1).getAsInt() == b) {
                return true;
            }
        }
        return false;
    }

    private void setPair(String key, int a, int b, boolean present) {
        JsonArray pairs = root.getAsJsonArray(key);
        for (int i = pairs.size() - 1; i >= 0; i--) {
            JsonArray pair = pairs.get(i).getAsJsonArray();
            if (pair.get(0).getAsInt() == a && pair.get(1).getAsInt() == b) {
                pairs.remove(i);
            }
        }
        if (present) {
            JsonArray pair = new JsonArray();
            pair.add(a);
            pair.add(b);
            pairs.add(pair);
        }
    }

    synchronized boolean isBlocked(int userId, int otherId) {
        return hasPair("blacklists", userId, otherId);
    }

    /** The user row the follow lists, blacklists and moderators read. */
    private JsonObject userJson(JsonObject u) {
        return obj("id", u.get("id").getAsInt(), "name", str(u, "name", ""),
                "avatar", url(str(u, "avatar", "")),
                "verified", u.has("verified") ? u.get("verified") : null,
                "verified_reason", u.has("verified_reason") ? u.get("verified_reason") : null,
                "provider_id", str(u, "provider_id", ""));
    }

    private boolean isOnline(int userId) {
        JsonObject u = users.get(userId);
        if (u != null && flag(u, "online")) {
            return true;
        }
        if (sockets != null) {
            for (ChatSocketServer.Session s : sockets.sessions()) {
                if (s.userId != null && s.userId == userId) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized Reply login(Request r) {
        String provider = r.param("provider");
        String uid = r.param("uid");
        if (provider == null || provider.isEmpty() || uid == null || uid.isEmpty()) {
            return Reply.error(400, "provider and uid required");
        }
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (provider.equals(str(u, "provider", "")) && uid.equals(str(u, "uid", ""))) {
                user = u;
            }
        }
        if (user == null) {
            int id = 1;
            for (int existing : users.keySet()) {
                id = Math.max(id, existing + 1);
            }
            String name = r.param("screen_name");
            user = obj("id", id, "name", name == null || name.isEmpty() ? "用户" + id : name,
                    "provider", provider, "uid", uid, "provider_id", "sina".equals(provider) ? uid : "",
                    "avatar", r.param("avatar") == null ? "img/avatar-" + id + ".png" : r.param("avatar"),
                    "color", 0x3399FF, "tokens", new JsonArray());
            if ("sina".equals(provider)) {
                user.addProperty("verified", "1".equals(r.param("verified")));
                user.addProperty("verified_reason", r.param("verified_reason"));
            }
            root.getAsJsonArray("users").add(user);
            users.put(id, user);
        }
        int id = user.get("id").getAsInt();
        String token = newToken(id);
        user.getAsJsonArray("tokens").add(token);
        return Reply.json(json(obj("user_id", String.valueOf(id), "access_token", token,
                "user_name", str(user, "name", ""),
                "user_avatar", obj("avatar", obj("medium", obj("url", url(str(user, "avatar", ""))))))));
    }

    synchronized Reply logout(Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        JsonArray tokens = users.get(id).getAsJsonArray("tokens");
        tokens.remove(new JsonPrimitive(r.param("access_token")));
        return Reply.success();
    }

    /** PUT api/users/{id}: user[name] and/or the file user[avatar]. */
    synchronized Reply updateUser(int userId, Request r) {
        Integer id = auth(r);
        if (id == null || id != userId) {
            return Reply.sessionExpired();
        }
        JsonObject user = users.get(id);
        String name = r.param("user[name]");
        if (name != null && !name.trim().isEmpty()) {
            user.addProperty("name", name.trim());
        }
        byte[] avatar = r.files.get("user[avatar]");
        if (avatar != null) {
            counter++;
            String path = "img/upload/avatar-" + id + "-" + counter + ".jpg";
            uploads.put(path, avatar);
            user.addProperty("avatar", path);
        }
        return Reply.json(json(obj("user", obj("id", id, "name", str(user, "name", ""),
                "avatar", url(str(user, "avatar", ""))))));
    }

    private List<JsonObject> relatedUsers(String key, int userId, boolean second) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            JsonArray pair = e.getAsJsonArray();
            int from = pair.get(second ? 1 : 0).getAsInt();
            JsonObject other = users.get(pair.get(second ? 0 : 1).getAsInt());
            if (from == userId && other != null) {
                list.add(other);
            }
        }
        return list;
    }

    synchronized Reply followers(int userId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : relatedUsers("follows", userId, true)) {
            rows.add(userJson(u));
        }
        return Reply.json(json(obj("followers", array(rows))));
    }

    synchronized Reply friends(int userId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : relatedUsers("follows", userId, false)) {
            rows.add(userJson(u));
        }
        return Reply.json(json(obj("friends", array(rows))));
    }

    synchronized Reply counts(int userId) {
        return Reply.json(json(obj("user", obj(
                "friends_count", String.valueOf(relatedUsers("follows", userId, false).size()),
                "followers_count", String.valueOf(relatedUsers("follows", userId, true).size())))));
    }

    synchronized Reply isFollowing(int userId, String otherId) {
        Integer other = toInt(otherId);
        boolean following = other != null && hasPair("follows", userId, other);
        return Reply.json(json(obj(otherId, following ? "1" : "0")));
    }

    /** follow, unfollow, block, unblock of api/users/{id}/... by the logged-in user. */
    synchronized Reply relation(int targetId, String action, Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        if (!users.containsKey(targetId)) {
            return Reply.error(404, "no such user");
        }
        if ("follow".equals(action)) {
            setPair("follows", id, targetId, true);
        } else if ("unfollow".equals(action)) {
            setPair("follows", id, targetId, false);
        } else if ("block".equals(action)) {
            setPair("blacklists", id, targetId, true);
        } else {
            setPair("blacklists", id, targetId, false);
        }
        return Reply.success();
    }

    synchronized Reply blacklists(Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : relatedUsers("blacklists", id, false)) {
            rows.add(obj("blocked", userJson(u)));
        }
        return Reply.json(json(obj("blacklists", array(rows))));
    }

    synchronized Reply onlineStatus(String ids) {
        JsonObject o = new JsonObject();
        if (ids != null) {
            for (String id : ids.split(",")) {
                Integer userId = toInt(id);
                if (userId != null) {
                    o.addProperty(id.trim(), isOnline(userId) ? 1 : 0);
                }
            }
        }
        return Reply.json(json(o));
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject categoryTag(int categoryId) {
        JsonObject c = categories.get(categoryId);
        if (c == null) {
            return null;
        }
        return obj("id", categoryId, "color", c.get("color").getAsLong(), "title", str(c, "title", ""));
    }

    private static JsonObject image(String url) {
        return obj("big", obj("url", url));
    }

    private int danmakuCount(int videoId) {
        JsonElement list = root.getAsJsonObject("danmaku").get(String.valueOf(videoId));
        return list == null ? 0 : list.getAsJsonArray().size();
    }

    private JsonArray sources(Video v) {
        String provider = str(v.serie, "provider", "baotv");
        boolean direct = "baotv".equals(provider);
        JsonArray a = new JsonArray();
        a.add(obj("source_url", url("play/" + v.id),
                "direct_url", direct ? url("media/" + v.id + ".mp4") : null,
                "provider", provider));
        return a;
    }

    /** A one-video season is named by its serie; an episode by its serie and number. */
    private String videoTitle(Video v) {
        String serie = str(v.serie, "title", "");
        if (num(v.season, "videos", 1) == 1) {
            return serie;
        }
        return serie + (num(v.serie, "category_id", 0) == 83485 ? " 第" + v.number + "期" : " 第" + v.number + "集");
    }

    /** A video; with seriesId for the video info, episode lists and histories. */
    private JsonObject videoJson(Video v, boolean full) {
        int total = serieVideos.get(v.serie.get("id").getAsInt()).size();
        int plays = num(v.serie, "plays_count", 0) / total + (total - v.order) * 37;
        int online = num(v.serie, "online_count", 0) / total + (v.order == total - 1 ? 50 : 0);
        JsonObject o = obj("id", v.id, "title", videoTitle(v), "plays_count", plays,
                "subtitles_count", danmakuCount(v.id), "online_users", online,
                "thumbnail", image(url("img/video-" + v.id + ".png")), "video_sources", sources(v));
        if (full) {
            o.addProperty("series_id", v.serie.get("id").getAsInt());
            o.addProperty("number", v.number);
        }
        return o;
    }

    private Video latest(int serieId) {
        List<Video> list = serieVideos.get(serieId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** A serie as the lists, banners, histories and the serie reply read it. */
    private JsonObject serieJson(JsonObject s) {
        int id = s.get("id").getAsInt();
        String icon = url("img/serie-" + id + ".png");
        Video latest = latest(id);
        return obj("id", id, "title", str(s, "title", ""), "star_online", flag(s, "star_online"),
                "plays_count", num(s, "plays_count", 0), "online_count", num(s, "online_count", 0),
                "subtitles_count", num(s, "subtitles_count", 0), "episode_mode", num(s, "episode_mode", 0),
                "description", str(s, "description", ""),
                "icon", obj("icon", obj("url", icon, "big", obj("url", icon))),
                "category", categoryTag(num(s, "category_id", 0)),
                "latest", latest == null ? null : videoJson(latest, false));
    }

    private JsonArray serieList(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject s : list) {
            a.add(serieJson(s));
        }
        return a;
    }

    private List<JsonObject> seriesOfCategory(int categoryId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject s : series.values()) {
            if (num(s, "category_id", 0) == categoryId) {
                list.add(s);
            }
        }
        return list;
    }

    private static void sortByPlays(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(num(b, "plays_count", 0), num(a, "plays_count", 0));
            }
        });
    }

    private String pagedSeries(List<JsonObject> list, int page, int pageSize) {
        return json(obj("series", serieList(page(list, page, pageSize)), "meta", meta(page, list.size(), pageSize)));
    }

    synchronized Reply banners() {
        JsonArray a = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject o = obj("id", b.get("id").getAsInt(), "description", str(b, "description", ""),
                    "image", url(str(b, "image", "")));
            if (b.has("series_id")) {
                int serieId = b.get("series_id").getAsInt();
                o.addProperty("series_id", serieId);
                if (series.containsKey(serieId)) {
                    o.add("series", serieJson(series.get(serieId)));
                }
            }
            if (b.has("promote_url")) {
                o.addProperty("promote_url", url(str(b, "promote_url", "")));
            }
            a.add(o);
        }
        return Reply.json(json(obj("banners", a)));
    }

    synchronized Reply home(int count) {
        JsonArray a = new JsonArray();
        for (JsonElement e : root.getAsJsonArray("home")) {
            JsonObject section = e.getAsJsonObject();
            List<JsonObject> list = new ArrayList<JsonObject>();
            if (section.has("series")) {
                for (JsonElement id : section.getAsJsonArray("series")) {
                    if (series.containsKey(id.getAsInt())) {
                        list.add(series.get(id.getAsInt()));
                    }
                }
            } else {
                list = seriesOfCategory(num(section, "category_id", 0));
            }
            JsonObject o = obj("type", num(section, "type", 1), "name", str(section, "name", ""),
                    "category_id", num(section, "category_id", 0),
                    "series", serieList(page(list, 1, count)));
            if (section.has("icon_url")) {
                o.addProperty("icon_url", url(str(section, "icon_url", "")));
            }
            a.add(o);
        }
        return Reply.json(json(obj("home", a)));
    }

    synchronized Reply categoryTypes() {
        return Reply.json(json(root.getAsJsonArray("category_types")));
    }

    synchronized Reply categories() {
        JsonArray a = new JsonArray();
        for (JsonObject c : categories.values()) {
            int id = c.get("id").getAsInt();
            int videosCount = 0;
            for (JsonObject s : seriesOfCategory(id)) {
                videosCount += serieVideos.get(s.get("id").getAsInt()).size();
            }
            a.add(obj("id", id, "title", str(c, "title", ""),
                    "icon", obj("icon", obj("url", url("img/category-" + id + ".png"))),
                    "videos_count", videosCount));
        }
        return Reply.json(json(obj("categories", a)));
    }

    synchronized Reply onlineCount() {
        int count = root.get("online_count").getAsInt();
        if (sockets != null) {
            count += sockets.sessions().size();
        }
        return Reply.json(json(obj("online_count", count)));
    }

    /** Type 1 (全部) lists the category in order, type 2 (最热) by plays; others by the serie's types. */
    synchronized Reply categoryDetail(int categoryId, int typeId, int pageSize, int page) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject s : seriesOfCategory(categoryId)) {
            boolean match = typeId == 1 || typeId == 2;
            for (JsonElement t : s.getAsJsonArray("types")) {
                match |= t.getAsInt() == typeId;
            }
            if (match) {
                list.add(s);
            }
        }
        if (typeId == 2) {
            sortByPlays(list);
        }
        return Reply.json(pagedSeries(list, page, pageSize));
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key.toLowerCase());
    }

    synchronized Reply search(String keyword, int pageSize, int page) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        String key = keyword == null ? "" : keyword.trim();
        if (!key.isEmpty()) {
            for (JsonObject s : series.values()) {
                JsonObject c = categories.get(num(s, "category_id", 0));
                if (contains(str(s, "title", ""), key) || c != null && contains(str(c, "title", ""), key)) {
                    list.add(s);
                }
            }
        }
        return Reply.json(pagedSeries(list, page, pageSize));
    }

    synchronized Reply hotWords() {
        return Reply.json(json(obj("suggest", root.getAsJsonArray("hot_words"))));
    }

    /** Serie titles, then hot words, that contain the text; at most 10. */
    synchronized Reply suggest(String keyword) {
        Set<String> words = new LinkedHashSet<String>();
        String key = keyword == null ? "" : keyword.trim();
        if (!key.isEmpty()) {
            for (JsonObject s : series.values()) {
                if (contains(str(s, "title", ""), key)) {
                    words.add(str(s, "title", ""));
                }
            }
            for (JsonElement w : root.getAsJsonArray("hot_words")) {
                if (contains(w.getAsString(), key)) {
                    words.add(w.getAsString());
                }
            }
        }
        JsonArray a = new JsonArray();
        for (String w : words) {
            if (a.size() < 10) {
                a.add(w);
            }
        }
        return Reply.json(json(obj("suggest", a)));
    }

    synchronized Reply serie(int serieId) {
        JsonObject s = series.get(serieId);
        if (s == null) {
            return Reply.error(404, "no such series");
        }
        return Reply.json(json(obj("series", serieJson(s))));
    }

    /** Every season of the serie, each with its page of videos. */
    synchronized Reply episodes(int serieId, int page) {
        JsonObject s = series.get(serieId);
        if (s == null) {
            return Reply.error(404, "no such series");
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            List<JsonObject> seasonVideos = new ArrayList<JsonObject>();
            for (Video v : serieVideos.get(serieId)) {
                if (v.season == season) {
                    seasonVideos.add(videoJson(v, true));
                }
            }
            a.add(obj("id", season.get("id").getAsInt(), "series_id", serieId, "title", str(season, "title", ""),
                    "videos", array(page(seasonVideos, page, EPISODE_PAGE_SIZE)),
                    "video_meta", meta(page, seasonVideos.size(), EPISODE_PAGE_SIZE)));
        }
        return Reply.json(json(obj("episodes", a)));
    }

    synchronized Reply video(int videoId) {
        Video v = videos.get(videoId);
        if (v == null) {
            return Reply.error(404, "no such video");
        }
        return Reply.json(json(obj("video", videoJson(v, true))));
    }

    synchronized boolean hasVideo(int videoId) {
        return videos.containsKey(videoId);
    }

    /** Other series of the same category first, then the rest by plays. */
    synchronized Reply recommend(int serieId, int pageSize, int page) {
        JsonObject s = series.get(serieId);
        if (s == null) {
            return Reply.error(404, "no such series");
        }
        int categoryId = num(s, "category_id", 0);
        List<JsonObject> same = new ArrayList<JsonObject>();
        List<JsonObject> others = new ArrayList<JsonObject>();
        for (JsonObject o : series.values()) {
            if (o != s) {
                (num(o, "category_id", 0) == categoryId ? same : others).add(o);
            }
        }
        sortByPlays(same);
        sortByPlays(others);
        same.addAll(others);
        return Reply.json(pagedSeries(same, page, pageSize));
    }

    synchronized Reply recommendHit(Request r) {
        Integer sid = toInt(r.param("sid"));
        if (sid == null || !series.containsKey(sid)) {
            return Reply.error(404, "no such series");
        }
        Integer hits = recommendHits.get(sid);
        recommendHits.put(sid, hits == null ? 1 : hits + 1);
        return Reply.json(json(obj("success", true, "hits", recommendHits.get(sid))));
    }

    synchronized Reply videoError(int videoId) {
        if (!videos.containsKey(videoId)) {
            return Reply.error(404, "no such video");
        }
        Integer count = errorReports.get(videoId);
        errorReports.put(videoId, count == null ? 1 : count + 1);
        return Reply.json(json(obj("success", true, "reports", errorReports.get(videoId))));
    }

    /**
     * The play address of a source page (play/{videoId}) in the asked format, or in normal when the
     * video's series lacks it ("formats" in data.json, normal when absent): always DIRECT, one
     * segment on this server.
     */
    synchronized Reply resolve(String sourceUrl, String format) {
        Integer videoId = null;
        if (sourceUrl != null && sourceUrl.startsWith(url("play/"))) {
            videoId = toInt(sourceUrl.substring(url("play/").length()));
        }
        if (videoId == null || !videos.containsKey(videoId)) {
            return Reply.json(json(obj("error", "unknown source")));
        }
        String formats = str(videos.get(videoId).serie, "formats", "normal");
        String f = format != null && Arrays.asList(formats.split(",")).contains(format) ? format : "normal";
        JsonArray v = new JsonArray();
        v.add(obj("U", url("media/" + videoId + ".mp4?format=" + f)));
        return Reply.json(json(obj("source", "baotv", "TYPE", "DIRECT", "formatCodeList", formats,
                "V", v)));
    }

    // ---------------------------------------------------------------- danmaku

    synchronized Reply danmaku(int videoId) {
        if (!videos.containsKey(videoId)) {
            return Reply.error(404, "no such video");
        }
        JsonElement list = root.getAsJsonObject("danmaku").get(String.valueOf(videoId));
        return Reply.json(json(list == null ? new JsonArray() : list));
    }

    /** subtitle[stime] is in whole seconds. */
    synchronized Reply sendDanmaku(int videoId, Request r) {
        String content = r.param("subtitle[content]");
        if (!videos.containsKey(videoId) || content == null || content.isEmpty()) {
            return Reply.error(404, "no such video or no content");
        }
        int stime = toInt(r.param("subtitle[stime]"), 0);
        int mode = toInt(r.param("subtitle[mode]"), 1);
        int fontSize = toInt(r.param("subtitle[font_size]"), 25);
        int color = toInt(r.param("subtitle[color]"), 0xFFFFFF);
        JsonObject all = root.getAsJsonObject("danmaku");
        String key = String.valueOf(videoId);
        if (!all.has(key)) {
            all.add(key, new JsonArray());
        }
        all.getAsJsonArray(key).add(obj("mode", mode, "stime", String.valueOf(stime), "color", String.valueOf(color),
                "font_size", fontSize, "content", content));
        counter++;
        return Reply.json(json(obj("subtitle", obj("id", counter, "item_id", videoId, "stime", stime, "mode", mode,
                "font_size", fontSize, "color", color, "content", content, "created_at", now()))));
    }

    // ---------------------------------------------------------------- watch history

    private JsonArray histories() {
        return root.getAsJsonArray("play_histories");
    }

    /** Newest first. "updates" counts the serie's videos after the watched one. */
    synchronized Reply historyList(Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : histories()) {
            JsonObject h = e.getAsJsonObject();
            Video v = videos.get(num(h, "video_id", 0));
            if (num(h, "user_id", 0) != id || v == null) {
                continue;
            }
            int updates = serieVideos.get(v.serie.get("id").getAsInt()).size() - 1 - v.order;
            rows.add(obj("id", num(h, "id", 0), "series", serieJson(v.serie), "video", videoJson(v, true),
                    "position", num(h, "position", 0), "updates", updates));
        }
        int page = toInt(r.param("page"), 1);
        return Reply.json(json(obj("play_histories", array(page(rows, page, HISTORY_PAGE_SIZE)))));
    }

    /** One entry per user and serie; saving moves it to the front. */
    synchronized Reply saveHistory(Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        Video v = videos.get(toInt(r.param("video_id"), 0));
        if (v == null) {
            return Reply.error(404, "no such video");
        }
        int serieId = v.serie.get("id").getAsInt();
        int historyId = 0;
        int next = 1;
        JsonArray list = histories();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject h = list.get(i).getAsJsonObject();
            next = Math.max(next, num(h, "id", 0) + 1);
            if (num(h, "user_id", 0) == id && num(h, "series_id", 0) == serieId) {
                historyId = num(h, "id", 0);
                list.remove(i);
            }
        }
        if (historyId == 0) {
            historyId = next;
        }
        JsonObject h = obj("id", historyId, "user_id", id, "series_id", serieId, "video_id", v.id,
                "position", toInt(r.param("position"), 0));
        JsonArray updated = new JsonArray();
        updated.add(h);
        updated.addAll(list);
        root.add("play_histories", updated);
        return Reply.json(json(obj("play_history", h)));
    }

    synchronized Reply deleteHistory(int historyId, Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        JsonArray list = histories();
        for (int i = 0; i < list.size(); i++) {
            JsonObject h = list.get(i).getAsJsonObject();
            if (num(h, "id", 0) == historyId && num(h, "user_id", 0) == id) {
                list.remove(i);
                return Reply.success();
            }
        }
        return Reply.error(404, "no such history");
    }

    // ---------------------------------------------------------------- chat rooms

    synchronized boolean hasRoom(int roomId) {
        return rooms.containsKey(roomId);
    }

    private boolean isModerator(JsonObject room, int userId) {
        for (JsonElement m : room.getAsJsonArray("moderators")) {
            if (m.getAsInt() == userId) {
                return true;
            }
        }
        return false;
    }

    private String role(JsonObject room, JsonObject user) {
        if (isModerator(room, user.get("id").getAsInt())) {
            return "super";
        }
        return flag(user, "star") ? "star" : "user";
    }

    private JsonObject roomJson(JsonObject room) {
        JsonArray moderators = new JsonArray();
        for (JsonElement m : room.getAsJsonArray("moderators")) {
            JsonObject u = users.get(m.getAsInt());
            if (u != null) {
                moderators.add(userJson(u));
            }
        }
        JsonArray levels = new JsonArray();
        for (JsonElement l : room.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject().deepCopy();
            level.addProperty("background", url(str(level, "background", "")));
            levels.add(level);
        }
        return obj("id", room.get("id").getAsInt(), "limit", num(room, "limit", 0), "score", num(room, "score", 0),
                "level", num(room, "level", 1), "name", str(room, "name", ""), "status", str(room, "status", ""),
                "banner_url", url(str(room, "banner_url", "")), "moderators", moderators, "levels", levels);
    }

    synchronized Reply roomsOfSerie(int serieId) {
        JsonArray a = new JsonArray();
        for (JsonObject room : rooms.values()) {
            if (num(room, "series_id", 0) == serieId) {
                a.add(roomJson(room));
            }
        }
        return Reply.json(json(obj("rooms", a)));
    }

    private JsonObject chatJson(JsonObject chat) {
        JsonObject room = rooms.get(num(chat, "room_id", 0));
        JsonObject user = users.get(num(chat, "user_id", 0));
        JsonObject u = obj("avatar", url(str(user, "avatar", "")), "name", str(user, "name", ""),
                "color", num(user, "color", 0xFFFFFF), "role", role(room, user),
                "provider_id", str(user, "provider_id", ""),
                "verified", user.has("verified") ? user.get("verified") : null,
                "verified_reason", user.has("verified_reason") ? user.get("verified_reason") : null);
        String image = str(chat, "image", null);
        return obj("id", num(chat, "id", 0), "room_id", num(chat, "room_id", 0), "user_id", num(chat, "user_id", 0),
                "content", str(chat, "content", ""), "created_at", str(chat, "created_at", ""),
                "image", image == null ? null : url(image), "user", u);
    }

    /**
     * The last CHAT_PAGE_SIZE messages before the id "before" (-1: the newest), ascending. A
     * logged-in reader does not get the messages of users on their blacklist.
     */
    synchronized Reply chats(int roomId, Request r) {
        if (!rooms.containsKey(roomId)) {
            return Reply.error(404, "no such room");
        }
        int before = toInt(r.param("before"), -1);
        Integer reader = auth(r);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : root.getAsJsonArray("chats")) {
            JsonObject chat = e.getAsJsonObject();
            int id = num(chat, "id", 0);
            int sender = num(chat, "user_id", 0);
            if (num(chat, "room_id", 0) == roomId && (before < 0 || id < before)
                    && (reader == null || !hasPair("blacklists", reader, sender))) {
                list.add(chatJson(chat));
            }
        }
        List<JsonObject> last = list.subList(Math.max(0, list.size() - CHAT_PAGE_SIZE), list.size());
        return Reply.json(json(obj("chats", array(last))));
    }

    /** Stores the message (content and/or the file "image") and pushes it to the room's sockets. */
    synchronized Reply sendChat(int roomId, Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        if (!rooms.containsKey(roomId)) {
            return Reply.error(404, "no such room");
        }
        String content = r.param("content");
        byte[] image = r.files.get("image");
        if ((content == null || content.trim().isEmpty()) && image == null) {
            return Reply.error(400, "empty message");
        }
        int chatId = 1;
        for (JsonElement e : root.getAsJsonArray("chats")) {
            chatId = Math.max(chatId, num(e.getAsJsonObject(), "id", 0) + 1);
        }
        String imagePath = null;
        if (image != null) {
            imagePath = "img/upload/chat-" + chatId + ".jpg";
            uploads.put(imagePath, image);
            content = "[图片]";
        }
        JsonObject chat = obj("id", chatId, "room_id", roomId, "user_id", id, "content", content.trim(),
                "created_at", now(), "image", imagePath);
        root.getAsJsonArray("chats").add(chat);
        JsonObject entry = chatJson(chat);
        if (sockets != null) {
            JsonArray one = new JsonArray();
            one.add(entry);
            sockets.push(roomId, id, json(obj("chats", one)));
        }
        return Reply.json(json(obj("chat", entry)));
    }

    private JsonObject findChat(int chatId) {
        for (JsonElement e : root.getAsJsonArray("chats")) {
            if (num(e.getAsJsonObject(), "id", 0) == chatId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    synchronized Reply like(int chatId, Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        if (findChat(chatId) == null) {
            return Reply.error(404, "no such message");
        }
        return Reply.json(json(obj("success", likes.add(id + ":" + chatId))));
    }

    /** {"reported":1} the first time a user reports a message, {"reported":0} after. */
    synchronized Reply report(int chatId, Request r) {
        Integer id = auth(r);
        if (id == null) {
            return Reply.sessionExpired();
        }
        if (findChat(chatId) == null) {
            return Reply.error(404, "no such message");
        }
        return Reply.json(json(obj("reported", reports.add(id + ":" + chatId) ? 1 : 0)));
    }

    /** The room's listeners (data and open sockets), moderators left out. */
    synchronized Reply members(int roomId) {
        JsonObject room = rooms.get(roomId);
        if (room == null) {
            return Reply.error(404, "no such room");
        }
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (JsonElement e : room.getAsJsonArray("online_users")) {
            ids.add(e.getAsInt());
        }
        if (sockets != null) {
            for (ChatSocketServer.Session s : sockets.sessions()) {
                if (s.roomId == roomId && s.userId != null) {
                    ids.add(s.userId);
                }
            }
        }
        JsonArray a = new JsonArray();
        for (int userId : ids) {
            JsonObject u = users.get(userId);
            if (u != null && !isModerator(room, userId)) {
                JsonObject row = userJson(u);
                row.addProperty("role", role(room, u));
                a.add(row);
            }
        }
        return Reply.json(json(obj("users", a)));
    }

    /** The apply-for-manager page; with a bad token the app's session-expired text (status 200). */
    synchronized Reply applyManager(int roomId, Request r) {
        JsonObject room = rooms.get(roomId);
        Integer id = auth(r);
        if (id == null) {
            return Reply.json(Reply.SESSION_EXPIRED);
        }
        if (room == null) {
            return Reply.error(404, "no such room");
        }
        Set<Integer> applied = managerApplications.get(roomId);
        if (applied == null) {
            applied = new LinkedHashSet<Integer>();
            managerApplications.put(roomId, applied);
        }
        String state;
        if (isModerator(room, id)) {
            state = "你已经是本聊天室的管理员。";
        } else if ("POST".equals(r.method)) {
            applied.add(id);
            state = "申请已提交，请等待审核。";
        } else if (applied.contains(id)) {
            state = "你的申请正在审核中。";
        } else {
            state = "<form method=\"post\" action=\"" + escape(r.rawUrl) + "\">"
                    + "<p>申请理由：</p><textarea name=\"reason\" rows=\"4\"></textarea>"
                    + "<p><button type=\"submit\">提交申请</button></p></form>";
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>申请管理员</title></head><body>"
                + "<h3>申请成为「" + escape(str(room, "name", "")) + "」的管理员</h3>"
                + "<p>申请人：" + escape(str(users.get(id), "name", "")) + "</p>"
                + "<p>当前管理员 " + room.getAsJsonArray("moderators").size() + " 位，已有 " + applied.size() + " 人申请。</p>"
                + "<div>" + state + "</div></body></html>");
    }

    // ---------------------------------------------------------------- pages and files

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A banner's promotion page; its getShareData() is what the app shares. */
    synchronized Reply promotePage(int bannerId) {
        for (JsonElement e : root.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("id").getAsInt() == bannerId && b.has("promote_url")) {
                String title = str(b, "description", "");
                JsonObject share = obj("title", title, "desc", title, "imgUrl", url(str(b, "image", "")),
                        "link", url(str(b, "promote_url", "")));
                return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                        + "</title><script>function getShareData(){return " + json(share)
                        + ";}</script></head><body><h2>" + escape(title) + "</h2></body></html>");
            }
        }
        return Reply.error(404, "no such page");
    }

    /** The page of a video (share link and source page). */
    synchronized Reply videoPage(int videoId) {
        Video v = videos.get(videoId);
        if (v == null) {
            return Reply.error(404, "no such video");
        }
        String title = videoTitle(v);
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h2>" + escape(title) + "</h2><p>" + escape(str(v.serie, "description", ""))
                + "</p><video src=\"" + url("media/" + videoId + ".mp4") + "\" controls></video></body></html>");
    }

    synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    synchronized int mediaLength(int videoId) {
        return root.getAsJsonObject("media").get("bytes_per_video").getAsInt() + (videoId % 97) * 16;
    }
}
