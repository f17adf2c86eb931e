package com.lorrono.baodiantvhd.net;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 接口地址。所有地址都建在字符串资源 api_base_url (res/values/server.xml) 上。
 *
 * Addresses for the chat room and the player (their callers are in ChatFragment, ChatMsgAdapter,
 * net.ChatSocket and VideoPlayerFragment). Requests marked "user" send the fields user_id and
 * access_token (query or form); a wrong token answers HTTP 401 with
 * {"error":"100101","detail":"session expired"}.
 * <ul>
 * <li>getChatRoomsUrl(int serieId): GET, {"rooms":[...]} (the serie's chat room first)</li>
 * <li>getChatRecordUrl(int roomId, int beforeId): GET, {"chats":[...]} ascending by id, at most
 * 20; beforeId -1 = the newest page, else the messages older than beforeId; [] = no more</li>
 * <li>getSendChatUrl(int roomId): POST/PUT form or multipart, user; fields content, optional
 * file image; reply {"chat":{one "chats" entry}}; the message is also pushed over the socket</li>
 * <li>getChatLikeUrl(int roomId, int chatId): POST, user; reply {"success":true}</li>
 * <li>getUserOnlineStatusUrl(String userIds): GET, ids joined by ","; reply {"<id>":1|0,...}</li>
 * <li>getChatSocketUrl(int roomId): ws:// address of the room; "?user_id=&access_token=" may be
 * appended (see backend.ChatSocketServer in stubs/server for the frames)</li>
 * <li>getVideoErrorReportUrl(String videoId): GET or POST; reply {"success":true}</li>
 * </ul>
 */
public class ApiUrls {

    /**
     * 接口根地址，以 "/" 结尾
     */
    private static String getBaseUrl() {
        return ApplicationContext.mContext.getString(R.string.api_base_url);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** 视频信息 {"video":{}} */
    public static String getVideoInfoUrl(String videoId) {
        return getBaseUrl() + "api/videos/" + videoId;
    }

    /** 首页轮播图 {"banners":[]} */
    public static String getBannerUrl() {
        return getBaseUrl() + "api/banners";
    }

    /** 首页数据 {"home":[]}，count 为每栏最多的剧集数 */
    public static String getHomeUrl(int count) {
        return getBaseUrl() + "api/home?count=" + count;
    }

    /** 分类类型（标签） [{"id","content"}] */
    public static String getCategoryTypeUrl() {
        return getBaseUrl() + "api/category_types";
    }

    /** 当前在线人数 {"online_count"} */
    public static String getOnlineUserCountUrl() {
        return getBaseUrl() + "api/online_count";
    }

    /** 全部分类 {"categories":[]} */
    public static String getCategoryUrl() {
        return getBaseUrl() + "api/categories";
    }

    /** 分类详情 {"series":[],"meta":{}} */
    public static String getCategoryDetailUrl(int categoryId, int categoryTypeId, int pageSize, int page) {
        return getBaseUrl() + "api/categories/" + categoryId + "/series?type_id=" + categoryTypeId
                + "&pagesize=" + pageSize + "&page=" + page;
    }

    /** 热门搜索词 {"suggest":[]} */
    public static String getSearchSuggestHotUrl() {
        return getBaseUrl() + "api/search/hot";
    }

    /** 搜索联想，调用处在后面接上关键字 {"suggest":[]} */
    public static String getSearchSuggestUrl() {
        return getBaseUrl() + "api/search/suggest?q=";
    }

    /** 搜索 {"series":[],"meta":{}} */
    public static String getSearchSeriesUrl(String keyword, int pageSize, int page) {
        return getBaseUrl() + "api/search?q=" + encode(keyword) + "&pagesize=" + pageSize + "&page=" + page;
    }

    /** 剧集信息 {"series":{}} */
    public static String getSerieUrl(int serieId) {
        return getBaseUrl() + "api/series/" + serieId;
    }

    /** 剧集的分集（第一页） {"episodes":[]} */
    public static String getSerieEpisodeUrl(int serieId) {
        return getSerieEpisodeUrl(serieId, 1);
    }

    /** 剧集的分集 {"episodes":[]} */
    public static String getSerieEpisodeUrl(int serieId, int page) {
        return getBaseUrl() + "api/series/" + serieId + "/episodes?page=" + page;
    }

    /** 观看记录，query 以 "?" 开头 {"play_histories":[]} */
    public static String getVideoHistoryUrl(String query) {
        return getBaseUrl() + "api/play_histories" + query;
    }

    /** 相关推荐 {"series":[]} */
    public static String getRecommendUrl(int serieId, int pageSize, int page) {
        return getBaseUrl() + "api/series/" + serieId + "/recommend?pagesize=" + pageSize + "&page=" + page;
    }

    /** 推荐点击统计 */
    public static String getRecommendHitRateUrl() {
        return getBaseUrl() + "api/recommend/hits";
    }

    /** 关注我的人 {"followers":[]} */
    public static String getFollowMeUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/followers";
    }

    /** 我关注的人 {"friends":[]} */
    public static String getMyFollowUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/friends";
    }

    /** 黑名单，调用处在后面接上 "?user_id=..." {"blacklists":[]} */
    public static String getBlackListsUrl() {
        return getBaseUrl() + "api/blacklists";
    }

    /** 关注数与粉丝数 {"user":{"friends_count","followers_count"}} */
    public static String getAttentionUserCountUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/counts";
    }

    /** 是否已关注 {"<otherId>":"1"|"0"} */
    public static String getUserIsFollowingUrl(String userId, String otherId) {
        return getBaseUrl() + "api/users/" + userId + "/following/" + otherId;
    }

    /** 修改用户信息（PUT） */
    public static String getUserInfoUpdateUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId;
    }

    /** 聊天室在线用户 {"users":[]} */
    public static String getOnlineMembersUrl(int roomId) {
        return getBaseUrl() + "api/rooms/" + roomId + "/members";
    }

    /** 申请管理员页面（HTML），调用处在后面接上 "?series_id=..." */
    public static String getChatroomApplyAdminUrl(int roomId) {
        return getBaseUrl() + "api/rooms/" + roomId + "/apply_admin";
    }

    /** 弹幕列表 [] */
    public static String getDanmuUrl(int videoId) {
        return getBaseUrl() + "api/videos/" + videoId + "/subtitles";
    }

    /** 发送弹幕（POST） {"subtitle":{}} */
    public static String getSendTextDanmuUrl(int videoId) {
        return getBaseUrl() + "api/videos/" + videoId + "/subtitles";
    }

    /** 播放地址解析（Android MP4），调用处在后面接上编码后的 source_url */
    public static String getAndroidMP4Url() {
        return getBaseUrl() + "api/resolve/android?url=";
    }

    /** 播放地址解析（iOS M3U8） */
    public static String getIOSM3U8Url() {
        return getBaseUrl() + "api/resolve/ios?url=";
    }

    /** 播放地址解析（PC） */
    public static String getPCUrl() {
        return getBaseUrl() + "api/resolve/pc?url=";
    }

    /** 分享链接 */
    public static String getShareUrl(String videoId) {
        return getBaseUrl() + "share/videos/" + videoId;
    }

    /** 剧集的聊天室 {"rooms":[]} */
    public static String getChatRoomsUrl(int serieId) {
        return getBaseUrl() + "api/series/" + serieId + "/rooms";
    }

    /** 聊天记录 {"chats":[]}，beforeId 为 -1 时取最新一页 */
    public static String getChatRecordUrl(int roomId, int beforeId) {
        return getBaseUrl() + "api/rooms/" + roomId + "/chats?before=" + beforeId;
    }

    /** 发送聊天消息（POST/PUT） */
    public static String getSendChatUrl(int roomId) {
        return getBaseUrl() + "api/rooms/" + roomId + "/chats";
    }

    /** 聊天消息点赞（POST） {"success":true} */
    public static String getChatLikeUrl(int roomId, int chatId) {
        return getBaseUrl() + "api/rooms/" + roomId + "/chats/" + chatId + "/like";
    }

    /** 用户是否在线，userIds 以 "," 分隔 {"<id>":1|0} */
    public static String getUserOnlineStatusUrl(String userIds) {
        return getBaseUrl() + "api/users/online?ids=" + encode(userIds);
    }

    /** 聊天室的 WebSocket 地址 */
    public static String getChatSocketUrl(int roomId) {
        return ApplicationContext.mContext.getString(R.string.chat_socket_url) + "chat/" + roomId;
    }

    /** 视频无法播放的报告 */
    public static String getVideoErrorReportUrl(String videoId) {
        return getBaseUrl() + "api/videos/" + videoId + "/errors";
    }

    /** 登录（POST） */
    static String getLoginUrl() {
        return getBaseUrl() + "api/login";
    }

    /** 退出登录（POST） */
    static String getLogoutUrl() {
        return getBaseUrl() + "api/logout";
    }

    /** 关注（POST） */
    static String getFollowUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/follow";
    }

    /** 取消关注（POST） */
    static String getUnfollowUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/unfollow";
    }

    /** 加入黑名单（POST） */
    static String getBlockUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/block";
    }

    /** 移出黑名单（POST） */
    static String getUnblockUrl(String userId) {
        return getBaseUrl() + "api/users/" + userId + "/unblock";
    }

    /** 举报聊天消息（POST） */
    static String getChatReportUrl(int chatId) {
        return getBaseUrl() + "api/chats/" + chatId + "/report";
    }

    /** 保存观看记录（POST） */
    static String getSaveHistoryUrl() {
        return getBaseUrl() + "api/play_histories";
    }

    /** 删除观看记录（POST） */
    static String getDeleteHistoryUrl(int historyId) {
        return getBaseUrl() + "api/play_histories/" + historyId + "/delete";
    }
}
