/*
 * Receives the user profile returned after third-party authorization. It starts a login only when
 * the delivered SHARE_MEDIA matches the platform named by the fragment's loginType. QQ goes
 * straight to ThirdPartyLoginTask. Sina first fetches the Weibo user through UsersAPI, with a
 * WeiboUserInfoListener carrying the login fields. WeChat starts a WxLoginTask with the openid and
 * unionid. The editor is held for ThirdPartyLoginTask, which writes the login details through it.
 */
package com.lorrono.baodiantvhd.fragment;

import android.content.SharedPreferences;

import com.lorrono.baodiantvhd.ApplicationContext;
import com.lorrono.baodiantvhd.util.AppUtils;
import com.lorrono.baodiantvhd.util.Logger;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 第三方登录获取用户授权信息监听
 * 
 */
class ThirdPartyUserInfoListener implements SocializeListeners.UMDataListener {

	final SettingFragment fragment;
	final SHARE_MEDIA media;
	final SharedPreferences.Editor editor;

	ThirdPartyUserInfoListener(SettingFragment fragment,
			SHARE_MEDIA platform, SharedPreferences.Editor editor) {
		this.fragment = fragment;
		this.media = platform;
		this.editor = editor;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onComplete(int status, Map<String, Object> map) {
		// Any status other than 200, or a null map, starts no login.
		if (status == 200 && map != null) {// 成功获取用户授权信息
			Logger.v("pull", "用户登陆 info = " + map.keySet().toString());
			// The push user id is read once and passed to whichever login runs.
			String pushUserId = AppUtils.getPushData("android_baidu_user_id");
			// 登录类型为qq且平台为qq
			if ("qq".equals(fragment.loginType)
					&& media.toString().equals("qq")) {
				// The map must hold every key read in this branch, because calling toString on the
				// null returned for an absent key throws.
				String name = map.get("screen_name").toString();
				String oAuthType = fragment.loginType;
				// For QQ the openid is sent as the user's id.
				String openId = map.get("openid").toString();
				String accessToken = map.get("access_token").toString();
				String imageUrl = map.get("profile_image_url").toString();
				new ThirdPartyLoginTask(this, name, oAuthType, openId,
						accessToken, imageUrl, pushUserId).execute();
			} else if ("sina".equals(fragment.loginType)
					&& media.toString().equals("sina")) {
				String name = map.get("screen_name").toString();
				String oAuthType = fragment.loginType;
				// For Sina the uid is sent as the user's id and must parse as a long for the profile
				// lookup.
				String uid = map.get("uid").toString();
				String accessToken = map.get("access_token").toString();
				String imageUrl = map.get("profile_image_url").toString();
				Oauth2AccessToken weiboToken = new Oauth2AccessToken();
				weiboToken.setUid(uid);
				weiboToken.setToken(accessToken);
				UsersAPI usersAPI = new UsersAPI(ApplicationContext.mContext,
						"YOUR_SINA_APP_KEY", weiboToken);
				usersAPI.show(Long.parseLong(uid),
						new WeiboUserInfoListener(this, name, oAuthType, uid, accessToken, imageUrl, 
								pushUserId));
			} else if ("wx".equals(fragment.loginType)
					&& media.toString()
							.equals("weixin")) {
				// WeChat uses different key names than QQ and Sina: nickname, headimgurl, and a
				// unionid alongside the openid.
				String name = map.get("nickname").toString();
				String oAuthType = fragment.loginType;
				String openId = map.get("openid").toString();
				String unionId = map.get("unionid").toString();
				String imageUrl = map.get("headimgurl").toString();
				new WxLoginTask(this, name, oAuthType, openId, unionId, imageUrl, pushUserId).execute();
			}
		}
	}
}
