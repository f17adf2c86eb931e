// Stand-in for the WeChat SDK (sign-in and share service): the WeChat API, as far as the app asks.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean isWXAppInstalled();
}
