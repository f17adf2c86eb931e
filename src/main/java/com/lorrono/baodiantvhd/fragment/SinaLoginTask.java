package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

/**
 * Runs the Sina login request off the main thread and, when the reply looks like a token payload,
 * records the Sina login in the owner's shared editor.
 */
class SinaLoginTask extends AsyncTask<Void, Void, String> {
    final WeiboUserInfoListener loginFragment;
    final String verified;
    final String sinaNickname;

    SinaLoginTask(WeiboUserInfoListener weibouserinfolistener, String s, String s1) {
        this.loginFragment = weibouserinfolistener;
        this.verified = s;
        this.sinaNickname = s1;
    }

    @Override
    protected String doInBackground(Void... avoid) {
        return requestSinaLogin(avoid);
    }

    @Override
    protected void onPostExecute(String s) {
        saveSinaLogin(s);
    }

    protected String requestSinaLogin(Void... avoid) {
        return ApiClient.sinaLogin(loginFragment.screenName, loginFragment.platform, loginFragment.uid, loginFragment.accessToken, loginFragment.avatarUrl, verified, sinaNickname, 
                loginFragment.pushId);
    }

    protected void saveSinaLogin(String s) {
        // Success means the reply contains both "user_id" and "access_token"; a null or any other
        // reply leaves the stored login untouched.
        if (s != null && s.contains("user_id") && s.contains("access_token")) {
            loginFragment.owner.fragment.onLoginSuccess(s);
            loginFragment.owner.editor.putString("sina_token", loginFragment.accessToken);
            loginFragment.owner.editor.putString("verified", verified);
            loginFragment.owner.editor.putString("login_type", "sina");
            loginFragment.owner.editor.apply();
        }
    }
}
