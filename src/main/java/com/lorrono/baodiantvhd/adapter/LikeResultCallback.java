/*
 * Handles the server reply to a chat like. It shows the success toast only when the body contains
 * the exact text {"success":true}.
 */
package com.lorrono.baodiantvhd.adapter;

import com.lorrono.baodiantvhd.net.HttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

class LikeResultCallback implements HttpClient.PostCallback {
    final ChatMsgAdapter adapter;

    LikeResultCallback(ChatMsgAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(HttpError error) {
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("test", "sendChartLike result = " + result);
        // A null body counts as a network problem, and so does any other reply, such as the same
        // JSON with spaces inside it.
        if (result == null || !result.contains("{\"success\":true}")) {
            AppUtils.showToastFromBottom("请检查网络");
        } else {
            AppUtils.showToastFromBottom("已赞");
        }
    }
}
