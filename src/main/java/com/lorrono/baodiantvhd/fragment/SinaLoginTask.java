/*
 * Sends the Weibo login request in the background, using the user fields held by the Weibo
 * listener plus the verification values given to this task. On the main thread, a reply containing
 * both user_id and access_token counts as success: the owner's fragment is notified, and the Weibo
 * token, verified value and login type sina are stored. Any other reply, including null, is
 * ignored.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

class SinaLoginTask extends AsyncTask<Void, Void, String> {
    final WeiboUserInfoListener weiboListener;
    final String verified;
    final String verifiedReason;

    SinaLoginTask(WeiboUserInfoListener weiboListener, String verified, String verifiedReason) {
        this.weiboListener = weiboListener;
        this.verified = verified;
        this.verifiedReason = verifiedReason;
    }

    @Override
    protected String doInBackground(Void... params) {
        return requestSinaLogin(params);
    }

    @Override
    protected void onPostExecute(String result) {
        saveSinaLogin(result);
    }

    protected String requestSinaLogin(Void... params) {
        return ApiClient.sinaLogin(weiboListener.screenName, weiboListener.platform, weiboListener.uid, weiboListener.accessToken, weiboListener.avatarUrl, verified, verifiedReason, 
                weiboListener.pushId);
    }

    protected void saveSinaLogin(String result) {
        // Success is judged by plain substring matches on the raw reply, not by parsing it.
        if (result != null && result.contains("user_id") && result.contains("access_token")) {
            weiboListener.owner.fragment.onLoginSuccess(result);
            weiboListener.owner.editor.putString("sina_token", weiboListener.accessToken);
            weiboListener.owner.editor.putString("verified", verified);
            weiboListener.owner.editor.putString("login_type", "sina");
            weiboListener.owner.editor.apply();
        }
    }
}
