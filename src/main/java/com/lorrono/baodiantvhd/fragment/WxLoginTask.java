package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

/**
 * Login task for the "wx" login type; it sends the user fields and verified flag given to the
 * constructor.
 */
class WxLoginTask extends AsyncTask<Void, Void, String> {
    final ThirdPartyUserInfoListener loginFragment;
    final String userId;
    final String userName;
    final String nickName;
    final String avatar;
    final String gender;
    final String verified;

    WxLoginTask(ThirdPartyUserInfoListener thirdpartyuserinfolistener, String s, String s1, String s2, String s3, String s4, String s5) {
        this.loginFragment = thirdpartyuserinfolistener;
        this.userId = s;
        this.userName = s1;
        this.nickName = s2;
        this.avatar = s3;
        this.gender = s4;
        this.verified = s5;
    }

    @Override
    protected String doInBackground(Void... avoid) {
        return requestWxLogin(avoid);
    }

    @Override
    protected void onPostExecute(String s) {
        saveWxLogin(s);
    }

    protected String requestWxLogin(Void... avoid) {
        return ApiClient.login(userId, userName, nickName, avatar, gender, verified);
    }

    protected void saveWxLogin(String s) {
        // Same success test as the Sina task: both "user_id" and "access_token" must appear.
        if (s != null && s.contains("user_id") && s.contains("access_token")) {
            loginFragment.fragment.onLoginSuccess(s);
            // Blank the Sina token and force verified to "0" so values from an earlier Sina login
            // do not carry over.
            loginFragment.editor.putString("sina_token", "");
            loginFragment.editor.putString("login_type", "wx");
            loginFragment.editor.putString("verified", "0");
            loginFragment.editor.apply();
        }
    }
}
