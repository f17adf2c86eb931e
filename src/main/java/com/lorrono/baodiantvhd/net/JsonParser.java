/*
 * Turns JSON response text from the server into the app's entity objects: episodes, videos,
 * series, home sections, banners, categories, chat rooms and messages, users, play histories and
 * search suggestions. Public methods take a raw string or an org.json object and descend to a
 * named key. They build entities field by field and hand the shared shapes to private helpers such
 * as parseSerieList, parseVideoSources and parseImageUrls. Parse errors are caught inside each
 * method, logged with printStackTrace and turned into a null result, so callers see null for
 * unusable input and usually an empty list for a well-formed but empty array. Nested helpers
 * swallow their own errors, so an outer object can come back complete except for one null
 * sub-field. The class holds no state, and the only outside value it reads is
 * ApplicationContext.isCanSendImage, which filters chat messages.
 */
package com.lorrono.baodiantvhd.net;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.json.entity.Banner;
import com.lorrono.baodiantvhd.json.entity.Category;
import com.lorrono.baodiantvhd.json.entity.CategoryType;
import com.lorrono.baodiantvhd.json.entity.ChatMsg;
import com.lorrono.baodiantvhd.json.entity.ChatRoom;
import com.lorrono.baodiantvhd.json.entity.ChatRoomLevel;
import com.lorrono.baodiantvhd.json.entity.Episode;
import com.lorrono.baodiantvhd.json.entity.HomeEntity;
import com.lorrono.baodiantvhd.json.entity.ImageUrls;
import com.lorrono.baodiantvhd.json.entity.Meta;
import com.lorrono.baodiantvhd.json.entity.Moderators;
import com.lorrono.baodiantvhd.json.entity.NewCategory;
import com.lorrono.baodiantvhd.json.entity.OnlineMember;
import com.lorrono.baodiantvhd.json.entity.Serie;
import com.lorrono.baodiantvhd.json.entity.Subtitle;
import com.lorrono.baodiantvhd.json.entity.TomatoVideo;
import com.lorrono.baodiantvhd.json.entity.User;
import com.lorrono.baodiantvhd.json.entity.VideoHistory;
import com.lorrono.baodiantvhd.json.entity.VideoSource;
import com.lorrono.baodiantvhd.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so each call re-parses its input and builds fresh
 * entity objects from it.
 */
public class JsonParser {
    /**
     * 解析Meta
     *
     */
    public static Meta parseMetaJson(JSONObject jsonObject) {
        // Stays null unless all four keys read as ints. getInt throws on a missing key, and the
        // catch resets meta to null, so callers never receive a half-filled Meta.
        Meta meta = null;
        try {
            // Callers such as parseEpisodesJson and parseSerieVideosJson pass in a nested object
            // they have already pulled out of a larger response.
            if (jsonObject != null && !jsonObject.toString().equals("")) {
                meta = new Meta();
                meta.setPageNo(jsonObject.getInt("page"));
                meta.setTotalCount(jsonObject.getInt("total_count"));
                meta.setTotalPages(jsonObject.getInt("total_pages"));
                meta.setPagesize(jsonObject.getInt("pagesize"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            meta = null;
        }

        return meta;
    }

    /**
     * 解析Subtitle
     *
     */
    public static Subtitle parseSubtitleJson(String string) {
        Subtitle subtitle = null;
        try {
            // Null or empty text returns null without logging. Malformed text fails in the
            // JSONObject constructor and also yields null, because subtitle is still unset when
            // the catch runs.
            if (string != null && !string.equals("")) {
                JSONObject jsonObject = new JSONObject(string);
                // Delegates to the object overload, which reads the fields under a "subtitle" key,
                // so the text must be the wrapper object and not the bare subtitle.
                subtitle = parseSubtitleJson(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subtitle;
    }

    /**
     * 解析Subtitle
     *
     */
    public static Subtitle parseSubtitleJson(JSONObject jsonObject) {
        Subtitle subtitle = null;
        try {
            if (jsonObject != null && !jsonObject.toString().equals("")) {
                // The payload sits one level down. A missing or non-object "subtitle" key throws
                // here, and the method returns null.
                JSONObject subtitleJson = jsonObject.getJSONObject("subtitle");

                subtitle = new Subtitle();
                // Every field is required. An absent key throws partway through and the catch
                // discards the partly filled Subtitle: a response with every key except "color"
                // gives null, not a Subtitle that lacks only its colour.
                subtitle.setId(subtitleJson.getInt("id"));
                subtitle.setItemId(subtitleJson.getInt("item_id"));
                subtitle.setStime(subtitleJson.getInt("stime"));
                subtitle.setMode(subtitleJson.getInt("mode"));
                subtitle.setFont_size(subtitleJson.getInt("font_size"));
                subtitle.setColor(subtitleJson.getInt("color"));
                subtitle.setContent(subtitleJson.getString("content"));
                subtitle.setCreated_at(subtitleJson.getString("created_at"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            subtitle = null;
        }
        return subtitle;
    }

    /**
     * 解析Episode集合
     *
     */
    public static ArrayList<Episode> parseEpisodesJson(String string) {
        ArrayList<Episode> episodes = null;
        try {
            // Null or empty text returns null. A present but empty "episodes" array returns an
            // empty list. A missing "episodes" key throws and gives null.
            if (string != null && !string.equals("")) {
                episodes = new ArrayList<Episode>();
                JSONObject jsonObject = new JSONObject(string);
                JSONArray jsonArray = jsonObject.getJSONArray("episodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Episode episode = new Episode();
                    JSONObject episodeJson = jsonArray.getJSONObject(i);
                    episode.setId(episodeJson.getInt("id"));
                    episode.setSerieId(episodeJson.getInt("series_id"));
                    episode.setTitle(episodeJson.getString("title"));
                    // parseVideoJson and parseMetaJson catch their own errors, so a bad video list
                    // or meta block leaves that field null while the episode is still added. A
                    // missing "videos" or "video_meta" key throws here before either call and
                    // drops the whole episode list to null.
                    episode.setVideoList(parseVideoJson(episodeJson.getJSONArray("videos")));
                    episode.setVideoMeta(parseMetaJson(episodeJson.getJSONObject("video_meta")));
                    episodes.add(episode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            episodes = null;
        }
        return episodes;
    }

    /**
     * 解析TomatoVideo集合
     *
     */
    public static ArrayList<TomatoVideo> parseVideoJson(JSONArray jsonArray) {
        ArrayList<TomatoVideo> videos = null;
        JSONObject json = null;
        try {
            // There are three outcomes. A non-empty array gives one TomatoVideo per element, an
            // empty array gives an empty list, and null gives null. A single malformed element
            // nulls the whole list through the catch: [{ok}, {no "title"}] returns null, not a
            // one-item list.
            if (jsonArray != null && jsonArray.length() != 0) {
                videos = new ArrayList<TomatoVideo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    TomatoVideo video = new TomatoVideo();
                    video.setId(json.getInt("id"));
                    video.setSerieId(json.getInt("series_id"));
                    video.setOnlineUsers(json.getInt("online_users"));
                    video.setPlaysCount(json.getInt("plays_count"));
                    video.setSubtitlesCount(json.getInt("subtitles_count"));
                    video.setTitle(json.getString("title"));
                    // The thumbnail object goes in with key "thumbnail", so it may be either the
                    // wrapper or the inner size map. A bad thumbnail leaves imageurls null rather
                    // than failing the video.
                    video.setImageurls(parseImageUrls(json.getJSONObject("thumbnail"), "thumbnail"));// 缩略图
                    video.setVideoSourceList(parseVideoSources(json
                            .getJSONArray("video_sources")));
                    // number is the only optional field in each element. When it is absent,
                    // setNumber is simply not called for that video.
                    if (json.has("number")) {
                        video.setNumber(json.getInt("number"));
                    }
                    videos.add(video);
                }
            } else if (jsonArray != null) {
                videos = new ArrayList<TomatoVideo>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            videos = null;
        }
        return videos;
    }

    /**
     * 解析TomatoVideo
     *
     */
    public static TomatoVideo parseVideoJson(JSONObject json) {
        TomatoVideo video = null;
        try {
            // isNull is true both for a missing "video" key and for an explicit JSON null, so
            // either case returns null without logging. Unlike the array overload, this one
            // expects the video wrapped as {"video": {...}}, the shape of a play-history entry.
            if (json != null && !json.isNull("video")) {
                // The parameter is reassigned to the inner object, and every read below uses the
                // unwrapped video.
                json = json.getJSONObject("video");

                video = new TomatoVideo();
                video.setId(json.getInt("id"));
                video.setOnlineUsers(json.getInt("online_users"));
                video.setPlaysCount(json.getInt("plays_count"));
                video.setSubtitlesCount(json.getInt("subtitles_count"));
                video.setTitle(json.getString("title"));
                video.setImageurls(parseImageUrls(json.getJSONObject("thumbnail"), "thumbnail"));// 缩略图
                video.setVideoSourceList(parseVideoSources(json.getJSONArray("video_sources")));
                // series_id is required and read last, so a video without it is discarded after
                // all its other fields were set, and the method returns null.
                video.setSerieId(json.getInt("series_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            video = null;
        }
        return video;
    }

    /**
     * 系列对应视频列表
     *
     */
    public static ArrayList<TomatoVideo> parseSerieVideosJson(String string) {
        ArrayList<TomatoVideo> tomatoVideos = null;
        try {
            if (string != null && !string.equals("")) {
                JSONObject jsonObject = new JSONObject(string);
                // The same Meta instance is attached to every video of the page. A change made to
                // it through one video is seen through all of them. If the meta block is
                // malformed, each video gets a null meta and the list is still returned.
                tomatoVideos = parseVideoJson(jsonObject.getJSONArray("videos"));
                Meta meta = parseMetaJson(jsonObject.getJSONObject("meta"));
                // If parseVideoJson returned null because an element was malformed, this loop
                // throws a NullPointerException and the catch turns it into a null result. An
                // empty "videos" array yields an empty list, and the parsed meta is attached to
                // nothing.
                for (TomatoVideo video : tomatoVideos) {
                    video.setMeta(meta);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            tomatoVideos = null;
        }
        return tomatoVideos;
    }

    /**
     * 解析聊天室聊天列表
     *
     * @param jsonData
     * @return
     */
    public static ArrayList<ChatMsg> parseChatRoomRecordJson(String jsonData) {
        ArrayList<ChatMsg> chatList = null;
        JSONObject json = null;
        try {
            // Null or empty text returns null. Otherwise the result holds one ChatMsg per element
            // of "chats", minus any filtered image placeholders. A missing required key in any
            // element nulls the whole list.
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                JSONArray jsonArray = json.getJSONArray("chats");
                chatList = new ArrayList<ChatMsg>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setId(json.getInt("id"));
                    chatMsg.setRoomId(json.getInt("room_id"));
                    chatMsg.setUserId(json.getString("user_id"));
                    JSONObject jsonUser = json.getJSONObject("user");
                    chatMsg.setUserAvatar(jsonUser.getString("avatar"));
                    chatMsg.setUserName(jsonUser.getString("name"));
                    chatMsg.setColor(jsonUser.getInt("color"));
                    // isNull covers both a missing key and JSON null, so a user without
                    // verification data becomes unverified with an empty reason instead of failing
                    // the message.
                    if (jsonUser.isNull("verified")) {
                        chatMsg.setUserVerified(false);
                    } else {
                        chatMsg.setUserVerified(jsonUser.getBoolean("verified"));
                    }

                    if (jsonUser.isNull("verified_reason")) {
                        chatMsg.setUserVerifiedReason("");
                    } else {
                        chatMsg.setUserVerifiedReason(jsonUser.getString("verified_reason"));
                    }
                    // provider_id is required: getString throws if it is absent, which nulls the
                    // whole list. Any non-empty value passes true to setSinaUser, and the empty
                    // string passes false.
                    if ("".equals(jsonUser.getString("provider_id"))) {
                        chatMsg.setSinaUser(false);
                    } else {
                        chatMsg.setSinaUser(true);
                    }
                    JSONObject userObject = json.getJSONObject("user");
                    // The role comes from the same nested "user" object read above. A user without
                    // "role" throws and drops the entire chat list.
                    chatMsg.setUserRole(userObject.getString("role"));
                    chatMsg.setChatContent(json.getString("content"));
                    chatMsg.setChatTime(json.getString("created_at"));
                    // image is optional and may be JSON null. In either case setChatImageUrl is
                    // not called for that message.
                    if(json.has("image")){
                    	if(!json.isNull("image")){
                    		chatMsg.setChatImageUrl(json.getString("image"));
                    	}
                    }
                    // When ApplicationContext.isCanSendImage is false, messages whose content is
                    // exactly the fixed placeholder text are dropped, so the list can be shorter
                    // than "chats". The check runs only after the message is fully parsed, so a
                    // malformed placeholder message still fails the whole list.
                    if (chatMsg.getChatContent().equals("[图片]") && !ApplicationContext.isCanSendImage) {
                        continue;
                    }
                    chatList.add(chatMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            chatList = null;
        }
        return chatList;
    }

    /**
     * 解析历史记录列表
     *
     * @param jsonData
     * @return ArrayList<VideoHistory>
     */
    public static ArrayList<VideoHistory> parseVideoHistoryJson(String jsonData) {
        ArrayList<VideoHistory> videoHistories = null;
        JSONObject json = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                // A missing "play_histories" key throws and gives null. An empty array gives an
                // empty list.
                JSONArray jsonArray = json.getJSONArray("play_histories");
                videoHistories = new ArrayList<VideoHistory>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    // An entry is skipped when either "series" or "video" is missing or JSON null,
                    // because both are read below. Skipped entries are left out without affecting
                    // the rest.
                    if (json.isNull("series") | json.isNull("video")){
                        continue;
                    }
                    VideoHistory videoHistory = new VideoHistory();
                    videoHistory.setId(json.getInt("id"));
                    videoHistory.setTitle(json.getJSONObject("series").getString("title"));
                    // The raw "position" int is passed to AppUtils.formatMMss, and the formatted
                    // result is what gets stored through setPercent.
                    videoHistory.setPercent(AppUtils.formatMMss(json.getInt("position")));
                    videoHistory.setUpdateNumber(json.getInt("updates"));
                    // Both overloads receive the whole history entry and unwrap its "series" and
                    // "video" keys themselves. They swallow their own errors, so a serie or video
                    // that fails to parse is stored as null while the row is kept.
                    videoHistory.setSerie(parseSerieJson(json));
                    videoHistory.setVideo(parseVideoJson(json));
                    // The image URL sits two "icon" levels deep inside the series. Any missing
                    // level throws and makes the entire history list null, not just this entry.
                    videoHistory.setImageUrl(json.getJSONObject("series").getJSONObject("icon")
                            .getJSONObject("icon").getString("url"));

                    videoHistories.add(videoHistory);

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            videoHistories = null;
        }

        return videoHistories;
    }

    /**
     * 解析视频源
     *
     */
    private static ArrayList<VideoSource> parseVideoSources(JSONArray jsonArray) {
        JSONObject json = null;
        ArrayList<VideoSource> videoSources = null;
        try {
            // A null array returns null and an empty array an empty list. One malformed source
            // nulls the whole source list, and the calling video parser stores that null without
            // failing.
            if (jsonArray != null) {
                videoSources = new ArrayList<VideoSource>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    VideoSource videoSource = new VideoSource();
                    videoSource.setSource_url(json.getString("source_url"));
                    // source_url and provider are required, but direct_url is optional. It is set
                    // only when the key exists and is not JSON null, so it may stay unset on a
                    // source.
                    if (json.has("direct_url")) {
                        if (!json.isNull("direct_url")) {
                            videoSource.setDirect_url(json.getString("direct_url"));
                        }
                    }

                    videoSource.setProvider(json.getString("provider"));
                    videoSources.add(videoSource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            videoSources = null;
        }
        return videoSources;
    }

    /**
     * 解析imageurls
     *
     */
    private static ImageUrls parseImageUrls(JSONObject json, String key) {
        JSONObject imageJsonObject = null;
        ImageUrls imageurls = null;
        try {
            // A null object returns null without logging. A missing "big" map or "url" throws and
            // is turned into null, so callers get either a filled ImageUrls or null, never an
            // exception.
            if (json != null) {
                // Accepts both shapes: the wrapper {"thumbnail": {"big": {"url": u}}} with
                // key "thumbnail", or the inner {"big": {"url": u}} directly. Only the
                // "big" size's URL is kept.
                if (json.has(key)) {
                    imageJsonObject = json.getJSONObject(key);
                } else {
                    imageJsonObject = json;
                }
                imageurls = new ImageUrls();
                imageurls.setUrl(imageJsonObject.getJSONObject("big").getString("url"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            imageurls = null;
        }
        return imageurls;
    }

    /**
     * 解析categoryJson
     *
     */
    public static ArrayList<Category> parseCategoryJson(String jsonData) {
        ArrayList<Category> categories = null;
        try {
            // Null or empty text returns null. Each element needs id, title, icon.icon.url and
            // videos_count, and one bad element nulls the whole category list.
            if (jsonData != null && !jsonData.equals("")) {
                JSONObject json = new JSONObject(jsonData);
                JSONArray array = json.getJSONArray("categories");
                categories = new ArrayList<Category>();
                for (int i = 0; i < array.length(); i++) {
                    json = array.getJSONObject(i);
                    Category category = new Category();
                    category.setId(json.getInt("id"));
                    category.setTitle(json.getString("title"));
                    JSONObject jsonObject = json.getJSONObject("icon");
                    // The URL is read straight from two "icon" levels, the same layout used for
                    // series icons in play histories, rather than through parseImageUrls.
                    category.setIcon(jsonObject.getJSONObject("icon").getString("url"));
                    // videos_count is read as an int and passed through AppUtils.formatInt. The
                    // category keeps the returned value, not the raw count.
                    category.setVideosCount(AppUtils.formatInt(json.getInt("videos_count")));
                    categories.add(category);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            categories = null;
        }
        return categories;
    }

    /**
     * 解析Serie列表
     *
     */
    private static ArrayList<Serie> parseSerieList(JSONArray jsonArray) {
        ArrayList<Serie> series = null;
        try {
            // A null array returns null and an empty one an empty list. Unlike
            // parseSerieJson(String), this requires star_online, so one series without it makes
            // the whole list null.
            if (jsonArray != null) {
                series = new ArrayList<Serie>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Serie serie = new Serie();
                    serie.setId(json.getInt("id"));
                    serie.setTitle(json.getString("title"));

                    serie.setStarOnline(json.getBoolean("star_online"));
                    serie.setPlaysCount(json.getInt("plays_count"));
                    serie.setOnlineCount(json.getInt("online_count"));
                    serie.setSubtitlesCount(json.getInt("subtitles_count"));
                    serie.setEpisodeMode(json.getInt("episode_mode"));
                    serie.setDescription(json.getString("description"));

                    // The icon may be either {"icon": {"big": ...}} or {"big": ...}, since
                    // parseImageUrls accepts both. A bad icon leaves the field null without
                    // dropping the series.
                    serie.setIcon(parseImageUrls(json.getJSONObject("icon"), "icon"));

                    // category is optional: when it is absent or JSON null, setNewCategory is not
                    // called. Its color is read with getLong, so values above Integer.MAX_VALUE
                    // are kept intact.
                    if (json.has("category")) {
                        if (!json.isNull("category")) {
                            JSONObject j = json.getJSONObject("category");
                            NewCategory newCategory = new NewCategory();
                            newCategory.setCategoryId(j.getInt("id"));
                            newCategory.setCategoryColor(j.getLong("color"));
                            newCategory.setCategoryName(j.getString("title"));
                            serie.setNewCategory(newCategory);
                        }

                    }
                    // latest is optional and holds a summary of one video. No series id is set on
                    // this copy, and when latest is absent or JSON null the serie has no video.
                    if (json.has("latest")) {
                        if (!json.isNull("latest")) {
                            JSONObject j = json.getJSONObject("latest");
                            TomatoVideo v = new TomatoVideo();
                            v.setId(j.getInt("id"));
                            v.setSubtitlesCount(j.getInt("subtitles_count"));
                            v.setOnlineUsers(j.getInt("online_users"));
                            v.setTitle(j.getString("title"));
                            v.setPlaysCount(j.getInt("plays_count"));
                            v.setImageurls(parseImageUrls(j.getJSONObject("thumbnail"), "thumbnail"));// 缩略图
                            v.setVideoSourceList(parseVideoSources(j.getJSONArray("video_sources")));
                            serie.setVideo(v);
                        }
                    }

                    series.add(serie);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            series = null;
        }
        return series;
    }

    /**
     * 解析HomeEntity列表
     *
     */
    public static ArrayList<HomeEntity> parseNewHomeEntitiesJson(String jsonData) {
        ArrayList<HomeEntity> entries = null;
        JSONObject jsonObject = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                jsonObject = new JSONObject(jsonData);
                // The result always holds exactly one HomeEntity, carrying every series of the
                // response and the page meta. Type, name and category id are not set here.
                entries = new ArrayList<HomeEntity>();
                HomeEntity entry = new HomeEntity();
                // parseSerieList swallows its own errors, so a malformed series array leaves the
                // entry's list null while the entry is still returned. A missing "series" key
                // throws first and gives null overall.
                entry.setSerieList(parseSerieList(jsonObject.getJSONArray("series")));

                // Meta is built by hand rather than through parseMetaJson, which also needs page,
                // total_count and pagesize and would return null without them. Here only
                // total_pages is required and title is optional.
                Meta meta = new Meta();
                JSONObject metaObject = jsonObject.getJSONObject("meta");
                meta.setTotalPages(metaObject.getInt("total_pages"));
                if (metaObject.has("title")) {
                    meta.setTitle(metaObject.getString("title"));
                }
                entry.setMeta(meta);

                entries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            entries = null;
        }

        return entries;
    }

    /**
     * 解析HomeEntity列表
     *
     */
    public static ArrayList<HomeEntity> parseHomeEntitiesJson(String jsonData) {
        ArrayList<HomeEntity> entries = null;
        JSONObject json = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                // Each element of "home" becomes one section. type, name and category_id are
                // required, and a section missing any of them nulls the whole list.
                JSONArray jsonArray = json.getJSONArray("home");
                entries = new ArrayList<HomeEntity>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    HomeEntity entry = new HomeEntity();
                    entry.setType(json.getInt("type"));
                    entry.setName(json.getString("name"));
                    entry.setCategoryId(json.getInt("category_id"));
                    ArrayList<Serie> serieList = parseSerieList(json.getJSONArray("series"));
                    // setSerieList is called only when the series parsed and has items. A section
                    // with an empty or malformed "series" array keeps the list HomeEntity already
                    // had.
                    if (serieList != null && serieList.size() != 0) {
                        entry.setSerieList(serieList);
                    }
                    // icon_url is optional and is read only when the key exists.
                    if(json.has("icon_url")){
                    	entry.setIconUrl(json.getString("icon_url"));
                    }
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            entries = null;
        }

        return entries;
    }

    /**
     * 解析CategoryType
     *
     */
    public static ArrayList<CategoryType> parseCategoryTypeJson(String jsonData) {
        ArrayList<CategoryType> categoryTypes = null;
        JSONObject json = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                // Unlike the other parsers, this input is a bare JSON array at the top level, not
                // an object. An object-shaped response makes the JSONArray constructor throw, and
                // the method returns null.
                JSONArray jsonArray = new JSONArray(jsonData);
                categoryTypes = new ArrayList<CategoryType>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    CategoryType c = new CategoryType();
                    c.setId(json.getInt("id"));
                    c.setContent(json.getString("content"));
                    categoryTypes.add(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            categoryTypes = null;
        }

        return categoryTypes;

    }

    /**
     * 解析Banner
     *
     */
    public static ArrayList<Banner> parseBannerJson(String jsonData) {
        ArrayList<Banner> banners = null;
        JSONObject json = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                // A missing "banners" key throws and gives null. Each banner needs id, description
                // and image.
                json = new JSONObject(jsonData);
                JSONArray jsonArray = json.getJSONArray("banners");
                banners = new ArrayList<Banner>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    Banner banner = new Banner();
                    banner.setId(json.getInt("id"));
                    banner.setDescription(json.getString("description"));
                    // image is read as a plain URL string, not through parseImageUrls.
                    banner.setImageUrl(json.getString("image"));
                    // Every key after image is optional and is applied only when present, so a
                    // banner may carry any subset of those fields.
                    if (json.has("series_id")) {
                        banner.setSeriesId(json.getInt("series_id"));
                    }

                    if (json.has("source_type")) {
                        banner.setSourceType(json.getString("source_type"));
                    }
                    if (json.has("source_id")) {
                        banner.setSeriesId(json.getInt("source_id"));
                    }
                    if (json.has("series")) {
                        // The banner object itself is passed in, and parseSerieJson(JSONObject)
                        // unwraps its "series" key. A JSON null there yields a null serie instead
                        // of an exception.
                        banner.setSeries(parseSerieJson(json));
                    }
                    if (json.has("promote_url")) {
                        banner.setPromoteUrl(json.getString("promote_url"));
                    }
                    banners.add(banner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            banners = null;
        }

        return banners;
    }

    /**
     * 解析在线人数
     *
     */
    public static ArrayList<Integer> parseOnlineUserCountJson(String jsonData) {
        ArrayList<Integer> onlineUserCounts = null;
        JSONObject json = null;
        try {
            // Wraps the single online_count value in a one-element list. A missing key or
            // malformed text gives null.
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                onlineUserCounts = new ArrayList<Integer>();
                onlineUserCounts.add(json.getInt("online_count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onlineUserCounts = null;
        }
        return onlineUserCounts;
    }

    /**
     * Returns the series of a recommendation response through parseSerieList. Null text, malformed
     * JSON or a missing "series" key give null, and an empty array gives an empty list.
     */
    public static ArrayList<Serie> parseRecommendJson(String jsonData) {
        ArrayList<Serie> series = null;
        JSONObject json = null;

        try {
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                JSONArray jsonArray = json.getJSONArray("series");
                series = parseSerieList(jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return series;
    }

    /**
     * 解析Serie详情页
     *
     */
    public static ArrayList<Serie> parseSerieJson(String jsonData) {
        ArrayList<Serie> series = null;
        JSONObject json = null;
        try {
            // A detail response holds one object under "series", and the result is a list with
            // that single Serie, or null on any failure. star_online is not read on this path.
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                JSONObject jsonObject = json.getJSONObject("series");
                series = new ArrayList<Serie>();
                Serie serie = new Serie();
                serie.setId(jsonObject.getInt("id"));
                serie.setTitle(jsonObject.getString("title"));
                serie.setPlaysCount(jsonObject.getInt("plays_count"));
                serie.setOnlineCount(jsonObject.getInt("online_count"));
                serie.setSubtitlesCount(jsonObject.getInt("subtitles_count"));
                serie.setEpisodeMode(jsonObject.getInt("episode_mode"));
                serie.setDescription(jsonObject.getString("description"));

                serie.setIcon(parseImageUrls(jsonObject.getJSONObject("icon"), "icon"));
                // latest is optional. When it is absent or JSON null, the Serie carries no video.
                if (jsonObject.has("latest")) {
                    if (!jsonObject.isNull("latest")) {

                        JSONObject j = jsonObject.getJSONObject("latest");
                        TomatoVideo video = new TomatoVideo();
                        video.setId(j.getInt("id"));
                        video.setTitle(j.getString("title"));
                        video.setPlaysCount(j.getInt("plays_count"));
                        video.setSubtitlesCount(j.getInt("subtitles_count"));
                        video.setOnlineUsers(j.getInt("online_users"));

                        video.setImageurls(parseImageUrls(j.getJSONObject("thumbnail"), "thumbnail"));// 缩略图
                        video.setVideoSourceList(parseVideoSources(j
                                .getJSONArray("video_sources")));
                        serie.setVideo(video);
                    }
                }
                series.add(serie);
            }
        } catch (Exception e) {
            e.printStackTrace();
            series = null;
        }

        return series;
    }

    /**
     * 解析Serie详情页
     *
     */
    public static Serie parseSerieJson(JSONObject json) {
        Serie serie = null;
        try {
            // Expects a wrapper whose "series" key holds the serie, as play-history entries and
            // banners do. A missing or null key returns null quietly.
            if (json != null && !json.isNull("series")) {
                json = json.getJSONObject("series");
                serie = new Serie();
                serie.setId(json.getInt("id"));
                serie.setTitle(json.getString("title"));
                // star_online is required here, so a series object without it makes this method
                // return null.
                serie.setStarOnline(json.getBoolean("star_online"));
                serie.setPlaysCount(json.getInt("plays_count"));
                serie.setOnlineCount(json.getInt("online_count"));
                serie.setSubtitlesCount(json.getInt("subtitles_count"));
                serie.setEpisodeMode(json.getInt("episode_mode"));
                serie.setDescription(json.getString("description"));

                serie.setIcon(parseImageUrls(json.getJSONObject("icon"), "icon"));
                if (json.has("latest")) {
                    if (!json.isNull("latest")) {

                        JSONObject j = json.getJSONObject("latest");
                        TomatoVideo video = new TomatoVideo();
                        video.setId(j.getInt("id"));
                        video.setTitle(j.getString("title"));
                        video.setSubtitlesCount(j.getInt("subtitles_count"));
                        video.setOnlineUsers(j.getInt("online_users"));
                        video.setPlaysCount(j.getInt("plays_count"));
                        video.setImageurls(parseImageUrls(j.getJSONObject("thumbnail"), "thumbnail"));// 缩略图
                        video.setVideoSourceList(parseVideoSources(j
                                .getJSONArray("video_sources")));
                        serie.setVideo(video);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            serie = null;
        }

        return serie;
    }

    /**
     * 解析搜索列表
     *
     */
    public static ArrayList<Serie> parseSearchJson(String json) {
        ArrayList<Serie> series = null;
        try {
            if (json != null && !json.equals("")) {
                JSONObject jsonObject = new JSONObject(json);
                // getJSONArray throws rather than returning null, so a missing "series" key ends
                // in the catch with a null result. An empty array yields an empty list, which lets
                // callers tell no matches apart from a failed request.
                JSONArray jsonArray = jsonObject.getJSONArray("series");
                if (jsonArray != null && jsonArray.length() != 0) {
                    series = parseSerieList(jsonArray);
                } else {
                    series = new ArrayList<Serie>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return series;

    }

    /**
     * 解析Suggester自动请求
     *
     */
    public static ArrayList<String> parseSuggester(String json) {
        ArrayList<String> strings = null;
        JSONArray array = null;
        try {
            // Only a null argument is rejected up front. An empty or malformed string makes the
            // JSONObject constructor throw a JSONException, which gives null. A response without
            // "suggest" also returns null, not an empty list.
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("suggest")) {
                    array = jsonObject.getJSONArray("suggest");
                    strings = new ArrayList<String>();
                    // Suggestions are copied in the order the server sent them.
                    for (int i = 0; i < array.length(); i++) {
                        strings.add(array.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            strings = null;
        }
        return strings;
    }


    /**
     * 关注我的人
     *
     */
    public static ArrayList<User> parseFollowMeJson(String jsonData) {
        ArrayList<User> followMeUsers = null;
        JSONObject json = null;
        try {
            // Each element of "followers" is a flat user object. id, name, avatar and provider_id
            // are required, while verified and verified_reason fall back to false and the empty
            // string when missing or null.
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                JSONArray jsonArray = json.getJSONArray("followers");
                followMeUsers = new ArrayList<User>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    User user = new User();
                    user.setUserId(json.getString("id"));
                    user.setUserName(json.getString("name"));
                    user.setUserImage(json.getString("avatar"));

                    if (json.isNull("verified")) {
                        user.setVerified(false);
                    } else {
                        user.setVerified(json.getBoolean("verified"));
                    }

                    if (json.isNull("verified_reason")) {
                        user.setVerifiedReason("");
                    } else {
                        user.setVerifiedReason(json.getString("verified_reason"));
                    }
                    // Any non-empty provider_id passes true to setSinaUser, and the empty string
                    // passes false.
                    if ("".equals(json.getString("provider_id"))) {
                        user.setSinaUser(false);
                    } else {
                        user.setSinaUser(true);
                    }
                    followMeUsers.add(user);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            followMeUsers = null;
        }

        return followMeUsers;
    }

    /**
     * 【我】所关注的人 parseMyFollowJson
     *
     */
    public static ArrayList<User> parseMyFollowJson(String jsonData) {
        ArrayList<User> myFollowUsers = null;
        JSONObject json = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                // Same per-user fields and fallbacks as parseFollowMeJson, read from the "friends"
                // array instead.
                JSONArray jsonArray = json.getJSONArray("friends");
                myFollowUsers = new ArrayList<User>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    User user = new User();
                    user.setUserId(json.getString("id"));
                    user.setUserName(json.getString("name"));
                    user.setUserImage(json.getString("avatar"));
                    if (json.isNull("verified")) {
                        user.setVerified(false);
                    } else {
                        user.setVerified(json.getBoolean("verified"));
                    }

                    if (json.isNull("verified_reason")) {
                        user.setVerifiedReason("");
                    } else {
                        user.setVerifiedReason(json.getString("verified_reason"));
                    }
                    if ("".equals(json.getString("provider_id"))) {
                        user.setSinaUser(false);
                    } else {
                        user.setSinaUser(true);
                    }
                    myFollowUsers.add(user);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            myFollowUsers = null;
        }

        return myFollowUsers;
    }

    /**
     * 屏蔽人名单 parseBlackListsJson
     *
     */
    public static ArrayList<User> parseBlackListsJson(String jsonData) {
        JSONObject json = null;
        ArrayList<User> blackListUsers = null;
        try {
            if (jsonData != null && !"".equals(jsonData)) {
                json = new JSONObject(jsonData);
                JSONArray jsonArray = json.getJSONArray("blacklists");
                blackListUsers = new ArrayList<User>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.getJSONObject(i);
                    // Each blacklist entry wraps the user under "blocked", and the outer entry's
                    // own fields are not read. An entry without "blocked" nulls the whole list.
                    json = json.getJSONObject("blocked");
                    User user = new User();
                    user.setUserId(json.getString("id"));
                    user.setUserName(json.getString("name"));
                    user.setUserImage(json.getString("avatar"));
                    if (json.isNull("verified")) {
                        user.setVerified(false);
                    } else {
                        user.setVerified(json.getBoolean("verified"));
                    }

                    if (json.isNull("verified_reason")) {
                        user.setVerifiedReason("");
                    } else {
                        user.setVerifiedReason(json.getString("verified_reason"));
                    }
                    if ("".equals(json.getString("provider_id"))) {
                        user.setSinaUser(false);
                    } else {
                        user.setSinaUser(true);
                    }
                    blackListUsers.add(user);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            blackListUsers = null;
        }
        return blackListUsers;
    }

    public static ArrayList<ChatRoom> parseChatRoomJson(String string) {
        ArrayList<ChatRoom> chatRooms = null;
        JSONObject jsonObject;
        try {
            if (string != null && !"".equals(string)) {
                // The list is created before the text is parsed, but the catch resets it, so
                // malformed text still yields null and not an empty list.
                chatRooms = new ArrayList<ChatRoom>();
                jsonObject = new JSONObject(string);
                JSONArray roomArray = jsonObject.getJSONArray("rooms");
                for (int i = 0; i < roomArray.length(); i++) {
                    jsonObject = roomArray.getJSONObject(i);
                    ChatRoom chatRoom = new ChatRoom();
                    chatRoom.setId(jsonObject.getInt("id"));
                    chatRoom.setLimit(jsonObject.getInt("limit"));
                    chatRoom.setScore(jsonObject.getInt("score"));
                    chatRoom.setLevel(jsonObject.getInt("level"));
                    chatRoom.setName(jsonObject.getString("name"));
                    chatRoom.setStatus(jsonObject.getString("status"));
                    chatRoom.setBanner_url(jsonObject.getString("banner_url"));
                    // moderators is optional. When it is present, each moderator needs id, name,
                    // avatar and provider_id, and one bad moderator nulls the whole room list
                    // because this inner loop has no catch of its own.
                    if (jsonObject.has("moderators")) {
                        if (!jsonObject.isNull("moderators")) {
                            ArrayList<Moderators> moderatorsList = new ArrayList<Moderators>();
                            JSONArray moderatorArray = jsonObject.getJSONArray("moderators");
                            for (int j = 0; j < moderatorArray.length(); j++) {
                                JSONObject moderatorJson = moderatorArray.getJSONObject(j);
                                Moderators moderators = new Moderators();
                                moderators.setUserId(moderatorJson.getInt("id"));
                                moderators.setUserName(moderatorJson.getString("name"));
                                moderators.setUserAvatar(moderatorJson.getString("avatar"));
                                if (moderatorJson.isNull("verified")) {
                                    moderators.setVerified(false);
                                } else {
                                    moderators.setVerified(moderatorJson.getBoolean("verified"));
                                }

                                if (moderatorJson.isNull("verified_reason")) {
                                    moderators.setVerifiedReason("");
                                } else {
                                    moderators.setVerifiedReason(moderatorJson.getString("verified_reason"));
                                }
                                // provider_id is also stored through setSinaId, which receives the
                                // empty string when provider_id is empty and its value otherwise.
                                if ("".equals(moderatorJson.getString("provider_id"))) {
                                    moderators.setSinaUser(false);
                                    moderators.setSinaId("");
                                } else {
                                    moderators.setSinaUser(true);
                                	moderators.setSinaId(moderatorJson.getString("provider_id"));
                                }
                                moderatorsList.add(moderators);
                            }
                            chatRoom.setModeratorsList(moderatorsList);
                        }
                    }

                    // levels is optional. Each level needs all six fields, and the levels are
                    // stored in the order the server sends them.
                    if (jsonObject.has("levels")) {
                        if (!jsonObject.isNull("levels")) {
                            ArrayList<ChatRoomLevel> chatRoomLevels = new ArrayList<ChatRoomLevel>();
                            JSONArray levelArray = jsonObject.getJSONArray("levels");
                            for (int j = 0; j < levelArray.length(); j++) {
                                JSONObject levelJson = levelArray.getJSONObject(j);
                                ChatRoomLevel chatRoomLevel = new ChatRoomLevel();
                                chatRoomLevel.setBackground(levelJson.getString("background"));
                                chatRoomLevel.setLevel(levelJson.getInt("level"));
                                chatRoomLevel.setScore(levelJson.getInt("score"));
                                chatRoomLevel.setEnterScore(levelJson.getInt("enter_score"));
                                chatRoomLevel.setEnterMessage(levelJson.getString("enter_message"));
                                chatRoomLevel.setStatusMessage(levelJson.getString("status_message"));
                                chatRoomLevels.add(chatRoomLevel);
                            }
                            chatRoom.setChatRoomeLevels(chatRoomLevels);
                        }
                    }
                    chatRooms.add(chatRoom);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            chatRooms = null;
        }
        return chatRooms;
    }

    /**
     * 解析OnlineUserJson
     */
    public static ArrayList<OnlineMember> parseOnlineUserJson(String string) {
        ArrayList<OnlineMember> onlineUsers = null;
        JSONObject jsonObject;
        try {
            if (string != null && !"".equals(string)) {
                // As in parseChatRoomJson, the list is created before parsing and reset to null on
                // any error.
                onlineUsers = new ArrayList<OnlineMember>();
                jsonObject = new JSONObject(string);
                JSONArray usersArray = jsonObject.getJSONArray("users");
                for (int i = 0; i < usersArray.length(); i++) {
                    jsonObject = usersArray.getJSONObject(i);
                    OnlineMember onlineMember = new OnlineMember();
                    // The id is read as an int here, whereas the User-based parsers read it with
                    // getString.
                    onlineMember.setUserId(jsonObject.getInt("id"));
                    onlineMember.setName(jsonObject.getString("name"));
                    if (jsonObject.isNull("verified")) {
                        onlineMember.setVerified(false);
                    } else {
                        onlineMember.setVerified(jsonObject.getBoolean("verified"));
                    }

                    if (jsonObject.isNull("verified_reason")) {
                        onlineMember.setVerified_reason("");
                    } else {
                        onlineMember.setVerified_reason(jsonObject.getString("verified_reason"));
                    }
                    if ("".equals(jsonObject.getString("provider_id"))) {
                        onlineMember.setSinaUser(false);
                    } else {
                        onlineMember.setSinaUser(true);
                    }
                    onlineMember.setAvatar(jsonObject.getString("avatar"));
                    onlineUsers.add(onlineMember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onlineUsers = null;
        }
        return onlineUsers;
    }

    /**
     * 解析关注我的和我关注的人的数量parseAttentionUserCountJson
     *
     */
    public static User parseAttentionUserCountJson(String jsonData) {
        User user = null;
        JSONObject json = null;
        try {
            // Both counts are read with getString and stored as strings. A missing "user" object
            // or either count key gives null.
            if (jsonData != null && !"".equals(jsonData)) {
                user = new User();
                json = new JSONObject(jsonData);
                JSONObject jsonObject = json.getJSONObject("user");
                user.setFriends_count(jsonObject.getString("friends_count"));
                user.setFollowers_count(jsonObject.getString("followers_count"));

            }
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }

        return user;
    }
}
