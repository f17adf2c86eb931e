/*
 * Posts a third-party login to the server off the main thread, using the fields collected by
 * ThirdPartyUserInfoListener. Then, on the main thread, it passes a reply that contains both
 * user_id and access_token to SettingFragment. It also records the login details through that
 * listener's preferences editor.
 */
package com.lorrono.baodiantvhd.fragment;

import android.os.AsyncTask;

import com.lorrono.baodiantvhd.net.ApiClient;

/**
 * 第三方登录异步任务
 * 
 * 
 */
class ThirdPartyLoginTask extends AsyncTask<Void, Void, String> {

	final ThirdPartyUserInfoListener owner;
	final String screenName;
	final String platform;
	final String openId;
	final String accessToken;
	final String avatarUrl;
	final String pushId;

	ThirdPartyLoginTask(ThirdPartyUserInfoListener owner,
			String screenName, String platform, String openId,
			String accessToken, String avatarUrl, String pushId) {
		this.owner = owner;
		this.screenName = screenName;
		this.platform = platform;
		this.openId = openId;
		this.accessToken = accessToken;
		this.avatarUrl = avatarUrl;
		this.pushId = pushId;
	}

	@Override
	protected String doInBackground(Void... params) {
		return requestLogin(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLoginResult(result);
	}

	protected String requestLogin(Void... params) {
		return ApiClient.login(screenName, platform, openId, accessToken,
				avatarUrl, pushId);
	}

	protected void onLoginResult(String result) {
		// A reply lacking either key is ignored and leaves the preferences unchanged.
		if (result.contains("user_id") && result.contains("access_token")) {
			owner.fragment.onLoginSuccess(result);
			owner.editor.putString("sina_token", "");
			owner.editor.putString("login_type", "qq");
			owner.editor.putString("verified", "0");
			// apply writes the edits asynchronously, after the fragment has already handled the
			// login.
			owner.editor.apply();
		}
	}

}
