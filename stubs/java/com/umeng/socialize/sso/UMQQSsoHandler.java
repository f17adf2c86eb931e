// Stand-in for the Umeng social SDK (sign-in and share service): the QQ sign-on handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5658;

    protected final Activity activity;
    protected final String appId;
    protected final String appKey;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        this.activity = activity;
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public int getRequstCode() {
        return REQUEST_CODE;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QQ;
    }

    /** The stand-in keeps no QQ session files: nothing to clear. */
    public void cleanQQCache() {
    }
}
