// Stand-in for the Umeng social SDK (sign-in and share service). Sign-in completes the chosen
// platform's authorisation with a local test identity (uid, nickname, an avatar URL on the app's
// backend, setting api_base_url), so that the app's own login chain runs on to its backend; share
// reports the platform's result. Every listener is called on the main looper after the call that
// started it has returned.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    /** The SDK's status codes: success, platform not authorised, any other failure. */
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_SDK_NO_OAUTH = -101;
    public static final int ST_CODE_ERROR = 40000;

    /** The local test identity that every platform's authorisation completes with. */
    public static String testUid = "10001";
    public static String testNickname = "测试用户";

    /** Platforms authorised on this device, shared by all services as the SDK's token store is. */
    private static final Set<SHARE_MEDIA> authorised = EnumSet.noneOf(SHARE_MEDIA.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private final Map<SHARE_MEDIA, BaseShareContent> shareContents = new HashMap<SHARE_MEDIA, BaseShareContent>();

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        final Bundle value = new Bundle();
        value.putString("uid", testUid);
        value.putString("access_token", token(platform));
        synchronized (authorised) {
            if (testUid != null && testUid.length() > 0)
                authorised.add(platform);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        final int status;
        final Map<String, Object> info;
        String avatarUrl = context.getString(context.getResources().getIdentifier("api_base_url", "string",
                context.getPackageName())) + "img/avatar-" + testUid + ".png";
        synchronized (authorised) {
            status = authorised.contains(platform) ? ST_CODE_SUCCESSED : ST_CODE_SDK_NO_OAUTH;
        }
        if (status == ST_CODE_SUCCESSED) {
            info = new HashMap<String, Object>();
            if (platform == SHARE_MEDIA.WEIXIN) {
                info.put("nickname", testNickname);
                info.put("openid", testUid);
                info.put("unionid", "union" + testUid);
                info.put("headimgurl", avatarUrl);
            } else {
                info.put("screen_name", testNickname);
                info.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", testUid);
                info.put("access_token", token(platform));
                info.put("profile_image_url", avatarUrl);
            }
        } else {
            info = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(status, info);
            }
        });
    }

    /** Forgets the platform's authorisation; a null platform has none to forget. */
    public void deleteOauth(Context context, SHARE_MEDIA platform,
            final SocializeListeners.SocializeClientListener listener) {
        final int status;
        synchronized (authorised) {
            status = platform != null && authorised.remove(platform) ? ST_CODE_SUCCESSED : ST_CODE_SDK_NO_OAUTH;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(status, entity);
            }
        });
    }

    public void setShareMedia(BaseShareContent content) {
        shareContents.put(content.getTargetPlatform(), content);
    }

    /**
     * Succeeds when the platform has an SSO handler added to the SDK and content set for it.
     */
    public void postShare(Activity activity, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        final int status = getConfig().hasPlatform(platform) && shareContents.containsKey(platform)
                ? ST_CODE_SUCCESSED : ST_CODE_ERROR;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(platform, status, entity);
            }
        });
    }

    private static String token(SHARE_MEDIA platform) {
        return platform + "-token-" + testUid;
    }
}
