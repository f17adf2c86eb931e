/*
 * Handles the reply to the apply-for-manager request. On success it loads the same request URL
 * into the popup's WebView, unless the reply contains the session-expired error; in that case, as
 * on any failure, only a network toast is shown.
 */
package com.lorrono.baodiantvhd.view;

import com.lorrono.baodiantvhd.net.AsyncHttpClient;
import com.lorrono.baodiantvhd.net.HttpError;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;

/**
 * 申请管理员的回调
 */
class ApplyManagerCallback implements AsyncHttpClient.HttpCallback {
    final ApplyManagerPopup popup;
    final String url;
    ApplyManagerCallback(ApplyManagerPopup popup, String url) {
        this.popup = popup;
        this.url = url;
    }

    @Override
    public void onSuccess(String result) {
        Logger.v("http", "申请管理员 result = " + result);
        // This is an exact substring match, so a reply with different spacing or key order is not
        // recognised as expired and the page is loaded anyway.
        if (result.contains("{\"error\":\"100101\",\"detail\":\"session expired\"}")) {
            AppUtils.showToast("网络连接失败，请检查网络");
        } else {
            popup.webView.loadUrl(url);
        }

    }

    /**
     * Failures load nothing; the user is told to check the network.
     */
    @Override
    public void onError(HttpError error) {
        AppUtils.showToast("网络连接失败，请检查网络");
    }

}
