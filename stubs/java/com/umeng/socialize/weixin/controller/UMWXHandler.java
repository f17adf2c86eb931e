// Stand-in for the Umeng social SDK (sign-in and share service): the WeChat handler, for chats or,
// with setToCircle(true), for Moments. Its WeChat API reports WeChat as installed.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;
    private final IWXAPI wxApi = new IWXAPI() {
        @Override
        public boolean isWXAppInstalled() {
            return true;
        }
    };

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    @Override
    public int getRequstCode() {
        return toCircle ? 10085 : 10086;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
