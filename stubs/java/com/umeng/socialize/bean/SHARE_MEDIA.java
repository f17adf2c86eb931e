// Stand-in for the Umeng social SDK (sign-in and share service): the platforms the app signs in
// with or shares to. toString() gives the lower-case platform name, as the SDK does.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE, TENCENT, QZONE;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
