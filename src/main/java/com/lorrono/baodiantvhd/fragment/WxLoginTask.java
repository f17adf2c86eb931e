/*
 * Sends the login request in the background, then on the main thread accepts a reply that contains
 * both user_id and access_token. On success it notifies the owner's fragment and, through the
 * owner's editor, stores an empty sina_token, login type wx and verified 0. Any other reply,
 * including null, leaves the stored login values untouched.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

/**
 * Login task for the "wx" login type; it sends the WeChat user fields and push id given to the
 * constructor.
 */
class WxLoginTask extends AsyncTask<Void, Void, String> {
    final ThirdPartyUserInfoListener owner;
    final String screenName;
    final String platform;
    final String openId;
    final String unionId;
    final String avatarUrl;
    final String pushId;

    WxLoginTask(ThirdPartyUserInfoListener owner, String screenName, String platform, String openId, String unionId, String avatarUrl, String pushId) {
        this.owner = owner;
        this.screenName = screenName;
        this.platform = platform;
        this.openId = openId;
        this.unionId = unionId;
        this.avatarUrl = avatarUrl;
        this.pushId = pushId;
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestWxLogin(params);
    }

    @Override
    protected void onPostExecute(String result) {
        saveWxLogin(result);
    }

    protected String requestWxLogin(Void... params) {
        return ApiClient.login(screenName, platform, openId, unionId, avatarUrl, pushId);
    }

    protected void saveWxLogin(String result) {
        if (result != null && result.contains("user_id") && result.contains("access_token")) {
            owner.fragment.onLoginSuccess(result);
            // These key names match the ones SinaLoginTask writes, so this login replaces any
            // Weibo token and verified value under those names.
            owner.editor.putString("sina_token", "");
            owner.editor.putString("login_type", "wx");
            owner.editor.putString("verified", "0");
            // apply queues the write instead of blocking the main thread.
            owner.editor.apply();
        }
    }
}
