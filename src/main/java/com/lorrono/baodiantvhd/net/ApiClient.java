/*
 * Wraps each server call as a static method that puts the request values in a map and sends it
 * through post. The calls that act for the logged-in user start from userParams, which reads
 * ApplicationContext.user. When nobody is logged in, those calls return null without sending
 * anything. The login and logout calls take their values as arguments instead.
 */
package com.lorrono.baodiantvhd.net;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步接口请求，只能在后台线程调用。返回服务器的应答，失败时返回 null。
 */
public class ApiClient {

    private static final String TAG = "ApiClient";

    /**
     * 当前登录用户的 user_id 与 access_token；未登录时返回 null
     */
    private static Map<String, String> userParams() {
        // With no logged-in user there is nothing to sign with, so the null map makes post skip
        // the request.
        if (ApplicationContext.user == null) {
            return null;
        }
        // Builds a new map on each call, so callers can add their own keys without affecting other
        // requests.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", ApplicationContext.user.getUserId());
        params.put("access_token", ApplicationContext.user.getAccessToken());
        return params;
    }

    private static String post(String url, Map<String, String> params) {
        // A null map means "not logged in". The call returns null, the same value a failed request
        // returns, so callers cannot tell the two apart.
        if (params == null) {
            return null;
        }
        String result = HttpClient.doPost(url, params);
        // Logs every reply with its URL at verbose level.
        Logger.v(TAG, url + " result = " + result);
        return result;
    }

    /**
     * 第三方登录（QQ、微信）
     */
    public static String login(String screenName, String platform, String openId, String accessToken,
            String avatarUrl, String pushId) {
        // Needs no logged-in user, so it builds its own map instead of using userParams.
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", screenName);
        params.put("provider", platform);
        params.put("uid", openId);
        params.put("token", accessToken);
        params.put("avatar", avatarUrl);
        params.put("push_id", pushId);
        return post(ApiUrls.getLoginUrl(), params);
    }

    /**
     * 新浪微博登录，带认证信息
     */
    public static String sinaLogin(String screenName, String platform, String uid, String accessToken,
            String avatarUrl, String verified, String verifiedReason, String pushId) {
        // Uses the same login URL as login and adds the verified and verified_reason values, both
        // passed as Strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", screenName);
        params.put("provider", platform);
        params.put("uid", uid);
        params.put("token", accessToken);
        params.put("avatar", avatarUrl);
        params.put("verified", verified);
        params.put("verified_reason", verifiedReason);
        params.put("push_id", pushId);
        return post(ApiUrls.getLoginUrl(), params);
    }

    /**
     * 退出登录
     */
    public static String logout(String userId, String accessToken) {
        // Takes the id and token as arguments rather than reading ApplicationContext.user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("access_token", accessToken);
        return post(ApiUrls.getLogoutUrl(), params);
    }

    /**
     * 关注用户
     */
    public static String sendFollowUserData(String userId) {
        // The userId argument is the user being followed and goes into the URL. The logged-in
        // user's id and token go in the body.
        return post(ApiUrls.getFollowUrl(userId), userParams());
    }

    /**
     * 取消关注
     */
    public static String sendUnfollowUserData(String userId) {
        return post(ApiUrls.getUnfollowUrl(userId), userParams());
    }

    /**
     * 屏蔽用户（加入黑名单）
     */
    public static String sendBlockData(String userId) {
        return post(ApiUrls.getBlockUrl(userId), userParams());
    }

    /**
     * 移出黑名单
     */
    public static String sendRemoveBlackListsData(String userId) {
        return post(ApiUrls.getUnblockUrl(userId), userParams());
    }

    /**
     * 举报聊天消息，userId 为消息发送者。应答 {"reported":1}，重复举报为 {"reported":0}
     */
    public static String sendChatReportData(int chatMsgId, String userId) {
        // Adds the reported user only when logged in. Otherwise params stays null and post returns
        // null without sending.
        Map<String, String> params = userParams();
        if (params != null) {
            params.put("reported_user_id", userId);
        }
        return post(ApiUrls.getChatReportUrl(chatMsgId), params);
    }

    /**
     * 上传观看记录，position 以秒计
     */
    public static String saveVideoHistory(String serieId, String videoId, String position) {
        // Same pattern as the report call: the history values are added only to a non-null map,
        // and without a login nothing is sent.
        Map<String, String> params = userParams();
        if (params != null) {
            params.put("series_id", serieId);
            params.put("video_id", videoId);
            params.put("position", position);
        }
        return post(ApiUrls.getSaveHistoryUrl(), params);
    }

    /**
     * 删除一条观看记录
     */
    public static String deleteVideoHistory(int historyId) {
        // The history id goes in the URL and the body carries only the login values.
        return post(ApiUrls.getDeleteHistoryUrl(historyId), userParams());
    }
}
