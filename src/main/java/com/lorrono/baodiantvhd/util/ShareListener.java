/*
 * Reports the result of a posted share as a toast on the helper's activity. Success shows the
 * platform name followed by a success note, and anything else shows a fixed failure text.
 */
package com.lorrono.baodiantvhd.util;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareListener implements SocializeListeners.SnsPostListener {
    final ShareHelper helper;

    ShareListener(ShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int ecode,
            SocializeEntity entity) {
        String message = platform.toString();
        // Only status code 200 counts as success; every other code, whatever its value, gets the
        // same failure toast.
        if (ecode == 200) {
            message += "平台分享成功";
            Toast.makeText(helper.activity, message, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(helper.activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }
}
