/*
 * Takes the third-party profile delivered by the Umeng social SDK, picks fields for the matching
 * owner.loginType and platform, and starts LoginTask to log in at the app's server. In the sina
 * case it first asks the Weibo UsersAPI for the user's verification data and starts LoginTask from
 * that callback instead. LoginTask calls ApiClient on a background thread. On a successful reply
 * it passes the result to owner.onLoginSuccess and then writes login details through the caller's
 * editor. A status other than 200, a null map or a type and platform that don't agree start no
 * login.
 */
package com.lorrono.baodiantvhd.view;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.net.ApiClient;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 登录面板获取第三方用户信息监听：取得平台用户信息后向服务器登录，成功后交给 LoginSharePanel 保存用户
 */
class PlatformInfoListener implements SocializeListeners.UMDataListener {

	final LoginSharePanel owner;
	final SHARE_MEDIA platform;
	/**
	 * Caller's preferences editor; writes are only applied in LoginTask.onPostExecute after a
	 * successful login.
	 */
	final SharedPreferences.Editor editor;

	PlatformInfoListener(LoginSharePanel owner, SHARE_MEDIA platform,
			SharedPreferences.Editor editor) {
		this.owner = owner;
		this.platform = platform;
		this.editor = editor;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(int status, Map<String, Object> map) {
		if (status == 200 && map != null) {// 成功获取用户授权信息
			Logger.v("pull", "用户登陆 info = " + map.keySet().toString());
			// Read once and passed to whichever LoginTask is started.
			final String pushId = AppUtils.getPushData("android_baidu_user_id");
			// Both owner.loginType and the reporting platform must name the same service;
			// otherwise nothing is sent.
			if ("qq".equals(owner.loginType) && platform.toString().equals("qq")) {
				new LoginTask(map.get("screen_name").toString(), map.get("openid").toString(),
						map.get("access_token").toString(), map.get("profile_image_url").toString(),
						"0", "", pushId).execute();
			} else if ("sina".equals(owner.loginType) && platform.toString().equals("sina")) {
				final String name = map.get("screen_name").toString();
				final String uid = map.get("uid").toString();
				final String token = map.get("access_token").toString();
				final String imageUrl = map.get("profile_image_url").toString();
				// Token built from the profile's uid and token, used only for the users/show
				// request below.
				Oauth2AccessToken accessToken = new Oauth2AccessToken();
				accessToken.setUid(uid);
				accessToken.setToken(token);
				// 获取微博认证信息后再登录
				new UsersAPI(ApplicationContext.mContext, "YOUR_SINA_APP_KEY", accessToken)
						.show(Long.parseLong(uid), new RequestListener() {
							@Override
							public void onComplete(String response) {
								// An empty reply ends without logging in.
								if (TextUtils.isEmpty(response))
									return;
								try {
									JSONObject obj = new JSONObject(response);
									// The verified flag becomes "1" or "0"; the other branches
									// always send "0" and an empty reason.
									String verified = obj.getBoolean("verified") ? "1" : "0";
									new LoginTask(name, uid, token, imageUrl, verified,
											obj.getString("verified_reason"), pushId).execute();
								} catch (JSONException e) {
									// A reply that fails to parse is printed and no login is
									// started.
									e.printStackTrace();
								}
							}

							// On a Weibo error no login is started.
							@Override
							public void onWeiboException(WeiboException e) {

							}
						});
			} else if ("wx".equals(owner.loginType) && platform.toString().equals("weixin")) {
				// 微信：unionid 作为 token
				new LoginTask(map.get("nickname").toString(), map.get("openid").toString(),
						map.get("unionid").toString(), map.get("headimgurl").toString(),
						"0", "", pushId).execute();
			}
		}
	}

	/**
	 * 向服务器登录；返回内容含 user_id 与 access_token 视为成功
	 */
	private class LoginTask extends AsyncTask<Void, Void, String> {
		final String screenName;
		final String openId;
		final String accessToken;
		final String avatarUrl;
		final String verified;
		final String verifiedReason;
		final String pushId;

		LoginTask(String screenName, String openId, String accessToken, String avatarUrl,
				String verified, String verifiedReason, String pushId) {
			this.screenName = screenName;
			this.openId = openId;
			this.accessToken = accessToken;
			this.avatarUrl = avatarUrl;
			this.verified = verified;
			this.verifiedReason = verifiedReason;
			this.pushId = pushId;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Only the sina login sends the verified fields, through a separate ApiClient call.
			if ("sina".equals(owner.loginType))
				return ApiClient.sinaLogin(screenName, owner.loginType, openId, accessToken,
						avatarUrl, verified, verifiedReason, pushId);
			return ApiClient.login(screenName, owner.loginType, openId, accessToken, avatarUrl, pushId);
		}

		@Override
		protected void onPostExecute(String result) {
			// Success is judged by substring presence in the raw reply, not by parsing it.
			if (result != null && result.contains("user_id") && result.contains("access_token")) {
				owner.onLoginSuccess(result, avatarUrl, screenName);
				// Non-sina logins store an empty sina_token, so a token from an earlier sina login
				// is overwritten; apply writes asynchronously.
				editor.putString("sina_token", "sina".equals(owner.loginType) ? accessToken : "");
				editor.putString("login_type", owner.loginType);
				editor.putString("verified", verified);
				editor.apply();
			}
		}
	}
}
